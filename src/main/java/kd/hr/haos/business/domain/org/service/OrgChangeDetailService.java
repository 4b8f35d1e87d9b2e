/*
 * Saves one admin-org change detail row (haos_adminorgchangedetail) per changed org field or
 * cooperation relation.
 */
package kd.hr.haos.business.domain.org.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织变更明细（haos_adminorgchangedetail）：比较变更前后的组织字段与协作关系，每个变化一行
 */
public class OrgChangeDetailService {

    /**
     * 默认比较的组织字段
     */
    private static final List<String> DEFAULT_FIELDS = Lists.newArrayList("number", "name", "parentorg",
            "adminorgtype", "belongcompany", "index", "enable");

    /**
     * One helper both builds the empty detail rows and saves them, so all rows from one
     * saveOrgChangeDetail call go to the store in a single save.
     */
    private final HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("haos_adminorgchangedetail");

    /**
     * 需要记录明细的组织
     */
    private final Set<Long> orgIds;

    /**
     * 变更前组织的协作关系 key - org id
     */
    private Map<Long, List<DynamicObject>> oldOrgId2CoopDynMap = Maps.newHashMap();

    /**
     * Only orgs whose boid is in this set get detail rows; any other org in the batch is skipped
     * even when its fields changed.
     */
    public OrgChangeDetailService(Set<Long> orgIds) {
        this.orgIds = orgIds;
    }

    /**
     * Call this before saveOrgChangeDetail. If it is never called, the map stays empty, so every
     * cooperation relation on the new org is recorded as added, with an empty before value.
     */
    public void setOldOrgId2CoopDynMap(Map<Long, List<DynamicObject>> oldOrgId2CoopDynMap) {
        this.oldOrgId2CoopDynMap = oldOrgId2CoopDynMap;
    }

    /**
     * 保存组织变更明细
     *
     * @param fields    比较的字段，为空时比较默认字段
     * @param newOrgDys 变更后的组织
     * @param oldOrgMap 变更前的组织 key - boid
     */
    public void saveOrgChangeDetail(List<String> fields, DynamicObject[] newOrgDys, Map<Long, DynamicObject> oldOrgMap) {
        // A null list means the default fields; an empty list compares no fields, but cooperation
        // relations are still compared.
        List<String> compareFields = fields == null ? DEFAULT_FIELDS : fields;
        List<DynamicObject> detailDys = Lists.newArrayListWithExpectedSize(newOrgDys.length);
        for (DynamicObject newOrgDy : newOrgDys) {
            long orgId = newOrgDy.getLong("boid");
            DynamicObject oldOrgDy = oldOrgMap.get(orgId);
            // An org with no earlier version under its boid gets no rows, so newly created orgs
            // are not recorded here.
            if (oldOrgDy == null || !orgIds.contains(orgId)) {
                continue;
            }
            for (String field : compareFields) {
                // Both sides go through valueOf, so references compare by primary key and null and
                // Long 0 both become "". A parent org that is null before and 0L after yields no
                // row.
                String beforeValue = valueOf(oldOrgDy.get(field));
                String afterValue = valueOf(newOrgDy.get(field));
                if (!beforeValue.equals(afterValue)) {
                    detailDys.add(buildDetailDy(newOrgDy, field, beforeValue, afterValue));
                }
            }
            // 协作关系（从属关系由上级组织字段体现）
            Map<Long, String> oldCoopMap = Maps.newHashMap();
            // Keyed by relation type id, so when two old relations share a type, the later one
            // overwrites the earlier and only that one is compared.
            for (DynamicObject coopRelDy : oldOrgId2CoopDynMap.getOrDefault(orgId, Lists.newArrayList())) {
                oldCoopMap.put(coopRelDy.getLong("coopreltype.id"), valueOf(coopRelDy.get("cooporgteam")));
            }
            Map<Long, String> newCoopMap = Maps.newHashMap();
            for (DynamicObject coopRelEntry : newOrgDy.getDynamicObjectCollection("cooprelentryentity")) {
                Object coopOrg = coopRelEntry.get("cooporgteam");
                // A referenced org on the new side is compared by its boid. The old side goes
                // through valueOf, which takes the reference's primary key value.
                newCoopMap.put(coopRelEntry.getLong("coopreltype.id"),
                        coopOrg instanceof DynamicObject ? valueOf(((DynamicObject) coopOrg).getLong("boid")) : valueOf(coopOrg));
            }
            // The union covers types that were added, removed or kept. TreeSet orders them by
            // ascending type id, so the rows come out in a stable order.
            Set<Long> relTypeIds = new TreeSet<>(oldCoopMap.keySet());
            relTypeIds.addAll(newCoopMap.keySet());
            // Removed after the union, so subordination is dropped whether it appears on the old
            // side, the new side or both.
            relTypeIds.remove(AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION);
            for (Long relTypeId : relTypeIds) {
                // A type missing on one side reads as "". For example, type 5 with org 1001 only
                // on the old side gives before "1001", after "" and changefield "cooprel.5".
                String beforeValue = oldCoopMap.getOrDefault(relTypeId, "");
                String afterValue = newCoopMap.getOrDefault(relTypeId, "");
                if (!beforeValue.equals(afterValue)) {
                    detailDys.add(buildDetailDy(newOrgDy, "cooprel." + relTypeId, beforeValue, afterValue));
                }
            }
        }
        // Nothing is saved when no field or relation changed.
        if (!detailDys.isEmpty()) {
            detailHelper.save(detailDys.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Each row takes bsed from the new org version. It also takes the current request's trace id,
     * so all rows from one request share it, and the server time as the create time.
     */
    private DynamicObject buildDetailDy(DynamicObject orgDy, String field, String beforeValue, String afterValue) {
        DynamicObject detailDy = detailHelper.generateEmptyDynamicObject();
        detailDy.set("adminorg", orgDy.getLong("boid"));
        detailDy.set("changefield", field);
        detailDy.set("beforevalue", beforeValue);
        detailDy.set("aftervalue", afterValue);
        detailDy.set("bsed", orgDy.getDate("bsed"));
        detailDy.set("traceid", RequestContext.get().getTraceId());
        detailDy.set("createtime", new Date());
        return detailDy;
    }

    /**
     * 基础资料取id，多语言文本取当前语言值
     */
    private static String valueOf(Object value) {
        // Recurses on the primary key value, so a reference whose key is Long 0 also yields "".
        if (value instanceof DynamicObject) {
            return valueOf(((DynamicObject) value).getPkValue());
        }
        // Multi-language text compares only in the current language; a null value there becomes
        // "".
        if (value instanceof ILocaleString) {
            return Objects.toString(((ILocaleString) value).getLocaleValue(), "");
        }
        // Only a Long zero counts as empty: an Integer 0 is not equal to Long 0, so an index of
        // Integer 0 gives "0", not "".
        return value == null || Long.valueOf(0L).equals(value) ? "" : String.valueOf(value);
    }
}

/*
 * Fills in the fields of organization rows being added. The constructor reserves one generated id
 * and one struct number per input row, and loads org types and the current versions of the
 * referenced parents keyed by boid. setValue then assigns id, dates, enable state, parent, struct
 * number and index, and system fields in that order, and finally registers the row under its id so
 * later rows in the same batch can resolve it as their parent.
 */
package kd.hr.haos.business.domain.org.setter;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.PrimitiveIterator;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynamicUtils;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.org.helper.OrgTypeHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织数据新增字段设置器
 *
 */
public class OrgAddSetter extends OrgSetter {
    /**
     * Holds exactly data.length ids and advances only for rows whose id is 0, so setValue must not
     * run on more rows than the constructor received.
     */
    protected final PrimitiveIterator.OfLong idIterator;
    protected final Iterator<String> structNumberIterator;
    protected final Map<Long, DynamicObject> orgTypeMap;
    protected final OperateOption operateOption;
    /**
     * Per parent id, how far the next generated index is shifted; it grows by indexStepLength each
     * time an index is generated under that parent.
     */
    protected final Map<Long, Long> indexOffsetMap;
    /**
     * Collectors.toMap throws if two loaded parents share a boid.
     */
    protected final Map<Long, DynamicObject> parentOrgMap;
    /**
     * Rows already processed in this batch, keyed by their id.
     */
    protected final Map<Long, DynamicObject> orgDyMap;
    // 默认排序号步长
    protected int indexStepLength = 1;
    // 默认排序号起始值
    protected int defaultIndex = 1;

    public OrgAddSetter(DynamicObject[] data, OperateOption operateOption) {
        long[] ids = ORM.create().genLongIds("haos_adminorgdetail", data.length);
        String[] structNumbers = ORM.create().genStringIds("haos_adminorgdetail", data.length);
        idIterator = Arrays.stream(ids).iterator();
        structNumberIterator = Arrays.stream(structNumbers).iterator();

        orgTypeMap = OrgTypeHelper.getOrgTypeDyMap();
        this.operateOption = operateOption;

        indexOffsetMap = Maps.newHashMapWithExpectedSize(data.length);

        Set<Long> parentOrgIds = Sets.newHashSetWithExpectedSize(data.length);
        for (DynamicObject org : data) {
            parentOrgIds.add(org.getLong("parentorg.id"));
        }
        DynamicObject[] parentOrgDys = OrgRepository.getInstance().loadCurrentVersionOrgDys(parentOrgIds);
        parentOrgMap = Arrays.stream(parentOrgDys).collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity()));
        orgDyMap = Maps.newHashMapWithExpectedSize(data.length);
    }

    @Override
    public void setValue(DynamicObject sourceDy) {
        // setDateFields runs before setEnableFields so disabledate copies the truncated bsed, and
        // setParentOrg runs before setStructFields so the index offset is keyed by the resolved
        // parent.
        long adminOrgId = setIdField(sourceDy);
        setDateFields(sourceDy);
        setEnableFields(sourceDy);
        setParentOrg(sourceDy);
        setStructFields(sourceDy);
        setSysFields(sourceDy);
        // Registered last, so a row can serve as parent only for rows processed after it.
        orgDyMap.put(adminOrgId, sourceDy);
    }

    protected long setIdField(DynamicObject sourceDy) {
        long adminOrgId = sourceDy.getLong("id");
        if (adminOrgId == 0) {
            adminOrgId = this.idIterator.nextLong();
            sourceDy.set("id", adminOrgId);
        }
        return adminOrgId;
    }

    private void setParentOrg(DynamicObject sourceDy) {
        //匹配库里的父组织
        DynamicObject dbParentOrg = this.parentOrgMap.get(sourceDy.getLong("parentorg.id"));
        if (dbParentOrg != null) {
            sourceDy.set("parentorg", dbParentOrg);
        }
        //匹配同批数据中的父组织
        DynamicObject sameBatchParentOrgDy = this.orgDyMap.get(sourceDy.getLong("parentorg.id"));
        if (sameBatchParentOrgDy != null) {
            sourceDy.set("parentorg", sameBatchParentOrgDy);
        }
    }

    private void setEnableFields(DynamicObject sourceDy) {
        Object enable = sourceDy.get("enable");
        // Example: enable null and billenable "0" first becomes "1", then "0" from billenable,
        // which then fills the disable fields.
        if (enable == null) {
            sourceDy.set("enable", "1");  // 默认启用
        }
        String billEnable = sourceDy.getString("billenable");
        // 如果同时传入ENABLE和BILLENABLE则以BILLENABLE为准
        if (billEnable != null) {
            sourceDy.set("enable", billEnable);
        }

        String orgEnable = sourceDy.getString("enable");
        if ("0".equals(orgEnable)) {
            setDisabledFields(sourceDy);
        }
    }

    private void setDisabledFields(DynamicObject sourceDy) {
        sourceDy.set("disabledate", sourceDy.getDate("bsed"));
        Object modifier = sourceDy.get("modifier");
        if (modifier == null) {
            sourceDy.set("disabler", RequestContext.get().getCurrUserId());
        } else {
            sourceDy.set("disabler", modifier);
        }
        sourceDy.set("billid", sourceDy.get("billid"));
        if (sourceDy.getBoolean("tobedisableflag")) {
            sourceDy.set("tobedisableflag", false);
            sourceDy.set("tobedisabledate", null);
        }
    }

    private void setSysFields(DynamicObject sourceDy) {
        // One timestamp serves both createtime and modifytime, and existing values are kept.
        Date createDate = HRDateTimeUtils.getNowDate();
        long currUserId = RequestContext.get().getCurrUserId();
        if (sourceDy.get("creator") == null) {
            sourceDy.set("creator", currUserId);
        }
        if (sourceDy.get("createtime") == null) {
            sourceDy.set("createtime", createDate);
        }
        if (sourceDy.get("modifier") == null) {
            sourceDy.set("modifier", currUserId);
        }
        if (sourceDy.get("modifytime") == null) {
            sourceDy.set("modifytime", createDate);
        }
        // Empty as well as null initdatasource is replaced.
        if (HRStringUtils.isEmpty(sourceDy.getString("initdatasource"))) {
            sourceDy.set("initdatasource", "0");
        }
    }

    private void setStructFields(DynamicObject sourceDy) {
        String structNumber = sourceDy.getString("structnumber");
        if (HRStringUtils.isEmpty(structNumber)) {
            structNumber = this.structNumberIterator.next();
            sourceDy.set("structnumber", structNumber);
        }

        // 生成不重复的排序号
        DynamicObject parentOrg = sourceDy.getDynamicObject("parentorg");
        String index = sourceDy.getString("index");
        // A supplied index is regenerated unless it is nonzero and recorded as a business change
        // on the row.
        if (HRStringUtils.isEmpty(index) || "0".equals(index) || !isIndexChange(sourceDy)) {
            index = AdminOrgHisServiceHelper.getCurOrgIndex(sourceDy, String.valueOf(this.defaultIndex), this.indexStepLength);
            // 同一父组织下按步长累加偏移，生成不重复的排序号
            long parentId = 0L;
            if (parentOrg != null) {
                // All parentless rows share the offset counter under key 0.
                parentId = parentOrg.getLong("id");
            }
            Long offset = this.indexOffsetMap.getOrDefault(parentId, 0L);
            // Example: base index "10", step 10, two children of one parent: the first gets 10 + 0
            // = 10, the second 10 + 10 = 20, leaving the offset at 20. The base index must parse
            // as an int.
            int indexValue = Integer.parseInt(index) + offset.intValue();
            int indexMax = AdminOrgHisServiceHelper.getIndexMax();
            // Values above getIndexMax are clamped, so several rows can end up sharing the
            // maximum.
            if (indexValue > indexMax) {
                // 超出最大值后取最大值
                indexValue = indexMax;
            }
            sourceDy.set("index", indexValue);
            this.indexOffsetMap.put(parentId, offset + this.indexStepLength);
        }
    }

    private void setDateFields(DynamicObject sourceDy) {
        Date effDate = sourceDy.getDate("bsed");
        if (effDate != null) {
            effDate = HRDateTimeUtils.truncateDate(effDate);
            sourceDy.set("bsed", effDate);
        }
        Date establishDate = sourceDy.getDate("establishmentdate");
        if (establishDate == null) {
            // Without an establishment date it falls back to bsed, which may be null.
            sourceDy.set("establishmentdate", effDate);
        }
        // The end date is always reset to the default, whatever the row carried.
        sourceDy.set("bsled", AdminOrgHisDynamicUtils.getDefaultBsled());
    }
}

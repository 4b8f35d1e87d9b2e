/*
 * Updates a batch of administrative organizations on top of the project team batch update, keeping
 * their cooperation relations, child companies and full names in step. Before the transaction it
 * loads the orgs' cooperation relations and sorts them into future ones and those covering each
 * org's effective date. It then builds a change-detail service from them. During execute it saves
 * the new cooperation relation timeline records and sorts each org by what changed: org type,
 * parent, name or level. Type changes push a new belonging company down to child orgs as new
 * history versions plus change messages. Orgs whose parent is unchanged either get their full-name
 * fields cleared at the end of the change step or, if their name or level changed, trigger a
 * full-name job for all children after the transaction.
 */
package kd.hr.haos.business.domain.org.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgCoopRelRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.async.AsyncEffectingContext;
import kd.hr.haos.business.domain.org.async.AsyncEffectingMultiCaster;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent;
import kd.hr.haos.business.domain.org.helper.CoopRelHelper;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.helper.OrgFullNameHelper;
import kd.hr.haos.business.domain.org.helper.OrgHelper;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.domain.org.setter.AdminOrgUpdateSetter;
import kd.hr.haos.business.domain.org.setter.OrgSetter;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.haos.common.util.LocaleStringUtils;
import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class BatchAdminOrgUpdateOpService extends BatchProjectTeamUpdateOpService {

    /**
     * 将要失效的旧行政组织合作关系
     */
    protected final Map<Long, List<DynamicObject>> oldOrgCoopRelMap;
    /**
     * 将要失效的旧行政组织合作关系关系类型id
     * key - org id
     * value:
     *    key -  coop rel type id
     *    value - coop rel db dy
     */
    protected final Map<Long, Map<Long, DynamicObject>> oldOrgId2coolRelTypeId2RelMap;
    /**
     * 入参org关联的库中的合作关系类型列表
     * key - org
     * value -  list of coop rel db dy
     */
    protected final Map<Long, List<DynamicObject>> orgId2DBcoolRelsMap;
    /**
     * 修改了名称的组织
     */
    protected final List<DynamicObject> nameChangeOrgList;

    /**
     * Orgs whose parent, name and level are all unchanged, filled in execute and used in
     * endDoChangeOp to clear their full-name fields.
     */
    private final List<DynamicObject> cleanFieldOrgDys = Lists.newArrayListWithExpectedSize(10);
    /**
     * Built at the end of beforeTransDoOp, so it stays null until then; saveOrgChangeDetail checks
     * for that.
     */
    protected OrgChangeDetailService changeDetailService;

    public BatchAdminOrgUpdateOpService(DynamicObject[] data, AsyncEffectingMultiCaster asyncCaster, boolean isSaveInputData, OperateOption operateOption, Long structProjectId) {
        super(data, asyncCaster, isSaveInputData, operateOption, structProjectId);
        // Sized by the batch length; the linked map keeps relations in query order for each org.
        oldOrgCoopRelMap = Maps.newLinkedHashMapWithExpectedSize(data.length);
        oldOrgId2coolRelTypeId2RelMap = Maps.newHashMapWithExpectedSize(data.length);
        orgId2DBcoolRelsMap = Maps.newHashMapWithExpectedSize(data.length);
        nameChangeOrgList = Lists.newArrayListWithExpectedSize(data.length);
    }

    public BatchAdminOrgUpdateOpService(DynamicObject[] data, AsyncEffectingMultiCaster asyncCaster, boolean isSaveInputData, OperateOption operateOption) {
        this(data, asyncCaster, isSaveInputData, operateOption, AdminOrgConstants.ADMINORG_STRUCT);
    }

    @Override
    public void beforeTransDoOp() {
        super.beforeTransDoOp();
        // oldOrgMap is filled by the super call above, so that call must come first; only
        // relations of the orgs in this batch are read.
        DynamicObject[] coopRelDys = OrgCoopRelRepository.getInstance().queryNoTimeCoopRelDys(oldOrgMap.keySet());
        Date now = HRDateTimeUtils.getNowDate();
        for (DynamicObject coopRelDy : coopRelDys) {
            // 按照生效日期判断合作关系是否需要重新生成
            long orgId = PropertyGetUtils.getDyBdPropId(coopRelDy, "org");
            long relTypeId = PropertyGetUtils.getDyBdPropId(coopRelDy, "coopreltype.id");
            DynamicObject oldAdminorg = oldOrgMap.get(orgId);
            // Falls back to today when the org is not in oldOrgMap; otherwise the old version's
            // bsed, truncated to the day, is the reference date.
            Date compareDate = now;
            if (oldAdminorg != null) {
                compareDate = HRDateTimeUtils.truncateDate(oldAdminorg.getDate("bsed"));
            }
            Date relStartDate = coopRelDy.getDate("startdate");
            Date relEndDate = coopRelDy.getDate("enddate");
            // 合作关系的生成日期是在此次行政组织生效日期之后
            // 此合作关系是未来生效的合作关系
            if (HRDateTimeUtils.dayAfter(relStartDate, compareDate)) {
                List<DynamicObject> coopRelTypeIdList = orgId2DBcoolRelsMap.get(orgId);
                if (coopRelTypeIdList == null) {
                    coopRelTypeIdList = Lists.newArrayListWithExpectedSize(coopRelDys.length);
                }
                coopRelTypeIdList.add(coopRelDy);
                orgId2DBcoolRelsMap.put(orgId, coopRelTypeIdList);
            }

            //如果旧的合作关系包含此生效日期则将执行覆盖
            if (HRDateTimeUtils.dayAfter(relStartDate, compareDate) || HRDateTimeUtils.dayBefore(relEndDate, compareDate)) {
                continue;
            }

            List<DynamicObject> coopRelDyList = oldOrgCoopRelMap.get(orgId);
            if (coopRelDyList == null) {
                coopRelDyList = Lists.newArrayListWithExpectedSize(coopRelDys.length);
            }
            coopRelDyList.add(coopRelDy);
            oldOrgCoopRelMap.put(orgId, coopRelDyList);

            Map<Long, DynamicObject> coolRelTypeId2ParentIdMap = oldOrgId2coolRelTypeId2RelMap.get(orgId);
            if (coolRelTypeId2ParentIdMap == null) {
                coolRelTypeId2ParentIdMap = new HashMap<>();
            }
            // One entry per relation type per org, so a second relation of the same type replaces
            // the first here, while the list above keeps both.
            coolRelTypeId2ParentIdMap.put(relTypeId, coopRelDy);
            oldOrgId2coolRelTypeId2RelMap.put(orgId, coolRelTypeId2ParentIdMap);
        }
        changeDetailService = new OrgChangeDetailService(oldOrgMap.keySet());
        // The service receives the covering relations gathered above, so it must be built after
        // the loop.
        changeDetailService.setOldOrgId2CoopDynMap(oldOrgCoopRelMap);
    }

    @Override
    protected void execute() {
        super.execute();

        DynamicObject[] opData = getOpData();
        // When isAddTempTag is set, none of the cooperation relation, type change or name change
        // work below runs.
        if (!isAddTempTag) {
            // 通过含未来合作关系的order循环 生成新的原合作关系的失效记录
            DynamicObject[] addCoopRelDys = CoopRelHelper.buildOrgUpdateCoopRelDys(opData, oldOrgMap);
            if (addCoopRelDys.length > 0) {
                TimeLineHelper.saveTimelineDys("haos_orgteamcooprel", addCoopRelDys);
            }

            Map<Long, DynamicObject> orgTypeChangeMap = Maps.newLinkedHashMapWithExpectedSize(opData.length);
            OrgFullNameServiceWrapper orgFullNameServiceWrapper = new OrgFullNameServiceWrapper();
            for (DynamicObject orgDy : opData) {
                long orgId = orgDy.getLong("boid");
                DynamicObject dbOrgDy = oldOrgMap.get(orgId);
                // Orgs with no stored old version cannot be compared and are skipped.
                if (dbOrgDy == null) {
                    // 防御性代码
                    continue;
                }

                // 行政组织类型变更
                long newAdminOrgTypeId = orgDy.getLong("adminorgtype.adminorgtypestd.id");
                long oldAdminOrgTypeId = dbOrgDy.getLong("adminorgtype.adminorgtypestd.id");
                if (newAdminOrgTypeId != oldAdminOrgTypeId) {
                    orgTypeChangeMap.put(orgId, orgDy);
                }

                // 上级组织是否有变更
                Long newParentOrgId = PropertyGetUtils.getDyBdPropId(orgDy, "parentorg");
                Long oldParentOrgId = PropertyGetUtils.getDyBdPropId(dbOrgDy, "parentorg");
                ILocaleString newName = orgDy.getLocaleString("name");
                ILocaleString oldName = dbOrgDy.getLocaleString("name");
                // Orgs whose parent changed go into neither list below.
                if (newParentOrgId.equals(oldParentOrgId)) {
                    // 上级组织无变更 并且名称无变更 且 层级数字无变化
                    if (LocaleStringUtils.isEquals(newName, oldName) && orgFullNameServiceWrapper.validOrgLevelDy(orgDy) == orgFullNameServiceWrapper.validOrgLevelDy(dbOrgDy)) {
                        cleanFieldOrgDys.add(orgDy);
                    } else {
                        nameChangeOrgList.add(orgDy);
                    }
                }
            }

            // This marker and the one after the loop bracket the type change phase in the async
            // effecting log.
            asyncLog(AsyncEffectingEvent.AsyncEffectingSaveChangeDetailEvent.class, AsyncEffectingContext::resetToStartThirdStep);

            if (!orgTypeChangeMap.isEmpty()) {
                for (Map.Entry<Long, DynamicObject> orgEntry : orgTypeChangeMap.entrySet()) {
                    DynamicObject orgDy = orgEntry.getValue();
                    // Rows whose status is to-be-effective are skipped, so only other versions
                    // push the change down to child orgs.
                    if (HRStringUtils.equals(orgDy.getString("datastatus"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())) {
                        // 生效中的版本才需要下沉到子结构
                        continue;
                    }
                    long rootParentOrgId = orgDy.getLong("parentorg.id");
                    // The node map is built from the new parent id within structProjectId, and its
                    // keys are the org ids handed on as children.
                    Map<Long, OrgTreeNode> orgTreeNodeMap = OrgStructHelper.buildStructNodeMapByRootId(rootParentOrgId, orgDy, structProjectId);
                    changeChildBelongCompany(orgDy, orgTreeNodeMap.keySet());
                }
            }

            asyncLog(AsyncEffectingEvent.AsyncEffectingSaveChangeDetailEvent.class, AsyncEffectingContext::resetToEndThirdStep);
        }
    }

    /**
     * Loads the orgs' version data from orgDy's bsed and maps each org's current version to its
     * sourcevid. Collectors.toMap throws if two current rows share a boid. It then builds new
     * history rows for the belonging company change, creating versions and saving messages only
     * when each list is non-empty.
     */
    protected void changeChildBelongCompany(DynamicObject orgDy, Collection<Long> orgIds) {
        Date startDate = orgDy.getDate("bsed");
        long rootParentOrgId = orgDy.getLong("parentorg.id");
        Map<Long, List<DynamicObject>> orgHisVersionData = OrgHelper.getOrgVersionData(orgIds, startDate);

        QFilter currentVersionQFilter = OrgRepository.getInstance().createCurrentVersionQFilter();
        currentVersionQFilter.and(new QFilter("boid", "in", orgIds));
        DynamicObject[] currentVersionDys = OrgRepository.getInstance().queryOrgOriginal("boid, sourcevid", currentVersionQFilter.toArray());
        Map<Long, Long> currentVersionMap = Arrays.stream(currentVersionDys).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getLong("sourcevid")));

        // Passed as an output list that buildOrgDysChangeBelongCompany fills with message details.
        List<DynamicObject> msgDetailList = new ArrayList<>(currentVersionMap.size());
        List<DynamicObject> orgHisDys = OrgHelper.buildOrgDysChangeBelongCompany(rootParentOrgId, orgDy, orgHisVersionData, currentVersionMap, msgDetailList);

        if (!orgHisDys.isEmpty()) {
            HisModelAPIService hisModelAPIService = new HisModelAPIService();
            HisCreateVersionParam hisCreateVersionParam = HisModelHelper.buildOneHisParam(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), orgHisDys);
            hisModelAPIService.createDataVersions(hisCreateVersionParam);
        }

        if (!msgDetailList.isEmpty()) {
            // 保存消息并异步任务通知
            new AdminChangeMsgService().saveAdminChangeMsg(msgDetailList);
        }
    }

    @Override
    public void endDoChangeOp() {
        super.endDoChangeOp();

        // 清理 无名称变化的组织 完整名称记录
        cleanOrgHisFields(cleanFieldOrgDys, Lists.newArrayList("fullname", "structfullname"));
    }

    @Override
    public void afterTransDoOp() {
        super.afterTransDoOp();

        if (!isAddTempTag) {
            // The mark and diff calls bracket the full-name dispatch under the syncOrgChgUnit key
            // for query recording.
            if (!nameChangeOrgList.isEmpty()) {
                dbQueryRecorder.mark("syncOrgChgUnit");
                saveFullNameData();
                dbQueryRecorder.diff("syncOrgChgUnit");
            }
        }
    }

    @Override
    protected void saveOrgChangeDetail() {
        super.saveOrgChangeDetail();
        // Skipped before beforeTransDoOp has built the service, and for temp-tag runs.
        if (changeDetailService == null || isAddTempTag) {
            return;
        }

        // The first argument is passed as null; the new data and the old versions map supply the
        // comparison.
        changeDetailService.saveOrgChangeDetail(null, getOpData(), oldOrgMap);
    }

    @Override
    protected OrgSetter getOrgSetter(DynamicObject[] data, OperateOption operateOption) {
        // Supplies the admin org update setter to the parent's update flow in place of the project
        // team one.
        return new AdminOrgUpdateSetter(data, operateOption);
    }

    protected void saveFullNameData() {
        if(!nameChangeOrgList.isEmpty()) {
            // 获取所有下级组织 ids
            Set<Long> allChildOrgIds = OrgStructHelper.getAllChildOrgIds(nameChangeOrgList, AdminOrgConstants.ADMINORG_STRUCT);
            if(!allChildOrgIds.isEmpty()){
                OrgFullNameHelper.dispatchUpdateOrgFullNameJob(allChildOrgIds);
            }
        }
    }
}

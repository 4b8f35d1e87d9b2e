/*
 * Base for a chain of handlers that write a batch of staff records' sub-entries into one detail
 * entity. The constructor records the staff ids, use-org boids, the caller's org permission scope
 * and the fields to ignore. invokeStaffSave then runs the before hook and a temp or formal save,
 * runs the after hook, and passes the same array and result list to the next handler. The formal
 * save compares each entry from the page with the row already stored under the same id. It
 * collects changed or new rows, and the unchanged or version-only ids, into one StaffHisParamBO
 * per staff. Subclasses must fill staffIdVsEntryDataFromDBMap before the compare runs.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: HAOS员工信息更新基础类
 */
public abstract class AbstractOrgStaffSaveService implements OrgStaffConstants {

    protected static final Log logger = LogFactory.getLog(AbstractOrgStaffSaveService.class);

    /**
     * 上一个执行的处理方法
     */
    protected AbstractOrgStaffSaveService preStaffSaveService;
    /**
     * 下一个执行的处理方法
     */
    protected AbstractOrgStaffSaveService nextStaffSaveService;
    /**
     * 需要更新的实体标识
     */
    protected String entityName;
    /**
     * 需要更新的子分录标识
     */
    protected String entryName;
    /**
     * 需要更新的数据。从员工工作经历信息中取使用组织& 员工未保存信息中取兼岗组织
     */
    protected DynamicObject[] staffDynArr;
    /**
     * 需要更新的员工id
     */
    protected List<Long> staffIdList;
    /**
     * 需要重新计算员工编数的使用组织Id集合
     */
    protected List<Long> useOrgBoIdList;
    /**
     * 分录无变更的集合
     */
    protected Set<Long> noChangeIdList = ConcurrentHashMap.newKeySet();

    /**
     * 分录无变更，但是使用组织、职责组织版本变更了的分录id集合
     */
    protected Set<Long> onlyOrgVersionChangeList = ConcurrentHashMap.newKeySet();

    /**
     * 忽略的字段集合。
     */
    protected List<String> ignoreFieldList = Lists.newArrayListWithExpectedSize(100);
    /**
     * 需要更新的实体从数据库中查询到的值
     */
    protected Map<Long, List<DynamicObject>> staffIdVsEntryDataFromDBMap;

    /**
     * 从页面中提交信息，对应的在数据库中的分录。key:分录id，value:数据Object
     */
    protected Map<Long, DynamicObject> idVsDynFromDBMap = null;

    /**
     * idVsDynFromDBMap 对应的员工id
     */
    private long idVsDynFromDBMapStaffId = 0L;


    /**
     * 兼岗、职务信息中需要变更的值
     */
    protected Set<String> invalidIdList = ConcurrentHashMap.newKeySet();

    /**
     * 员工兼岗兼职Map
     */
    protected Map<Long, DynamicObject> staffDutyOrgMap = new ConcurrentHashMap<>(16);
    /**
     * 员工工作经历Map
     */
    protected Map<Long, DynamicObject> staffUseOrgMap = new ConcurrentHashMap<>(16);

    /**
     * 使用组织对应的职责组织Map
     */
    protected Map<Long, DynamicObject> staffUseOrgDutyOrgMap = new ConcurrentHashMap<>(16);
    /**
     * 是否拥有所有组织权限
     */
    protected boolean isHasAllOrgPerm;
    /**
     * 有权限的组织id集合
     */
    protected Set<Long> hasPermOrgIdSet;

    protected StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * These names are added to ignoreFieldList without a prefix. The list is used twice: by the
     * equality check in updateEntryEntityValue, and to skip properties when copying page values
     * onto a stored row.
     */
    private static final List<String> diffIgnoreFieldList = Collections.unmodifiableList(Arrays.asList("id",
            "seq", "bparentlongname", "multilanguagetext", "isGroupNode", "brealnumwithsub", "blevel",
            "bstaffnumwithsub", "bstaffnumwithsubnum", "byearstaffnumwithsubnum", "byearstaffnumwithsub",
            "bstaffnumwithsubnum", "astructlongnumber", "bstructlongnumber", "buseorgboid", "buseorgboid_id"
            , "bhavesubentry", "buseorg", "buseorg_id"));

    /**
     * These are never added alone: every prefix from StaffEntryTempHelperEnum.getAllPrefix is
     * joined to each name. A prefix p yields p + "directnum", p + "useorg_id" and so on, so every
     * entry variant ignores its count and org fields.
     */
    private static final List<String> commonIgnoreFieldList = Collections.unmodifiableList(Arrays.asList("entryentity",
            "directnum", "yearstaffnum", "halfyearstaff1num", "halfyearstaff2num", "quarterstaff1num", "quarterstaff2num", "quarterstaff3num", "quarterstaff4num",
            "monthstaff1num", "monthstaff2num", "monthstaff3num", "monthstaff4num", "monthstaff5num", "monthstaff6num"
            , "monthstaff7num", "monthstaff8num", "monthstaff9num", "monthstaff10num", "monthstaff11num", "monthstaff12num"
            , "useorg", "useorg_id", "dutyorg", "dutyorg_id", "orgteam", "orgteam_id"));

    public AbstractOrgStaffSaveService(DynamicObject[] staffDynArr, String entityName, String entryName) {
        this.staffDynArr = staffDynArr;
        // Each staff id is used as-is. getStaffInfoByStaffIdList and getDutyInfoByStaffIdList
        // filter on these ids with an "in" query.
        this.staffIdList = Arrays.stream(staffDynArr).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        this.useOrgBoIdList = Lists.newArrayListWithExpectedSize(staffDynArr.length);
        for (DynamicObject staffDyn : staffDynArr) {
            DynamicObjectCollection useOrgEntryCol = staffDyn.getDynamicObjectCollection("bentryentity");
            if (!CollectionUtils.isEmpty(useOrgEntryCol)) {
                // One boid is added per use-org row. Duplicate orgs across staff are kept, so the
                // list can hold the same boid more than once.
                useOrgEntryCol.stream().forEach(entry -> useOrgBoIdList.add(entry.getLong("buseorg.boid")));
            }
        }
        this.entityName = entityName;
        this.entryName = entryName;
        // Permissions are read once, when the handler is built, and every later permission check
        // in this instance uses this snapshot.
        AuthorizedOrgResultWithSub permResult = StaffCommonService.getOrgAuthWithSub();
        this.isHasAllOrgPerm = permResult.isHasAllOrgPerm();
        if (!this.isHasAllOrgPerm) {
            this.hasPermOrgIdSet = StaffCommonService.getHasPermOrgIdSet(permResult);
            // A null set becomes empty, so the contains checks below never hit null and simply
            // deny every org when the caller has no org permission.
            if (this.hasPermOrgIdSet == null) {
                this.hasPermOrgIdSet = new HashSet<>();
            }
        }
        // This must run in the constructor: both updateEntryEntityValue and the property copy rely
        // on ignoreFieldList being complete.
        initIgnoreFieldList();
    }

    /**
     * 初始化忽略字段
     */
    private void initIgnoreFieldList() {
        ignoreFieldList.addAll(diffIgnoreFieldList);
        // 职责组织除外
        List<String> prefixListExcludeDutyOrg = StaffEntryTempHelperEnum.getAllPrefix();
        for (String prefix : prefixListExcludeDutyOrg) {
            for (String commonIgnoreField : commonIgnoreFieldList) {
                ignoreFieldList.add(prefix + commonIgnoreField);
            }
        }
    }

    public void setNextStaffSaveService(AbstractOrgStaffSaveService nextStaffSaveService) {
        this.nextStaffSaveService = nextStaffSaveService;
    }

    public void setPreStaffSaveService(AbstractOrgStaffSaveService preStaffSaveService) {
        this.preStaffSaveService = preStaffSaveService;
    }

    public AbstractOrgStaffSaveService getNextStaffSaveService() {
        return nextStaffSaveService;
    }

    /**
     * This returns the live set, not a copy. A key added here makes updateEntryEntityValue rewrite
     * an entry even when it compares unchanged; the key must be in getInvalidKey's form.
     */
    public Set<String> getInvalidIdList() {
        return invalidIdList;
    }

    public Set<Long> getNoChangeIdList() {
        return noChangeIdList;
    }

    public Set<Long> getOnlyOrgVersionChangeList() {
        return onlyOrgVersionChangeList;
    }

    /**
     * 调用子类实现的更新员工的逻辑
     *
     * @param staffDynArr      员工工作经历数据
     * @param staffHisParamBOs 员工历史表更新参数对象
     */
    public void invokeStaffSave(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOs) {
        logger.info("invokeStaffSave.begin!staffHisParamBOs.size:{}", staffHisParamBOs.size());
        beforeInvokeStaff(staffDynArr);
        // Only the first record's enable value decides the branch for the whole batch, so the
        // array must not be empty and should be uniform. With "10" every staff goes to
        // saveTempStaffInfo.
        String enable = staffDynArr[0].getString("enable");
        //判断是否为临时岗位兼岗信息
        if ("10".equals(enable)) {
            saveTempStaffInfo(staffDynArr, staffHisParamBOs);
        } else {
            saveStaffInfo(staffDynArr, staffHisParamBOs);
        }
        // The after hook runs before the next handler starts. All handlers append to the same
        // staffHisParamBOs list, so it ends with one group of entries per handler.
        afterInvokeStaff(staffHisParamBOs);
        if (nextStaffSaveService != null) {
            nextStaffSaveService.invokeStaffSave(staffDynArr, staffHisParamBOs);
        }
    }


    /**
     * 具体类在员工更新之前需要触发的逻辑
     *
     * @param staffDynArr 员工工作经历数据
     */
    protected abstract void beforeInvokeStaff(DynamicObject[] staffDynArr);

    /**
     * 具体类在员工更新之后需要触发的逻辑
     *
     * @param staffHisParamBOs 员工历史表更新参数对象
     */
    protected abstract void afterInvokeStaff(List<StaffHisParamBO> staffHisParamBOs);

    /**
     * 兼岗信息为正式岗位，需要从正式表更新。
     *
     * @param staffDynArr 员工工作经历数据
     */
    protected void saveStaffInfo(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOs) {
        for (DynamicObject staffDyn : staffDynArr) {
            // The org maps are rebuilt for every staff, so lookups in updateEntryEntityValue only
            // see the current staff's orgs.
            initstaffOrgMap(staffDyn);
            long staffId = staffDyn.getLong("id");
            List<DynamicObject> useOrgHisInfoList = this.updateEntryEntityValue(staffDyn);
            // A staff with nothing to save still gets a StaffHisParamBO with an empty list. That
            // way its staff id and id snapshots reach the history step. Both id sets hold the
            // entries of every staff handled so far, not only this one.
            if (CollectionUtils.isEmpty(useOrgHisInfoList)) {
                staffHisParamBOs.add(new StaffHisParamBO(this.entityName, Lists.newArrayListWithExpectedSize(1), new ArrayList(noChangeIdList), new ArrayList(onlyOrgVersionChangeList), staffId));
            } else {
                staffHisParamBOs.add(new StaffHisParamBO(this.entityName, useOrgHisInfoList, new ArrayList(noChangeIdList), new ArrayList(onlyOrgVersionChangeList), staffId));
            }
        }
    }

    protected void initstaffOrgMap(DynamicObject staffDyn) {
        if (HRStringUtils.equals(entityName, "haos_dutyorgdetail")) {
            // The map is keyed by business-object id and holds the current org version. If a boid
            // repeats, the first row wins instead of toMap throwing.
            staffDutyOrgMap = staffDyn.getDynamicObjectCollection("aentryentity").stream().collect(Collectors.toMap(dyn -> dyn.getLong("adutyorg.boid"), dyn -> dyn.getDynamicObject("adutyorg"), (v1, v2) -> v1));
        } else {
            staffUseOrgMap = staffDyn.getDynamicObjectCollection("bentryentity").stream().collect(Collectors.toMap(dyn -> dyn.getLong("buseorg.boid"), dyn -> dyn.getDynamicObject("buseorg"), (v1, v2) -> v1));
            if (HRStringUtils.equals(entityName, "haos_useorgdetail")) {
                // Rows with no duty org are filtered out. For those use orgs the lookup later
                // returns null, and that null is compared and written as the duty org.
                staffUseOrgDutyOrgMap = staffDyn.getDynamicObjectCollection("bentryentity").stream().filter(dyn -> dyn.getDynamicObject("bdutyorg") != null).collect(Collectors.toMap(dyn -> dyn.getLong("buseorg.boid"), dyn -> dyn.getDynamicObject("bdutyorg"), (v1, v2) -> v1));
            }
        }

    }


    abstract protected void saveTempStaffInfo(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOs);

    /**
     * The base version reads newDyn, entry and dynamicObject only. A new row takes the page
     * entry's id and seq, so the history side sees the same entry id the page used.
     */
    protected void setSpecialField(Map<String, Object> param) {
        DynamicObject newDyn = (DynamicObject) param.get("newDyn");
        DynamicObject entry = (DynamicObject) param.get("entry");
        DynamicObject dynamicObject = (DynamicObject) param.get("dynamicObject");
        newDyn.set("staff", dynamicObject);
        newDyn.set("enable", dynamicObject.getString("enable"));
        newDyn.set("id", entry.getLong("id"));
        newDyn.set("sequence", entry.getInt("seq"));
    }

    /**
     * 根据员工ids批量查询数据
     *
     * @param otherFilter 需要拼接的其他过滤条件
     * @return 返回值key：员工id;value:相关的子分录数据
     */
    protected Map<Long, List<DynamicObject>> getStaffInfoByStaffIdList(QFilter otherFilter) {
        HRBaseServiceHelper useOrgHelper = new HRBaseServiceHelper(this.entityName);
        QFilter staffIdFilter = new QFilter("staff", "in", this.staffIdList);
        // Full objects are loaded, not a chosen field list, so the stored rows can be changed and
        // saved back. They are grouped by owning staff id.
        DynamicObject[] dynArr = useOrgHelper.loadDynamicObjectArray(new QFilter[]{staffIdFilter, otherFilter});
        return Arrays.stream(dynArr).collect(Collectors.groupingBy(dyn -> dyn.getLong("staff.id")));
    }

    /**
     * 根据员工ids批量查询数据
     *
     * @return 返回值key：员工id;value:兼岗信息
     */
    protected Map<Long, List<DynamicObject>> getDutyInfoByStaffIdList() {
        HRBaseServiceHelper useOrgHelper = new HRBaseServiceHelper("haos_dutyorgdetail");
        QFilter staffIdFilter = new QFilter("staff", "in", this.staffIdList);
        // Only rows in the temp or effecting status are returned. Just the duty org fields and the
        // staff id are selected.
        QFilter effectingFilter = new QFilter("datastatus", "in", new String[]{EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue(), EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue()});
        DynamicObject[] dynArr = useOrgHelper.queryOriginalArray("dutyorg,dutyorg.structlongnumber,dutyorg.boid,staff.id", new QFilter[]{staffIdFilter, effectingFilter});
        return Arrays.stream(dynArr).collect(Collectors.groupingBy(dyn -> dyn.getLong("staff.id")));
    }

    /**
     * 更新实体数据里面的值
     *
     * @param dynamicObject 员工实体的值
     * @return 被更新的员工任职实体值。
     */
    protected List<DynamicObject> updateEntryEntityValue(DynamicObject dynamicObject) {
        // An index of -1 means the entries hang directly on the staff record and not under one
        // use-org row. In that case useOrgId stays 0 for the invalid key.
        return this.updateEntryEntityValue(dynamicObject, -1);
    }

    protected List<DynamicObject> updateEntryEntityValue(DynamicObject staffDyn, int index) {
        DynamicObjectCollection entryCollFromPage;
        DynamicObject useOrgInfo = null;
        long useOrgId = 0L;
        // With an index, the entries come from that bentryentity row. The whole row is skipped
        // when its use org is outside the permission scope.
        if (index >= 0) {
            useOrgInfo = staffDyn.getDynamicObjectCollection("bentryentity").get(index);
            useOrgId = useOrgInfo.getLong("buseorg.boid");
            if (!this.isHasAllOrgPerm && !this.hasPermOrgIdSet.contains(useOrgId)) {
                return new ArrayList<>();
            }
            entryCollFromPage = useOrgInfo.getDynamicObjectCollection(this.entryName);
        } else {
            entryCollFromPage = staffDyn.getDynamicObjectCollection(this.entryName);
        }
        // An empty entry list returns at once. The stored-row map is then left unbuilt.
        if (entryCollFromPage.size() == 0) {
            return new ArrayList<>();
        }
        long staffId = staffDyn.getLong("id");
        // The id-to-row map is built from the current staff's stored rows. Later calls for the
        // same staff reuse it; a different staff rebuilds it.
        if (this.idVsDynFromDBMap == null || this.idVsDynFromDBMapStaffId != staffId) {
            this.idVsDynFromDBMapStaffId = staffId;
            List<DynamicObject> entryDataFromDBList = this.staffIdVsEntryDataFromDBMap.get(staffId);
            if (CollectionUtils.isEmpty(entryDataFromDBList)) {
                this.idVsDynFromDBMap = Maps.newHashMapWithExpectedSize(0);
            } else {
                // Collectors.toMap without a merge function throws IllegalStateException if two
                // stored rows share an id.
                this.idVsDynFromDBMap = entryDataFromDBList.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
            }
        }
        String prefix = StaffExtEntryHelper.getPrefix(entryName);
        // The key field is read as prefix + key field + ".id". Its id, together with useOrgId,
        // forms the invalid key.
        String keyFiledName = StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
        List<DynamicObject> toSaveList = Lists.newArrayListWithExpectedSize(entryCollFromPage.size());
        for (DynamicObject entryFromPage : entryCollFromPage) {
            long useorgboid = 0L;
            // Only the duty-org and use-org detail entities read an org boid from the entry. For
            // other entities it stays 0 and the permission check is skipped.
            if (HRStringUtils.equals(entityName, "haos_dutyorgdetail")) {
                useorgboid = entryFromPage.getLong("adutyorg.boid");
            } else if (HRStringUtils.equals(entityName, "haos_useorgdetail")) {
                useorgboid = entryFromPage.getLong("buseorg.boid");
            }

            // Entries for orgs without permission are left out completely. They are not saved and
            // not recorded as unchanged.
            if (useorgboid != 0L && !this.isHasAllOrgPerm && !this.hasPermOrgIdSet.contains(useorgboid)) {
                continue;
            }
            long entryIdFromPage = entryFromPage.getLong("id");
            long keyFieldId = entryFromPage.getLong(prefix + keyFiledName + ".id");
            // For haos_muldimendetail with use org 100 and key 7, the key is "100-7". For every
            // other entity it is just "7".
            String invalidKey = getInvalidKey(useOrgId, keyFieldId);
            if (this.idVsDynFromDBMap.containsKey(entryIdFromPage)) {
                //页面修改前的值
                DynamicObject dynFromDB = this.idVsDynFromDBMap.get(entryIdFromPage);
                //比较子分录的值是否相等
                boolean isNoChange = StaffCommonService.compareDynamicObject(entryFromPage, dynFromDB, this.ignoreFieldList);
                boolean orgVersionChange = false;
                DynamicObject newUseOrgDyn = null;
                //新职责组织
                DynamicObject newDutyOrgDynForUseOrgEntry = null;
                if (HRStringUtils.equals(this.entityName, "haos_dutyorgdetail")) {
                    // The lookup uses the stored row's org boid and returns the staff's current
                    // version of that org. That is how a version change is detected and written.
                    newUseOrgDyn = staffDutyOrgMap.get(dynFromDB.getLong("dutyorg.boid"));
                } else {
                    newUseOrgDyn = staffUseOrgMap.get(dynFromDB.getLong("useorg.boid"));
                    if (HRStringUtils.equals(this.entityName, "haos_useorgdetail")) {
                        newDutyOrgDynForUseOrgEntry = staffUseOrgDutyOrgMap.get(dynFromDB.getLong("useorg.boid"));
                    }
                }
                //如果值相等，需要检查使用组织的版本是否未发生变化，组织版本发生变化，也需要跟新
                //如果状态为失效的，即使组织版本无变化,也需要跟新状态。
                if (isNoChange) {
                    this.noChangeIdList.add(entryIdFromPage);
                    orgVersionChange = checkOrgVersionChange(entryIdFromPage, dynFromDB, orgVersionChange, newUseOrgDyn, newDutyOrgDynForUseOrgEntry);
                }
                //设置页面中的值到数据库的值中。
                if (isNoChange && !getInvalidIdList().contains(invalidKey) && !orgVersionChange) {
                    continue;
                }
                DataEntityPropertyCollection properties = entryFromPage.getDynamicObjectType().getProperties();
                // Ignored fields are not copied, and the prefix is removed from each page property
                // name to get the stored field. pid is the one name copied unchanged.
                properties.stream().
                        filter(prop -> !this.ignoreFieldList.contains(prop.getName()))
                        .forEach(prop -> {
                            if ("pid".equals(prop.getName())) {
                                dynFromDB.set(prop.getName(), entryFromPage.get(prop));
                            } else {
                                dynFromDB.set(StaffExtEntryHelper.removePrefix(prop.getName()), entryFromPage.get(prop));
                            }

                        });
                // The org fields are set to the current version from the staff's maps. For
                // haos_useorgdetail the duty org is always written, even when it is null.
                if (Objects.nonNull(newUseOrgDyn)) {
                    if (HRStringUtils.equals(entityName, "haos_dutyorgdetail")) {
                        dynFromDB.set("dutyorg", newUseOrgDyn);
                    } else {
                        dynFromDB.set("useorg", newUseOrgDyn);
                        //多维任职 需要修改orgteam字段
                        if (HRStringUtils.equals(entityName, "haos_muldimendetail")) {
                            dynFromDB.set("orgteam", newUseOrgDyn);
                        } else if (HRStringUtils.equals(entityName, "haos_useorgdetail")) {
                            //更新职务组织字段
                            dynFromDB.set("dutyorg", newDutyOrgDynForUseOrgEntry);
                        }
                    }
                }
                toSaveList.add(dynFromDB);
            } else {
                //如果ID不存在需要新建动态对象
                DataEntityPropertyCollection sourceProperties = entryFromPage.getDynamicObjectType().getProperties();
                HRBaseServiceHelper helper = new HRBaseServiceHelper(this.entityName);
                DynamicObject newdyn = helper.generateEmptyDynamicObject();
                DataEntityPropertyCollection targetProperties = newdyn.getDynamicObjectType().getProperties();
                sourceProperties.forEach(sourceProp -> {
                    //特殊处理需要前缀的字段，判断使用的是哪个字段对应
                    String fieldName = StaffExtEntryHelper.removePrefix(sourceProp.getName());
                    for (IDataEntityProperty targetProp : targetProperties) {
                        if (targetProp.getName().equals("pid")) {
                            newdyn.set("pid", entryFromPage.get("pid"));
                            continue;
                        }
                        if (fieldName.equals(targetProp.getName())) {
                            newdyn.set(targetProp.getName(), entryFromPage.get(sourceProp.getName()));
                        }
                    }
                });
                // The context goes in a map so that subclasses can override setSpecialField and
                // read extra keys such as useOrgInfo.
                Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
                param.put("newDyn", newdyn);
                param.put("entry", entryFromPage);
                param.put("dynamicObject", staffDyn);
                param.put("useOrgInfo", useOrgInfo);
                this.setSpecialField(param);
                toSaveList.add(newdyn);
            }
        }
        return toSaveList;
    }

    /**
     * This returns true and records the entry id in one of three cases: the current org's id
     * differs from the stored version id, the stored status is invalided, or (for
     * haos_useorgdetail) the duty org id differs. The id set removes repeats when more than one
     * case applies. The caller passes false, and newUseOrgDyn must be found in the maps.
     */
    private boolean checkOrgVersionChange(long entryIdFromPage, DynamicObject dynFromDB, boolean
            orgVersionChange, DynamicObject newUseOrgDyn, DynamicObject newDutyOrgDynForUseOrgEntry) {
        if (HRStringUtils.equals(entityName, "haos_dutyorgdetail")) {
            if (newUseOrgDyn.getLong("id") != dynFromDB.getLong("dutyorg.id")) {
                orgVersionChange = true;
                onlyOrgVersionChangeList.add(entryIdFromPage);
            } else if (HRStringUtils.equals(dynFromDB.getString("datastatus"), EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue())) {
                orgVersionChange = true;
                onlyOrgVersionChangeList.add(entryIdFromPage);
            }
        } else {
            //使用组织
            if (newUseOrgDyn.getLong("id") != dynFromDB.getLong("useorg.id")) {
                orgVersionChange = true;
                onlyOrgVersionChangeList.add(entryIdFromPage);
            } else if (HRStringUtils.equals(dynFromDB.getString("datastatus"), EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue())) {
                orgVersionChange = true;
                onlyOrgVersionChangeList.add(entryIdFromPage);
            }
            //校验职务组织是否一致
            if (HRStringUtils.equals(entityName, "haos_useorgdetail") && !isSameIdBetweenDyn(newDutyOrgDynForUseOrgEntry, dynFromDB.getDynamicObject("dutyorg"))) {
                orgVersionChange = true;
                onlyOrgVersionChangeList.add(entryIdFromPage);
            }
        }
        return orgVersionChange;
    }

    /**
     * Two nulls count as the same, and one null against a non-null is a difference. So an entry
     * whose duty org was removed or newly set is flagged.
     */
    private boolean isSameIdBetweenDyn(DynamicObject dyn1, DynamicObject dyn2) {
        if (dyn1 == null && dyn2 == null) {
            return true;
        } else if (dyn1 == null || dyn2 == null) {
            return false;
        } else {
            if (dyn1.getLong("id") == dyn2.getLong("id")) {
                return true;
            }
            return false;
        }
    }

    /**
     * This uses the same key format as the use-org prefix in setEntryField. That way keys for
     * haos_muldimendetail stay unique when one key field appears under several use orgs.
     */
    private String getInvalidKey(long useOrgId, long keyFieldId) {
        String invalidKey = String.valueOf(keyFieldId);
        if ("haos_muldimendetail".equals(this.entityName)) {
            invalidKey = useOrgId + "-" + keyFieldId;
        }
        return invalidKey;
    }

    /**
     * 设置未修改前的分录ID等其他字段
     *
     * @param keyFieldBoId  与分录值唯一的字段：副岗-岗位，兼岗岗位-岗位，任职岗位-岗位，管人关系-人员，汇报关系-人员
     * @param used          使用组织ID
     * @param entryData     提交的分录数据
     * @param boIdVsEntryId 修改前的分录数据
     */
    protected void setEntryField
    (String keyFieldBoId, long used, DynamicObjectCollection entryData, Map<String, Long> boIdVsEntryId) {
        // An empty or null map leaves every entry alone. Otherwise each entry's key field value is
        // looked up, first prefixed with the use org for haos_muldimendetail when used is not 0
        // (used 100, value "7" gives "100-7"). A match gives the entry its previous id so the
        // compare finds the stored row. Entries with no match keep their id. setDutyOrg runs for
        // every entry.
        if (CollectionUtils.isEmpty(boIdVsEntryId)) {
            return;
        }
        for (DynamicObject entry : entryData) {
            String key = entry.getString(keyFieldBoId);
            if ("haos_muldimendetail".equals(this.entityName) && used != 0L) {
                key = used + "-" + key;
            }
            Long id = boIdVsEntryId.get(key);
            if (id != null) {
                entry.set("id", id);
            }
            setDutyOrg(entry);
        }
    }

    /**
     * This does nothing here. It is a hook that setEntryField calls for each entry.
     */
    protected void setDutyOrg(DynamicObject entry) {
    }


}

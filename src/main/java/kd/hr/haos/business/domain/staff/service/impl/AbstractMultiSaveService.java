/*
 * Assigns business-object ids to multi-dimension staffing detail rows and builds the history
 * parameters they are saved with. Services of this kind form a singly linked chain through
 * nextMultiSaveService, and the head service drives the chain. beforeInvokeStaff lets every
 * chained service stamp entry ids on each use-org row. saveStaffInfo then collects every service's
 * rows per staff and merges the chain's change-tracking lists into the head. afterInvokeStaff
 * gives each new row either an existing bo, matched by use org and key dimension, or a freshly
 * generated id.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractMultiSaveService extends AbstractOrgStaffSaveService {

    private static final Log LOGGER = LogFactory.getLog(AbstractMultiSaveService.class);

    protected Map<String, Long> boEntryIdMap = new ConcurrentHashMap<>(16);

    /**
     * Next service in the chain, or null at the tail; the head walks the chain and pushes shared
     * state into each link.
     */
    protected AbstractMultiSaveService nextMultiSaveService;

    /**
     * Every service in this family targets the haos_muldimendetail entity; only the entry name
     * differs per subclass.
     */
    public AbstractMultiSaveService(DynamicObject[] staffDynArr, String entryName) {
        super(staffDynArr, "haos_muldimendetail", entryName);
    }

    public void setNextMultiSaveService(AbstractMultiSaveService nextMultiSaveService) {
        this.nextMultiSaveService = nextMultiSaveService;
    }


    /**
     * Subclasses load their dimension data for the given staff ids; nothing in this class invokes
     * it.
     */
    protected abstract void initDimensionInfoByStaffId(List<Long> staffIds);


    @Override
    protected void afterInvokeStaff(List<StaffHisParamBO> staffHisParamBOs) {

        // Only parameter objects built for this service's entity are considered; with none there
        // is nothing to assign.
        List<StaffHisParamBO> boList = staffHisParamBOs.stream()
            .filter(bo -> HRStringUtils.equals(bo.getEntityName(), entityName))
            .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(boList)) {
            return;
        }

        // Rows of every matching parameter object receive bo values.
        List<DynamicObject> curEntityDynList = boList.stream()
            .flatMap(paramBo -> paramBo.getDyns().stream())
            .collect(Collectors.toList());

        Map<Long, Map<String, Long>> orgBoIdVsKeyFieldBoMap = getOrgBoIdVsKeyFieldBoMap();

        // One fresh id is reserved per row, so the array never runs out: each row takes at most
        // one id, and rows that reuse a bo leave ids unused.
        long[] ids = ORM.create().genLongIds(this.entityName, curEntityDynList.size());

        AtomicInteger idIndex = new AtomicInteger(0);
        List<String> multiKeyFieldList = this.staffExtEntryHelper.getMultiKeyFieldList();

        curEntityDynList.forEach(dyn -> {
            long orgBoId = dyn.getLong("useorg.boid");
            Map<String, Long> keyFieldVsBoIdMap = orgBoIdVsKeyFieldBoMap.get(orgBoId);
            // A use org with no stored detail rows cannot match anything, so the row always gets a
            // new bo.
            if (CollectionUtils.isEmpty(keyFieldVsBoIdMap)) {
                dyn.set("bo", ids[idIndex.getAndIncrement()]);
                return;
            }
            long keyFieldId = 0L;
            String keyField = "";
            // The key comes from the first multi-key field that holds a value, in helper list
            // order; later fields are ignored. With none set, the key stays "" and can match a
            // stored row that also has no key field.
            for (String multiKeyField : multiKeyFieldList) {
                if (Objects.nonNull(dyn.getDynamicObject(multiKeyField))
                        || !(dyn.getLong(multiKeyField + "_id") == 0)) {
                    keyFieldId = dyn.getLong(multiKeyField + "_id");
                    keyField = String.valueOf((dyn.getLong(multiKeyField + "_id"))) + StaffEntryTempHelperEnum.getPrefixByFieldKey(multiKeyField);
                    break;
                }
            }
            // Example: a stored row in use org 7 with position id 1001 and bo 500 gives the key
            // "1001" plus the position prefix mapped to 500; an incoming row in org 7 with
            // position 1001 reuses 500, while position 1002 takes the next fresh id.
            Long bo = keyFieldVsBoIdMap.get(keyField);
            // A stored bo of 0 is treated as absent and does not get reused.
            if (Objects.nonNull(bo) && !(bo == 0)) {
                dyn.set("bo", bo);
            } else {
                dyn.set("bo", ids[idIndex.getAndIncrement()]);
            }
        });

    }

    private Map<Long, Map<String, Long>> getOrgBoIdVsKeyFieldBoMap() {

        HRBaseServiceHelper multiHelper = new HRBaseServiceHelper(this.entityName);
        // Only rows for the use orgs in this save are loaded, which keeps the lookup limited to
        // the orgs being written.
        QFilter useOrgBoIdFilter = new QFilter("useorg.boid", "in", this.useOrgBoIdList);

        DynamicObject[] multiDyns = multiHelper.queryOriginalArray(
                getSelectFields(),
                new QFilter[]{useOrgBoIdFilter}
        );

        List<String> multiKeyFieldList = this.staffExtEntryHelper.getMultiKeyFieldList();
        // Groups stored rows by use-org boid, then by key string; the merge function keeps the
        // first bo when two rows in one org share a key.
        Map<Long, Map<String, Long>> orgBoIdVsKeyFieldBoMap = Arrays.stream(multiDyns)
            .collect(Collectors.groupingBy(
                dyn -> dyn.getLong("useorg.boid"),
                Collectors.toMap(
                    dyn -> {
                        // Builds the same key shape as afterInvokeStaff: id of the first non-zero
                        // key field followed by its field prefix.
                        for (String multiKey : multiKeyFieldList) {
                            if (!isEmptyOfLong(dyn.getLong(multiKey))) {
                                return String.valueOf(dyn.getLong(multiKey)) + StaffEntryTempHelperEnum.getPrefixByFieldKey(multiKey);
                            }
                        }
                        return "";
                    },
                    dyn -> dyn.getLong("bo"),
                    (v1, v2) -> v1
                )
            ));

        LOGGER.info("afterInvokeStaff orgBoIdVsKeyFieldBoMap : {} ", orgBoIdVsKeyFieldBoMap.toString());

        return orgBoIdVsKeyFieldBoMap;

    }

    /**
     * Null and zero both count as "no id" here.
     */
    private boolean isEmptyOfLong(Long value) {
        return null == value || (value == 0);
    }

    /**
     * Subclasses write their own entry id onto the use-org row; called for this service and every
     * chained one.
     */
    protected abstract void setEntryId(Long staffId, DynamicObject useOrgEntry);

    @Override
    protected void beforeInvokeStaff(DynamicObject[] staffDynArr) {
        for (DynamicObject staffDyn : staffDynArr) {
            long staffId = staffDyn.getLong("id");
            DynamicObjectCollection useOrgEntryCol = staffDyn.getDynamicObjectCollection("bentryentity");
            for (DynamicObject useOrgEntry : useOrgEntryCol) {
                setEntryId(staffId, useOrgEntry);
                // Walks the chain so each linked service stamps its ids on the same row in chain
                // order.
                AbstractMultiSaveService curNextMultiSaveService = nextMultiSaveService;
                while (curNextMultiSaveService != null) {
                    curNextMultiSaveService.setEntryId(staffId, useOrgEntry);
                    curNextMultiSaveService = curNextMultiSaveService.nextMultiSaveService;
                }
            }
        }
    }

    @Override
    protected void saveStaffInfo(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOs) {
        for (DynamicObject staffDyn : staffDynArr) {
            // Org maps are rebuilt per staff before any row is processed, because the chained
            // services copy them below.
            initstaffOrgMap(staffDyn);
            DynamicObjectCollection useOrgInfos = staffDyn.getDynamicObjectCollection("bentryentity");
            long staffId = staffDyn.getLong("id");
            int size = useOrgInfos.size();
            List<DynamicObject> dimensionHisInfoList = Lists.newArrayListWithExpectedSize(size);
            for (int i = 0; i < size; i++) {
                dimensionHisInfoList.addAll(updateEntryEntityValue(staffDyn, i));
                AbstractMultiSaveService curNextMultiSaveService = nextMultiSaveService;
                while (curNextMultiSaveService != null) {
                    // Chained services hold no org maps of their own here, so the head's maps are
                    // copied in before each call.
                    curNextMultiSaveService.staffDutyOrgMap = staffDutyOrgMap;
                    curNextMultiSaveService.staffUseOrgMap = staffUseOrgMap;
                    curNextMultiSaveService.staffUseOrgDutyOrgMap = staffUseOrgDutyOrgMap;
                    dimensionHisInfoList.addAll(curNextMultiSaveService.updateEntryEntityValue(staffDyn, i));
                    // Chained lists are merged into the head and then cleared, so the next row's
                    // call does not add the same ids to the head again.
                    getNoChangeIdList().addAll(curNextMultiSaveService.getNoChangeIdList());
                    getOnlyOrgVersionChangeList().addAll(curNextMultiSaveService.getOnlyOrgVersionChangeList());

                    curNextMultiSaveService.getNoChangeIdList().clear();
                    curNextMultiSaveService.getOnlyOrgVersionChangeList().clear();
                    curNextMultiSaveService = curNextMultiSaveService.nextMultiSaveService;
                }
            }
            // A staff with no detail rows still gets a parameter object with an empty row list,
            // carrying copies of the head's change lists.
            if (CollectionUtils.isEmpty(dimensionHisInfoList)) {
                staffHisParamBOs.add(
                        new StaffHisParamBO(entityName, Lists.newArrayListWithExpectedSize(1), new ArrayList<>(noChangeIdList),
                                new ArrayList<>(onlyOrgVersionChangeList),
                                staffId));
            } else {
                staffHisParamBOs.add(
                        new StaffHisParamBO(entityName,
                                dimensionHisInfoList,
                                new ArrayList<>(noChangeIdList),
                                new ArrayList<>(onlyOrgVersionChangeList),
                                staffId));
            }

        }
    }

    @Override
    protected void setSpecialField(Map<String, Object> param) {
        DynamicObject newDyn = (DynamicObject) param.get("newDyn");
        DynamicObject useOrgInfo = (DynamicObject) param.get("useOrgInfo");
        DynamicObject dynamicObject = (DynamicObject) param.get("dynamicObject");
        newDyn.set("staff", dynamicObject);
        // Both useorg and orgteam take the row's buseorg value.
        newDyn.set("useorg", useOrgInfo.getDynamicObject("buseorg"));
        newDyn.set("orgteam", useOrgInfo.getDynamicObject("buseorg"));
    }

    @Override
    protected void saveTempStaffInfo(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOs) {
        List<DynamicObject> dimensionHisInfoList = Lists.newArrayListWithExpectedSize(16);
        List<String> multiPrefixList = this.staffExtEntryHelper.getAllMulPrefix();
        for (DynamicObject staffDyn : staffDynArr) {
            long staffId = staffDyn.getLong("id");
            List<DynamicObject> staffDimensionHisInfoList = new ArrayList<>();
            DynamicObjectCollection useOrgInfos = staffDyn.getDynamicObjectCollection("bentryentity");
            // Drops use-org rows the user lacks permission for, changing the staff's own
            // collection, unless all orgs are permitted.
            useOrgInfos.removeIf(useorgInfo -> !isHasAllOrgPerm && !hasPermOrgIdSet.contains(useorgInfo.getLong("buseorg.boid")));
            if (CollectionUtils.isEmpty(useOrgInfos)) {
                // When no permitted use org is left, an empty parameter object with empty id lists
                // is still recorded for the staff.
                staffHisParamBOs.add(
                        new StaffHisParamBO(entityName, Lists.newArrayListWithExpectedSize(1), new ArrayList<>(), new ArrayList<>(),
                                staffId));
            } else {
                for (DynamicObject useOrgInfo : useOrgInfos) {
                    for (String prefix : multiPrefixList) {
                        // Each dimension keeps its rows in a sub-entry named by its prefix;
                        // removePrefix turns them into rows of this entity, then staff and org
                        // links are filled in.
                        DynamicObjectCollection multiCol = useOrgInfo.getDynamicObjectCollection(prefix + "entryentity");
                        DynamicObjectCollection newMultiCol = StaffCommonService.removePrefix(multiCol, this.entityName);
                        newMultiCol.forEach(dyn ->{
                            dyn.set("staff", staffDyn);
                            dyn.set("useorg", useOrgInfo.get("buseorg"));
                            dyn.set("orgteam", useOrgInfo.get("buseorg"));
                        });
                        staffDimensionHisInfoList.addAll(newMultiCol);
                    }
                }
                // Staff whose permitted orgs hold no dimension rows get their own empty parameter
                // object; the others are pooled.
                if (CollectionUtils.isEmpty(staffDimensionHisInfoList)) {
                    staffHisParamBOs.add(
                            new StaffHisParamBO(entityName, Lists.newArrayListWithExpectedSize(1), new ArrayList<>(), new ArrayList<>(),
                                    staffId));
                } else {
                    dimensionHisInfoList.addAll(staffDimensionHisInfoList);
                }

            }
        }
        // All pooled rows from every staff go into one parameter object that carries no staff id
        // or change lists.
        if (!CollectionUtils.isEmpty(dimensionHisInfoList)) {
            staffHisParamBOs.add(new StaffHisParamBO(entityName, dimensionHisInfoList));
        }
    }

    private String getSelectFields() {
        // Base columns for the bo lookup; the helper below appends dimension columns, each led by
        // a comma.
        String defaultFields = "id, useorg.boid, bo, position, job, laborreltype";
        return defaultFields + listStaffDimensionInfo();
    }

    /**
     * 拼接多维明细实体中存在的编制维度字段（以逗号开头），无则返回空串
     */
    private String listStaffDimensionInfo() {
        DynamicObject[] dynamicObjects = StaffDimensionRepository.getInstance().listAllDimension();
        Set<String> staffimension = Arrays.stream(dynamicObjects).map(temp -> temp.getString("staffdimension")).collect(Collectors.toSet());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_muldimendetail");
        DynamicObject mulitStaffdimension = hrBaseServiceHelper.generateEmptyDynamicObject();
        DataEntityPropertyCollection properties = mulitStaffdimension.getDataEntityType().getProperties();
        Set<String> propertyName = properties.stream().map(temp -> temp.getName()).collect(Collectors.toSet());
        // Keeps only dimension names that are also properties of the detail entity, so the select
        // list names only fields the entity defines.
        HashSet<String> needAppendInSqlStrs = Sets.intersection(staffimension, propertyName).copyInto(new HashSet<>(16));
        String join = String.join(",", needAppendInSqlStrs);
        if (HRStringUtils.isEmpty(join)) {
            return join;
        }
        return "," + join;
    }


}

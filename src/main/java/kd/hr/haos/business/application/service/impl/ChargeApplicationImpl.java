/*
 * Provides the application-level entry points for charge-person records of administrative
 * organisations. The write methods pass lists of records to the ChargeServiceImpl singleton and
 * then call writeChargeLog with a separate code for each kind of operation. The query methods
 * build plain maps grouped by organisation id. Every query takes the same path: load charge
 * records, collect their employee-position relation ids and employee ids, bulk-load relations,
 * non-temporal employee data and labour relations, index each by id, and merge them into one map
 * per record. Position changes come in through setChargePersonByPosition, which ends or creates
 * records and then reuses removeChargePerson and addChargePerson.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.application.service.IChargeApplication;
import kd.hr.haos.business.domain.chargeperson.IChargeService;
import kd.hr.haos.business.domain.chargeperson.impl.ChargePersonDomainServiceImpl;
import kd.hr.haos.business.domain.chargeperson.impl.ChargeServiceImpl;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.ChangeSourceEnum;
import kd.hr.haos.common.constants.HAOSChargePersonConstants;
import kd.hr.haos.common.model.charge.ModifyResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDataEntityOption;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDataEntitySerializer;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Implements the constant interface only to bring its constants into scope. The class has no
 * instance state beyond static constants, so every method builds its own service helpers and one
 * instance can serve concurrent calls.
 */
public class ChargeApplicationImpl implements IChargeApplication, HAOSChargePersonConstants {
    private static final Log LOGGER = LogFactory.getLog(ChargeApplicationImpl.class);
    /**
     * Key prefix for operationResult entries: a record with id 42 is stored under chargeperson_42.
     */
    private static final String PREFIX = "chargeperson_";
    /**
     * Property read with getLong to get a loaded charge record's organisation id; that value is
     * the grouping key of every query result map.
     */
    private static final String ADMINORG_ID = "adminorg_id";

    @Override
    public void addChargePerson(ChargePersonParam chargePersonParam) {
        // The service comes from a shared singleton and is fetched before the empty check, so an
        // empty list still touches it but calls nothing on it.
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        List<DynamicObject> chargePersons = chargePersonParam.getChargePersons();
        // A null or empty list returns before the write, so no log entry and no position sync
        // happen either.
        if (CollectionUtils.isEmpty(chargePersons)) {
            return;
        }
        //写入
        chargeService.addChargePerson(chargePersons);
        //写入日志
        chargeService.writeChargeLog(chargePersonParam, "0");
        //同步主岗,是否是兼岗让方法自己判断
        if (chargePersonParam.isSynPosition()) {
            //同步主岗信息
            chargeService.setPositionCharge(chargePersonParam, "0");
        }
    }

    /**
     * The log is written even when the service returns a null ModifyResult; only the
     * operationResult entry depends on a non-null result.
     */
    @Override
    public void modifyChargePerson(DynamicObject chargePerson, ChangeSourceEnum changeSourceEnum, Map<String, String> operationResult) {
        // A null record returns before the service is fetched, so nothing is written, logged or
        // added to operationResult.
        if (chargePerson == null) {
            return;
        }
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        ModifyResult modifyResult = chargeService.modifyChargePerson(chargePerson);
        if (modifyResult != null) {
            DynamicObject modifyChargePerson = modifyResult.getNewCharge();
            // The key uses the id of the input record, but the value is the JSON of the record
            // returned in ModifyResult. operationResult must be non-null whenever the service
            // returns a result.
            operationResult.put(PREFIX + chargePerson.getString("id"), convertDynamicObjectToJson(modifyChargePerson));
        }

        // Log code "2" is passed along with the change source and the possibly null ModifyResult,
        // so the log can record both sides of the change.
        chargeService.writeChargeLog(chargePerson, "2", changeSourceEnum, modifyResult);
    }

    @Override
    public void removeChargePerson(ChargePersonParam chargePersonParam) {
        List<DynamicObject> chargePersonList = chargePersonParam.getChargePersons();
        // An empty list skips both the write and the log entry.
        if (CollectionUtils.isEmpty(chargePersonList)) {
            return;
        }
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        chargeService.removeChargePerson(chargePersonList);
        // The log is written only after removeChargePerson has returned; if the write throws, no
        // log entry is made.
        chargeService.writeChargeLog(chargePersonParam, "1");
    }

    @Override
    public void discardChargePerson(ChargePersonParam chargePersonParam) {
        List<DynamicObject> chargePersonList = chargePersonParam.getChargePersons();
        // An empty list skips both the write and the log entry.
        if (CollectionUtils.isEmpty(chargePersonList)) {
            return;
        }
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        chargeService.discardChargePerson(chargePersonList);
        // The log uses code "3", which is distinct from the add, remove, modify and delete codes
        // used in this class.
        chargeService.writeChargeLog(chargePersonParam, "3");
    }

    @Override
    public void deleteChargePerson(ChargePersonParam chargePersonParam) {
        List<DynamicObject> chargePersonList = chargePersonParam.getChargePersons();
        // An empty list skips both the write and the log entry.
        if (CollectionUtils.isEmpty(chargePersonList)) {
            return;
        }
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        chargeService.deleteChargePerson(chargePersonList);
        // The log uses code "4", distinct from the codes of the other write methods.
        chargeService.writeChargeLog(chargePersonParam, "4");
    }

    /**
     * Splits position entries by their isleader value. The "false" group is handled first and has
     * its charge records ended. The "true" group is handled second and gets new or extended
     * records. Either group may be missing; both helpers return early on a null list.
     */
    @Override
    public void setChargePersonByPosition(List<Map<String, Object>> positionParam) {
        if (CollectionUtils.isEmpty(positionParam)) {
            return;
        }
        // Entries are kept only if String.valueOf(isleader) is exactly "true" or "false". A
        // Boolean true becomes "true" and is kept. A null becomes "null" and is dropped, and so is
        // the string "TRUE".
        List<String> leaderFlagList = Arrays.asList("true", "false");
        //分别处理主岗、非主岗,分组键为true和false
        Map<String, List<Map<String, Object>>> map = positionParam.stream()
                .filter(x -> leaderFlagList.contains(String.valueOf(x.get("isleader"))))
                .collect(Collectors.groupingBy(x -> String.valueOf(x.get("isleader"))));
        //非主岗，删除负责人信息
        removeChargePersonByPosition(map.get("false"));
        //主岗信息，新增负责人
        addChargePersonByPosition(map.get("true"));
    }

    /*
     * 入参：
     * orgIdList ：组织ID
     * queryDate ：查询日期，为空时取当天
     *
     * */
    @Override
    public Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIdList, Date queryDate) {
        // Returns, for each organisation, the charge persons effective on the date, enriched with
        // relation, employee and labour data. Organisations without records get no key in the
        // result.
        LOGGER.info("queryChargePersonByOrgId start : orgIdList:{},queryDate:{}", orgIdList, queryDate);
        // An empty list or more than 5000 ids throws instead of returning, unlike
        // queryPastChargeByOrgId, which returns null in the same case.
        if (CollectionUtils.isEmpty(orgIdList) || orgIdList.size() > 5000) {
            throw new KDBizException("orgIds.size()>5000");
        }
        // A missing date becomes today at midnight; given dates are truncated again before every
        // query below.
        if (queryDate == null) {
            queryDate = HRDateTimeUtils.truncateDate(new Date());
        }

        // 1- 根据组织id，行政组织，业务日期 获取所有生效的负责人信息
        Map<Long, List<Map<String, Object>>> mainChargeMap = Maps.newHashMapWithExpectedSize(orgIdList.size());
        LOGGER.info("queryChargePersonByOrgId queryEffChargeByOrgId start!");
        // Loads whole records whose window covers the date (effdt <= date < leffdt) and whose
        // datastatus is "1" or "2". The null selectField argument does not limit the loaded
        // properties.
        DynamicObject[] chargePersonInfoArr = queryChargeByOrgIdAndDate(null, orgIdList, HRDateTimeUtils.truncateDate(queryDate));
        LOGGER.info("queryChargePersonByOrgId queryEffChargeByOrgId end!");

        // 2-从  负责人信息的人员任职关系中获取employee
        Set<Long> empPosOrgRelIds = Sets.newHashSetWithExpectedSize(chargePersonInfoArr.length);
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(chargePersonInfoArr.length);
        // Sets remove duplicates, so several records sharing one relation or employee cause only
        // one lookup each in the bulk queries below.
        for (DynamicObject chargePerson : chargePersonInfoArr) {
            empPosOrgRelIds.add(chargePerson.getLong("empposorgrel.id"));
            employeeIds.add(chargePerson.getLong("empposorgrel.employee.id"));
        }

        // 3- 根据  负责人信息-人员任职关系  获取当前的人员任职关系信息  表：人员任职记录
        LOGGER.info("queryChargePersonByOrgId_queryPosOrgRels start!");
        // Loads complete relation objects in one query for all collected relation ids.
        DynamicObject[] empPosOrgRelArr = queryEmpPosOrgRelsByDate(empPosOrgRelIds, HRDateTimeUtils.truncateDate(queryDate));
        LOGGER.info("queryChargePersonByOrgId_queryPosOrgRels end!");
        //将人员任职关系 map 处理
        Map<Long, DynamicObject> empPosOrgRelMap = Arrays.stream(empPosOrgRelArr).collect(Collectors.toMap(depEmpInfo -> depEmpInfo.getLong("id"), empPosOrgRel -> empPosOrgRel));

        // 4- 根据  负责人信息-人员任职关系-employee  获取人员非时态信息
        //   4.1查询 标准的字段信息 empnumber 员工编号， name 姓名， headsculpture照片
        // 执行查询
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_employee");//非时态人员
        // Only employee rows that pass the not-deleted filter are returned; charge records whose
        // employee was filtered out get no name, number or photo.
        QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
        // Loads the employee number, name and photo for all collected employee ids in a single
        // query.
        DynamicObject[] perNonTsPropArr = serviceHelper.queryOriginalArray("id,empnumber,name,headsculpture", new QFilter[]{noDeleteFilter, new QFilter("id", "in", employeeIds)});
        //将查询结果处理为map
        Map<Long, DynamicObject> perNonTsPropInfoMap = Arrays.stream(perNonTsPropArr).collect(Collectors.toMap(perNonTsPropInfo -> perNonTsPropInfo.getLong("id"), perNonTsPropInfo -> perNonTsPropInfo, (o1, o2) -> o1));

        //5 人员劳动关系的  laborreltype.name 劳动关系类型  laborrelstatus.name 劳动关系状态    表：人员劳动关系
        DynamicObject[] empEntRelArr = queryEmpEntRels(employeeIds, queryDate);
        //将查询结果处理为map
        Map<Long, DynamicObject> empEntRelMap = Arrays.stream(empEntRelArr).collect(Collectors.toMap(empEntRelInfo -> empEntRelInfo.getLong("employee.id"), empEntRelInfo -> empEntRelInfo, (o1, o2) -> o1));

        // 6 拼装返回信息
        for (DynamicObject chargePersonInfo : chargePersonInfoArr) {
            // Builds one result map per charge record; the map layout is shared with
            // queryChargePersonByOrgIdAndDate through buildChargePersonInfo.
            Map<String, Object> chargePersonInfoMap = Maps.newHashMapWithExpectedSize(16);
            long adminOrgId = chargePersonInfo.getLong(ADMINORG_ID);
            long employeeId = chargePersonInfo.getLong("empposorgrel.employee.id");
            // 构造负责人信息
            buildChargePersonInfo(empPosOrgRelMap, perNonTsPropInfoMap, chargePersonInfo, chargePersonInfoMap, adminOrgId, employeeId);
            // 构造劳动关系信息
            DynamicObject empEntRelInfo = empEntRelMap.get(employeeId);
            // Labour fields are added only when the employee has a current labour relation
            // covering the date; otherwise the keys are absent rather than null.
            if (empEntRelInfo != null) {
                chargePersonInfoMap.put("laborreltype", empEntRelInfo.getString("laborreltype.name"));
                chargePersonInfoMap.put("laborrelstatus", empEntRelInfo.getString("laborrelstatus.name"));
            }
            // Groups by organisation in array order: two records for organisation 7 end up in one
            // list under key 7, in the order the query returned them.
            List<Map<String, Object>> chargeInfoList = mainChargeMap.getOrDefault(adminOrgId, new ArrayList<>());
            chargeInfoList.add(chargePersonInfoMap);
            mainChargeMap.put(adminOrgId, chargeInfoList);
        }
        return mainChargeMap;
    }

    @Override
    public Map<Long, List<Map<String, Object>>> queryPastChargeByOrgId(List<Long> orgIds, Date queryDate) {
        // An empty list or more than 5000 ids returns null rather than throwing.
        if (CollectionUtils.isEmpty(orgIds) || orgIds.size() > 5000) {
            return null;
        }
        if (queryDate == null) {
            queryDate = HRDateTimeUtils.truncateDate(new Date());
        }

        // 1- 根据  组织，行政组织，生效日期 过去曾经任职
        String selectField = "adminorg, empposorgrel, pernontsprop, isagencycharge, effdt, leffdt, datastatus, ismain, changesource";
        // Unlike queryChargeByOrgIdAndDate, no leffdt bound is applied. Every record that had
        // started by the date is returned, including ones that have since ended, with datastatus
        // EFFECTING or "2".
        DynamicObject[] chargePersonInfoArr = queryPastChargeByOrgId(selectField, orgIds, HRDateTimeUtils.truncateDate(queryDate));

        // 从  负责人信息的人员任职关系中获取depEmpId
        Set<Long> depEmpIds = Sets.newHashSetWithExpectedSize(chargePersonInfoArr.length);
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(chargePersonInfoArr.length);
        // Collects relation ids and employee ids with duplicates removed; they feed the three bulk
        // queries below.
        for (DynamicObject chargePerson : chargePersonInfoArr) {
            depEmpIds.add(chargePerson.getLong("empposorgrel.id"));
            personIds.add(chargePerson.getLong("empposorgrel.employee.id"));
        }

        // 2- 根据  负责人信息-人员任职关系  获取当前的人员任职关系信息  表：人员任职记录
        DynamicObject[] depEmpInfoArr = queryEmpPosOrgRels(depEmpIds);
        //将查询结果处理为map
        Map<Long, DynamicObject> depEmpInfoMap = Arrays.stream(depEmpInfoArr).collect(Collectors.toMap(depEmpInfo -> depEmpInfo.getLong("id"), depEmpInfo -> depEmpInfo));

        // 3- 根据  负责人信息 获取人员非时态信息
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_employee");//非时态人员
        // Only non-deleted employee rows are considered when reading the photo below.
        QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
        // Fetches the same four employee columns as queryChargePersonByOrgId, but only
        // headsculpture is copied into the result further down.
        DynamicObject[] perNonTsPropArr = serviceHelper.queryOriginalArray("id,empnumber,name,headsculpture", new QFilter[]{noDeleteFilter, new QFilter("id", "in", personIds)});
        //将查询结果处理为map
        Map<Long, DynamicObject> perNonTsPropInfoMap = Arrays.stream(perNonTsPropArr).collect(Collectors.toMap(perNonTsPropInfo -> perNonTsPropInfo.getLong("id"), perNonTsPropInfo -> perNonTsPropInfo, (o1, o2) -> o2));

        //4 人员劳动关系的  laborreltype.name 劳动关系类型  laborrelstatus.name 劳动关系状态    表：人员劳动关系
        DynamicObject[] empEntRelArr = queryEmpEntRels(personIds, HRDateTimeUtils.truncateDate(queryDate));
        //将查询结果处理为map
        Map<Long, DynamicObject> empEntRelMap = Arrays.stream(empEntRelArr).collect(Collectors.toMap(empEntRelInfo -> empEntRelInfo.getLong("employee.id"), empEntRelInfo -> empEntRelInfo, (o1, o2) -> o1));

        // 5- 拼装返回信息
        Map<Long, List<Map<String, Object>>> chargeInfoResultMap = Maps.newHashMapWithExpectedSize(chargePersonInfoArr.length);
        // Builds the result maps directly instead of through buildChargePersonInfo. The employee
        // id goes under "person", and no adminorg name or number is added.
        for (DynamicObject chargePersonInfo : chargePersonInfoArr) {
            // Reads the record id, which is not part of selectField.
            long chargeId = chargePersonInfo.getLong("id");
            long adminOrgId = chargePersonInfo.getLong(ADMINORG_ID);
            long employeeId = chargePersonInfo.getLong("empposorgrel.employee.id");
            // The relation id of the record is the key used to look up the relation loaded above.
            long chargePersonId = chargePersonInfo.getLong("empposorgrel.id");
            Map<String, Object> chargeInfoMap = Maps.newHashMapWithExpectedSize(16);
            //负责人id
            chargeInfoMap.put("id", chargeId);
            //人员
            chargeInfoMap.put("person", employeeId);
            //是否是代理负责人
            chargeInfoMap.put("isagencycharge", chargePersonInfo.getBoolean("isagencycharge"));
            chargeInfoMap.put("effdt", chargePersonInfo.getDate("effdt"));
            chargeInfoMap.put("leffdt", chargePersonInfo.getDate("leffdt"));
            //负责人标识
            chargeInfoMap.put("ismain", chargePersonInfo.getString("ismain"));
            //负责人变动原因
            chargeInfoMap.put("changesource.id", chargePersonInfo.getLong("changesource.id"));
            //状态
            chargeInfoMap.put("datastatus", chargePersonInfo.getString("datastatus"));
            // 构造人员任职关系信息信息
            DynamicObject depEmpInfo = depEmpInfoMap.get(chargePersonId);
            // When the relation is found, buildChargeInfoMap adds position data and writes the
            // employee name under "employee" and the employee number under "number".
            if (depEmpInfo != null) {
                buildChargeInfoMap(chargeInfoMap, depEmpInfo);
            }
            // 构造非时态信息
            DynamicObject perNonTsPropInfo = perNonTsPropInfoMap.get(employeeId);
            // Only the photo is taken from the employee data here; the name and number come from
            // the relation.
            if (perNonTsPropInfo != null) {
                chargeInfoMap.put("headsculpture", perNonTsPropInfo.getString("headsculpture"));
            }
            // 构造劳动关系信息
            DynamicObject empEntRelInfo = empEntRelMap.get(employeeId);
            // Labour keys are added only when a current labour relation covers the date.
            if (empEntRelInfo != null) {
                chargeInfoMap.put("laborreltype", empEntRelInfo.getString("laborreltype.name"));
                chargeInfoMap.put("laborrelstatus", empEntRelInfo.getString("laborrelstatus.name"));
            }
            // Groups the maps by organisation id in query order, the same way as
            // queryChargePersonByOrgId.
            List<Map<String, Object>> chargeInfoList = chargeInfoResultMap.getOrDefault(adminOrgId, new ArrayList<>());
            chargeInfoList.add(chargeInfoMap);
            chargeInfoResultMap.put(adminOrgId, chargeInfoList);
        }
        return chargeInfoResultMap;
    }

    @Override
    public Map<Long, List<Map<String, Object>>> queryChargeWithParentByOrgId(List<Long> orgIds, Date queryDate) {
        // Logs only the organisation ids before delegating.
        LOGGER.info("queryChargeWithParentByOrgId start : orgIds {}", orgIds);

        // 通过组织架构方案查询获取上级组织数据
        return queryChargeWithParentByOrgId(orgIds, HRDateTimeUtils.truncateDate(queryDate), 1010L);
    }

    /**
     * Loads each organisation's parent from the given structure scheme through a remote service
     * call, then adds charge persons for both the organisations and their parents.
     */
    @Override
    public Map<Long, List<Map<String, Object>>> queryChargeWithParentByOrgId(List<Long> orgIds, Date queryDate, Long structProject) {
        Map<String, Map<String, Object>> orgList;
        try {
            // 调用组织管理查询接口查结构数据
            Object objs = HRMServiceHelper.invokeHRMPService(
                "haos",
                "IHAOSStructProjectService",
                "queryStructInfoByProId",
                new Object[]{orgIds, HRDateTimeUtils.truncateDate(queryDate), structProject, Boolean.FALSE});
            // 树结构数据为Map格式 根据业务组织ID获取树结构数据
            orgList = (Map<String, Map<String, Object>>) objs;
            LOGGER.info("queryChargeWithParentByOrgId2 adminOrgStructQuery:{}", orgList);
        } catch (Exception ex) {
            // Any failure of the remote call is logged with the requested ids and rethrown as a
            // KDBizException with a localized message.
            LOGGER.error("queryChargeWithParentByOrgId2 orgIds:{} error:{}", orgIds.toArray(), ex);
            throw new KDBizException(ResManager.loadKDString("无法根据架构方案ID查询结构信息。", "ChargeApplicationImpl_2", "hrmp-haos-business", new Object[0]));
        }

        // The original queryDate is passed on; queryChargePersonByOrgId truncates it again.
        return buildChargeInfoFromOrgInfoMap(orgIds, queryDate, orgList);
    }

    /**
     * queryChargePersonByOrgIdAndDate(批量查询负责人,返回值仍然为orgId与日期组成的key格式)
     * @param queryParam [{orgid: '', date: ''}]
     */
    @Override
    public Map<String, List<Map<String, Object>>> queryChargePersonByOrgIdAndDate(List<Map<String, Object>> queryParam) {
        // An empty list or more than 5000 entries logs a marker and returns null instead of an
        // empty map.
        if (CollectionUtils.isEmpty(queryParam) || queryParam.size() > 5000) {
            LOGGER.info("queryChargePersonByOrgIdAndDate_Null");
            return null;
        }
        //key => {orgId}_{yyyy-MM-dd}
        Map<String, List<Map<String, Object>>> resultList = Maps.newHashMapWithExpectedSize(queryParam.size());
        // 1- 根据 组织id 获取所有负责人信息
        try {
            Set<Long> orgIds = new HashSet<>(16);
            // reBuildParam must run before the loop below. It fills orgIds and rewrites every
            // "date" value into a Date or a seconds-pattern string, which are the forms
            // getQueryDate accepts. It returns the earliest date, which bounds the single query.
            Date minDate = HRDateTimeUtils.truncateDate(reBuildParam(queryParam, orgIds));
            // One query for all requested pairs: every record of the organisations that has not
            // ended before the earliest date. The exact window for each date is applied in memory
            // below.
            DynamicObject[] chargeDyArr = queryChargeManByOrgIdAndDate(orgIds, minDate);
            // No record at all returns an empty map, so requested keys get no empty-list entries
            // in this case.
            if (HRArrayUtils.isEmpty(chargeDyArr)) {
                return new HashMap<>(4);
            }

            // 负责人数据按行政组织id分组，再按生效与失效日期过滤
            Map<Long, List<DynamicObject>> chargePersonMap = Arrays.stream(chargeDyArr).collect(Collectors.groupingBy(dy -> dy.getLong("adminorg.id")));

            // 从  负责人信息的人员任职关系中获取employee
            Set<Long> empPosOrgRelIds = Sets.newHashSetWithExpectedSize(chargeDyArr.length);
            Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(chargeDyArr.length);
            // Collects relation ids and employee ids once for all requests, so the bulk queries
            // run once and not once per pair.
            for (DynamicObject chargePerson : chargeDyArr) {
                empPosOrgRelIds.add(chargePerson.getLong("empposorgrel.id"));
                employeeIds.add(chargePerson.getLong("empposorgrel.employee.id"));
            }

            // 2- 根据  负责人信息-人员任职关系  获取当前的人员任职关系信息  表：人员任职记录
            DynamicObject[] empPosOrgRelArr = queryEmpPosOrgRelsByDate(empPosOrgRelIds, minDate);
            LOGGER.info("queryChargePersonByOrgId_queryPosOrgRels end!");
            //将人员任职关系 map 处理
            Map<Long, DynamicObject> empPosOrgRelMap = Arrays.stream(empPosOrgRelArr).collect(Collectors.toMap(depEmpInfo -> depEmpInfo.getLong("id"), empPosOrgRel -> empPosOrgRel));

            // 3- 根据  employee  获取人员非时态信息
            //   3.1查询 标准的字段信息 empnumber 员工编号， name 姓名， headsculpture照片
            // 执行查询
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_employee");//非时态人员
            QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
            // Loads the employee number, name and photo for all employees, filtered to non-deleted
            // rows.
            DynamicObject[] perNonTsPropArr = serviceHelper.queryOriginalArray("id,empnumber,name,headsculpture", new QFilter[]{noDeleteFilter, new QFilter("id", "in", employeeIds)});
            //将查询结果处理为map
            Map<Long, DynamicObject> perNonTsPropInfoMap = Arrays.stream(perNonTsPropArr).collect(Collectors.toMap(perNonTsPropInfo -> perNonTsPropInfo.getLong("id"), perNonTsPropInfo -> perNonTsPropInfo, (o1, o2) -> o1));

            // Processes the requests in input order; a later request with the same key replaces an
            // earlier entry for that key.
            for(Map<String, Object> param: queryParam) {
                // The cast requires a Long value; an Integer throws ClassCastException, which the
                // outer catch turns into the trace-id error.
                Long orgId = (Long)param.get("orgid");
                if(orgId == null) {
                    continue;
                }
                // After reBuildParam the value is a Date or a seconds-pattern string, so it parses
                // here; the null check covers maps that skipped that step.
                Date queryDate = getQueryDate(param);
                if (queryDate == null) {
                    continue;
                }
                // Only the day part goes into the key, so requests for the same day at different
                // times share one key.
                String retDateStr = HRDateTimeUtils.format(queryDate, DatePattern.YYYY_MM_DD.getValue());

                List<DynamicObject> chargePersons = chargePersonMap.get(orgId);
                //组织+日期组成key
                String retKey = orgId + "_" + retDateStr;
                // An organisation with no loaded records gets an empty list under its key and a
                // warning in the log.
                if(CollectionUtils.isEmpty(chargePersons)) {
                    resultList.put(retKey, new ArrayList<>(10));
                    LOGGER.warn("queryChargePersonByOrgIdAndDate->find change person empty->{}", retKey);
                    continue;
                }

                // Applies the window effdt <= date < leffdt. With effdt on day 1 and leffdt on day
                // 10, a query on day 1 matches and a query on day 10 does not.
                chargePersons = chargePersons.stream().filter(dy -> queryDate.compareTo(dy.getDate("effdt")) >= 0 && queryDate.compareTo(dy.getDate("leffdt")) < 0).collect(Collectors.toList());
                List<Map<String, Object>> chargeInfoList = new ArrayList<>(10);
                // Each matching record becomes one map with the same layout as in
                // queryChargePersonByOrgId, but without labour-relation keys.
                for (DynamicObject chargePersonInfo : chargePersons) {
                    Map<String, Object> chargePersonInfoMap = Maps.newHashMapWithExpectedSize(16);
                    long adminOrgId = chargePersonInfo.getLong(ADMINORG_ID);
                    long employeeId = chargePersonInfo.getLong("empposorgrel.employee.id");
                    // 构造负责人信息
                    buildChargePersonInfo(empPosOrgRelMap, perNonTsPropInfoMap, chargePersonInfo, chargePersonInfoMap, adminOrgId, employeeId);
                    chargeInfoList.add(chargePersonInfoMap);
                }
                resultList.put(retKey, chargeInfoList);
            }
        } catch (Exception e) {
            LOGGER.error("queryChargePersonByOrgIdAndDate error", e);
            String message = String.format(ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。", "ChargeApplicationImpl_0", "hrmp-haos-business", new Object[0]), TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.application.service.impl.ChargeApplicationImpl", message));
        }
        return resultList;
    }

    /**
     * @param chargePersonParam
     * @param operationResult   操作结果，key为chargeperson_加负责人id，value为负责人数据的json
     */
    @Override
    public void addChargePerson(ChargePersonParam chargePersonParam, Map<String, String> operationResult) {
        // Same flow as the single-argument addChargePerson, plus a JSON copy of every written
        // record in operationResult.
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        List<DynamicObject> chargePersons = chargePersonParam.getChargePersons();
        // An empty list leaves operationResult untouched and writes no log.
        if (CollectionUtils.isEmpty(chargePersons)) {
            return;
        }
        //写入
        Object[] results = chargeService.addChargePerson(chargePersons);
        //写入操作结果
        for (Object data : results) {
            // Each element returned by the service is cast to DynamicObject; another type would
            // throw ClassCastException before the log is written.
            DynamicObject chargePerson = (DynamicObject) data;
            // Uses the id of the returned object, which is why the results are read here rather
            // than the input list.
            operationResult.put(PREFIX + chargePerson.getString("id"), convertDynamicObjectToJson(chargePerson));
        }
        //写入日志
        chargeService.writeChargeLog(chargePersonParam, "0");
        //同步主岗,是否是兼岗让方法自己判断
        if (chargePersonParam.isSynPosition()) {
            //同步主岗信息
            chargeService.setPositionCharge(chargePersonParam, "0");
        }
    }


    /**
     * @param chargePersonParam
     * @param operationResult   操作结果，key为chargeperson_加负责人id，value为负责人数据的json
     */
    @Override
    public void removeChargePerson(ChargePersonParam chargePersonParam, Map<String, String> operationResult) {
        List<DynamicObject> chargePersonList = chargePersonParam.getChargePersons();
        if (CollectionUtils.isEmpty(chargePersonList)) {
            return;
        }
        IChargeService chargeService = ChargeServiceImpl.getInstance();
        // Records are taken from the service's return value, so operationResult reflects what was
        // written rather than the input.
        Object[] results = chargeService.removeChargePerson(chargePersonList);
        for (Object data : results) {
            DynamicObject chargePerson = (DynamicObject) data;
            // Same key scheme as addChargePerson: PREFIX plus record id, with the serialised
            // record as the value.
            operationResult.put(PREFIX + chargePerson.getString("id"), convertDynamicObjectToJson(chargePerson));
        }
        chargeService.writeChargeLog(chargePersonParam, "1");
    }

    /**
     * 将Object转化为Json格式
     *
     * @param dataEntity 实体对象
     */
    public static String convertDynamicObjectToJson(DynamicObject dataEntity) {
        // A new default option object is created for each call and passed to
        // CustomDataEntitySerializer.
        CustomDataEntityOption option = new CustomDataEntityOption();
        return CustomDataEntitySerializer.serializerToString(dataEntity, option);
    }

    /**
     * 负责人信息构造方法
     *
     * @param empPosOrgRelMap        人员任职关系map
     * @param perNonTsPropInfoMap    人员非时态信息map
     * @param chargePersonInfo       负责人信息
     * @param chargePersonInfoMap    负责人构造map
     * @param adminOrgId             行政组织id
     * @param employeeId             人员id
     */
    private void buildChargePersonInfo(Map<Long, DynamicObject> empPosOrgRelMap, Map<Long, DynamicObject> perNonTsPropInfoMap, DynamicObject chargePersonInfo, Map<String, Object> chargePersonInfoMap, long adminOrgId, long employeeId) {
        // Later writes overwrite earlier ones. "employee" is first the employee id, and
        // buildChargeInfoMap replaces it with the name when a relation is found. "number" from the
        // relation is then replaced by empnumber from the employee data when that row exists.
        chargePersonInfoMap.put("id", chargePersonInfo.getLong("id"));
        //行政组织
        chargePersonInfoMap.put("adminorg", adminOrgId);
        // The organisation name and number are read through the loaded record's adminorg
        // reference; the organisation id comes from the adminOrgId parameter.
        chargePersonInfoMap.put("adminorg.name", chargePersonInfo.getString("adminorg.name"));
        chargePersonInfoMap.put("adminorg.number", chargePersonInfo.getString("adminorg.number"));

        //人员
        chargePersonInfoMap.put("employee", employeeId);
        //代理负责人
        chargePersonInfoMap.put("isagencycharge", chargePersonInfo.getBoolean("isagencycharge"));
        // effdt and leffdt are copied as Date objects, so callers receive the charge window
        // unformatted.
        chargePersonInfoMap.put("effdt", chargePersonInfo.getDate("effdt"));
        chargePersonInfoMap.put("leffdt", chargePersonInfo.getDate("leffdt"));
        chargePersonInfoMap.put("ismain", chargePersonInfo.getString("ismain"));
        // The change source is stored by id only.
        chargePersonInfoMap.put("changesource.id", chargePersonInfo.getLong("changesource.id"));
        chargePersonInfoMap.put("datastatus", chargePersonInfo.getString("datastatus"));
        // 构造人员任职关系信息
        long empPosOrgRelId = chargePersonInfo.getLong("empposorgrel.id");
        DynamicObject empPosOrgRelInfo = empPosOrgRelMap.get(empPosOrgRelId);
        // Without a matching relation, no position or post-type keys are added and "employee"
        // keeps the numeric id.
        if (empPosOrgRelInfo != null) {
            // "empposrel" is set only here, so results from queryPastChargeByOrgId do not contain
            // it.
            chargePersonInfoMap.put("empposrel",empPosOrgRelInfo.getLong("id"));
            // Adds post type, position and relation employee data; this overwrites "employee" and
            // "number".
            buildChargeInfoMap(chargePersonInfoMap, empPosOrgRelInfo);
        }
        // 构造人员非时态信息信息
        DynamicObject perNonTsPropInfo = perNonTsPropInfoMap.get(employeeId);
        // When this row exists, its name and empnumber take precedence over the values set from
        // the relation.
        if (perNonTsPropInfo != null) {
            chargePersonInfoMap.put("name", perNonTsPropInfo.getString("name"));
            chargePersonInfoMap.put("number", perNonTsPropInfo.getString("empnumber"));
            chargePersonInfoMap.put("headsculpture", perNonTsPropInfo.getString("headsculpture"));
        }
    }

    /**
     * 人员任职关系信息构造
     *
     * @param chargeInfoMap 负责人构造map
     * @param depEmpInfo    人员任职关系信息
     */
    private void buildChargeInfoMap(Map<String, Object> chargeInfoMap, DynamicObject depEmpInfo) {
        // The bare "postype" key holds the display name, while the suffixed keys hold the id and
        // number; "position" follows the same pattern.
        chargeInfoMap.put("postype", depEmpInfo.getString("postype.name"));
        chargeInfoMap.put("postype.id", depEmpInfo.getLong("postype.id"));
        chargeInfoMap.put("postype.number", depEmpInfo.getString("postype.number"));

        chargeInfoMap.put("position", depEmpInfo.getString("position.name"));
        chargeInfoMap.put("position.id",depEmpInfo.getLong("position.id"));

        long employeeId = depEmpInfo.getLong("employee.id");
        // "employee.id" keeps the numeric id even though the next step replaces "employee" with
        // the name.
        chargeInfoMap.put("employee.id", employeeId);

        // Overwrites any id already stored under "employee"; both result builders depend on this
        // order.
        chargeInfoMap.put("employee", depEmpInfo.get("employee.name"));
        chargeInfoMap.put("number", depEmpInfo.get("employee.empnumber"));
        // "isprimary" is copied as read, without conversion.
        chargeInfoMap.put("isprimary", depEmpInfo.get("isprimary"));
    }

    /**
     * @Description 根据组织方案组织负责人信息
     * @Param [orgIds, queryDate, orgList]
     */
    public Map<Long, List<Map<String, Object>>> buildChargeInfoFromOrgInfoMap(List<Long> orgIds, Date queryDate, Map<String, Map<String, Object>> orgList) {
        // A null or empty structure map returns null, not an empty map.
        if (!CollectionUtils.isEmpty(orgList)) {
            Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(16);
            //构造查询负责人方法,查询负责人
            Set<Long> orgAndParentOrgIds = Sets.newHashSetWithExpectedSize(16);
            Map<Long, Long> adminOrgParentIdMap = Maps.newHashMapWithExpectedSize(16);
            // Requested ids are queried even if they have no entry in the structure map, but only
            // organisations that are keys of that map appear as children in the result.
            orgAndParentOrgIds.addAll(orgIds);
            for (Map.Entry<String, Map<String, Object>> orgInfoMap : orgList.entrySet()) {
                Map<String, Object> orgInfoMapValue = orgInfoMap.getValue();
                // Parent values must be Long; another numeric type throws ClassCastException here.
                orgAndParentOrgIds.add((Long) orgInfoMapValue.get("parentorg"));
                // The string key is parsed as the organisation id; a non-numeric key throws
                // NumberFormatException.
                adminOrgParentIdMap.put(Long.valueOf(orgInfoMap.getKey()), (Long) orgInfoMapValue.get("parentorg"));
            }
            //查询对应的负责人信息
            Map<Long, List<Map<String, Object>>> chargePersonInfoMap = queryChargePersonByOrgId(new ArrayList<>(orgAndParentOrgIds), queryDate);
            //负责人、上级负责人组合信息
            adminOrgParentIdMap.forEach((adminOrgId, parentOrgId) -> {
                // Both lists come from the same query result, so the maps changed below are the
                // same objects as those returned for the parent.
                List<Map<String, Object>> chargeInfoList = chargePersonInfoMap.get(adminOrgId);
                List<Map<String, Object>> parentChargeInfoList = chargePersonInfoMap.get(parentOrgId);
                //如果对应行政组织无负责人信息,组装成空信息格式
                if (!CollectionUtils.isEmpty(chargeInfoList)) {
                    // Adds parentorg to every charge map of the organisation in place.
                    chargeInfoList.forEach(chargeInfo -> {
                        chargeInfo.put("parentorg", parentOrgId);
                    });
                } else {
                    // An organisation without charge persons still appears, as a one-element list
                    // holding only adminorg and parentorg. Callers can therefore tell "no charge
                    // person" apart from "not requested".
                    chargeInfoList = Lists.newArrayListWithExpectedSize(16);
                    Map<String, Object> chargeInfo = Maps.newHashMapWithExpectedSize(16);
                    chargeInfo.put("adminorg", adminOrgId);
                    chargeInfo.put("parentorg", parentOrgId);
                    chargeInfoList.add(chargeInfo);
                }
                // A parent's list is stored only when it has charge persons. Its maps carry a
                // parentorg entry only if the parent is itself a key of the structure map.
                if (!CollectionUtils.isEmpty(parentChargeInfoList)) {
                    resultMap.put(parentOrgId, parentChargeInfoList);
                }
                // The child entry is stored after the parent. A parent with charge persons always
                // maps to the same list object, so the HashMap iteration order does not change the
                // result.
                resultMap.put(adminOrgId, chargeInfoList);
            });
            return resultMap;
        }
        return null;
    }

    /**
     * 数据转换
     * @param queryParam
     * @param orgIds
     * @throws ParseException
     */
    private Date reBuildParam(List<Map<String, Object>> queryParam, Set<Long> orgIds) throws ParseException {
        // Starts at the current time, so only earlier dates can lower it. A request for a future
        // day leaves the minimum at now, which is still no later than that day.
        Date minDate = new Date();
        for (Map<String, Object> param : queryParam) {
            // Every orgid is added as given, including null, before the date is checked.
            orgIds.add((Long)param.get("orgid"));
            Object dateObj = param.get("date");
            // A Date lowers the minimum if it is earlier.
            if(dateObj instanceof Date) {
                Date date = (Date)dateObj;
                if(minDate.compareTo(date) > 0) {
                    minDate = date;
                }
                // The Date is stored back as a string in the seconds pattern, which getQueryDate
                // parses back into a Date.
                param.put("date", HRDateTimeUtils.format(date, DatePattern.YYYY_MM_DD_HH_MM_SS.getValue()));
            } else if(dateObj instanceof String) {
                // An empty string means today: midnight of the current day is stored as a Date.
                if(HRStringUtils.isEmpty((String) dateObj)) {
                    Date dt = new Date();
                    Date date = HRDateTimeUtils.truncateDate(dt);
                    if(minDate.compareTo(date) > 0) {
                        minDate = date;
                    }
                    param.put("date", date);
                } else {
                    // A non-empty string must parse with the seconds pattern. It can lower the
                    // minimum but is left unchanged in the map, and getQueryDate parses it again
                    // later.
                    try {
                        Date date = HRDateTimeUtils.parseDate((String) dateObj, DatePattern.YYYY_MM_DD_HH_MM_SS.getValue());
                        if(minDate.compareTo(date) > 0) {
                            minDate = date;
                        }
                    } catch (Exception es) {
                        Date date = HRDateTimeUtils.parseDate((String) dateObj, DatePattern.YYYY_MM_DD.getValue());
                        if(minDate.compareTo(date) > 0) {
                            minDate = date;
                        }
                        LOGGER.error("parseDateError");
                        throw new KDBizException(new ErrorCode("kd.hr.haos.business.application.service.impl.ChargeApplicationImpl", es.getMessage()));
                    }
                }
            } else {
                // Any other value, including null, is replaced by today at midnight without
                // changing the running minimum.
                Date date = HRDateTimeUtils.truncateDate(new Date());
                param.put("date", date);
            }
        }
        return minDate;
    }

    /**
     * Returns a Date as is and parses a string with the seconds pattern only; a parse failure is
     * logged and thrown as a KDBizException with the parser's message.
     */
    private Date getQueryDate(Map<String, Object> queryPar) throws ParseException {
        Object dateObj = queryPar.get("date");
        if(dateObj instanceof Date) {
            return (Date)dateObj;
        } else if(dateObj instanceof String) {
            try {
                return HRDateTimeUtils.parseDate((String) dateObj, DatePattern.YYYY_MM_DD_HH_MM_SS.getValue());
            }  catch (Exception es) {
                LOGGER.error("parseGetQueryDateError");
                throw new KDBizException(new ErrorCode("kd.hr.haos.business.application.service.impl.ChargeApplicationImpl", es.getMessage()));
            }
        } else {
            return null;
        }
    }

    /**
     * 查询行政组织在查询日期及之前生效的负责人信息
     *
     * @param selectField
     * @param adminOrgId
     * @param queryDate
     * @return DynamicObject[]
     */
    public DynamicObject[] queryPastChargeByOrgId(String selectField, List<Long> adminOrgId, Date queryDate) {
        // Matches on the organisation reference's id, where queryChargeByOrgIdAndDate matches on
        // the reference itself.
        QFilter filter = new QFilter("adminorg.id", "in", adminOrgId);
        // Only the start is bounded: effdt is on or before the truncated date, and leffdt is not
        // checked.
        filter.and("effdt", "<=", HRDateTimeUtils.truncateDate(queryDate));
        // Accepts the EFFECTING status from the history enum plus status "2".
        filter.and("datastatus", "in", new String[]{HisModelDataStatusEnum.EFFECTING.getStatus(), "2"});
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_chargeperson");
        // Returns only the fields named in selectField.
        return serviceHelper.query(selectField, new QFilter[]{filter});
    }

    /**
     * @Description 动态查询负责人信息
     * @Param [selectField, adminOrgId, queryDate]
     */
    public DynamicObject[] queryChargeByOrgIdAndDate(String selectField, List<Long> adminOrgId, Date queryDate) {
        // Returns full objects for organisations whose charge window covers the truncated date.
        QFilter filter = new QFilter("adminorg", "in", adminOrgId);
        filter.and("effdt", "<=", HRDateTimeUtils.truncateDate(queryDate));
        // The upper bound is exclusive: a record with leffdt on the query date is not returned.
        filter.and("leffdt", ">", HRDateTimeUtils.truncateDate(queryDate));
        // 返回 所有想可见的状态
        filter.and("datastatus", "in", Lists.newArrayList("1", "2"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_chargeperson");
        // Loads complete objects, so the caller can read nested paths such as adminorg.name and
        // empposorgrel.employee.id.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * @Description 根据任职记录id查询人员任职关系信息
     * @Param [empPosOrgRelIds, queryDate]
     */
    public DynamicObject[] queryEmpPosOrgRelsByDate(Collection<Long> empPosOrgRelIds, Date queryDate) {
        // Loads complete relation objects, including the nested post type, position and employee
        // data read by buildChargeInfoMap.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter qf = new QFilter("id", "in", empPosOrgRelIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qf});
    }

    /**
     * @param empPosOrgRelIds 人员任职关系id
     * @return 人员任职关系信息
     * @Description 查询人员任职关系信息
     */
    public DynamicObject[] queryEmpPosOrgRels(Collection<Long> empPosOrgRelIds) {
        // Same query as queryEmpPosOrgRelsByDate; used by queryPastChargeByOrgId.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter qf = new QFilter("id", "in", empPosOrgRelIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qf});
    }

    /**
     * @param employeeIds 人员id
     * @return 人员劳动关系信息
     * @Description 动态人员劳动关系情况
     */
    public DynamicObject[] queryEmpEntRels(Collection<Long> employeeIds, Date queryDate) {
        // Returns the labour relations whose window startdate <= date < enddate covers the
        // truncated date.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empentrel");
        QFilter qf = new QFilter("employee", "in", employeeIds);
        qf.and("startdate", "<=", HRDateTimeUtils.truncateDate(queryDate));
        qf.and("enddate", ">", HRDateTimeUtils.truncateDate(queryDate));
        // Only rows flagged as current are returned, with just the employee id and the names of
        // the relation type and status.
        return serviceHelper.queryOriginalArray("employee.id,laborreltype.name,laborrelstatus.name", new QFilter[]{qf, new QFilter("iscurrentdata", "=", "1")});
    }

    public DynamicObject[] queryChargeManByOrgIdAndDate(Set<Long> orgIds, Date minDate) {
        // Loads every charge record for the organisations that is still open on the earliest
        // requested date; the exact per-date window is applied by the caller.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_chargeperson");
        // The bound is inclusive here, but the caller's in-memory check is exclusive; a record
        // ending exactly on the earliest date is loaded and then filtered out.
        QFilter effDtFilter = new QFilter("leffdt", ">=", HRDateTimeUtils.truncateDate(minDate));
        QFilter adminOrgIdFilter = new QFilter("adminorg.id", "in", orgIds);
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
            Lists.newArrayList("1", "2"));
        // Projects only the listed fields, which are enough for grouping, the in-memory window
        // check and buildChargePersonInfo.
        return serviceHelper.query("id,adminorg, empposorgrel, isagencycharge, effdt, leffdt, datastatus, ismain, changesource", new QFilter[]{dataStatusFilter, adminOrgIdFilter, effDtFilter});
    }

    /*
     * 根据岗位查询当前在岗的人员任职关系
     *
     * */
    public static DynamicObject[] queryByPositionIds(Set<Long> positionIdSet) {
        // Loads the relations held on the given positions that are flagged as current, not deleted
        // and in post-state class 1010.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter positionQFilter = new QFilter("position.id", "in", positionIdSet);
        //当前有效标识
        QFilter dateFilter = new QFilter("iscurrentdata", "=", '1');
        //数据状态
        QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
        QFilter statusFilter = new QFilter("posstatus.poststatecls.id", "=", 1010L);
        // Loads only the fields used by addChargePersonByPosition and buildChargePersonDy,
        // including startdate for choosing the start date.
        return serviceHelper.load("adminorg.id,id,position.id,employee.id,startdate", new QFilter[]{positionQFilter, dateFilter, statusFilter, noDeleteFilter});
    }

    /**
     * 依据岗位数据修改负责人表
     * 修改原则，如果岗位变动后未有该岗位的负责人存在，则新增一条，如果存在，且负责人还在任职到期日之后，修改落库后任职日期到期日
     *
     * @param list
     */
    private void addChargePersonByPosition(List<Map<String, Object>> list) {
        // Creates a charge record for each current holder of a leader position. Each positionId
        // must occur only once in the list, because the map below has no merge function. Existing
        // records with datastatus "1" are skipped, and the start of an existing record is moved to
        // the later of its end date and the computed date.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        //岗位信息数据<岗位id,生效日期>
        Map<Long, Date> positionMap = list.stream()
                .collect(Collectors.toMap(
                        x -> (Long) x.get("positionId"),
                        x -> (Date) x.get("effdt")));
        // A new domain service instance is created per call.
        ChargePersonDomainServiceImpl chargePersonRepository = new ChargePersonDomainServiceImpl();
        //负责人信息，如果岗位变动后，本来已经是负责人了，则需要更新到期日
        DynamicObjectCollection chargePersonDyCol = chargePersonRepository.queryByPositionIds(positionMap.keySet());
        // Keyed by relation id. When a relation has several records, the one with the later leffdt
        // is kept: leffdt on day 20 beats leffdt on day 12.
        Map<Long, DynamicObject> chargePersonMap = chargePersonDyCol.stream().collect(
                Collectors.toMap(
                        dy -> dy.getLong("empposorgrel.id"),
                        dy -> dy,
                        (value1, value2) -> value1.getDate("leffdt").compareTo(value2.getDate("leffdt")) > 0 ? value1 : value2));
        //根据岗位查他的任职信息
        DynamicObject[] deptEmpDyCol = queryByPositionIds(positionMap.keySet());
        // Sized for one new record per loaded relation; skipped relations leave the list shorter.
        List<DynamicObject> newList = new ArrayList<>(deptEmpDyCol.length);
        // Iterates relations, not positions, so a position with two current holders yields two new
        // records.
        for (DynamicObject deptEmpDy : deptEmpDyCol) {
            //对任职日期和设置日期进行取大得负责人信息
            //根据岗位生效日和岗位任职关系的生效日来区分负责人的起点，如果岗位生效日比任职日期生效日早，那用任职日期生效日进行负责人生效，否则用岗位生效日
            Date startDate = deptEmpDy.getDate("startdate");
            //当岗位生效日比任职关系开始日期小得时候，应该要用任职关系的开始日期进行设置负责人信息，否则用岗位变动生效日作为起点
            Date effDt = positionMap.get(deptEmpDy.getLong("position.id"));
            // The later of the two dates wins. A position effective on day 10 with a relation
            // starting on day 15 gives day 15 at midnight; a relation starting on day 5 keeps day
            // 10. A missing startdate keeps the position date.
            effDt = (startDate != null && effDt.compareTo(startDate) < 0) ? HRDateTimeUtils.truncateDate(startDate) : effDt;
            // Looks up an existing record by relation id, using the map built above.
            DynamicObject chargePersonDy = chargePersonMap.get(deptEmpDy.getLong("id"));
            // A relation without an existing record gets a new record starting on the computed
            // date.
            if (chargePersonDy != null) {
                //判断当前任职关系是否在负责人列表中存在，存在则更新到期日，不存在新增
                //负责人数据状态为1时跳过这个岗位的数据
                if ("1".equals(chargePersonDy.getString("datastatus"))) {
                    // Status "1" means the relation's latest record is left as it is and no new
                    // record is built for it.
                    continue;
                }
                //负责人的到期日与岗位生效日取大得那个，如果到期日比岗位生效日大则设置为那个日期
                effDt = (chargePersonDy.getDate("leffdt")).compareTo(effDt) > 0 ? chargePersonDy.getDate("leffdt") : effDt;
            }
            // Builds a fresh record from the relation; existing records are never modified here.
            newList.add(buildChargePersonDy(deptEmpDy, effDt));
        }
        // Runs through the single-argument addChargePerson, so the records are written and logged
        // with code "0"; an empty list writes and logs nothing.
        addChargePerson(new ChargePersonParam(newList, ChangeSourceEnum.POSITION_CHANGE, false));
    }

    private DynamicObject buildChargePersonDy(DynamicObject deptEmpDy, Date effDt) {
        // A new domain service instance is created for each built record, only to get an empty
        // object of the charge-person entity.
        ChargePersonDomainServiceImpl chargePersonRepository = new ChargePersonDomainServiceImpl();
        DynamicObject newDy = chargePersonRepository.getServiceHelper().generateEmptyDynamicObject();
        //组织从任职关系里面拿
        newDy.set("adminorg", deptEmpDy.getLong(ADMINORG_ID));
        // The creator is the user of the current request context.
        newDy.set("creator", RequestContext.get().getCurrUserId());
        //人员任职关系
        newDy.set("empposorgrel", deptEmpDy);
        //失效日期设为最大日期
        newDy.set("leffdt", HRBaseUtils.getMaxEndDate());
        // The record runs from effDt until the maximum end date from HRBaseUtils.
        newDy.set("effdt", effDt);
        newDy.set("isagencycharge", "0");
        // The change source is always POSITION_CHANGE, matching the source of the parameter built
        // by the caller.
        newDy.set("changesource", ChangeSourceEnum.POSITION_CHANGE.getId());
        //说明是负责人
        newDy.set("ismain", "1");
        // The returned record has no id yet; addChargePerson writes it.
        return newDy;
    }

    /**
     * 岗位变动后，更新负责人失效日期
     *
     * @param list
     */
    private void removeChargePersonByPosition(List<Map<String, Object>> list) {
        // A null or empty list returns before any load.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Creates a domain service instance and, further down, builds a map of position id to
        // effective date; each positionId must occur only once in the list.
        ChargePersonDomainServiceImpl chargePersonRepository = new ChargePersonDomainServiceImpl();
        //岗位信息数据<岗位id,生效日期>
        Map<Long, Date> positionMap = list.stream()
                .collect(Collectors.toMap(
                        x -> (Long) x.get("positionId"),
                        x -> (Date) x.get("effdt")));
        //负责人信息
        DynamicObject[] dys = chargePersonRepository.loadByPositionIds(positionMap.keySet());
        //设置负责人信息
        List<DynamicObject> chargePersonList = Arrays.stream(dys)
                .peek(chargePersonDy -> chargePersonDy.set("leffdt", positionMap.get(chargePersonDy.getLong("empposorgrel.position.id"))))
                .peek(chargePersonDy -> chargePersonDy.set("changesource", ChangeSourceEnum.POSITION_CHANGE.getId()))
                .collect(Collectors.toList());
        // Each loaded record gets a leffdt equal to its position's effective date, found through
        // empposorgrel.position.id, and POSITION_CHANGE as its change source. The records then go
        // through the single-argument removeChargePerson, which writes and logs them with code
        // "1".
        removeChargePerson(new ChargePersonParam(chargePersonList, ChangeSourceEnum.POSITION_CHANGE, false));
    }
}

/*
 * Computes how much of a staffing quota is used and how much is left, for use organisations and
 * for staffing dimensions such as position, job, labour relation type and configurable extension
 * dimensions. queryStaffOccupyInfo hands each request to the algorithm that
 * StaffOccupyServiceCreator picks. The query methods turn requests or id lists into StaffDetailBO
 * quota rows, either by raw SQL through commonFunctionMap or by ORM filters through functionMap.
 * queryStaffInfo then loads the occupancy records for those rows, drops people who have an active
 * staff case on the query date, groups the rest by quota bo, and either counts them into numeric
 * maps or attaches filtered lists. The entity-keyed maps dimensionConfigMap, functionMap and
 * commonFunctionMap are filled in the constructors and shared by every query, and the request-list
 * methods need the list constructor.
 */
package kd.hr.haos.business.domain.staff.occupy.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.models.DutyOrgTreeDataBo;
import kd.hr.haos.business.domain.staff.models.OccupyStaffResult;
import kd.hr.haos.business.domain.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.domain.staff.occupy.bean.QueryStaffDetailParam;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDetailBO;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDimenPropertyBO;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDimensionConfig;
import kd.hr.haos.business.domain.staff.occupy.core.AbstractStaffOccupyService;
import kd.hr.haos.business.domain.staff.occupy.core.StaffOccupyServiceCreator;
import kd.hr.haos.business.domain.staff.service.impl.DutyOrgDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.MuldimDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.MuldimUseStaffRepository;
import kd.hr.haos.business.domain.staff.service.impl.OrgUseStaffDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonChangeEventRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonStaffInfoRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffCaseRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.haos.business.domain.staff.service.impl.UseOrgDetailRepository;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.haos.common.util.tree.FindSubNode;
import kd.hr.haos.common.util.tree.FindSubTree;
import kd.hr.haos.common.util.tree.Node;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryInDimParam;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryInParam;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryOutDataParam;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryOutParam;

/**
 *
 * hr-haos-business <br>
 * 编制占用信息查询接口实现类
 *
 */
public class StaffOccupyServiceImpl implements IStaffOccupyService, OrgStaffConstants {

  private static final Log logger = LogFactory.getLog(StaffOccupyServiceImpl.class);
  /**
   * Keys of the map that getSingleDimensionSqlAndParam returns and getStaffDetailByOrgId reads:
   * QUERY_SQL holds the StringBuilder statement and QUERY_PARAM the Object[] of bind values in
   * placeholder order.
   */
  private static final String QUERY_SQL   = "querySql";
  private static final String QUERY_PARAM = "queryParam";
  /**
   * Maps an entity name to its dimension config. The config says which StaffQueryInParam getters
   * must give a non-zero id before a request is queried, which detail fields hold the dimension id
   * and name, and which dimension id goes with the config. Only dimensionConfigMapInit fills it,
   * so it stays empty after the no-arg constructor.
   */
  private Map<String, StaffDimensionConfig> dimensionConfigMap = new ConcurrentHashMap<>(16);

  /**
   * Requests given to the list constructor; null after the no-arg constructor.
   * queryStaffOccupyInfo, checkAndGetDetail, the list form of queryStaffInfo and
   * queryDimensionStaffInfo all read it, and the last takes its month from the first element.
   */
  private List<StaffQueryInParam> staffQueryInParams;


  // Global function map + Function-based processing
  Map<String, Function<QueryStaffDetailParam, Map<String, Object>>> commonFunctionMap = new ConcurrentHashMap<>(
      16);
  /**
   * Maps an entity name to the ORM loader used by the request-list path. init registers the four
   * fixed entities and dynamicDimensionConfigMapInit adds one per configured dimension. Every
   * entity name passed to checkAndGetDetail needs an entry both here and in dimensionConfigMap.
   */
  Map<String, Function<QueryStaffDetailParam, DynamicObject[]>> functionMap = new ConcurrentHashMap<>(
      16);

  // Repository (service class)
  private PersonStaffInfoRepository personStaffInfoRepository;
  private UseOrgDetailRepository useOrgDetailRepository;
  private MuldimDetailRepository muldimDetailRepository;
  private OrgUseStaffDetailRepository useStaffDetailRepository;
  private MuldimUseStaffRepository muldimUseStaffRepository;


  {
    // The repository singletons are fetched in the instance initializer, which runs before either
    // constructor body, so the map building and every later query can use them.
    personStaffInfoRepository = PersonStaffInfoRepository.getInstance();
    useOrgDetailRepository = UseOrgDetailRepository.getInstance();
    muldimDetailRepository = MuldimDetailRepository.getInstance();
    useStaffDetailRepository = OrgUseStaffDetailRepository.getInstance();
    muldimUseStaffRepository = MuldimUseStaffRepository.getInstance();
  }

  /**
   * Registers the four built-in dimension configs and then one per dimension record. Every non-org
   * config lists the use-org property first and its own property second, so a request needs both
   * an org team id and, for instance, a position id to be queried. The last constructor argument
   * (0 for use org, 1010 for position, 1020 for job, 1050 for labour relation type) is the
   * dimension id carried with the config. useOrgPropertyBO is shared by all configs, but
   * buildStaffDetailParam copies property objects before adding ids, so the shared instance never
   * collects ids.
   */
  private void dimensionConfigMapInit() {
    StaffDimenPropertyBO useOrgPropertyBO = new StaffDimenPropertyBO("useorg.boid",
        StaffQueryInParam::getOrgTeamId);
    StaffDimenPropertyBO positionPropertyBO = new StaffDimenPropertyBO("position",
        StaffQueryInParam::getPositionId);
    StaffDimenPropertyBO jobPropertyBO = new StaffDimenPropertyBO("job", StaffQueryInParam::getJobId);
    StaffDimenPropertyBO laborPropertyBO = new StaffDimenPropertyBO("laborreltype",
        StaffQueryInParam::getLaborRelTypeId);

    // Built with the constructor that takes no name field, matching getStaffDetailById, which
    // reads no dimension name for haos_useorgdetail.
    StaffDimensionConfig useOrgConfig = new StaffDimensionConfig(
        "haos_useorgdetail", "useorg.boid",
        Collections.singletonList(useOrgPropertyBO), 0L);
    List<StaffDimenPropertyBO> positionPropertyBOs = Lists.newArrayListWithExpectedSize(16);
    positionPropertyBOs.add(useOrgPropertyBO);
    positionPropertyBOs.add(positionPropertyBO);
    StaffDimensionConfig positionConfig = new StaffDimensionConfig(
        "haos_muldimendetail", "position.id", "position.name", positionPropertyBOs, 1010L);
    List<StaffDimenPropertyBO> jobPropertyBOs = Lists.newArrayListWithExpectedSize(16);
    jobPropertyBOs.add(useOrgPropertyBO);
    jobPropertyBOs.add(jobPropertyBO);
    StaffDimensionConfig jobConfig = new StaffDimensionConfig(
        "haos_muldimendetail2", "job.id", "job.name", jobPropertyBOs, 1020L);
    List<StaffDimenPropertyBO> laborPropertyBOs = Lists.newArrayListWithExpectedSize(16);
    laborPropertyBOs.add(useOrgPropertyBO);
    laborPropertyBOs.add(laborPropertyBO);
    StaffDimensionConfig laborRelTypeConfig = new StaffDimensionConfig(
        "haos_muldimendetail3", "laborreltype.id", "laborreltype.name", laborPropertyBOs, 1050L);

    dimensionConfigMap.put("haos_useorgdetail", useOrgConfig);
    dimensionConfigMap.put("haos_muldimendetail", positionConfig);
    dimensionConfigMap.put("haos_muldimendetail2", jobConfig);
    dimensionConfigMap.put("haos_muldimendetail3", laborRelTypeConfig);

    //Initialize dynamic dimension configuration
    dynamicDimensionConfigMapInit(useOrgPropertyBO);

  }


  /**
   * Runs init before dimensionConfigMapInit, so the fixed loaders are in functionMap before the
   * per-dimension loaders are added. Construction reads every dimension record from
   * StaffDimensionRepository. It throws KDBizException if any identifier is neither basicdata1 to
   * basicdata5 nor starts with flexdim.
   */
  public StaffOccupyServiceImpl(List<StaffQueryInParam> staffQueryInParams) {
    this.staffQueryInParams = staffQueryInParams;
    init();
    dimensionConfigMapInit();
  }

  /**
   * Fills only the two function maps; dimensionConfigMap stays empty and the request list stays
   * null. The id-list methods work from here. The request-list queries return empty results
   * because checkAndGetDetail stops at the null list before it touches dimensionConfigMap.
   */
  public StaffOccupyServiceImpl() {
    init();
  }

  /**
   * commonFunctionMap serves the SQL path in getStaffDetailByOrgId and holds only the use-org and
   * position entities, both built by getSingleDimensionSqlAndParam. functionMap gets the fixed ORM
   * loaders: use org goes to its own repository and the three multi-dimension entities go to
   * getDimensionDetailArr.
   */
  private void init() {
    // 通过SQL查询单维度编制
    commonFunctionMap
        .put("haos_useorgdetail", (Function<QueryStaffDetailParam, Map<String, Object>>) this::getSingleDimensionSqlAndParam);
    commonFunctionMap
        .put("haos_muldimendetail",
            (Function<QueryStaffDetailParam, Map<String, Object>>) this::getSingleDimensionSqlAndParam);

    // 按维度条件查询编制明细
    functionMap
        .put("haos_useorgdetail", (Function<QueryStaffDetailParam, DynamicObject[]>) this::getUseOrgDetailArr);
    functionMap
        .put("haos_muldimendetail", (Function<QueryStaffDetailParam, DynamicObject[]>) this::getDimensionDetailArr);
    functionMap
        .put("haos_muldimendetail2", (Function<QueryStaffDetailParam, DynamicObject[]>) this::getDimensionDetailArr);
    functionMap
        .put("haos_muldimendetail3", (Function<QueryStaffDetailParam, DynamicObject[]>) this::getDimensionDetailArr);

  }


  /**
   * Builds one output per request that echoes the candidate, employee, empposorgrel and org team
   * ids. It defaults to not controlled, not over staffing and allowed, then lets the selected
   * algorithm overwrite those flags. The result key prefers the empposorgrel id: empposorgrelId 7
   * gives "D7", and a null empposorgrelId with candidate 42 gives "C42". A null request list
   * yields an empty result, although the creator still receives the null list.
   */
  @Override
  public StaffQueryOutParamMap queryStaffOccupyInfo() {
    
    // Logs the request count and at most five requests as text, so large batches do not flood the
    // log.
    logger.info("StaffOccupyService.queryStaffOccupyInfo.staffQueryInParams: size={}, sampleParams={}", 
                staffQueryInParams == null ? 0 : staffQueryInParams.size(), 
                getSampleParams(staffQueryInParams));
    
    StaffQueryOutParamMap resultMap = new StaffQueryOutParamMap();
    // 获取具体算法
    AbstractStaffOccupyService occupyService =
        StaffOccupyServiceCreator.getInstance(staffQueryInParams).getOccupyService();
    logger.info("StaffOccupyService.queryStaffOccupyInfo.begin!");
    if (staffQueryInParams != null) {
      for (StaffQueryInParam staffQueryInParam : staffQueryInParams) {
        StaffQueryOutParam staffQueryOutParam = new StaffQueryOutParam();
        Long candidateId = staffQueryInParam.getCandidateId();
        Long personId = staffQueryInParam.getEmployeeId();
        Long depEmpId = staffQueryInParam.getEmpposorgrelId();
        // 传出入参-入职候选人id/人员信息id/任职经历id，用于业务方筛选
        staffQueryOutParam.setCandidateId(candidateId);
        staffQueryOutParam.setEmpposorgrelId(depEmpId);
        staffQueryOutParam.setEmployeeId(personId);
        // 传出入参编制组织单元
        staffQueryOutParam.setOrgTeamId(staffQueryInParam.getOrgTeamId());
        staffQueryOutParam.setControl(false);
        staffQueryOutParam.setOverStaffing(false);
        staffQueryOutParam.setAllow(true);
        // 以任职经历优先，无任职经历使用候选人。加D加以区分
        String occupyKey = (depEmpId == null) ? "C" + candidateId : "D" + depEmpId;
        // 判段是否需要执行算法
        Map<String, Object> otherParamMap = staffQueryInParam.getOther();
        Object isOccupyStaff = otherParamMap == null ? null : otherParamMap.get("isOccupyStaff");
        // The algorithm is skipped, and the defaults kept, only when other.isOccupyStaff is the
        // String "false" or "0" or the Boolean false. Any other value, such as "no" or an Integer
        // 0, or a missing key, lets the calculation run.
        if (isOccupyStaff != null
            && ((((isOccupyStaff instanceof String) && ("false".equals(isOccupyStaff)|| "0".equals(isOccupyStaff)))
            || ((isOccupyStaff instanceof Boolean) && !(Boolean) isOccupyStaff)))) {
          resultMap.put(occupyKey, staffQueryOutParam);
          continue;
        }
        // 执行具体算法
        occupyService.invokeStaffOccupyCalc(staffQueryInParam, staffQueryOutParam);
        resultMap.put(occupyKey, staffQueryOutParam);
      }
    }
    
    // Logs at most three result entries with their key and their control and over-staffing flags.
    logger.info("StaffOccupyService.queryStaffOccupyInfo.StaffQueryOutParamMap: size={}, sample={}", 
                resultMap == null ? 0 : resultMap.size(), 
                getSampleResults(resultMap));
    
    return resultMap;
  }

  /**
   * 用编制组织id查询编制信息
   *
   * @return key-年份-使用组织BOid value-编制信息
   */
  @Override
  public Map<String, StaffDetailBO> queryUseStaffInfo() {
    // buildStaffDetailMap forms each key as the year, a "-", then the use-org BO id, because
    // dimension id 0 makes getOccupyKey return the dimension BO id alone; year Y and use org 100
    // give "Y-100".
    List<StaffDetailBO> staffDetailBOs = checkAndGetDetail("haos_useorgdetail");

    return queryStaffInfo("haos_useorgdetail", staffDetailBOs, 0L);
  }

  /**
   * 用组织id查询编制人数 （树）
   *
   * @param queryDate
   * @param useOrgIds
   * @return
   */
  @Override
  public Map<String, Map<String, Object>> queryUseStaffInfo(Date queryDate, List<Long> useOrgIds) {
    // Returns null rather than an empty map for an empty id list, and queryDimStaffInfo relies on
    // that null to see that no org was asked for. A null date becomes today truncated to the day.
    // That date picks the SQL month column, sets the staff-year range and drives the occupancy
    // count. Results are keyed by use-org BO id alone because dimension id 0 is passed.
    if (CollectionUtils.isEmpty(useOrgIds)) {
      return null;
    }
    if (queryDate == null) {
      queryDate = HRDateTimeUtils.truncateDate(new Date());
    }

    QueryStaffDetailParam queryStaffDetailParam = new QueryStaffDetailParam();
    queryStaffDetailParam.setEntityName("haos_useorgdetail");
    queryStaffDetailParam.setRelDate(queryDate);
    queryStaffDetailParam.setStaffYear(queryDate);
    queryStaffDetailParam.setEntryBoList(useOrgIds);

    List<StaffDetailBO> staffDetailBOs = getStaffDetailById(queryStaffDetailParam);

    return queryStaffInfo("haos_useorgdetail", queryDate, staffDetailBOs, 0L);
  }

  /**
   * Unlike the two-argument form, this returns an empty map for empty ids. It takes the year range
   * from staffDate and the month column from queryDate, and counts occupancy as of the last day of
   * the current month instead of queryDate.
   */
  @Override
  public Map<String, Map<String, Object>> queryUseStaffInfo(Date queryDate, List<Long> useOrgIds, Date staffDate) {
    if (CollectionUtils.isEmpty(useOrgIds)) {
      return Maps.newHashMap();
    }
    if (queryDate == null) {
      queryDate = HRDateTimeUtils.truncateDate(new Date());
    }

    QueryStaffDetailParam queryStaffDetailParam = new QueryStaffDetailParam();
    queryStaffDetailParam.setEntityName("haos_useorgdetail");
    queryStaffDetailParam.setRelDate(queryDate);
    queryStaffDetailParam.setStaffYear(staffDate);
    queryStaffDetailParam.setEntryBoList(useOrgIds);

    List<StaffDetailBO> staffDetailBOs = getStaffDetailById(queryStaffDetailParam);

    // 以当月最后一天来计算
    return queryStaffInfo("haos_useorgdetail", OrgDateTimeUtil.getLastDayOfMonth(new Date()), staffDetailBOs, 0L);
  }

  /**
   * 根据编制id查询使用组织及责任组织的编制人数
   * @param queryDate 查询日期
   * @param staffId
   * @param  year 查询年份
   * @return
   */
  @Override
  public OccupyStaffResult queryUseAndDutyStaffInfo(Date queryDate, long staffId, Date year) {
    // Rolls use-org quota usage up a tree of use-org entries to get duty-org figures. The use-org
    // entries under the staff id supply BO ids and parent entry links, and the three-argument
    // queryUseStaffInfo supplies their usage. The tree visitor merges each entry's numbers into
    // its parent. A duty org is then read from the tree node of the use-org entry with the same BO
    // id, so each duty-org BO must also appear among that staff record's use-org BOs.
    DynamicObject[] useOrgDetails = UseOrgDetailRepository.getInstance()
        .queryUseOrgDetailByStaffId("id, useorg.boid, pid", staffId);
    DynamicObject[] dutyOrgDetails = DutyOrgDetailRepository.getInstance().
        queryOriginalByStaff("staff.org.id, staffcount, elasticcount, elasticcontrol, " +
              "controlstrategy, dutyorg.boid", staffId);

    Set<Long> dutyOrgBoSet = Arrays.stream(dutyOrgDetails).map(dy -> dy.getLong("dutyorg.boid"))
          .collect(Collectors.toSet());
    // When two entries share a use-org BO id the later one wins, so the tree lookup for that BO
    // uses the last entry.
    Map<Long, Long> useOrgBoVsEntryId = Arrays.stream(useOrgDetails)
          .collect(Collectors.toMap(dy -> dy.getLong("useorg.boid"), dy -> dy.getLong("id"),
                (o1, o2) -> o2));
    // No merge function is given, so a repeated entry id makes Collectors.toMap throw
    // IllegalStateException.
    Map<Long, Long> entryIdVsParentEntryId = Arrays.stream(useOrgDetails)
          .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("pid")));
    Map<String, Map<String, Object>> useOrgVsStaffNumMap = queryUseStaffInfo(queryDate, Lists.newArrayList(useOrgBoVsEntryId.keySet()), year);
    // Fallback for use orgs that queryUseStaffInfo returned nothing for, so every entry still gets
    // a node, with zero counts.
    Map<String, Object> zeroMap = new HashMap<>();
    zeroMap.put("staffNum", 0);
    zeroMap.put("holdStaff", 0);
    zeroMap.put("inTranHoldStaff", 0);
    zeroMap.put("inTranReleaseStaff", 0);
    zeroMap.put("entryInTransit", 0);
    zeroMap.put("transferInTransit", 0);
    zeroMap.put("transferOutTransit", 0);
    zeroMap.put("departInTransit", 0);
    zeroMap.put("remainStaffNum", 0);
    // Keyed by entry id, the same key as entryIdVsParentEntryId, so FindSubTree can join the
    // parent links with the node data.
    Map<Long, DutyOrgTreeDataBo> useOrgBoVsUseOrgDetail = Arrays.stream(useOrgDetails)
        .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> {
          Map<String, Object> stringObjectMap = useOrgVsStaffNumMap.getOrDefault(dy.getString(
              "useorg.boid"
          ), zeroMap);
          DutyOrgTreeDataBo dutyOrgTreeDataBo = new DutyOrgTreeDataBo();
          // The casts hold because the numeric maps from buildStaffOccupyResultMap store int
          // values; the iscontrol flag is not carried into the node.
          dutyOrgTreeDataBo.setStaff((Integer) stringObjectMap.getOrDefault("staffNum", 0));
          dutyOrgTreeDataBo.setHoldStaff((Integer) stringObjectMap.getOrDefault("holdStaff", 0));
          dutyOrgTreeDataBo.setInTranHoldStaff((Integer) stringObjectMap.getOrDefault("inTranHoldStaff", 0));
          dutyOrgTreeDataBo.setInTranReleaseStaff((Integer) stringObjectMap.getOrDefault("inTranReleaseStaff", 0));
          dutyOrgTreeDataBo.setRemainStaff((Integer) stringObjectMap.getOrDefault("remainStaffNum", 0));
          dutyOrgTreeDataBo.setEntryInTransit((Integer) stringObjectMap.getOrDefault("entryInTransit", 0));
          dutyOrgTreeDataBo.setTransferInTransit((Integer) stringObjectMap.getOrDefault("transferInTransit", 0));
          dutyOrgTreeDataBo.setTransferOutTransit((Integer) stringObjectMap.getOrDefault("transferOutTransit",
              0
          ));
          dutyOrgTreeDataBo.setDepartInTransit((Integer) stringObjectMap.getOrDefault("departInTransit", 0));
          return dutyOrgTreeDataBo;
        }));
    FindSubTree<DutyOrgTreeDataBo> findSubTree = FindSubTree.create(entryIdVsParentEntryId, useOrgBoVsUseOrgDetail);
    // For each node the visitor passes every child's data to the parent's add. The visitor has to
    // be set before initSub walks the tree.
    Consumer<FindSubNode<DutyOrgTreeDataBo>> visitor = findSubNode -> findSubNode.getChildList()
        .stream().map(Node::getData).forEach(findSubNode.getData()::add);
    findSubTree.setFindSubVisitor(visitor);
    findSubTree.initSub();
    // Staff number per duty-org BO, as StaffDetailBO reports it after buildStrategySpringValue
    // receives the raw staffcount. A duty BO that appears on two rows makes toMap throw
    // IllegalStateException.
    Map<String, Integer> dutyOrgBoVsStaffNum = Arrays.stream(dutyOrgDetails)
        .map(this::buildStaffDetailBo).collect(Collectors.toMap(staffDetailBO ->
            String.valueOf(staffDetailBO.getDutyOrgId()), StaffDetailBO::getStaffNum));
    Map<String, Map<String, Object>> dutyOrgBoVsStaffNumMap = dutyOrgBoSet
        .stream()
        .collect(Collectors.toMap(String::valueOf, bo -> {
          DutyOrgTreeDataBo dutyOrgTreeDataBo = findSubTree.get(useOrgBoVsEntryId.get(bo));
          HashMap<String, Object> result = new HashMap<>();
          // Unboxed to int. Every BO in dutyOrgBoSet has an entry here, because both come from the
          // same dutyOrgDetails rows.
          int dutyOrgStaff = dutyOrgBoVsStaffNum.get(String.valueOf(bo));
          result.put("staffNum", dutyOrgStaff);
          result.put("holdStaff", dutyOrgTreeDataBo.getHoldStaff());
          result.put("inTranHoldStaff", dutyOrgTreeDataBo.getInTranHoldStaff());
          result.put("inTranReleaseStaff", dutyOrgTreeDataBo.getInTranReleaseStaff());
          result.put("entryInTransit", dutyOrgTreeDataBo.getEntryInTransit());
          result.put("transferInTransit", dutyOrgTreeDataBo.getTransferInTransit());
          result.put("transferOutTransit", dutyOrgTreeDataBo.getTransferOutTransit());
          result.put("departInTransit", dutyOrgTreeDataBo.getDepartInTransit());
          // Remaining is the duty staff number minus held, in-transit held and in-transit
          // released. Staff 10, held 6, in-transit held 1 and released 1 leave 2, the same
          // subtraction that buildStaffOccupyResultMap applies to released counts.
          result.put("remainStaffNum", dutyOrgStaff - dutyOrgTreeDataBo.getHoldStaff() -
              dutyOrgTreeDataBo.getInTranHoldStaff() - dutyOrgTreeDataBo.getInTranReleaseStaff());
          return result;
        }));
    OccupyStaffResult occupyStaffResult = new OccupyStaffResult();
    occupyStaffResult.setDutyOrgMap(dutyOrgBoVsStaffNumMap);
    occupyStaffResult.setUseOrgMap(useOrgVsStaffNumMap);
    return occupyStaffResult;
  }

  /**
   * Copies the duty-org detail fields and sets the elastic settings and control strategy before
   * buildStrategySpringValue is given staffcount. buildStaffOccupyResultMap makes the same call on
   * the SQL staff number.
   */
  private StaffDetailBO buildStaffDetailBo(DynamicObject dy) {
    StaffDetailBO staffDetailBO = new StaffDetailBO();
    staffDetailBO.setOrgId(dy.getLong("staff.org.id"));
    staffDetailBO.setElasticControl(dy.getString("elasticcontrol"));
    staffDetailBO.setElasticCount(dy.getInt("elasticcount"));
    staffDetailBO.setControlStrategy(dy.getString("controlstrategy"));
    staffDetailBO.buildStrategySpringValue(dy.getInt("staffcount"));
    staffDetailBO.setDutyOrgId(dy.getLong("dutyorg.boid"));
    return staffDetailBO;
  }


  /**
   * Looks up quota rows by explicit ids through the SQL builder in commonFunctionMap. The
   * two-argument overload instead runs ORM loaders from functionMap once per request group.
   */
  private  List<StaffDetailBO> getStaffDetailById(QueryStaffDetailParam queryStaffDetailParam) {
    return getStaffDetailByOrgId(queryStaffDetailParam);
  }

  /**
   * 用岗位id查询编制信息
   *
   * @return key-年份-岗位BOid value-编制信息
   */
  @Override
  public Map<String, StaffDetailBO> queryPositionStaffInfo() {
    // Dimension id 1010 makes getOccupyKey leave out the use-org part, so keys are the year plus
    // the position BO id, for instance "Y-500". Only requests with both an org team id and a
    // position id are queried.
    List<StaffDetailBO> staffDetailBOs = checkAndGetDetail("haos_muldimendetail");
    return queryStaffInfo("haos_muldimendetail", staffDetailBOs, 1010L);
  }

  /**
   * Turns the constructor requests into grouped ORM queries for one entity. A request is used only
   * if every property of the entity's config gives a non-null, non-zero id: with the position
   * config, org team 100 and position 0 drop the request. Accepted requests are merged by date
   * into QueryStaffDetailParam groups, and each group becomes one query. The entity must be
   * registered in dimensionConfigMap, as the list constructor does for the built-in and configured
   * dimensions.
   */
  private List<StaffDetailBO> checkAndGetDetail(String entityName) {
    if (CollectionUtils.isEmpty(this.staffQueryInParams)) {
      return new ArrayList<>();
    }
    
    // 获取属性对应关系Bo
    StaffDimensionConfig staffDimensionConfig = dimensionConfigMap.get(entityName);
    List<StaffDimenPropertyBO> staffDimenPropertyBOs = staffDimensionConfig.getStaffDimenPropertyBOs();

    //构建查询条件(合并放入查询List)
    List<QueryStaffDetailParam> staffDetailParams = Lists.newArrayListWithExpectedSize(16);

    //遍历参数判断数据完整性，针对参数的完整性进行封装条件
    for (StaffQueryInParam staffQueryInParam : staffQueryInParams) {
      boolean addFlag = true;
      //判断所需参数
      for (StaffDimenPropertyBO propertyBO : staffDimenPropertyBOs) {
        Long propertyValue = propertyBO.getPropertyValueFunction().apply(staffQueryInParam);
        if (propertyValue == null || propertyValue == 0L) {
          addFlag = false;
          break; //当前参数不完整，跳出循环
        }
      }
      if (addFlag) {
        buildStaffDetailParam(staffQueryInParam, staffDetailParams, staffDimensionConfig);
      }
    }
    
    if (CollectionUtils.isEmpty(staffDetailParams)) {
      return new ArrayList<>();
    }
    
    return getStaffDetailById(entityName, staffDetailParams);
  }


  /**
   * 用岗位id查询编制信息
   *
   * @return
   */
  @Override
  public Map<String, Map<String, Object>> queryPositionStaffInfo(Date queryDate, List<Long> positionIds) {
    // Uses the SQL path on t_haos_muldimendetail through getPositionSql, and returns null for an
    // empty id list. The entity name handed to queryStaffInfo is not "haos_useorgdetail", so
    // occupancy is read from the multi-dimension repository. Dimension id 1010 keys each result by
    // the position BO id alone.
    if (CollectionUtils.isEmpty(positionIds)) {
      return null;
    }
    if (queryDate == null) {
      queryDate = HRDateTimeUtils.truncateDate(new Date());
    }

    QueryStaffDetailParam queryStaffDetailParam = new QueryStaffDetailParam();
    queryStaffDetailParam.setEntityName("haos_muldimendetail");
    queryStaffDetailParam.setRelDate(queryDate);
    queryStaffDetailParam.setStaffYear(queryDate);
    queryStaffDetailParam.setEntryBoList(positionIds);

    List<StaffDetailBO> staffDetailBOs = getStaffDetailById(queryStaffDetailParam);

    return queryStaffInfo("haos_muldimendetail1", queryDate, staffDetailBOs, 1010L);
  }

  @Override
  public Map<String, StaffDetailBO> queryJobStaffInfo() {
    // Dimension id 1020 keys results by year, use-org BO and job BO, for instance "Y-100-700".
    List<StaffDetailBO> staffDetailBOs = checkAndGetDetail("haos_muldimendetail2");
    return queryStaffInfo("haos_muldimendetail2", staffDetailBOs, 1020L);
  }

  @Override
  public Map<String, StaffDetailBO> queryLaborRelTypeStaffInfo() {
    // Same flow as the job query, using the labour relation type config. Dimension id 1050 keys
    // results by year, use-org BO and labour relation type BO.
    List<StaffDetailBO> staffDetailBOs = checkAndGetDetail("haos_muldimendetail3");
    return queryStaffInfo("haos_muldimendetail3", staffDetailBOs, 1050L);
  }

  @Override
  public Map<String, StaffDetailBO> queryFlexDimensionStaffInfo(String entityName, String dimension) {
    // The dimension identifier is resolved to its record id, which getOccupyKey then treats as a
    // non-org dimension. entityName must be one that dynamicDimensionConfigMapInit registered.
    List<StaffDetailBO> staffDetailBOs = checkAndGetDetail(entityName);
    DynamicObject flexDim = StaffDimensionRepository.getInstance().getDimensionByIdentify(dimension);
    return queryStaffInfo(entityName, staffDetailBOs, flexDim.getLong("id"));
  }

  /**
   * Adds one request to the first group whose date range contains its effective date. Both bounds
   * count, since only dates strictly before the minimum or after the maximum are skipped.
   * Otherwise the request opens a new group built from that date, and the effective date must not
   * be null. Within a group each property keeps one id list, so every request's id for that
   * property joins the same IN list that the loaders use.
   */
  private void buildStaffDetailParam(StaffQueryInParam staffQueryInParam, List<QueryStaffDetailParam> staffDetailParams, StaffDimensionConfig staffDimensionConfig) {
    List<StaffDimenPropertyBO> propertyBOS = staffDimensionConfig.getStaffDimenPropertyBOs();
    Date queryDate = staffQueryInParam.getEffDate();
    boolean addFlag = true;

    for (QueryStaffDetailParam staffDetailParam : staffDetailParams) {  // 日期在范围则合并
      if (queryDate.before(staffDetailParam.getMinDate())
          || queryDate.after(staffDetailParam.getMaxDate())) {
        continue;
      }
      // 日期满足，把当前参数的维度属性值放进去
      List<StaffDimenPropertyBO> dimenPropertyBOCopy = staffDetailParam.getStaffDimenPropertyBOs();
      for (StaffDimenPropertyBO staffDimenPropertyBO : dimenPropertyBOCopy) {
        staffDimenPropertyBO
            .addKeyFieldId(staffDimenPropertyBO.getPropertyValueFunction().apply(staffQueryInParam));
      }
      addFlag = false;
      break;
    }

    // 日期不在范围或为空，开始新构建
    if (staffDetailParams.size() == 0 || addFlag) {
      List<StaffDimenPropertyBO> dimenPropertyBOCopy = Lists.newArrayListWithExpectedSize(
          propertyBOS.size());
      propertyBOS.forEach(propertyBOs -> dimenPropertyBOCopy.add(
          new StaffDimenPropertyBO(propertyBOs.getPropertyName(),
              propertyBOs.getPropertyValueFunction())));
      for (StaffDimenPropertyBO staffDimenPropertyBO : dimenPropertyBOCopy) {
        staffDimenPropertyBO
            .addKeyFieldId(staffDimenPropertyBO.getPropertyValueFunction().apply(staffQueryInParam));
      }

      // The QueryStaffDetailParam date constructor supplies the group's minimum and maximum dates.
      // These bound both the merge test above and the staff-year filter in getCommonFilter.
      QueryStaffDetailParam staffDetailParam = new QueryStaffDetailParam(queryDate);
      staffDetailParam.setEntityName(staffDimensionConfig.getEntityName());
      staffDetailParam.setStaffDimenPropertyBOs(dimenPropertyBOCopy);
      staffDetailParam.setKeyFieldIdPropName(staffDimensionConfig.getKeyFieldIdPropName());
      staffDetailParam.setKeyFieldNamePropName(staffDimensionConfig.getKeyFieldNamePropName());

      staffDetailParams.add(staffDetailParam);
    }
  }


  /**
   * 根据编制维度BOID回写数据，返回
   *
   * @param queryDate       查询日期
   * @param staffDetailBOs  编制明细
   * @param dimensionId     编制维度ID
   * @return key-使用组织/维度，如果组织编制则key为唯一
   */
  private Map<String, Map<String, Object>> queryStaffInfo(String entityName, Date queryDate,
                                              List<StaffDetailBO> staffDetailBOs,
                                              long dimensionId) {
    // Numeric variant. It loads occupancy rows for the quota bos at queryDate and links each row
    // to its change-event number. It then drops rows of people with an active staff case, groups
    // the rest by bo and hands off to buildStaffOccupyResultMap. An empty detail list gives an
    // empty map.
    if (CollectionUtils.isEmpty(staffDetailBOs)) {
      return Maps.newHashMapWithExpectedSize(16);
    }
    Set<Long> boIdSet = staffDetailBOs.stream().map(StaffDetailBO::getBoId).collect(Collectors.toSet());
    DynamicObject[] occupyStaffInfoArr;
    String selectFields = "bo, stafftype, orgusestaffdetail, personstaffinfo, effdt, leffdt";
    Map<Long, String> occupyStaffInfoIdVsChangeEventNumMap = Maps.newHashMapWithExpectedSize(16);
    // Use-org occupancy rows are themselves orgusestaffdetail records, so their own id matches the
    // change event's orgusestaffdetail id.
    if ("haos_useorgdetail".equals(entityName)) {
      occupyStaffInfoArr = useStaffDetailRepository
          .queryOccupyUseStaffInfoByBOId(selectFields, queryDate, boIdSet);
      List<Long> orgUseInfoIdList = Arrays.stream(occupyStaffInfoArr).map(info -> info.getLong("id"))
          .collect(Collectors.toList());
      DynamicObject[] changeEventDynArr = PersonChangeEventRepository.getInstance().queryByUId(orgUseInfoIdList);
      // At most one change event per orgusestaffdetail id is expected; a second event for the same
      // id makes Collectors.toMap throw IllegalStateException. Rows without an event have no map
      // entry, so they match none of the event numbers tested later.
      occupyStaffInfoIdVsChangeEventNumMap = Arrays.stream(changeEventDynArr)
          .collect(Collectors.toMap(dyn -> dyn.getLong("orgusestaffdetail.id"),
              dyn -> dyn.getString("changeevent.number")));
    } else {
      occupyStaffInfoArr = muldimUseStaffRepository
          .queryOccupyDimenInfoByBOId(selectFields, queryDate, boIdSet);
      List<Long> orgUseInfoIdList = Arrays.stream(occupyStaffInfoArr).map(info -> info.getLong("orgusestaffdetail.id"))
          .collect(Collectors.toList());
      DynamicObject[] changeEventDynArr = PersonChangeEventRepository.getInstance().queryByUId(orgUseInfoIdList);
      Map<Long, String> orgUseInfoIdVsChangeEventNumMap = Arrays.stream(changeEventDynArr)
          .collect(Collectors.toMap(dyn -> dyn.getLong("orgusestaffdetail.id"),
              dyn -> dyn.getString("changeevent.number")));
      // Multi-dimension rows point to an orgusestaffdetail record, so the event number is found
      // through that link. It is then re-keyed by the row's own id, which is the key
      // buildStaffOccupyResultMap looks up.
      for (DynamicObject occupyStaffInfo : occupyStaffInfoArr) {
        long orgUseInfoId = occupyStaffInfo.getLong("orgusestaffdetail.id");
        String changeEventNum = orgUseInfoIdVsChangeEventNumMap.get(orgUseInfoId);
        occupyStaffInfoIdVsChangeEventNumMap.put(occupyStaffInfo.getLong("id"), changeEventNum);
      }
    }
    // 过滤掉查询日期存在有效编制案例的人员占用记录
    List<DynamicObject> occupyStaffInfoList = filterStaffCase(queryDate, occupyStaffInfoArr);
    // 根据人员编制对应的维度进行分类
    Map<Long, List<DynamicObject>> useStaffInfoMap = occupyStaffInfoList.stream()
        .collect(Collectors.groupingBy(dyn -> dyn.getLong("bo")));

    return buildStaffOccupyResultMap(staffDetailBOs, useStaffInfoMap, dimensionId, occupyStaffInfoIdVsChangeEventNumMap);
  }

  /**
   * 过滤掉查询日期存在有效编制案例的人员占用记录
   * @param queryDate
   * @param occupyStaffInfoArr
   * @return
   */
  private List<DynamicObject> filterStaffCase(Date queryDate, DynamicObject[] occupyStaffInfoArr) {
    // Without a date, no staff cases are checked and every row is kept. This happens when the
    // request-list queryStaffInfo sees several effective dates.
    if (Objects.isNull(queryDate)) {
      return Arrays.stream(occupyStaffInfoArr).collect(Collectors.toList());
    }
    DynamicObject[] staffCaseDyns = StaffCaseRepository.getInstance().queryAllEnableAndAuditDynsByDate(queryDate);
    // A staff case counts when it has no end date or when the query day lies between its start and
    // end days.
    List<DynamicObject> staffCaseDynList = Arrays.stream(staffCaseDyns).filter(dyn -> dyn.getDate(
        "bsled") == null || isContainsDate(queryDate, dyn.getDate("bsed"),
        dyn.getDate("bsled"))).collect(Collectors.toList());
    List<Long> personIdList = staffCaseDynList.stream().map(dyn ->
        dyn.getLong("employee_id")).collect(Collectors.toList());
    List<Long> personStaffInfoId = Arrays.stream(occupyStaffInfoArr)
        .map(occupyStaffInfo -> occupyStaffInfo.getLong("personstaffinfo.id")).collect(Collectors.toList());
    DynamicObject[] personStaffInfoDyns = personStaffInfoRepository.queryById(personStaffInfoId);
    Map<Long, Long> personStaffInfoIdVsPersonIdMap = Arrays.stream(personStaffInfoDyns)
        .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("employee_id")));
    // Rows whose person has such a case are dropped. A row whose person staff info is not found
    // maps to a null person id and is kept unless null is in the case list.
    List<DynamicObject> occupyStaffInfoList = Arrays.stream(occupyStaffInfoArr).filter(occupyStaffInfo -> {
      Long personId = personStaffInfoIdVsPersonIdMap.get(occupyStaffInfo.getLong("personstaffinfo.id"));
      return !personIdList.contains(personId);
    }).collect(Collectors.toList());
    return occupyStaffInfoList;
  }

  /**
   * True unless targetDate falls on a day after endDate or a day before startDate, as
   * HRDateTimeUtils judges days, so both end days count as inside.
   */
  private boolean isContainsDate(Date targetDate, Date startDate, Date endDate) {
    return !HRDateTimeUtils.dayAfter(targetDate, endDate) &&
        !HRDateTimeUtils.dayBefore(targetDate, startDate);
  }

  /**
   * 根据编制维度BOID回写数据，返回
   *
   * @param staffDetailBOList  编制明细
   * @return
   */
  private Map<String, StaffDetailBO> queryStaffInfo(String entityName, List<StaffDetailBO> staffDetailBOList, long dimensionId) {
    // List variant for the constructor requests. If all requests share one effective date, that
    // date is used for the occupancy query and the staff-case filter; otherwise the date is null
    // and the filter is skipped. Instead of counting, it attaches each bo's filtered occupancy
    // rows to its StaffDetailBO through buildStaffDetailMap.
    if (staffDetailBOList == null || staffDetailBOList.size() == 0) {
      return Maps.newHashMapWithExpectedSize(16);
    }
    Set<Long> boIdSet = staffDetailBOList.stream().map(StaffDetailBO::getBoId).collect(Collectors.toSet());
    DynamicObject[] occupyStaffInfoArr;
    Set<Date> queryDateSet = this.staffQueryInParams.stream()
        .map(StaffQueryInParam::getEffDate).collect(Collectors.toSet());
    Date queryDate = null;
    if (queryDateSet.size() == 1) {
      queryDate = queryDateSet.iterator().next();
    }
    Map<Long, String> occupyStaffInfoIdVsChangeEventNumMap = Maps.newHashMapWithExpectedSize(16);
    if ("haos_useorgdetail".equals(entityName)) {
      occupyStaffInfoArr = useStaffDetailRepository
          .queryOccupyUseStaffInfoByBOId("bo, stafftype, personstaffinfo, effdt, leffdt", queryDate, boIdSet);
      List<Long> orgUseInfoIdList = Arrays.stream(occupyStaffInfoArr).map(info -> info.getLong("id"))
          .collect(Collectors.toList());
      DynamicObject[] changeEventDynArr = PersonChangeEventRepository.getInstance().queryByUId(orgUseInfoIdList);
      occupyStaffInfoIdVsChangeEventNumMap = Arrays.stream(changeEventDynArr)
          .collect(Collectors.toMap(dyn -> dyn.getLong("orgusestaffdetail.id"),
              dyn -> dyn.getString("changeevent.number")));
    } else {
      occupyStaffInfoArr = muldimUseStaffRepository
          .queryOccupyDimenInfoByBOId("bo, stafftype, personstaffinfo, effdt, leffdt,orgusestaffdetail",
              queryDate, boIdSet);
      List<Long> orgUseInfoIdList = Arrays.stream(occupyStaffInfoArr).map(info -> info.getLong("orgusestaffdetail.id"))
          .collect(Collectors.toList());
      DynamicObject[] changeEventDynArr = PersonChangeEventRepository.getInstance().queryByUId(orgUseInfoIdList);
      Map<Long, String> orgUseInfoIdVsChangeEventNumMap = Arrays.stream(changeEventDynArr)
          .collect(Collectors.toMap(dyn -> dyn.getLong("orgusestaffdetail.id"),
              dyn -> dyn.getString("changeevent.number")));
      for (DynamicObject occupyStaffInfo : occupyStaffInfoArr) {
        long orgUseInfoId = occupyStaffInfo.getLong("orgusestaffdetail.id");
        String changeEventNum = orgUseInfoIdVsChangeEventNumMap.get(orgUseInfoId);
        occupyStaffInfoIdVsChangeEventNumMap.put(occupyStaffInfo.getLong("id"), changeEventNum);
      }
    }
    // 过滤掉查询日期存在有效编制案例的人员占用记录
    List<DynamicObject> occupyStaffInfoList = filterStaffCase(queryDate, occupyStaffInfoArr);
    // 根据人员编制对应的维度进行分类
    Map<Long, List<DynamicObject>> useStaffInfoMap = occupyStaffInfoList.stream()
        .collect(Collectors.groupingBy(dyn -> dyn.getLong("bo")));
    return buildStaffDetailMap(staffDetailBOList, useStaffInfoMap, dimensionId, occupyStaffInfoIdVsChangeEventNumMap);
  }

  /**
   * Builds one numeric map per quota row. remainStaffNum starts at the staff number after
   * buildStrategySpringValue and is reduced by held rows (stafftype "1") and by in-transit rows
   * that the org's system parameters allow, each parameter defaulting to true. In-transit holds
   * (stafftype "2") count for entry event "1010_S" when effectoccupation is on and for transfer-in
   * "1050_S" when mobilizeoccuorrelease is on. In-transit releases (stafftype "4") count for
   * transfer-out "1070_S" when mobilizeoccuorrelease is off and for departure "1030_S" when
   * effectrelease is off. Other stafftype values are not counted.
   */
  private Map<String, Map<String, Object>> buildStaffOccupyResultMap(
          List<StaffDetailBO> staffDetailBOs,
          Map<Long, List<DynamicObject>> staffOccupyInfoMap, long dimensionId,
                                                       Map<Long, String> occupyStaffInfoIdVsChangeEventNumMap) {
    Map<String, Map<String, Object>> staffOccupyResultMap = Maps.newHashMapWithExpectedSize(16);
    staffDetailBOs.forEach(staffDetailBO -> {
      long boId = staffDetailBO.getBoId();
      // The three parameters are read for each quota row from that row's org, so rows of different
      // orgs can follow different rules.
      boolean effectOccupation = (Boolean) StaffCommonService
          .getSystemParamBooleanValue(staffDetailBO.getOrgId(), "effectoccupation", Boolean.TRUE);
      boolean effectRelease = (Boolean) StaffCommonService
          .getSystemParamBooleanValue(staffDetailBO.getOrgId(), "effectrelease", Boolean.TRUE);
      boolean mobilizeOccuOrRelease = (Boolean) StaffCommonService
          .getSystemParamBooleanValue(staffDetailBO.getOrgId(), "mobilizeoccuorrelease", Boolean.TRUE);
      Map<String, Object> staffPropertyInfoMap = Maps.newHashMapWithExpectedSize(16);
      if (staffDetailBO.getStaffNum() == null) {
        staffDetailBO.setStaffNum(0);
      }
      staffDetailBO.buildStrategySpringValue(staffDetailBO.getStaffNum());
      int result = staffDetailBO.getStaffNum();
      staffPropertyInfoMap.put("remainStaffNum", result);
      staffPropertyInfoMap.put("staffNum", result);
      staffPropertyInfoMap.put("entryInTransit", 0);
      staffPropertyInfoMap.put("transferInTransit", 0);
      staffPropertyInfoMap.put("transferOutTransit", 0);
      staffPropertyInfoMap.put("departInTransit", 0);
      staffPropertyInfoMap.put("holdStaff", 0);
      staffPropertyInfoMap.put("inTranHoldStaff", 0);
      staffPropertyInfoMap.put("inTranReleaseStaff", 0);
      staffPropertyInfoMap.put("iscontrol", staffDetailBO.isControl());
      // Worked case: staff 10, four stafftype "1" rows, two stafftype "2" rows on event "1010_S"
      // with effectoccupation on, and one stafftype "4" row on "1030_S" with effectrelease on.
      // This gives holdStaff 4, entryInTransit 2, inTranHoldStaff 2, inTranReleaseStaff 0 and
      // remainStaffNum 4.
      int inTransitRelease = 0;
      int inTransitOccupy = 0;
      List<DynamicObject> useStaffInfos = staffOccupyInfoMap.get(boId);
      // With no occupancy rows, the map keeps remainStaffNum equal to staffNum and every count at
      // zero.
      if (!CollectionUtils.isEmpty(useStaffInfos)) {
        Map<String, List<DynamicObject>> staffOccupyTypeMap = useStaffInfos.stream()
            .collect(Collectors.groupingBy(dyn -> dyn.getString("stafftype")));
        List<DynamicObject> holdStaffList = staffOccupyTypeMap.get("1");
        staffPropertyInfoMap.put("holdStaff", CollectionUtils.isEmpty(holdStaffList)? 0 : holdStaffList.size());
        if (!CollectionUtils.isEmpty(holdStaffList)) {
          result -= holdStaffList.size();
        }
        List<DynamicObject> inTransitHold = staffOccupyTypeMap
            .get("2"); // 在途占用人数
        if (!CollectionUtils.isEmpty(inTransitHold)) {
          List<DynamicObject> inTransitHoldForEntry = inTransitHold.stream().filter(in ->
              HRStringUtils.equals("1010_S", occupyStaffInfoIdVsChangeEventNumMap.get(in.getLong("id")))).collect(Collectors.toList()); //入职在途
          if (effectOccupation && !CollectionUtils.isEmpty(inTransitHoldForEntry)) { // 入职编制生效(勾选)
            result -= inTransitHoldForEntry.size();
            inTransitOccupy = inTransitOccupy + inTransitHoldForEntry.size();
            staffPropertyInfoMap.put("entryInTransit", inTransitHoldForEntry.size());
          }
          List<DynamicObject> inTransitHoldForIn = inTransitHold.stream().filter(in ->
              HRStringUtils.equals("1050_S", occupyStaffInfoIdVsChangeEventNumMap.get(in.getLong("id")))).collect(Collectors.toList()); //调入在途
          if (mobilizeOccuOrRelease && !CollectionUtils.isEmpty(inTransitHoldForIn)) {
            result -= inTransitHoldForIn.size();
            inTransitOccupy = inTransitOccupy + inTransitHoldForIn.size();
            staffPropertyInfoMap.put("transferInTransit", inTransitHoldForIn.size());
          }
        }
        List<DynamicObject> inTransitFree = staffOccupyTypeMap
            .get("4"); // 在途释放人数
        if (!CollectionUtils.isEmpty(inTransitFree)) {

          if (!mobilizeOccuOrRelease) {// 调出释放（不勾选）
            List<DynamicObject> inTransitFreeForOut = inTransitFree.stream().filter(in ->
                HRStringUtils.equals("1070_S", occupyStaffInfoIdVsChangeEventNumMap.get(in.getLong("id")))).collect(Collectors.toList()); //调出在途
            if (!CollectionUtils.isEmpty(inTransitFreeForOut)) {
              result -= inTransitFreeForOut.size();
              inTransitRelease += inTransitFreeForOut.size();
              staffPropertyInfoMap.put("transferOutTransit", inTransitFreeForOut.size());
            }
          }
          if (!effectRelease) { // 离职编制生效(不勾选)
            List<DynamicObject> inTransitFreeForDepart = inTransitFree.stream().filter(in ->
                HRStringUtils.equals("1030_S", occupyStaffInfoIdVsChangeEventNumMap.get(in.getLong("id")))).collect(Collectors.toList()); //离职在途
            if (!CollectionUtils.isEmpty(inTransitFreeForDepart)) {
              result -= inTransitFreeForDepart.size();
              inTransitRelease += inTransitFreeForDepart.size();
              staffPropertyInfoMap.put("departInTransit", inTransitFreeForDepart.size());
            }
          }
        }
        staffPropertyInfoMap.put("inTranHoldStaff", inTransitOccupy);
        staffPropertyInfoMap.put("inTranReleaseStaff", inTransitRelease);
        staffPropertyInfoMap.put("remainStaffNum", result);
      }
      // The result is a HashMap keyed by getOccupyKey, so a later quota row with the same key
      // replaces an earlier one.
      String key = getOccupyKey(dimensionId, staffDetailBO);
      staffOccupyResultMap.put(key, staffPropertyInfoMap);
    });
    return staffOccupyResultMap;
  }

  /**
   * Keys each quota row as the year, a "-", then getOccupyKey, and attaches its occupancy rows
   * after filterUsestaff; rows with no occupancy get no list. The list is filtered in place and is
   * the same object held in staffOccupyInfoMap, so quota rows that share a bo see the same
   * filtered list.
   */
  private Map<String, StaffDetailBO> buildStaffDetailMap(
      List<StaffDetailBO> staffDetailBOList,
      Map<Long, List<DynamicObject>> staffOccupyInfoMap, long dimensionId, Map<Long, String> occupyStaffInfoIdVsChangeEventNumMap) {
    Map<String, StaffDetailBO> staffOccupyResultMap = Maps.newHashMapWithExpectedSize(
        staffDetailBOList.size());
    for (StaffDetailBO staffDetailBO : staffDetailBOList) {
      long boId = staffDetailBO.getBoId();
      int year = TimeConvertUtil.getYear(staffDetailBO.getYear()); // 年份
      String occupyKey = getOccupyKey(dimensionId, staffDetailBO);
      // key：年份-未变化前key（使用组织/编制维度）
      staffOccupyResultMap.put(year + "-" + occupyKey, staffDetailBO);

      List<DynamicObject> useStaffList = staffOccupyInfoMap.get(boId);

      if (useStaffList == null) {
        continue;
      }
      filterUsestaff(useStaffList, staffDetailBO.getOrgId(), occupyStaffInfoIdVsChangeEventNumMap);
      staffDetailBO.setUseStaffList(useStaffList);
    }
    return staffOccupyResultMap;
  }

  /**
   * Drops occupancy rows whose change event does not take quota under the org's system parameters,
   * each defaulting to true. It drops entry "1010_S" when effectoccupation is off, departure
   * "1030_S" when effectrelease is on, transfer-in "1050_S" when mobilizeoccuorrelease is off and
   * transfer-out "1070_S" when it is on. The stafftype is not consulted, and rows with any other
   * event or none are kept. Removals are collected during the loop and applied with removeAll
   * afterwards, so the list is not changed while it is being iterated.
   */
  @Override
  public void filterUsestaff(List<DynamicObject> useStaffList, long buId, Map<Long, String> occupyStaffInfoIdVsChangeEventNumMap) {
    if(CollectionUtils.isEmpty(useStaffList)){
      return;
    }
    boolean effectOccupation = (Boolean) StaffCommonService.getSystemParamBooleanValue(buId,"effectoccupation",Boolean.TRUE);
    boolean effectRelease = (Boolean) StaffCommonService.getSystemParamBooleanValue(buId,"effectrelease",Boolean.TRUE);
    boolean mobilizeOccuOrRelease = (Boolean) StaffCommonService.getSystemParamBooleanValue(buId,"mobilizeoccuorrelease",Boolean.TRUE);
    List<DynamicObject> invalidList = new ArrayList<>();
    for(DynamicObject usestaff: useStaffList){
      long id = usestaff.getLong("id");
      String changeeventnumber = occupyStaffInfoIdVsChangeEventNumMap.get(id);
      if((HRStringUtils.equals(changeeventnumber,"1010_S") && !effectOccupation)){ //入职编制不生效
        invalidList.add(usestaff);
        continue;
      }
      if((HRStringUtils.equals(changeeventnumber,"1030_S") && effectRelease)){ //离职编制生效
        invalidList.add(usestaff);
        continue;
      }
      if((HRStringUtils.equals(changeeventnumber,"1050_S") && !mobilizeOccuOrRelease)){ //调入在途且调动编制不生效
        invalidList.add(usestaff);
        continue;
      }
      if((HRStringUtils.equals(changeeventnumber,"1070_S") && mobilizeOccuOrRelease)){ //调出在途且调动编制生效
        invalidList.add(usestaff);
      }
    }
    useStaffList.removeAll(invalidList);
  }


  /**
   * Chooses the result key from the row's extension dimension and the caller's dimension id. A row
   * with a non-zero dimId, as set in queryDimStaff, gives useOrg-dimension-dimBO, for instance
   * "100-job-700". Otherwise a dimension id other than 0 and 1010 gives useOrg-dimBO, for instance
   * "100-700". Dimension id 0 or 1010 gives the dimension BO id alone, for instance "700".
   */
  private String getOccupyKey(long dimensionId, StaffDetailBO staffDetailBO) {
    Long dimensionBoId = staffDetailBO.getDimensionBOId();
    String key;
    if (staffDetailBO.getDimId() != 0L) { // 扩展维度
      key = staffDetailBO.getUseOrgBOId() + "-" + staffDetailBO.getDimension() + "-" + dimensionBoId;
    } else if (dimensionId != 0L && 1010 != dimensionId) {// 非组织编制(组织编制例外，岗位扩展维度处理方式一样)
      Long useOrgBoId = staffDetailBO.getUseOrgBOId();
      key = useOrgBoId + "-" + dimensionBoId;
    } else {
      key = String.valueOf(dimensionBoId);
    }
    return key;
  }

  /**
   * 用组织id查询编制信息
   * @param queryStaffDetailParam
   * @return
   */
  private List<StaffDetailBO> getStaffDetailByOrgId(QueryStaffDetailParam queryStaffDetailParam) {
    String entityName = queryStaffDetailParam.getEntityName();
    List<StaffDetailBO> staffDetailList = Lists.newArrayListWithExpectedSize(16);
    Map<String, Object> result = this.commonFunctionMap.get(entityName).apply(queryStaffDetailParam);
    List<Long> ids = Lists.newArrayListWithExpectedSize(16);
    // 数据库操作
    try(DataSet dataSet = HRDBUtil.queryDataSet("haos_useStaffSearch", new DBRoute("hr"),
         result.get(QUERY_SQL).toString(), (Object[]) result.get(QUERY_PARAM))){
      // The column names read here must match the aliases written in getUseOrgSql and
      // getPositionSql, including diemsionboid.
      for (Row row : dataSet) {
        StaffDetailBO staffDetailBO = new StaffDetailBO();
        staffDetailBO.setStaffNum(row.getInteger("staffNum"));
        staffDetailBO.setControlStrategy(row.getString("controlstrategy"));
        staffDetailBO.setElasticControl(row.getString("elasticcontrol"));
        staffDetailBO.setElasticCount(row.getInteger("elasticcount"));
        staffDetailBO.setDimensionBOId(row.getLong("diemsionboid"));
        staffDetailBO.setOrgId(row.getLong("org"));
        staffDetailBO.setStaffProjectId(row.getLong("staffproject"));
        staffDetailBO.setEffdt(row.getDate("effdt"));
        staffDetailBO.setLeffdt(row.getDate("leffdt"));
        staffDetailBO.setBoId(row.getLong("bo"));
        staffDetailBO.setId(row.getLong("id"));
        staffDetailList.add(staffDetailBO);
        ids.add(row.getLong("id"));
      }
    }

    // 按编制周期计算编制数，判断是否受控
    if (ids.size() > 0) {
      DynamicObject[] dyns;
      String selectFields = String.join(",", Arrays.asList("yearstaff", "monthstaff1",
          "monthstaff2", "monthstaff3", "monthstaff4", "monthstaff5", "monthstaff6", "monthstaff7",
          "monthstaff8", "monthstaff9", "monthstaff10", "monthstaff11", "monthstaff12", "staff"));
      // The repository choice mirrors the SQL: use-org rows are reloaded from the use-org
      // repository and all others from the multi-dimension one.
      if (HRStringUtils.equals(entityName, "haos_useorgdetail")) {
         dyns = useOrgDetailRepository.queryByIds(selectFields, ids);
      } else {
         dyns = muldimDetailRepository.queryByIds(selectFields, ids);
      }
      Map<Long, DynamicObject> idToDynMap = Arrays.stream(dyns)
          .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
      int month = HRDateTimeUtils.getMonth(queryStaffDetailParam.getRelDate());
      for (StaffDetailBO staffDetailBO : staffDetailList) {
        DynamicObject staffDetail = idToDynMap.get(staffDetailBO.getId());
        StaffDetailBO staffDetailBOTemp = new StaffDetailBO();
        staffDetailBOTemp.setYearStaff(staffDetailBOTemp.box(staffDetail.get("yearstaff")));
        staffDetailBOTemp.setMonth1(staffDetailBOTemp.box(staffDetail.get("monthstaff1")));
        staffDetailBOTemp.setMonth2(staffDetailBOTemp.box(staffDetail.get("monthstaff2")));
        staffDetailBOTemp.setMonth3(staffDetailBOTemp.box(staffDetail.get("monthstaff3")));
        staffDetailBOTemp.setMonth4(staffDetailBOTemp.box(staffDetail.get("monthstaff4")));
        staffDetailBOTemp.setMonth5(staffDetailBOTemp.box(staffDetail.get("monthstaff5")));
        staffDetailBOTemp.setMonth6(staffDetailBOTemp.box(staffDetail.get("monthstaff6")));
        staffDetailBOTemp.setMonth7(staffDetailBOTemp.box(staffDetail.get("monthstaff7")));
        staffDetailBOTemp.setMonth8(staffDetailBOTemp.box(staffDetail.get("monthstaff8")));
        staffDetailBOTemp.setMonth9(staffDetailBOTemp.box(staffDetail.get("monthstaff9")));
        staffDetailBOTemp.setMonth10(staffDetailBOTemp.box(staffDetail.get("monthstaff10")));
        staffDetailBOTemp.setMonth11(staffDetailBOTemp.box(staffDetail.get("monthstaff11")));
        staffDetailBOTemp.setMonth12(staffDetailBOTemp.box(staffDetail.get("monthstaff12")));

        // A monthly staff cycle uses the query month as the function key and any other cycle uses
        // key 0, so staffCycleFunctionMap must hold every key that can reach it.
        Integer cycleKey = STAFF_CYCLE_MONTH.longValue() == staffDetail.getLong("staff.staffcycle.id") ? month : 0;
        staffDetailBOTemp.setStaffNum(AbstractStaffOccupyService.staffCycleFunctionMap.get(cycleKey).apply(staffDetailBOTemp));
        if(staffDetailBOTemp.getStaffNum()!=null){
          staffDetailBO.setControl(true); // 受控标识
        }
      }
    }
    return staffDetailList;
  }

  // 根据查询参数获取编制信息
  private List<StaffDetailBO> getStaffDetailById(String entityName, List<QueryStaffDetailParam> staffDetailParams) {
    // ORM path. It runs the entity's loader once per request group and turns every detail row into
    // a StaffDetailBO with its year, ids, control settings and all twelve monthly values plus the
    // yearly value. The staff number is not set here; queryDimensionStaffInfo derives it from the
    // staff cycle.
    List<StaffDetailBO> staffDetailBOList = Lists.newArrayListWithExpectedSize(16);
    for ( QueryStaffDetailParam staffDetailParam:staffDetailParams) {
      DynamicObject[] staffDetailArr = this.functionMap.get(entityName).apply(staffDetailParam);
      for (DynamicObject staffDetail:staffDetailArr) {
        StaffDetailBO staffDetailBO = new StaffDetailBO();
        staffDetailBO.setYear(staffDetail.getDate("staff.year"));
        staffDetailBO.setId(staffDetail.getLong("id"));
        // 维度id
        staffDetailBO.setDimensionBOId(staffDetail.getLong(staffDetailParam.getKeyFieldIdPropName()));
        // Dimension names are not read for use org or for entity names starting with
        // haos_muldimendetail_z.
        if (!"haos_useorgdetail".equals(entityName) && !entityName.startsWith("haos_muldimendetail_z")) {
          staffDetailBO.setDimensionName(staffDetail.getString(staffDetailParam.getKeyFieldNamePropName()));
        }
        staffDetailBO.setBoId(staffDetail.getLong("bo"));
        staffDetailBO.setOrgId(staffDetail.getLong("staff.org.id"));
        staffDetailBO.setUseOrgBOId(staffDetail.getLong("useorg.boid"));
        // The duty org id is read only for use-org detail rows.
        if ("haos_useorgdetail".equals(entityName)) {
          staffDetailBO.setDutyOrgId(staffDetail.getLong("dutyorg.id"));
        }
        staffDetailBO.setStaffId(staffDetail.getLong("staff.id"));
        staffDetailBO.setStaffProjectId(staffDetail.getLong("staff.staffproject.id"));
        staffDetailBO.setStaffCycleId(staffDetail.getLong("staff.staffcycle.id"));
        staffDetailBO.setEffdt(staffDetail.getDate("effdt"));
        staffDetailBO.setLeffdt(staffDetail.getDate("leffdt"));

        staffDetailBO.setControlStrategy(staffDetail.getString("controlstrategy"));
        staffDetailBO.setElasticControl(staffDetail.getString("elasticcontrol"));
        staffDetailBO.setElasticCount(staffDetail.getInt("elasticcount"));

        staffDetailBO.setYearStaff(staffDetailBO.box(staffDetail.get("yearstaff")));
        staffDetailBO.setMonth1(staffDetailBO.box(staffDetail.get("monthstaff1")));
        staffDetailBO.setMonth2(staffDetailBO.box(staffDetail.get("monthstaff2")));
        staffDetailBO.setMonth3(staffDetailBO.box(staffDetail.get("monthstaff3")));
        staffDetailBO.setMonth4(staffDetailBO.box(staffDetail.get("monthstaff4")));
        staffDetailBO.setMonth5(staffDetailBO.box(staffDetail.get("monthstaff5")));
        staffDetailBO.setMonth6(staffDetailBO.box(staffDetail.get("monthstaff6")));
        staffDetailBO.setMonth7(staffDetailBO.box(staffDetail.get("monthstaff7")));
        staffDetailBO.setMonth8(staffDetailBO.box(staffDetail.get("monthstaff8")));
        staffDetailBO.setMonth9(staffDetailBO.box(staffDetail.get("monthstaff9")));
        staffDetailBO.setMonth10(staffDetailBO.box(staffDetail.get("monthstaff10")));
        staffDetailBO.setMonth11(staffDetailBO.box(staffDetail.get("monthstaff11")));
        staffDetailBO.setMonth12(staffDetailBO.box(staffDetail.get("monthstaff12")));

        staffDetailBOList.add(staffDetailBO);
      }
    }
    return staffDetailBOList;
  }

  // 根据params获取sql和参数
  private Map<String, Object> getSingleDimensionSqlAndParam(QueryStaffDetailParam queryStaffDetailParam) {
      // Builds the statement and bind values for explicit ids. The first two bound values are
      // TimeConvertUtil.getMinDate and getMaxDate of the staff year, followed by one placeholder
      // per id. Ids [11, 12] give "in(?,?)" with values [min, max, 11, 12]. The id list must not
      // be empty, as both callers ensure, because otherwise the final deleteCharAt would remove
      // the "(" of "in(".
      Date searchDate = queryStaffDetailParam.getRelDate();
      String entityName = queryStaffDetailParam.getEntityName();
      List<Long> useOrgIds =  queryStaffDetailParam.getEntryBoList();
      Object[] param = {TimeConvertUtil.getMinDate(queryStaffDetailParam.getStaffYear())
          ,TimeConvertUtil.getMaxDate(queryStaffDetailParam.getStaffYear())};
      StringBuilder sql;
    if ("haos_useorgdetail".equals(entityName)) {
      // 使用组织查询使用组织编制
      sql = getUseOrgSql(searchDate);
    } else {
      // 岗位编制
      sql = getPositionSql(searchDate);
    }
    // 拼接前面参数
    int size = useOrgIds.size();
    Object[] paramFinal = Arrays.copyOf(param, param.length + size);
    // 拼接维度条件及参数
    for (int i = 0; i < size; i++) {
      sql.append("?,");
      paramFinal[param.length + i] = useOrgIds.get(i);
    }
    // 拼接sql尾部
    sql.deleteCharAt(sql.length() - 1).append(")");

    Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
    result.put(QUERY_SQL, sql);
    result.put(QUERY_PARAM, paramFinal);
    return result;
  }

  /**
   * Use-org quota SQL. The query month is appended to fmonthstaff to pick that month's column when
   * the staff record's cycle is 1010; otherwise fyearstaff is taken. Only detail rows with data
   * status '1', an enabled detail and an enabled staff record within the year range are returned.
   * The text ends with "t.fuseorgboid in(" for the caller to finish.
   */
  private StringBuilder getUseOrgSql(Date searchDate) {
    // 匹配当前时间月中的值
    int month = HRDateTimeUtils.getMonth(searchDate);
    return new StringBuilder(
        "SELECT t.fentryid as id, s.forgid as org, t.fuseorgboid as diemsionboid, CASE WHEN s" +
            ".fstaffcycleid = 1010 "+
        "THEN t.fmonthstaff")
        .append(month)
        .append(" ELSE fyearstaff END AS staffNum, t.fcontrolstrategy as " +
            "controlstrategy, t.felasticcontrol as elasticcontrol,")
        .append(" t.felasticcount as elasticcount, s.fstaffprojectid as staffproject, t.feffdt as " +
            "effdt, t.fleffdt as leffdt, t.fboid as bo")
        .append(" FROM t_haos_useorgdetail t LEFT JOIN t_haos_staff s ON t.fid = s.fid")
        .append(" WHERE t.fdatastatus in ('1') AND t.fenable = '1'")
        .append(" AND s.fenable = '1' AND s.fyear >= ? AND s.fyear <= ? AND ")
        .append("t.fuseorgboid in(");
  }

  /**
   * Same shape as the use-org SQL but against t_haos_muldimendetail, filtered by fpositionid; it
   * also selects the use-org id as useorgboid.
   */
  private StringBuilder getPositionSql(Date searchDate) {
    int month = HRDateTimeUtils.getMonth(searchDate);
    return new StringBuilder(
        "SELECT t.fentryid as id, s.forgid as org, t.fpositionid as diemsionboid,"
            + " t.fuseorgid as useorgboid, CASE WHEN s.fstaffcycleid = 1010 THEN t.fmonthstaff")
        .append(month)
        .append(
            " ELSE fyearstaff END AS staffNum, t.fcontrolstrategy as controlstrategy, "
                + "t.felasticcontrol as elasticcontrol,")
        .append(" t.felasticcount as elasticcount, s.fstaffprojectid as staffproject, t" +
            ".feffdt as effdt, t.fleffdt as leffdt,")
        .append(" t.fboid as bo")
        .append(" FROM t_haos_muldimendetail t LEFT JOIN t_haos_staff s ON t.fid = s.fid")
        .append(" WHERE t.fdatastatus in ('1') AND t.fenable = '1'")
        .append(" AND s.fenable = '1' AND s.fyear >= ? AND s.fyear <= ? AND ")
        .append("t.fpositionid in(");
  }

  /**
   * 查询使用组织编制信息
   * @param staffDetailParam 动态获取维度查询
   * @return
   */
  private DynamicObject[] getUseOrgDetailArr(QueryStaffDetailParam staffDetailParam) {
    // Use-org ORM loader: the common filter plus one IN condition per property of the group, here
    // the use-org BO ids gathered from all requests in the group.
    List<StaffDimenPropertyBO> staffDimenPropertyBOs = staffDetailParam.getStaffDimenPropertyBOs();
    QFilter filter = getCommonFilter(staffDetailParam);
    // 动态增加维度查询条件
    staffDimenPropertyBOs.forEach(propertyBO -> filter
        .and(propertyBO.getPropertyName(), "in", propertyBO.getPropertyIds()));
    DynamicObject[] staffDetailArr = useOrgDetailRepository.loadUseOrgDetailByFilter(filter);
    return staffDetailArr;
  }

  /**
   * 查询编制明细信息（岗位、职务、用工关系、扩展维度）
   * @param staffDetailParam
   * @return
   */
  private DynamicObject[] getDimensionDetailArr(QueryStaffDetailParam staffDetailParam) {
    // Shared loader for position, job, labour relation type and configured dimensions. Each
    // property of the group adds an IN condition, so a position group filters on both use-org BO
    // ids and position ids.
    List<StaffDimenPropertyBO> staffDimenPropertyBOs = staffDetailParam.getStaffDimenPropertyBOs();
    QFilter filter = getCommonFilter(staffDetailParam);
    // 动态增加维度查询条件
    staffDimenPropertyBOs.forEach(propertyBO -> filter
        .and(propertyBO.getPropertyName(), "in", propertyBO.getPropertyIds()));
    DynamicObject[] staffDetailArr = muldimDetailRepository.loadDimensionDetailByFilter(filter);
    return staffDetailArr;
  }

  /**
   * 公共查询filter
   * @param staffDetailParam
   * @return
   */
  private QFilter getCommonFilter(QueryStaffDetailParam staffDetailParam) {
    // The staff year must lie within the group's date range and the staff record must be enabled.
    // The detail's effective range is checked against today, not against the request date.
    Date currentDate = HRDateTimeUtils.truncateDate(new Date());
    QFilter filter = new QFilter("staff.year", ">=", staffDetailParam.getMinDate());
    filter.and("staff.year", "<=",  staffDetailParam.getMaxDate());
    filter.and("staff.enable", "=", "1");
    filter.and("effdt", "<=", currentDate);
    filter.and("leffdt", ">=", currentDate);
    return filter;
  }

  /**
   * 获取所有动态维度配置
   * @return
   */
  private List<DynamicObject> getDynamicDimensionDbFieldName(){
    // Used at construction to build one config and loader per dimension record.
    DynamicObject[] dynamicObjects = StaffDimensionRepository.getInstance().listAllDimension();
    return  Arrays.asList(dynamicObjects);
  }

  /**
   * 动态维度设置 Function ,为动态维度获取数据
   * @param dimensionIdentify
   */
  private void setDynamicDimensionDetailArr(String dimensionIdentify){
    // Registers getDimensionDetailArr under the entity name that the identifier maps to, so
    // checkAndGetDetail can load that dimension.
    functionMap.put(getDimensionPageIdByMark(dimensionIdentify),(Function<QueryStaffDetailParam, DynamicObject[]>) this::getDimensionDetailArr);
  }

  /**
   * 动态维度配置初始化（用于缓存到map）
   */
  private void dynamicDimensionConfigMapInit(StaffDimenPropertyBO useOrgPropertyBO){

    // For each dimension record, the request value is read from StaffQueryInParam.other under the
    // identifier. The detail fields are the identifier plus ".id" and ".name", and the record id
    // becomes the config's dimension id. Identifier basicdata2 gives entity haos_muldimendetail5
    // with id field basicdata2.id.
    List<DynamicObject> dynamicDimensionDbFieldName = getDynamicDimensionDbFieldName();
    for(DynamicObject dynamicDimension : dynamicDimensionDbFieldName){

      // 组装form实体维度信息
      String staffdimensionIdentify = dynamicDimension.getString("staffdimension");
        long dimensionId = dynamicDimension.getLong("id");
        // 组装维度实体配置信息
        List<StaffDimenPropertyBO> dimensionList = Lists.newArrayListWithExpectedSize(16);
        StaffDimenPropertyBO dimensionBO = new StaffDimenPropertyBO(staffdimensionIdentify,getStaffQueryInParamOtherField(staffdimensionIdentify));
        dimensionList.add(useOrgPropertyBO);
        dimensionList.add(dimensionBO);
        StaffDimensionConfig dimensionConfig = new  StaffDimensionConfig(getDimensionPageIdByMark(staffdimensionIdentify),
            appendIdSuffix(staffdimensionIdentify), appendNameSuffix(staffdimensionIdentify), dimensionList
            , dimensionId);
        // 维度配置缓存
        dimensionConfigMap.put(getDimensionPageIdByMark(staffdimensionIdentify), dimensionConfig);
        // 设置动态Function
        setDynamicDimensionDetailArr(staffdimensionIdentify);
    }
  }

  /**
   *  获取自定义维度所需计算的值，从入参other中按维度标识取值
   * @param mark 维度标识
   * @return
   */
  private Function<StaffQueryInParam, Long> getStaffQueryInParamOtherField(String mark) {
    // A missing or empty other map, or an absent key, yields 0, which checkAndGetDetail treats as
    // missing, so the request is skipped. The stored value is cast to Long, so a value of another
    // type, such as Integer, throws ClassCastException.
    return (temp) -> {
      Map<String, Object> other = temp.getOther();
      if(other == null || other.isEmpty()){
        logger.info("getStaffQueryInParamOtherField is null StaffQueryInParam:{}",temp.toString());
        return 0L;
      }
      Long dimensionValue = (Long) other.getOrDefault(mark, 0L);
      return dimensionValue;
    };
  }

  /**
   *  动态维度 mark 与 map 配置的key 关联关系
   * @param mark
   * @return
   */
  private String getDimensionPageIdByMark(String mark){
    String result;
    // Identifiers basicdata1 to basicdata5 map to haos_muldimendetail4 to haos_muldimendetail8,
    // and flexdim identifiers map to the entity StaffExtEntryHelper returns. Any other identifier
    // throws KDBizException, which stops construction or queryDimensionStaffInfo.
    switch (mark){
      case "basicdata1":
        result = "haos_muldimendetail4";
        break;
      case "basicdata2":
        result = "haos_muldimendetail5";
        break;
      case "basicdata3":
        result = "haos_muldimendetail6";
        break;
      case "basicdata4":
        result = "haos_muldimendetail7";
        break;
      case "basicdata5":
        result = "haos_muldimendetail8";
        break;
      default:
        if (HRStringUtils.isNotEmpty(mark) && mark.startsWith("flexdim")) {
          return StaffExtEntryHelper.getEntityNameByDimension(mark);
        } else {
          throw new KDBizException("DynamicDimension match error");
        }
    }
    return result;
  }
  /**
   *  返回 "xxx.id"
   * @param dimensionIdentify
   * @return
   */
  private String appendIdSuffix(String dimensionIdentify) {
    return dimensionIdentify + ".id";
  }

  /**
   *  返回 "xxx.name"
   * @param dimensionIdentify
   * @return
   */
  private String appendNameSuffix(String dimensionIdentify) {
    return dimensionIdentify + ".name";
  }

  /**
   * 根据维度查询维度数据
   * @param dimName job /laborreltype / 扩展维度标识
   * @return key-使用组织BOid-维度BOid value-编制占用信息
   */
  @Override
  public Map<String, Map<String, Object>> queryDimensionStaffInfo(String dimName) {
    // Job/LaborRelType 与 form 关联关系
    Map<String, String> entityDimMap = ImmutableMap.of(
        "job", "haos_muldimendetail2",
        "laborreltype", "haos_muldimendetail3"
    );
    // job and laborreltype map to fixed entities; any other name goes through
    // getDimensionPageIdByMark, which throws for unknown names. The empty check that follows
    // therefore returns an empty map only when the helper gives an empty entity name.
    String entityName = entityDimMap.get(dimName);
    if (HRStringUtils.isEmpty(entityName)) {
      entityName = getDimensionPageIdByMark(dimName);
    }
    if (HRStringUtils.isEmpty(entityName)) {
      return new HashMap<>();
    }
    List<StaffDetailBO> staffDetailBOs = checkAndGetDetail(entityName);
    if (CollectionUtils.isEmpty(staffDetailBOs)) {
      return new HashMap<>();
    }
    // 这里月视图输出
    Date queryDate = staffQueryInParams.get(0).getEffDate();
    // 月度编制
    int month = HRDateTimeUtils.getMonth(queryDate);

    // Staff numbers are derived here from the first request's month for monthly cycles, and from
    // key 0 otherwise, and a non-null result marks the row controlled. The first request's month
    // applies to every row.
    for (StaffDetailBO staffDetailBO : staffDetailBOs) {
      Integer cycleKey = STAFF_CYCLE_MONTH.longValue() == staffDetailBO.getStaffCycleId() ? month : 0;
      staffDetailBO.setStaffNum(AbstractStaffOccupyService.staffCycleFunctionMap.get(cycleKey).apply(staffDetailBO));
      if(staffDetailBO.getStaffNum()!=null){
        staffDetailBO.setControl(true); // 受控标识
      }
    }

    // Dimension id 1030 is neither 0 nor 1010, and no dimId is set on these rows, so keys come out
    // as use-org BO plus dimension BO, for instance "100-700". Occupancy is read at the first
    // request's effective date.
    return queryStaffInfo(entityName, queryDate, staffDetailBOs, 1030L);
  }

  /**
   * 采样查询参数信息
   * @param params 查询参数列表
   * @return 采样信息
   */
  private String getSampleParams(List<StaffQueryInParam> params) {
    // Returns "[]" for a null or empty list, and otherwise at most five toString values joined by
    // commas; used only for logging.
    if (params == null || params.isEmpty()) {
      return "[]";
    }
    
    // 最多采样5个元素
    int maxSampleSize = 5;
    return params.stream()
        .limit(maxSampleSize)
        .map(StaffQueryInParam::toString)
        .collect(Collectors.joining(", "));
  }
  
  /**
   * 采样查询结果信息
   * @param resultMap 查询结果Map
   * @return 采样信息
   */
  private String getSampleResults(Map<String, StaffQueryOutParam> resultMap) {
    // Returns "[]" for a null or empty map, and otherwise at most three entries showing the key
    // and the control and over-staffing flags; used only for logging.
    if (resultMap == null || resultMap.isEmpty()) {
      return "[]";
    }
    
    // 最多采样3个元素
    int maxSampleSize = 3;
    return resultMap.entrySet().stream()
        .limit(maxSampleSize)
        .map(entry -> String.format("{key=%s, control=%b, overStaffing=%b}",
            entry.getKey(), entry.getValue().isControl(), entry.getValue().isOverStaffing()))
        .collect(Collectors.joining(", "));
  }

  /**
   * Combines org-level and dimension-level quota usage for an SDK caller. Org figures come from
   * the two-argument queryUseStaffInfo, which returns null for an empty admin org list;
   * transMapToOutDataParam turns that null into an empty map. Dimension figures are skipped unless
   * queryAllDim is set or dimension parameters are given. With queryAllDim, every dimension row of
   * the admin orgs is returned; otherwise only the requested combinations of org, dimension and
   * value are kept.
   */
  @Override
  public StaffOccupyQueryOutParam queryDimStaffInfo(StaffOccupyQueryInParam param) {
    StaffOccupyQueryOutParam outParam = new StaffOccupyQueryOutParam();
    Date queryDate = param.getQueryDate();

    // 1.组织编制数据查询
    Map<String, Map<String, Object>> orgResultMap = queryUseStaffInfo(queryDate, param.getAdminOrgList());
    // 2.原始数据转换出参
    outParam.setAdminOrgStaffData(transMapToOutDataParam(orgResultMap));
    // 3.判断维度数据是否需要查询
    if (!param.isQueryAllDim() && CollectionUtils.isEmpty(param.getDimParamList())) {
      return outParam;
    }

    // 4.维度数据查询
    Map<String, Map<String, Object>> dimResultMap;
    Map<String, Long> dimensionKeyIdMap = initDimensionKeys();
    if (param.isQueryAllDim()) {
      // orgResultMap is null only when the admin org list was empty, so there is no org to query
      // dimensions for.
      if (orgResultMap == null) {
        // 如果维度查询全部并且组织编制都不存在，则直接返回
        return outParam;
      }
      // 没有维度范围限制
      dimResultMap = queryDimStaff(queryDate, param.getAdminOrgList(), dimensionKeyIdMap);
    } else {
      List<StaffOccupyQueryInDimParam> dimParamList = param.getDimParamList();
      List<Long> adminOrgIdList = new ArrayList<>(dimParamList.size());
      List<String> keys = new ArrayList<>(dimParamList.size());
      for (StaffOccupyQueryInDimParam dimParam : dimParamList) {
        long adminOrgId = dimParam.getAdminOrgId();
        String dimName = dimParam.getDimName();
        long dimValueId = dimParam.getDimValueId();
        // A dimension parameter counts only if it has a non-zero org, a dimension name known to
        // initDimensionKeys and a non-zero value id. Org 100, job and value 700 give key
        // "100-job-700", the form getOccupyKey builds for rows whose dimension queryDimStaff
        // recognised.
        if (adminOrgId != 0L && dimensionKeyIdMap.containsKey(dimName) && dimValueId != 0L) {
          adminOrgIdList.add(adminOrgId);
          String key = adminOrgId + "-" + dimName + "-" + dimValueId;
          keys.add(key);
        }
      }

      Map<String, Map<String, Object>> allOrgDimResultMap = queryDimStaff(queryDate, adminOrgIdList, dimensionKeyIdMap);
      Map<String, Map<String, Object>> finalDimResultMap = new HashMap<>();
      // Dimension rows of the listed orgs that were not asked for are dropped by matching against
      // the key list.
      allOrgDimResultMap.forEach((key, map) -> {
        if (keys.contains(key)) {
          finalDimResultMap.put(key, map);
        }
      });
      dimResultMap = finalDimResultMap;
    }
    // 5.维度数据转换出参
    outParam.setDimStaffData(transMapToOutDataParam(dimResultMap));

    return outParam;
  }

  /**
   * Starts with the fixed names position, job and laborreltype with ids 1010, 1020 and 1050, then
   * adds every dimension record's identifier with its id. A repeated identifier keeps the first
   * record, and putAll lets a record whose identifier equals a fixed name replace that fixed id.
   */
  private Map<String, Long> initDimensionKeys() {
    Map<String, Long> dimensionKeyIdMap = Maps.newHashMap();
    dimensionKeyIdMap.put("position", 1010L);
    dimensionKeyIdMap.put("job", 1020L);
    dimensionKeyIdMap.put("laborreltype", 1050L);
    // 扩展维度
    DynamicObject[] dimensions = StaffDimensionRepository.getInstance().listAllDimension();
    Map<String, Long> extendDimesionKeyIdMap = Arrays.stream(dimensions).collect(Collectors.toMap(
        dyn -> dyn.getString("staffdimension"), dyn -> dyn.getLong("id"), (v1, v2) -> v1));
    dimensionKeyIdMap.putAll(extendDimesionKeyIdMap);
    return dimensionKeyIdMap;
  }

  /**
   * Loads every multi-dimension quota row of the given use orgs and derives each row's staff
   * number from the query month and staff cycle. It labels each row with the dimension whose field
   * is filled. Occupancy is then counted through the numeric queryStaffInfo with dimension id -1,
   * so a row with a recognised dimension is keyed useOrg-dimension-dimBO.
   */
  private Map<String, Map<String, Object>> queryDimStaff(Date queryDate, List<Long> adminOrgIdList, Map<String, Long> dimensionKeyIdMap) {
    // 查询使用组织下的维度编制明细
    QueryStaffDetailParam staffDetailParam = new QueryStaffDetailParam(queryDate);
    QFilter filter = getCommonFilter(staffDetailParam);
    // 按使用组织过滤
    filter.and("useorg.boid", "in", adminOrgIdList);
    DynamicObject[] mulStaffDetails = muldimDetailRepository.loadDimensionDetailByFilter(filter);
    // 构造参数
    List<StaffDetailBO> staffDetailBOList = Lists.newArrayListWithExpectedSize(16);
    int month = HRDateTimeUtils.getMonth(queryDate);
    for (DynamicObject staffDetail : mulStaffDetails) {
      StaffDetailBO staffDetailBO = new StaffDetailBO();
      staffDetailBO.setYear(staffDetail.getDate("staff.year"));
      staffDetailBO.setId(staffDetail.getLong("id"));
      // Every known dimension key is tested, and if more than one field is filled, the last match
      // in HashMap iteration order wins.
      dimensionKeyIdMap.forEach((key, id) -> {
        if (staffDetail.get(key) != null) {
          staffDetailBO.setDimensionBOId(staffDetail.getLong(key + ".id"));
          staffDetailBO.setDimId(id);
          staffDetailBO.setDimension(key);
        }
      });
      staffDetailBO.setBoId(staffDetail.getLong("bo"));
      staffDetailBO.setOrgId(staffDetail.getLong("staff.org.id"));
      staffDetailBO.setUseOrgBOId(staffDetail.getLong("useorg.boid"));
      staffDetailBO.setStaffCycleId(staffDetail.getLong("staff.staffcycle.id"));

      staffDetailBO.setControlStrategy(staffDetail.getString("controlstrategy"));
      staffDetailBO.setElasticControl(staffDetail.getString("elasticcontrol"));
      staffDetailBO.setElasticCount(staffDetail.getInt("elasticcount"));

      staffDetailBO.setYearStaff(staffDetailBO.box(staffDetail.get("yearstaff")));
      staffDetailBO.setMonth1(staffDetailBO.box(staffDetail.get("monthstaff1")));
      staffDetailBO.setMonth2(staffDetailBO.box(staffDetail.get("monthstaff2")));
      staffDetailBO.setMonth3(staffDetailBO.box(staffDetail.get("monthstaff3")));
      staffDetailBO.setMonth4(staffDetailBO.box(staffDetail.get("monthstaff4")));
      staffDetailBO.setMonth5(staffDetailBO.box(staffDetail.get("monthstaff5")));
      staffDetailBO.setMonth6(staffDetailBO.box(staffDetail.get("monthstaff6")));
      staffDetailBO.setMonth7(staffDetailBO.box(staffDetail.get("monthstaff7")));
      staffDetailBO.setMonth8(staffDetailBO.box(staffDetail.get("monthstaff8")));
      staffDetailBO.setMonth9(staffDetailBO.box(staffDetail.get("monthstaff9")));
      staffDetailBO.setMonth10(staffDetailBO.box(staffDetail.get("monthstaff10")));
      staffDetailBO.setMonth11(staffDetailBO.box(staffDetail.get("monthstaff11")));
      staffDetailBO.setMonth12(staffDetailBO.box(staffDetail.get("monthstaff12")));
      Integer cycleKey = STAFF_CYCLE_MONTH.longValue() == staffDetail.getLong("staff.staffcycle.id") ? month : 0;
      staffDetailBO.setStaffNum(AbstractStaffOccupyService.staffCycleFunctionMap.get(cycleKey).apply(staffDetailBO));
      if(staffDetailBO.getStaffNum()!=null){
        staffDetailBO.setControl(true); // 受控标识
      }
      staffDetailBOList.add(staffDetailBO);
    }
    return queryStaffInfo("haos_muldimendetail", queryDate, staffDetailBOList, -1L);
  }

  /**
   * Converts the numeric maps into SDK objects; a null map gives an empty map. The casts assume
   * the Integer and Boolean values that buildStaffOccupyResultMap stores, including iscontrol.
   */
  private Map<String, StaffOccupyQueryOutDataParam> transMapToOutDataParam(Map<String, Map<String, Object>> resultMap) {
    if (resultMap == null) {
      return new HashMap<>();
    }
    Map<String, StaffOccupyQueryOutDataParam> outDataMap = new HashMap<>(resultMap.size());
    for (Map.Entry<String, Map<String, Object>> entry : resultMap.entrySet()) {
      Map<String, Object> map = entry.getValue();
      StaffOccupyQueryOutDataParam outDataParam = new StaffOccupyQueryOutDataParam();
      outDataParam.setRemainStaffNum((Integer) map.get("remainStaffNum"));
      outDataParam.setEntryInTransit((Integer) map.get("entryInTransit"));
      outDataParam.setTransferInTransit((Integer) map.get("transferInTransit"));
      outDataParam.setTransferOutTransit((Integer) map.get("transferOutTransit"));
      outDataParam.setDepartInTransit((Integer) map.get("departInTransit"));

      outDataParam.setHoldStaff((Integer) map.get("holdStaff"));
      outDataParam.setInTranHoldStaff((Integer) map.get("inTranHoldStaff"));
      outDataParam.setInTranReleaseStaff((Integer) map.get("inTranReleaseStaff"));// 在途释放人数
      outDataParam.setIscontrol((Boolean) map.get("iscontrol"));   // 受控标识
      outDataMap.put(entry.getKey(), outDataParam);
    }
    return outDataMap;
  }
}

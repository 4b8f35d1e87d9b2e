/*
 * Application facade for organization structure versions (组织版本). Config queries build a map from
 * entity type to parameter lists and pass it to StructProjectConfigContext; its
 * doGetStructConfigInfo must run before getStructConfigResult is read. Structure queries read
 * history rows through AdminOrgStructRepository and join them, by admin org boid, with the org
 * name and number effective at the query date. Write operations go straight to
 * IStructProjectService or IStructConfigService. Query methods return an empty list or map instead
 * of throwing when input is missing, and default a null date to today truncated by
 * HRDateTimeUtils.truncateDate.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.application.service.IStructProjectApplication;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgBatchBillHelper;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.domain.structproject.service.IStructConfigService;
import kd.hr.haos.business.domain.structproject.service.IStructProjectService;
import kd.hr.haos.business.domain.structproject.service.impl.OtherStructService;
import kd.hr.haos.business.domain.structproject.service.impl.StructConfigServiceImpl;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectServiceImpl;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.haos.common.model.struct.StructProjectConfigDto;
import kd.hr.haos.common.model.struct.StructProjectConfigQueryParam;
import kd.hr.haos.common.model.struct.StructProjectDto;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.trie.PatriciaTrie;

/**
 * @Description 组织版本应用限制业务实现
 */
public class StructProjectApplicationImpl implements IStructProjectApplication, StructProjectConstants {

  private static final Log logger = LogFactory.getLog(StructProjectApplicationImpl.class);

  /** 组织版本配置服务类 */
  private IStructConfigService structConfigService = new StructConfigServiceImpl();

  /** 组织版本服务类 */
  private IStructProjectService structProjectService = new StructProjectServiceImpl();

  /**
   * Both repositories come from getInstance, so every instance of this class shares them, while
   * the two service fields are created fresh for each instance.
   */
  private AdminOrgStructRepository adminOrgStructRepository = AdminOrgStructRepository.getInstance();

  private StructProjectRepository structProjectRepository = StructProjectRepository.getInstance();

  @Override
  public List<Map<String, Object>> queryStructProConfig(String entityType, String propKey, Long otClassify) {
    // Passes a null baseDataType, so the four-argument method returns an empty list unless propKey
    // is non-empty.
    return queryStructProConfig(entityType, propKey, otClassify, null);
  }

  /**
   * 批量查询组织版本业务场景配置
   * @param queryParams 配置实体：StructProjectConfigQueryParam
   * @param onlyConfig 是否只查配置，不包含版本信息及组织信息
   * @return result, 若为空则数据异常
   */
  @Override
  public List<Map<String, Object>> queryBatchStructProConfig(StructProjectConfigQueryParam[] queryParams, boolean onlyConfig) {
    // Returned unchanged, and therefore empty, when queryParams is null; otherwise it is replaced
    // by the context's result.
    List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
    if (queryParams == null) {
      logger.info("queryParams_can_not_be_empty!");
      return result;
    }
    logger.info("queryBatchStructProConfig_params:{}", Arrays.toString(queryParams));
    Map<String, Map<String, Object>> structConfigParam = Maps.newHashMapWithExpectedSize(16);
    for (StructProjectConfigQueryParam queryParam : queryParams) {
      Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
      String entityType = queryParam.getEntityType();
      // Params without an entity type are skipped entirely and add no key to the map.
      if (!HRStringUtils.isNotEmpty(entityType)) {
        continue;
      }
      String baseDataType = queryParam.getBaseDataType();
      List<String> propKey = queryParam.getPropKeys();
      // An entity with neither a base data type nor prop keys is still added below, mapped to an
      // empty parameter map.
      if (HRStringUtils.isNotEmpty(baseDataType) || propKey != null) {
        if (HRStringUtils.isNotEmpty(baseDataType)) {
          // The single type is wrapped in a one-element list, so the context sees the same shape
          // as the list under "propkey".
          param.put("baseDataType", Collections.singletonList(baseDataType));
        }
        if (propKey != null) {
          param.put("propkey", propKey);
        }
      }
      // Keyed by entity type, so when two params share an entity type the later one replaces the
      // earlier one's parameters.
      structConfigParam.put(entityType, param);
    }

    // Only this entry point passes onlyConfig; the other config queries use the one-argument
    // constructor.
    StructProjectConfigContext structProjectConfigContext = new StructProjectConfigContext(structConfigParam, onlyConfig);
    structProjectConfigContext.doGetStructConfigInfo();
    result = structProjectConfigContext.getStructConfigResult();
    logger.info("queryStructProConfig result={}", result);
    return result;
  }

  /**
   * 查询组织版本业务场景配置
   * @param entityType 实体
   * @param propKey 字段，entityType为基础资料时，为baseDataField 调出排除字段 
   * @param otClassify 分类
   * @param baseDataType 基础资料类型
   * @return result, 若为空则数据异常
   */
  @Override
  public List<Map<String, Object>> queryStructProConfig(String entityType, String propKey, Long otClassify, String baseDataType) {
    logger.info("queryStructProConfig entityType:{}, propKey:{}, otClassify:{}, baseDataType:{}", entityType, propKey, otClassify, baseDataType);
    List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
    // A missing entity type short-circuits before any context is built.
    if (HRStringUtils.isEmpty(entityType)) {
      logger.info("entityType can not be empty!");
      return result;
    }
    //基础资料类型与字段不能同时为空
    if (HRStringUtils.isEmpty(baseDataType) && HRStringUtils.isEmpty(propKey)) {
      logger.info("propKey and baseDataType can not be empty in the same time!");
      return result;
    }

    Map<String, Map<String, Object>> structConfigParam = Maps.newHashMapWithExpectedSize(16);
    Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
    // Each present value becomes a one-element list, e.g. entityType "E" with only propKey "p"
    // gives {"E": {"propkey": ["p"]}}, the same shape the batch methods build.
    if (!HRStringUtils.isEmpty(baseDataType)) {
      param.put("baseDataType", Collections.singletonList(baseDataType));
    }
    if (!HRStringUtils.isEmpty(propKey)) {
      param.put("propkey", Collections.singletonList(propKey));
    }
    structConfigParam.put(entityType, param);
    StructProjectConfigContext structProjectConfigContext = new
        StructProjectConfigContext(structConfigParam);
    structProjectConfigContext.doGetStructConfigInfo();
    result = structProjectConfigContext.getStructConfigResult();
    logger.info("queryStructProConfig result={}", result);
    return result;
  }

  @Override
  public List<Map<String, Object>> batchQueryStructProConfig(Map<String, Map<String, Object>> structConfigParam) {
    logger.info("batchQueryStructProConfig structConfigParam={}", structConfigParam);
    List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
    // A null or empty parameter map returns an empty list without building a context.
    if (CollectionUtils.isEmpty(structConfigParam)) {
      return result;
    }
    StructProjectConfigContext structProjectConfigContext = new
        StructProjectConfigContext(structConfigParam);
    structProjectConfigContext.doGetStructConfigInfo();
    result = structProjectConfigContext.getStructConfigResult();
    logger.info("queryStructProConfig result={}", result);
    return result;
  }

  /**
   * 查询组织版本
   * @param orgIds 行政组织ids
   * @param queryDate 生效日期queryDate--历史+生效
   * @param needStructLongNameAndNumber 是否需要查询组织长名称和编码
   * @return result
   */
  @Override
  public Map<String, Map<String, Object>> queryStructInfoByProId(List<Long> orgIds, Date queryDate, Long structProjectId, boolean needStructLongNameAndNumber) {
    logger.info("queryStructInfoByProId orgIds:{}, structProjectId:{}, needStructLongNameAndNumber:{}", orgIds, structProjectId, needStructLongNameAndNumber);
    Map<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(16);
    // Either an empty org list or a null version id yields an empty map.
    if (CollectionUtils.isEmpty(orgIds) || structProjectId == null) {
      return result;
    }
    if (queryDate == null) {
      queryDate = HRDateTimeUtils.truncateDate(new Date());
    }
    // Stays empty when long names are not requested, so every entry below then gets "" as its
    // longname.
    Map<Long, String> orgLongNameMap = Maps.newHashMapWithExpectedSize(16);
    if (needStructLongNameAndNumber) {
      //如果版本为行政组织版时，使用全量查询
      if (AdminOrgConstants.ADMINORG_STRUCT.equals(structProjectId)) {
        OrgFullNameServiceWrapper fullNameServiceWrapper = new OrgFullNameServiceWrapper();
        orgLongNameMap = fullNameServiceWrapper.getBatchOrgFullName(orgIds, queryDate);
      } else {
        // Other versions resolve long names through OrgBatchBillHelper, with the ids deduplicated
        // into a set and the version id passed as a string.
        orgLongNameMap = OrgBatchBillHelper.getOrgLongName(new HashSet<>(orgIds), queryDate, structProjectId.toString());
      }
    }

    String selectFields = "id, adminorg, structproject, structlongnumber,parentorg.id,sortcode";
    // History rows for the given orgs in this version at queryDate; parentorg.id, structproject,
    // structlongnumber and sortcode are copied from these rows below.
    DynamicObject[] structInfoArr = adminOrgStructRepository.queryStructHisByIdAndProjId(selectFields, orgIds, queryDate, structProjectId);
    //批量查询出当前组织名称/编码
    Map<Long, DynamicObject> adminOrgInfoMap = getAdminOrgInfoMapFromStruct(structInfoArr, queryDate);

    // A row is emitted only when its admin org has a record at queryDate; rows without one are
    // silently dropped.
    for (DynamicObject structInfo : structInfoArr) {
      long adminOrgId = structInfo.getLong("adminorg.id");
      DynamicObject adminOrgInfo = adminOrgInfoMap.get(adminOrgId);
      Map<String, Object> structInfoMap = Maps.newHashMapWithExpectedSize(16);
      if (adminOrgInfo != null) {
        structInfoMap.put("boid", adminOrgId);
        structInfoMap.put("number", adminOrgInfo.get("number"));
        structInfoMap.put("name", adminOrgInfo.get("name"));
        // "id" is the admin org record's own id, and "boid" is the business id that keys the
        // result.
        structInfoMap.put("id", adminOrgInfo.get("id"));

        structInfoMap.put("parentorg", structInfo.get("parentorg.id"));
        structInfoMap.put("structproject", structInfo.get("structproject.id"));
        structInfoMap.put("structlongnumber", structInfo.get("structlongnumber"));
        structInfoMap.put("sortcode", structInfo.get("sortcode"));

        structInfoMap.put("longname", orgLongNameMap.getOrDefault(adminOrgId, ""));
        // Keyed by boid as a string, so two rows for the same boid leave only the last one.
        result.put(String.valueOf(adminOrgId), structInfoMap);
      }
    }
    return result;
  }

  /**
   * 从组织架构版本信息查询行政组织信息
   * @param structInfoArr 行政组织架构
   * @param queryDate 查询日期
   * @return 以boid为键的行政组织信息
   */
  private Map<Long, DynamicObject> getAdminOrgInfoMapFromStruct(DynamicObject[] structInfoArr, Date queryDate) {
    //批量查询出当前组织名称/编码，同一boid取生效日期最晚的记录,此处id为boid
    Set<Long> adminOrgSet = Arrays.stream(structInfoArr).map(structInfo -> structInfo.getLong("adminorg.id")).collect(Collectors.toSet());
    DynamicObject[] adminOrgInfoArr = AdOrgRepository.getInstance().queryOriginalByBoAndEffDate("id, name, number, enable, boid, bsed", adminOrgSet, queryDate);
    // Several records can share a boid, so the merge keeps the one with the later bsed: records
    // with bsed T1 and T2, where T2 is later, resolve to the T2 record. When the dates are equal,
    // after() is false and the second record wins.
    return Arrays.stream(adminOrgInfoArr).collect(Collectors.toMap(adminOrgInfo -> adminOrgInfo.getLong("boid"),
        adminOrgInfo -> adminOrgInfo,
        (k1, k2) -> {
          Date k1Date = k1.getDate("bsed");
          Date k2Date = k2.getDate("bsed");
          return k1Date.after(k2Date) ? k1 : k2;
        }));
  }

  /**
   * 查询组织版本
   * @param orgIds 行政ids
   * @param queryDate 生效日期
   * @param level 级
   * @return result
   */
  @Override
  public Map<String, Map<String, Object>> queryStructInfoByProIdAndLevel(List<Long> orgIds, Date queryDate, Long structProjectId, Integer level) {
    logger.info("queryStructInfoByProIdAndLevel orgIds:{}, queryDate:{}, level:{}", orgIds, queryDate, level);
    logger.info("queryStructInfoByProIdAndLevel_start");
    long startTime = System.currentTimeMillis();
    Map<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(16);
    // Both null and 0 are treated as no version and return an empty map.
    if (structProjectId == null || structProjectId == 0) {
      return result;
    }
    if (queryDate == null) {
      queryDate = HRDateTimeUtils.truncateDate(new Date());
    }
    String selectField = "id, structlongnumber, level, adminorg.id, parentorg.id, sortcode";
    // 获取组织版本根节点【若未传入组织，则从组织版本根节点开始查询】
    DynamicObject rootStructDy = adminOrgStructRepository.queryRootByStructId(selectField, structProjectId, queryDate);
    // Without a root node at queryDate there is no tree to walk, so an empty map is returned.
    if (rootStructDy == null) {
      logger.error("queryStructInfoByProIdAndLevel_getStructProjectRootId_is_null");
      return result;
    }
    Long rootOrgId = rootStructDy.getLong("adminorg.id");
    List<String> structLongNumbers = Lists.newArrayListWithExpectedSize(16);
    List<DynamicObject> structHisInfoConSubList = Lists.newArrayListWithExpectedSize(16);
    // Boids already taken from the root subtree, so the prefix matching below does not add them a
    // second time.
    Set<Long> queriedOrgIds = Sets.newHashSetWithExpectedSize(16);
    DynamicObject[] structHisInfoArr;
    if (!CollectionUtils.isEmpty(orgIds)) {
      //含部门根节点
      if (orgIds.contains(rootOrgId)) {
        // A LIKE on the root's long number plus "%" matches the root and every descendant, because
        // descendants' long numbers start with their ancestors'.
        QFilter structLongNumberFilter = new QFilter("structlongnumber", "like", rootStructDy.getString("structlongnumber") + "%");
        //如果根节点含当前组织，仅应查询到下一级
        structLongNumberFilter.and("level", "<=", level + 1);
        DynamicObject[] structInfoConSubArr = adminOrgStructRepository.queryHisByProjIdAndFilter(selectField, queryDate, structProjectId, structLongNumberFilter);
        for (DynamicObject structInfoDy : structInfoConSubArr) {
          //记录已查询的节点
          structHisInfoConSubList.add(structInfoDy);
          queriedOrgIds.add(structInfoDy.getLong("adminorg.id"));
        }

        //组织集合移除根组织
        orgIds.remove(rootOrgId);
      }

      //查询其余组织及其下级
      if (!orgIds.isEmpty()) {
        structHisInfoArr = adminOrgStructRepository.queryStructHisByIdAndProjId(selectField, orgIds, queryDate, structProjectId);
        // When none of the remaining orgs has a row, the root subtree rows already collected are
        // kept; if none were collected either, the method returns an empty map.
        if (structHisInfoArr == null || structHisInfoArr.length == 0) {
          if (structHisInfoConSubList.isEmpty()) {
            return result;
          }
        } else {
          List<String> structLongNumberList =
              Arrays.stream(structHisInfoArr).map(structHisInfo -> structHisInfo.getString("structlongnumber")).collect(Collectors.toList());
          // The long numbers go through AdminOrgHisServiceHelper.filterUnNecessaryStructLongNumber
          // before the subtree query, so only the long numbers it returns are queried.
          structLongNumbers.addAll(AdminOrgHisServiceHelper.filterUnNecessaryStructLongNumber(structLongNumberList));
          DynamicObject[] structInfoConSubArr = adminOrgStructRepository.queryHisByStructLongNumberAndProjId(selectField, structLongNumbers, queryDate, structProjectId);
          // 按长编码前缀匹配各组织的下级
          PatriciaTrie<DynamicObject> patriciaTrie = new PatriciaTrie<>();
          // The trie is keyed by long number, so rows with the same long number keep only the last
          // one put.
          for (DynamicObject subStructHisInfo : structInfoConSubArr) {
            patriciaTrie.put(subStructHisInfo.getString("structlongnumber"), subStructHisInfo);
          }
          for (DynamicObject structHisInfo : structHisInfoArr) {
            // prefixMap returns every row whose long number starts with this org's, including the
            // org itself. The filters then drop rows already taken from the root and rows deeper
            // than the org's level plus level; e.g. an org at level 3 with level 2 keeps descendants
            // down to level 5. Overlapping orgs can add the same row twice, but the boid-keyed
            // result map collapses them.
            patriciaTrie.prefixMap(structHisInfo.getString("structlongnumber")).values().stream()
                .filter(dy -> !queriedOrgIds.contains(dy.getLong("adminorg.id")))
                .filter(dy -> (structHisInfo.getInt("level") + level) >= dy.getInt("level"))
                .forEach(structHisInfoConSubList::add);
          }
        }
      }
    } else {
      //直接查组织版本根节点,若未传入组织，则从组织版本根节点开始查询
      QFilter structLongNumberFilter = new QFilter("structlongnumber", "like", rootStructDy.getString("structlongnumber") + "%");
      // With no orgs given, the whole version is read from the root down to rows whose level is at
      // most level.
      structLongNumberFilter.and("level", "<=", level);
      DynamicObject[] structInfoConSubArr = adminOrgStructRepository.queryHisByProjIdAndFilter(selectField, queryDate, structProjectId, structLongNumberFilter);
      structHisInfoConSubList = Arrays.stream(structInfoConSubArr).collect(Collectors.toList());
    }
    logger.info("queryStructInfoByProIdAndLevel_struct_cost_{}ms", (System.currentTimeMillis() - startTime));
    //批量查询出当前组织名称/编码
    Map<Long, DynamicObject> adminOrgInfoMapFromStruct = getAdminOrgInfoMapFromStruct(structHisInfoConSubList.toArray(new DynamicObject[0]), queryDate);
    logger.info("queryStructInfoByProIdAndLevel_info_cost_{}ms", (System.currentTimeMillis() - startTime));
    for (DynamicObject structHisInfo : structHisInfoConSubList) {
      long adminOrgId = structHisInfo.getLong("adminorg.id");
      DynamicObject adminOrgInfo = adminOrgInfoMapFromStruct.get(adminOrgId);
      Map<String, Object> structInfoMap = Maps.newHashMapWithExpectedSize(16);
      // Unlike queryStructInfoByProId, rows without admin org info are kept here, only missing
      // name, number and enable.
      if (adminOrgInfo != null) {
        structInfoMap.put("number", adminOrgInfo.getString("number"));
        structInfoMap.put("name", adminOrgInfo.getString("name"));
        structInfoMap.put("enable", adminOrgInfo.getString("enable"));
      }
      structInfoMap.put("boid", adminOrgId);
      structInfoMap.put("parentorg", structHisInfo.getLong("parentorg.id"));
      structInfoMap.put("structlongnumber", structHisInfo.getString("structlongnumber"));
      structInfoMap.put("sortcode", structHisInfo.getString("sortcode"));

      // Keyed by boid, so duplicate rows from overlapping subtrees end up as a single entry.
      result.put(String.valueOf(adminOrgId), structInfoMap);
    }
    logger.info("queryStructInfoByProIdAndLevel_end_cost_{}ms", (System.currentTimeMillis() - startTime));
    return result;
  }

  @Override
  public Map<String, Map<String, Object>> queryStructProjectById(List<Long> structProjectIds) {
    logger.info("queryStructProjectById structProjectIds:{}", structProjectIds);
    Map<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(16);
    DynamicObject[] structProjectInfoArr;
    // A null or empty id list means all versions are returned.
    if (CollectionUtils.isEmpty(structProjectIds)) {
      structProjectInfoArr = structProjectService.queryAllStructProject();
    } else {
      structProjectInfoArr = structProjectService.queryStructProjectById(structProjectIds);
    }
    if (structProjectInfoArr == null || structProjectInfoArr.length == 0) {
      return result;
    }
    for (DynamicObject structProject : structProjectInfoArr) {
      Map<String, Object> structProjectMap = Maps.newHashMapWithExpectedSize(16);
      long structProjectId = structProject.getLong("id");
      structProjectMap.put("id", structProjectId);
      structProjectMap.put("number", structProject.getString("number"));
      structProjectMap.put("name", structProject.get("name"));
      structProjectMap.put("otclassify", structProject.getLong("otclassify.id"));
      structProjectMap.put("org", structProject.getLong("org.id"));
      structProjectMap.put("rootorg", structProject.getLong("rootorg.id"));
      structProjectMap.put("isincludevirtualorg", structProject.getBoolean("isincludevirtualorg"));
      structProjectMap.put("issyspreset", structProject.get("issyspreset"));

      structProjectMap.put("description", structProject.get("description"));
      structProjectMap.put("enable", structProject.get("enable"));
      // Keyed by the version id as a string.
      result.put(String.valueOf(structProjectId), structProjectMap);
    }
    return result;
  }

  /**
   * 版本修改操作
   * @param structProject
   */
  @Override
  public void doWithStructModify(DynamicObject structProject) {
    structProjectService.doWithStructModify(structProject, 1020L);
  }

  /**
   * 新增操作
   * @param structProject
   */
  @Override
  public void doWithAddNew(DynamicObject structProject) {
    structProjectService.doWithAddNew(structProject);
  }

  /**
   * 判断组织版本根组织是否已维护
   * @param structProject 组织版本
   * @return
   */
  @Override
  public Boolean isRootOrgMaintain(DynamicObject structProject) {
    return structProjectService.isRootOrgMaintain(structProject);
  }

  @Override
  public void doWithEnable(DynamicObject[] dataEntities) {
    structProjectService.doWithEnable(dataEntities);
  }

  @Override
  public void doWithDelete(DynamicObject[] dataEntities) {
    // Null or empty input returns before anything is deleted.
    if (dataEntities == null || dataEntities.length <= 0) {
      return;
    }
    // Collected into a set, so a version passed twice is deleted once.
    Set<Long> structProjectIds = Arrays.stream(dataEntities).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
    // Runs before the versions themselves are deleted by id, and receives the full entities rather
    // than only the ids.
    new OtherStructService().deleteByStructProject(dataEntities);
    Long[] ids = structProjectIds.toArray(new Long[0]);
    structProjectService.delete(ids);
  }

  /**
   * 查询组织版本根节点
   * @param structProjectId 组织版本
   * @return result
   */
  @Override
  public Map<String, Object> queryRootByStructId(Long structProjectId, Date queryDate) {
    logger.info("queryStructProjectRootByStructId , structProjectId:{}", structProjectId);
    Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
    // A null version id returns an empty map, and a missing root node at the date does too.
    if (structProjectId == null) {
      return result;
    }

    if (queryDate == null) {
      queryDate = HRDateTimeUtils.truncateDate(new Date());
    }
    String selectFields = "id, adminorg, structproject";

    // 获取组织版本根节点
    DynamicObject structInfo = adminOrgStructRepository.queryRootByStructId(selectFields, structProjectId, HRDateTimeUtils.truncateDate(queryDate));
    if (structInfo != null) {
      // "id" holds the root's admin org id taken from the adminorg field, not the structure
      // record's own id.
      result.put("id", structInfo.getLong("adminorg"));
    }
    return result;
  }

  @Override
  public OperationResult addBatchStructProject(Collection<StructProjectDto> structProjects) {
    return structProjectService.addBatchStructProject(structProjects);
  }

  @Override
  public OperationResult addBatchStructProjectConfig(Collection<StructProjectConfigDto> structProjectConfigs) {
    return structConfigService.addBatchStructProjectConfig(structProjectConfigs);
  }
}

/*
 * Implements the structure project service: it creates projects in batches from DTOs, resolving
 * their business-unit and root orgs in bulk, and handles add and modify events so each project's
 * root admin org stays in step. Both handlers share one routine. That routine builds or reloads
 * the root org, clears its parent, then picks an action from whether the project is already stored
 * and from its old and new root type: add the org, revise its current history version, or delete
 * the stored root and add the new one. Enabling passes the projects the repository reports as
 * enabling on to OtherStructService.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.UnitAdminOrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgNewOpService;
import kd.hr.haos.business.domain.org.service.BatchOrgDeleteOpService;
import kd.hr.haos.business.domain.org.service.BatchOrgExecuteOpService;
import kd.hr.haos.business.domain.structproject.service.IStructProjectService;
import kd.hr.haos.common.model.struct.StructProjectDto;
import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.util.HRBaseUtils;

public class StructProjectServiceImpl implements IStructProjectService {

  private static final Log LOG = LogFactory.getLog(StructProjectServiceImpl.class);
  /**
   * Repository singleton taken once at construction and used by most methods here.
   */
  private final StructProjectRepository structProjectRepository;

  public StructProjectServiceImpl() {
    this.structProjectRepository = StructProjectRepository.getInstance();
  }

  @Override
  public DynamicObject[] queryStructProjectById(List<Long> structProjectIds) {
    // Fixed column list; fields outside it, such as roottype or effdt, are not loaded.
    String selectField = "id, number, name, otclassify, org, rootorg, isincludevirtualorg, issyspreset, description, enable";
    return structProjectRepository.queryByPks(selectField, structProjectIds);
  }

  @Override
  public DynamicObject[] queryAllStructProject() {
    String selectField = "id, number, name, otclassify, org, rootorg, isincludevirtualorg,"
        + " issyspreset, description, enable";
    return structProjectRepository.queryAllStructProject(selectField);
  }

  @Override
  public OperationResult addBatchStructProject(Collection<StructProjectDto> structProjects) {
    // Null or empty input returns an empty OperationResult without touching the database.
    if (structProjects == null || structProjects.isEmpty()) {
      return new OperationResult();
    }
    // Batches are capped at 500, so 501 items fail before any query runs.
    if (structProjects.size() > 500) {
      throw new KDBizException("batch_add_structProject_must_less_than_500");
    }
    // Ids are gathered into sets first so the orgs come from two bulk queries instead of one per
    // DTO; repeated ids collapse.
    Set<Long> buOrgIds = Sets.newHashSetWithExpectedSize(structProjects.size());
    Set<Long> rootOrgIds = Sets.newHashSetWithExpectedSize(structProjects.size());
    for (StructProjectDto structProject : structProjects) {
      buOrgIds.add(structProject.getOrgId());
      rootOrgIds.add(structProject.getRootOrgId());
    }
    // Both maps are keyed by primary key value; a DTO whose org id is not found gets a null org
    // reference on its record.
    Map<Object, DynamicObject> orgMap = Arrays
        .stream(OrgRepository.getInstance()
            .loadByPks(rootOrgIds)).collect(Collectors
            .toMap(DataEntityBase::getPkValue, Function.identity()));
    Map<Object, DynamicObject> buMap = Arrays
        .stream(UnitAdminOrgRepository.getInstance()
            .loadByFilter(new QFilter("id", "in", buOrgIds))).collect(Collectors
            .toMap(DataEntityBase::getPkValue, Function.identity()));
    List<DynamicObject> structDys = Lists.newArrayListWithExpectedSize(structProjects.size());
    for (StructProjectDto structProject : structProjects) {
      DynamicObject structDy = structProjectRepository.genEmptyDy();
      structDy.set("number", structProject.getNumber());
      structDy.set("name", structProject.getName());
      structDy.set("description", structProject.getDescription());
      structDy.set("enable", structProject.getEnable());
      structDy.set("issyspreset", structProject.isSysPreSet());
      structDy.set("org", buMap.get(structProject.getOrgId()));
      structDy.set("rootorg", orgMap.get(structProject.getRootOrgId()));
      structDy.set("roottype", structProject.getRootType());
      structDy.set("rootnumber", structProject.getRootNumber());
      structDy.set("rootname", structProject.getRootName());
      structDy.set("rootdescription", structProject.getRootDescription());
      structDy.set("otclassify_id", structProject.getOtClassifyId());
      structDy.set("effdt", structProject.getEffDt());
      structDy.set("issyncorg", structProject.isSyncOrg());
      structDy.set("isincludevirtualorg", structProject.isIncludeVirtualOrg());
      // 虚拟顶层组织
      if ("2".equals(structProject.getRootType())) {
        // For the virtual root type the root's own effective date follows the project's, and a
        // supplied root org that is not virtual is cleared, so the record never carries a real org
        // as a virtual root.
        structDy.set("rooteffdt", structProject.getEffDt());
        DynamicObject rootOrgDy = structDy.getDynamicObject("rootorg");
        if (null != rootOrgDy && !rootOrgDy.getBoolean("isvirtualorg")) {
          structDy.set("rootorg", null);
        }
      }
      // 设置系统字段
      HRBaseUtils.setSysField(structDy);

      structDys.add(structDy);
    }
    String entityName = structProjectRepository.getServiceHelper().getEntityName();
    OperateOption operateOption = OperateOption.create();
    // All records go through one save operation, with the right and data-permission check flags
    // set to true.
    operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
    operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
    operateOption.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
    try {
      return OperationServiceHelper.executeOperate("save", entityName,
          structDys.toArray(new DynamicObject[0]), operateOption);
    } catch (Exception ex) {
      // Failures are logged and rethrown unchanged, so callers still see the original exception.
      LOG.error("addBatchStructProject_executeSave_error", ex);
      throw ex;
    }
  }

  @Override
  public Long getOldRootOrgId(Long structId) {
    DynamicObject structProject = StructProjectRepository.getInstance()
        .queryByPk("rootorg", structId);
    // Reads only the rootorg column of the stored record, so the id reflects what is saved, not
    // any unsaved change on the caller's object.
    return structProject.getLong("rootorg.id");
  }

  @Override
  public void doWithStructModify(DynamicObject structProject, long changeType) {
    // Modification and creation take the same path; saveStructProjectAndRootOrg decides from the
    // stored copy whether this is a first save.
    this.saveStructProjectAndRootOrg(structProject);
  }

  @Override
  public void doWithAddNew(DynamicObject structProject) {
    this.saveStructProjectAndRootOrg(structProject);
  }

  @Override
  public boolean isRootOrgMaintain(DynamicObject structProject) {
    Long structId = structProject.getLong("id");
    // Only the project's id is used for the lookup.
    return AdminOrgStructRepository.getInstance().isRootOrgMaintain(structId);
  }

  @Override
  public void doWithEnable(DynamicObject[] dataEntities) {
    // Null or empty input does nothing.
    if (dataEntities == null || dataEntities.length <= 0) {
      return;
    }
    Set<Long> structProjectIds = Arrays.stream(dataEntities).map(dyn -> dyn.getLong("id"))
        .collect(Collectors.toSet());
    // Only the ids the repository returns as enabling are passed on, as a set, to
    // OtherStructService.
    List<Long> enablingIds = structProjectRepository.queryEnablingByIds(structProjectIds);
    new OtherStructService().enabledByStructProject(new HashSet<>(enablingIds));
  }

  @Override
  public void delete(Long[] ids) {
    structProjectRepository.deleteByIds(ids);
  }

  /**
   * Needs structProject's id and root fields set. Example: if the stored and new root type are
   * both "2", only the virtual org's version is revised; if the project switches from a real org
   * to a virtual root, the old root is deleted and the new one added.
   */
  private void saveStructProjectAndRootOrg(DynamicObject structProject) {
    long structProjectId = structProject.getLong("id");
    String newRootType = structProject.getString("roottype");
    DynamicObject[] dbStructProjectDys = StructProjectRepository.getInstance()
        .loadByIds(Lists.newArrayList(structProjectId));

    // An empty result means the project is not stored yet, which selects the add-new branch below.
    DynamicObject dbStructProjectDy = dbStructProjectDys.length > 0 ? dbStructProjectDys[0] : null;
    DynamicObject rootOrg = structProject.getDynamicObject("rootorg");
    Long rootOrgId = structProject.getLong("rootorg.id");

    if ("2".equals(newRootType)) {
      // 新增虚拟顶层组织
      if (rootOrgId.equals(0L)) {
        rootOrgId = ORM.create().genLongId("haos_adminorgdetail");
        rootOrg = OrgRepository.getInstance().genEmptyDy();
        rootOrg.set("id", rootOrgId);
        rootOrg.set("number", structProject.get("rootnumber"));
        rootOrg.set("name", structProject.get("rootname"));
        rootOrg.set("description", structProject.get("rootdescription"));
        rootOrg.set("isvirtualorg", "1");
        // The project's effective date becomes the org's begin date.
        rootOrg.set("bsed", structProject.get("effdt"));
        // 设置虚拟类别
        rootOrg.set("otclassify", 1010L);
        rootOrg.set("index", 1);
        // Putting the new org on the project links the project to the generated id.
        structProject.set("rootorg", rootOrg);
        // 更新虚拟顶层组织
      } else {
        // Editing an existing virtual root works on its current version and also moves its
        // establishment date to the project's effective date.
        rootOrg = OrgRepository.getInstance().loadCurrentVersionOrgDy(rootOrgId);
        rootOrg.set("number", structProject.get("rootnumber"));
        rootOrg.set("name", structProject.get("rootname"));
        rootOrg.set("description", structProject.get("rootdescription"));
        rootOrg.set("bsed", structProject.get("effdt"));
        rootOrg.set("establishmentdate", structProject.get("effdt"));
      }
    } else {
      // A real org used as root is reloaded at its current version and given index 1; its other
      // data stays as stored.
      rootOrg = OrgRepository.getInstance().loadCurrentVersionOrgDy(rootOrg.getLong("id"));
      rootOrg.set("index", 1);
    }
    // 顶层组织不能设置上级组织
    rootOrg.set("parentorg", null);
    // The OP_ADD_ORG_TEMP_TAG flag goes to every org operation below, whichever branch runs.
    OperateOption operateOption = OperateOption.create();
    operateOption.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
    // First save: the root org is added as a new admin org tied to this project id.
    if (dbStructProjectDy == null) {
      BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(
          new BatchAdminOrgNewOpService(new DynamicObject[]{rootOrg}, true, operateOption,
              structProjectId));
      executeOpService.execute();
    } else {
      String dbRootType = dbStructProjectDy.getString("roottype");
      // 编辑虚拟顶层组织(虚拟顶层组织信息更新)
      if ("2".equals(dbRootType) && dbRootType.equals(newRootType)) {
        // Old and new root are both virtual, so the same org is kept and passed to reviseVersions
        // under the admin org history key.
        HisModelAPIService hisModelAPIService = new HisModelAPIService();
        HisReviseParam hisReviseParam = HisModelHelper
            .buildOneReviseParam(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),
                Lists.newArrayList(rootOrg));
        hisModelAPIService.reviseVersions(hisReviseParam);
      }
      // 切换顶层组织(原顶层组织删除，新的顶层组织新增)
      else {
        // Any other combination, including a project that keeps a real root, first deletes the
        // stored root org at its current version and then adds rootOrg, as two separate
        // executions.
        DynamicObject dbRootOrg = dbStructProjectDy.getDynamicObject("rootorg");
        dbRootOrg = OrgRepository.getInstance().loadCurrentVersionOrgDy(dbRootOrg.getLong("id"));
        BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(
            new BatchOrgDeleteOpService(new DynamicObject[]{dbRootOrg}, true, operateOption,
                structProjectId, false));
        executeOpService.execute();
        executeOpService = new BatchOrgExecuteOpService(
            new BatchAdminOrgNewOpService(new DynamicObject[]{rootOrg}, true, operateOption,
                structProjectId));
        executeOpService.execute();
      }
    }
  }
}

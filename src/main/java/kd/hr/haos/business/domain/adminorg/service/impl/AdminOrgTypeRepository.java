/*
 * Reads and creates administrative organization types through one shared instance. Queries go
 * through a service helper bound to the organization type entity, either by a set of ids or as all
 * enabled types grouped by organization pattern. newAndSaveAdminOrgType builds a record with a
 * pre-generated id and fills its ownership fields from the request context. It then runs the save
 * operation and either returns that id or throws with the collected validation messages.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.util.OpExecuteUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;

public class AdminOrgTypeRepository{

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgtype");

    private AdminOrgTypeRepository() {
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and class
     * initialization makes that happen once.
     */
    private static class Instance {
        private static final AdminOrgTypeRepository INSTANCE = new AdminOrgTypeRepository();
    }

    public static AdminOrgTypeRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 根据组织类型Id获取数据集合
     *
     * @param idSet        组织类型主键集合
     */
    public DynamicObjectCollection queryColByIds(String selectFields, Set<Long> idSet) {
        return serviceHelper.queryOriginalCollection(selectFields, new QFilter("id", "in", idSet).toArray());
    }

    /**
     * Only types with enable equal to 1 are loaded; the map has one entry per distinct
     * orgpattern.id, each listing the types of that pattern.
     */
    public Map<Long, List<DynamicObject>> queryOrgPatternToAdminTypeMap() {
        QFilter filter = new QFilter("enable", "=", "1");
        DynamicObject[] adminOrgTypeDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});

        return Arrays.stream(adminOrgTypeDys).collect(Collectors.groupingBy(adminOrgType->adminOrgType.getLong("orgpattern.id")));
    }

    public long newAndSaveAdminOrgType(String number, String name, Long orgPatternId, boolean isSysPreSet) {
        DynamicObject newOrgType = serviceHelper.generateEmptyDynamicObject();

        RequestContext requestContext = RequestContext.get();
        // The id is generated before saving so that it can be handed back to the caller once the
        // save succeeds.
        long id = ORM.create().genLongId(serviceHelper.getEntityName());

        newOrgType.set("id", id);
        newOrgType.set("number", number);
        newOrgType.set("name", name);

        long orgId = requestContext.getOrgId();
        // A request with no organization, which reads as 0, is attributed to the HR root
        // organization.
        if (orgId == 0L) {
            orgId = OrgServiceUtil.getHRRootOrgId();
        }
        // Each organization reference is set both as the field and as its _id column, with the
        // same value.
        newOrgType.set("createorg", orgId);
        newOrgType.set("createorg_id", orgId);
        newOrgType.set("org", orgId);
        newOrgType.set("org_id", orgId);
        newOrgType.set("ctrlstrategy", "5");

        // issyspreset is only ever set to true here; when isSysPreSet is false the field keeps
        // whatever the empty object holds.
        if (isSysPreSet) {
            newOrgType.set("issyspreset", true);
        }
        newOrgType.set("adminorgtypestd", 1010L);
        newOrgType.set("adminorgtypestd_id", 1010L);
        newOrgType.set("orgpattern", orgPatternId);

        OperationResult operationResult = OpExecuteUtils.executeOp("save", serviceHelper.getEntityName(), new DynamicObject[]{newOrgType}, null);
        if (operationResult.isSuccess()) {
            return id;
        } else {
            // On failure the message starts with a localized prefix followed by every validation
            // error message, one per line; a failure without validation errors gives the prefix
            // alone.
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(ResManager
                .loadKDString("新增行政组织类型失败：", "AdminOrgTypeRepository_0", "hrmp-haos-business"));

            ValidateResultCollection validateResult = operationResult.getValidateResult();
            if (validateResult != null) {
                List<ValidateResult> validateErrors = validateResult.getValidateErrors();
                if (validateErrors != null && !validateErrors.isEmpty()) {
                    for (ValidateResult validateError : validateErrors) {
                        List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                        if (allErrorInfo != null && !allErrorInfo.isEmpty()) {
                            for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                                String message = operateErrorInfo.getMessage();
                                errorMessage.append(message).append("\n");
                            }
                        }
                    }
                }
            }
            throw new KDBizException(errorMessage.toString());
        }
    }
}

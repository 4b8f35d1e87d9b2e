/*
 * Reuses BatchProjectTeamNewOpService for batch creation of other admin orgs. It passes the data,
 * the save-input flag, the operate option and the structure project id straight to the parent
 * constructor and adds no behavior of its own.
 */
package kd.hr.haos.business.domain.otherstruct.service;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.org.service.BatchProjectTeamNewOpService;

/**
 * 其他批量新增
 */
public class OtherBatchAdminOrgNewOpService extends BatchProjectTeamNewOpService {
    private static final Log LOGGER = LogFactory.getLog(OtherBatchAdminOrgNewOpService.class);

    public OtherBatchAdminOrgNewOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption, Long structProjectId) {
        super(data, isSaveInputData, operateOption, structProjectId);
    }
}

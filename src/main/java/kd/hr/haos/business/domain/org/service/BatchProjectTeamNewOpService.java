/*
 * Creates project teams in batch through the unchanged organization creation flow; only a
 * protected constructor taking the structure project id is added.
 */
package kd.hr.haos.business.domain.org.service;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class BatchProjectTeamNewOpService extends BatchOrgNewOpService {

    protected BatchProjectTeamNewOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption,
                                           Long structProjectId) {
        super(data, isSaveInputData, operateOption, structProjectId);
    }
}

/*
 * Batch update of project teams; it does what the org update does.
 */
package kd.hr.haos.business.domain.org.service;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.async.AsyncEffectingMultiCaster;

/**
 * Adds no behaviour of its own: the constructor hands every argument unchanged to
 * BatchOrgUpdateOpService, so project teams go through the parent's batch update steps.
 */
public class BatchProjectTeamUpdateOpService extends BatchOrgUpdateOpService {

    /**
     * Protected, so only code in this package or a subclass can create one; structProjectId is
     * passed through as given.
     */
    protected BatchProjectTeamUpdateOpService(DynamicObject[] data, AsyncEffectingMultiCaster asyncCaster,
                                              boolean isSaveInputData, OperateOption operateOption, Long structProjectId) {
        super(data, asyncCaster, isSaveInputData, operateOption, structProjectId);
    }
}

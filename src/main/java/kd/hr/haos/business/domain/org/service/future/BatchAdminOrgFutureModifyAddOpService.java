/*
 * Revises the future version of new administrative organizations and clears the data built from
 * the earlier version before the parent's new-organization logic runs. execute first builds a
 * single revise parameter for haos_adminorgdetailfuture from all records. It then collects each
 * record's boid and deletes the collaboration relations, future structures and future full names
 * for that list through FutureRevokeHelper.
 */
package kd.hr.haos.business.domain.org.service.future;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.helper.FutureRevokeHelper;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgNewOpService;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

public class BatchAdminOrgFutureModifyAddOpService extends BatchAdminOrgNewOpService {

    public BatchAdminOrgFutureModifyAddOpService(DynamicObject[] data, OperateOption operateOption) {
        super(data,false, operateOption);
    }

    @Override
    protected void execute() {
        //修订未来版
        HisReviseParam hisReviseParam = HisModelHelper.buildOneReviseParam("haos_adminorgdetailfuture", Arrays.asList(getOpData()));
        // Every record is revised in one call before any clean-up starts.
        HisModelServiceHelper.reviseVersions(hisReviseParam);
        // 同步清空协作关系数据
        List<Long> adminorgBoidList = Arrays.stream(getOpData()).map(
                d -> d.getLong("boid")
        ).collect(Collectors.toList());
        // All three deletions share one boid list, so they act on exactly the same organizations.
        FutureRevokeHelper.deleteCoopRel(adminorgBoidList);
        // 清空未来版组织结构
        FutureRevokeHelper.deleteStruct(adminorgBoidList);
        // 清空未来版组织全称
        FutureRevokeHelper.deleteFullName(adminorgBoidList);
        // The parent's logic runs last, after the revision and the clean-up.
        super.execute();
    }
}

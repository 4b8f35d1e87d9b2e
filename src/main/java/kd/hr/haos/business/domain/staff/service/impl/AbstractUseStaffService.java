/*
 * Abstract base that gives staff services a helper for filling in the audit fields of records that
 * have just been created.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * description: 基础功能服务实现
 */
public abstract class AbstractUseStaffService {

    private static final Log logger = LogFactory.getLog(AbstractStaffHistoryService.class);

    /**
     * 以创建人、创建时间作为修改人、修改时间
     */
    protected void setDefaultFiled(List<DynamicObject> baseDataList) {
        // The existing values are overwritten, so modifier equals creator and modifytime equals
        // createtime. A null list throws.
        for (DynamicObject baseData : baseDataList) {
            baseData.set("modifier", baseData.get("creator"));
            baseData.set("modifytime", baseData.get("createtime"));
        }
    }
}

/*
 * Creates and saves admin-org change messages (haos_adminorg_msgdetail), which AdminOrgMsgTask
 * sends in batches.
 */
package kd.hr.haos.business.domain.org.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织变更消息明细（haos_adminorg_msgdetail）：保存后由 AdminOrgMsgTask 按批发送
 */
public class AdminChangeMsgService {

    /**
     * Bound to the message entity, so every object it generates or saves is of that type.
     */
    private final HRBaseServiceHelper msgHelper = new HRBaseServiceHelper("haos_adminorg_msgdetail");

    /**
     * 生成空的变更消息
     */
    public DynamicObject getAdminChangeMsgDy() {
        // Only built in memory; nothing is saved until saveAdminChangeMsg.
        return msgHelper.generateEmptyDynamicObject();
    }

    /**
     * 保存待发送的变更消息，消息发送按创建时间排序
     *
     * @param msgDetailList 变更消息
     */
    public void saveAdminChangeMsg(List<DynamicObject> msgDetailList) {
        // One timestamp for the whole call, so messages saved together share a createtime. A
        // createtime already set by the caller is kept.
        Date now = new Date();
        for (DynamicObject msgDy : msgDetailList) {
            if (msgDy.get("createtime") == null) {
                msgDy.set("createtime", now);
            }
        }
        msgHelper.save(msgDetailList.toArray(new DynamicObject[0]));
    }
}

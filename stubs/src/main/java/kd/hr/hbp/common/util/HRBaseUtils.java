/* Stand-in for the host platform: system fields (creator, modifier and their times) and the max end date. */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseUtils {

    /** The open end of a validity period: the system max date 2999-12-31. */
    public static Date getMaxEndDate() {
        return HRDateTimeUtils.getSysMaxDate();
    }

    /** Fills creator/createtime when unset, and always sets modifier/modifytime to the current user and now. */
    public static void setSysField(DynamicObject dy) {
        if (dy == null) {
            return;
        }
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        if (dy.getLong("creator") == 0L) {
            dy.set("creator", userId);
        }
        if (dy.get("createtime") == null) {
            dy.set("createtime", now);
        }
        dy.set("modifier", userId);
        dy.set("modifytime", now);
    }
}

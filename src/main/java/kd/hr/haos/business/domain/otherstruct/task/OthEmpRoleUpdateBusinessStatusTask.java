/*
 * Scheduled task that expires person-role relations. It loads haos_othemproleorgrel records whose
 * businessstatus is "1" and whose end date lies before today, sets their status to "2", and saves
 * them all in one update call.
 */
package kd.hr.haos.business.domain.otherstruct.task;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.common.constants.otherstruct.OthStructConstants;

/**
 * 结束日期已过且状态为生效中的人员角色关系自动变为失效
 */
public class OthEmpRoleUpdateBusinessStatusTask extends AbstractTask implements OthStructConstants {

    private static final Log LOG = LogFactory.getLog(OthEmpRoleUpdateBusinessStatusTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Truncating to midnight makes the cutoff the start of today in the server's default time
        // zone. A run at 14:30 therefore compares against 00:00:00.000 of the same day, so a
        // relation ending today is not yet changed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date currentDate = calendar.getTime();
        LOG.info("OthEmpRoleUpdateBusinessStatusTask-start:{}", currentDate);

        // Only id and businessstatus are loaded, which is enough for the status update below.
        DynamicObject[] endEmpRoles = BusinessDataServiceHelper.load("haos_othemproleorgrel", "id,businessstatus",
                new QFilter[]{new QFilter("enddate", "<", currentDate), new QFilter("businessstatus", "=", "1")});
        // 失效
        for (DynamicObject endEmpRole : endEmpRoles) {
            endEmpRole.set("businessstatus", "2");
        }
        //更新
        if (endEmpRoles.length > 0) {
            LOG.info("endEmpRole number:{}", endEmpRoles.length);
            SaveServiceHelper.update(endEmpRoles);
        }
    }
}

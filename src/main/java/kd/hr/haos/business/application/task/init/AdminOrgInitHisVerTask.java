/*
 * A scheduled task that recalculates the structure fields on historical versions of administrative
 * organizations. It hands all the work to the history-version init service and ignores both the
 * request context and the parameter map.
 */
package kd.hr.haos.business.application.task.init;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.haos.business.application.service.ServiceFactory;
import kd.hr.haos.business.application.service.init.IOrgHisVerInitService;

/**
 * @description：行政组织历史版本行政架构字段重新计算。
 */
public class AdminOrgInitHisVerTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AdminOrgInitHisVerTask.class);
    /**
     * The service is resolved from ServiceFactory once per task instance, when the task is
     * constructed, and every execute call reuses it.
     */
    private IOrgHisVerInitService orgHisVerInitService = ServiceFactory.getService(IOrgHisVerInitService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        orgHisVerInitService.recalculatedOrgHisVerStructInfo();
    }
}

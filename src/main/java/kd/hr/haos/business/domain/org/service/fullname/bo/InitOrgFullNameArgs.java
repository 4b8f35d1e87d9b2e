/*
 * Carries the settings for one organization full-name recompute run: an optional start date and
 * org id set that narrow the run, a batch size, and the task id and TaskDao used to report
 * progress. The batch size comes from a system property when set.
 */
package kd.hr.haos.business.domain.org.service.fullname.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskDao;
import kd.hr.hbp.common.util.HRStringUtils;

public class InitOrgFullNameArgs implements Serializable {

    private static final Log LOG = LogFactory.getLog(InitOrgFullNameArgs.class);
    private static final long serialVersionUID = -5497571481443926995L;
    private Date startDate;
    private Set<Long> initOrgIds;
    private int batchSize;
    private TaskDao taskDao;
    private String taskId;

    /**
     * Batch size defaults to 5000 and is replaced by the integer value of orm.opt.in.threshold
     * when that property is non-empty. For example, "2000" gives 2000. A non-numeric value makes
     * Integer.parseInt throw, so construction fails.
     */
    public InitOrgFullNameArgs() {
        String inBatchSize = System.getProperty("orm.opt.in.threshold");
        this.batchSize = 5000;
        if (HRStringUtils.isNotEmpty(inBatchSize)) {
            this.batchSize = Integer.parseInt(inBatchSize);
        }

        LOG.info("InitOrgFullNameArgs_orm_opt_in_threshold=" + inBatchSize);
        LOG.info("InitOrgFullNameArgs_batchSize=" + this.batchSize);
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Set<Long> getInitOrgIds() {
        return this.initOrgIds;
    }

    public void setInitOrgIds(Set<Long> initOrgIds) {
        this.initOrgIds = initOrgIds;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public TaskDao getTaskDao() {
        return this.taskDao;
    }

    public void setTaskDao(TaskDao taskDao) {
        this.taskDao = taskDao;
    }

    @Override
    public String toString() {
        // The TaskDao is not included in the text.
        return "InitOrgFullNameArgs{startDate=" + this.startDate + ", initOrgIds=" + this.initOrgIds + ", batchSize=" + this.batchSize + ", taskId=" + this.taskId + '}';
    }
}

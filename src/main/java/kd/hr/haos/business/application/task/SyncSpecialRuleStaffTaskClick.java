/*
 * Reacts to a click on a scheduled task's progress entry by looking up the task and picking one of
 * three outcomes. If the task has ended, the task is cleared and a success or failure message is
 * shown; the failure message includes the job number. If the launching page is gone, an
 * explanation is shown. Otherwise a modal progress form is opened over that page. release
 * separately asks the scheduler whether the task is completed, and showProgressForm opens at most
 * one progress form per handler.
 */
package kd.hr.haos.business.application.task;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 同步特殊规则下的员工任务的任务进度跳转
 */
public class SyncSpecialRuleStaffTaskClick extends AbstractTaskClick {
    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = this.queryTask();
        IFormView parentView = this.getParentView();
        // An ended task can have succeeded or failed, so both outcomes enter this branch and the
        // status check below separates them.
        if (taskInfo.isTaskEnd()) {
            e.setClearTask(true);
            // Only the status "COMPLETED" counts as success; every other ended status falls
            // through to the failure message.
            if (taskInfo.getStatus().equals("COMPLETED")) {
                String msg = ResManager.loadKDString("[批量同步]-员工占编信息任务完成", "SyncSpecialRuleStaffTaskClick_0", "hrmp-haos-business", new Object[0]);
                this.getMainView().showMessage(msg);
                return;
            }
            
            // The job number fills the %s placeholder so the user can look this job up in the
            // scheduler's exception log.
            String msg = String.format(ResManager.loadKDString("[批量同步]-员工占编信息任务异常。查看任务异常及重新执行路径：【系统服务云-系统管理-调度管理-异常日志】，作业编码：%s", "SyncSpecialRuleStaffTaskClick_1",
                        "hrmp-haos-business", new Object[0]), this.getJobFormInfo().getJobInfo().getNumber());
            this.getMainView().showMessage(msg);
        } else if (parentView == null) {
            String msg = ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面。", "SyncSpecialRuleStaffTaskClick_2", "hrmp-haos-business", new Object[0]);
            this.getMainView().showMessage(msg);
        } else {
            this.showProgressForm(parentView);
        }

    }

    @Override
    public boolean release() {
        // Reads the task afresh from the scheduler by id rather than through queryTask; the result
        // is true only for status "COMPLETED".
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.getTaskId());
        return taskInfo.getStatus().equals("COMPLETED");
    }

    private void showProgressForm(IFormView view) {
        // Skips the build when a progress form already exists, so repeated clicks never stack
        // duplicate modal forms.
        if (!this.isExistProgressForm()) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("sch_taskprogress");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // A blank caption on the job form info leaves the form's default caption in place.
            if (StringUtils.isNotBlank(this.getJobFormInfo().getCaption())) {
                showParameter.setCaption(this.getJobFormInfo().getCaption());
            }

            showParameter.getCustomParams().put("ServiceAppId", this.getJobFormInfo().getJobInfo().getAppId());
            // The job form info is serialized to a JSON string so it can travel among the form's
            // custom parameters together with the app id and the task id.
            String jobInfoStr = SerializationUtils.toJsonString(this.getJobFormInfo());
            showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
            showParameter.getCustomParams().put("sch_taskid", this.getTaskId());
            showParameter.setCloseCallBack(this.getJobFormInfo().getCloseCallBack());
            // The form opens on the launching view, but its action is sent through the main view
            // that received the click.
            view.showForm(showParameter);
            this.getMainView().sendFormAction(view);
            // Records the new page id as this handler's progress page.
            this.setProgressPageId(showParameter.getPageId());
        }
    }
}

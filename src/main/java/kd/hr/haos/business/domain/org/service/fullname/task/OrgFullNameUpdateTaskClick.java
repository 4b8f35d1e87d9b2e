/*
 * Handles clicks on the full-name update task's notification. For an ended task it clears the task
 * and shows either a completion message or a failure message carrying the job number. For a
 * running task it opens the task progress form modally on the page that started it, unless that
 * page has closed. release reports whether the task completed.
 */
package kd.hr.haos.business.domain.org.service.fullname.task;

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

public class OrgFullNameUpdateTaskClick extends AbstractTaskClick {

	@Override
	public void click(ClickEventArgs e) {
		TaskInfo taskInfo = queryTask();
		IFormView parentView = getParentView();

		if (taskInfo.isTaskEnd()) {
			// Any ended task, successful or not, is cleared from the task list.
			e.setClearTask(true);
			// Only the exact status "COMPLETED" counts as success; every other ended status gets
			// the failure message.
			if (taskInfo.getStatus().equals("COMPLETED")) {
				String msg = ResManager.loadKDString("组织执行全称更新任务完成", "OrgFullNameUpdateTaskClick_0",
						"hrmp-haos-business", new Object[0]);
				getMainView().showMessage(msg);
			} else {
				String msg = String.format(
						ResManager.loadKDString(
								"组织执行全称更新任务异常。查看任务异常及重新执行路径：【系统服务云-系统管理-调度管理-异常日志】，作业编码：%s",
								"OrgFullNameUpdateTaskClick_1", "hrmp-haos-business", new Object[0]),
						new Object[] {
								getJobFormInfo().getJobInfo().getNumber()});
				getMainView().showMessage(msg);
			}
		} else if (parentView == null) {
			String msg = ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面。",
					"OrgFullNameUpdateTaskClick_2", "hrmp-haos-business", new Object[0]);
			getMainView().showMessage(msg);
		} else {
			showProgressForm(parentView);
		}
	}

	@Override
	public boolean release() {
		// The task is queried again on every call, and the method returns true only for a
		// "COMPLETED" status.
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(getTaskId());
		return taskInfo.getStatus().equals("COMPLETED");
	}

	private void showProgressForm(IFormView view) {
		// This guard keeps repeated clicks from stacking more than one progress form.
		if (!isExistProgressForm()) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("sch_taskprogress");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			if (!StringUtils.isBlank(getJobFormInfo().getCaption())) {
				showParameter.setCaption(getJobFormInfo().getCaption());
			}
			// The progress form receives the app id, the serialized job form info and the task id
			// through custom params.
			showParameter.getCustomParams().put("ServiceAppId",
					getJobFormInfo().getJobInfo().getAppId());
			String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
			showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
			showParameter.getCustomParams().put("sch_taskid", getTaskId());
			showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
			view.showForm(showParameter);
			// Sends the pending form action for the parent view to the client after the form is
			// requested.
			getMainView().sendFormAction(view);
			// Records the page id of the progress form just opened.
			setProgressPageId(showParameter.getPageId());
		}
	}

}

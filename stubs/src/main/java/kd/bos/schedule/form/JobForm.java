/* Stand-in for the host platform: shows a dispatched job's progress form on a page and runs the job. */
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import standin.Recorder;

public final class JobForm {

    private JobForm() {
    }

    /** The progress form reports back to the info's close callback; here the page and callback are recorded. */
    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        Recorder.record("ui", "showJobForm", view.getPageId(), String.valueOf(jobFormInfo.getCloseCallBack()));
        ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
    }
}

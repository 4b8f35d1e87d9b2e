/* Stand-in for the host platform: dispatches a job by recording it and running its task class at once. */
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import standin.Jobs;
import standin.Recorder;

public final class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    /** Returns the task id. A failing task is marked FAILED and recorded, as the scheduler would log it. */
    public static String dispatch(JobInfo jobInfo) {
        Recorder.record("job", jobInfo.getTaskClassname(), jobInfo.getNumber(), jobInfo.getParams());
        TaskInfo task = Jobs.run(jobInfo.getTaskClassname(), jobInfo.getParams(), jobInfo.getId());
        if (task.getError() != null) {
            Recorder.record("job.failed", jobInfo.getTaskClassname(), String.valueOf(task.getError()));
            task.getError().printStackTrace();
        }
        return task.getId();
    }

    public static TaskInfo queryTask(String taskId) {
        return Jobs.task(taskId);
    }
}

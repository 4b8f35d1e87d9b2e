/* Stand-in for the host platform: base of a scheduled task; the scheduler sets taskId and calls execute; feedback is recorded. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;
import standin.Jobs;
import standin.Recorder;

public abstract class AbstractTask {

    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        Recorder.record("task.progress", taskId, progress, desc, customData);
        TaskInfo task = Jobs.task(taskId);
        if (task != null) {
            task.setProgress(progress, desc, customData);
        }
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        Recorder.record("task.customdata", taskId, customData);
        TaskInfo task = Jobs.task(taskId);
        if (task != null) {
            task.setProgress(task.getProgress(), null, customData);
        }
    }
}

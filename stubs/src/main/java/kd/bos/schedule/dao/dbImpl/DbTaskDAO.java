/*
 * Stand-in for the host platform: task records, kept in memory by standin.Jobs (a task run without
 * one, e.g. straight from the runner, reads as a fresh record without job or schedule); progress is recorded.
 */
package kd.bos.schedule.dao.dbImpl;

import java.util.Map;

import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import standin.Jobs;
import standin.Recorder;

public class DbTaskDAO implements TaskDao {

    @Override
    public TaskInfo get(String taskId) {
        TaskInfo task = Jobs.task(taskId);
        return task != null ? task : new TaskInfo(taskId, null, null);
    }

    @Override
    public void updateProgress(String taskId, int progress) {
        updateProgress(taskId, progress, null, null);
    }

    @Override
    public void updateProgress(String taskId, int progress, String desc, Map<String, Object> customData) {
        Recorder.record("task.progress", taskId, progress, desc, customData);
        TaskInfo task = Jobs.task(taskId);
        if (task != null) {
            task.setProgress(progress, desc, customData);
        }
    }
}

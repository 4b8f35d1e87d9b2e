/* Stand-in for the host platform: task records, kept in memory by standin.Jobs. */
package kd.bos.schedule.dao.dbImpl;

import java.util.Map;

import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import standin.Jobs;

public class DbTaskDAO implements TaskDao {

    @Override
    public TaskInfo get(String taskId) {
        return Jobs.task(taskId);
    }

    @Override
    public void updateProgress(String taskId, int progress) {
        updateProgress(taskId, progress, null, null);
    }

    @Override
    public void updateProgress(String taskId, int progress, String desc, Map<String, Object> customData) {
        TaskInfo task = Jobs.task(taskId);
        if (task != null) {
            task.setProgress(progress, desc, customData);
        }
    }
}

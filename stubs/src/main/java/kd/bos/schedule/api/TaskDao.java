/* Stand-in for the host platform: read and update task records. */
package kd.bos.schedule.api;

import java.util.Map;

public interface TaskDao {

    TaskInfo get(String taskId);

    void updateProgress(String taskId, int progress);

    void updateProgress(String taskId, int progress, String desc, Map<String, Object> customData);
}

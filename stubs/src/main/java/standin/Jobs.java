/*
 * Stand-in for the host platform: the scheduler's task table and the way it runs a task class
 * (a new instance, its task id set, execute(RequestContext.get(), params)).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public final class Jobs {

    private static final Map<String, TaskInfo> TASKS = new LinkedHashMap<>();

    private Jobs() {
    }

    public static synchronized TaskInfo task(String taskId) {
        return TASKS.get(taskId);
    }

    public static synchronized List<TaskInfo> tasks() {
        return new ArrayList<>(TASKS.values());
    }

    public static synchronized void clear() {
        TASKS.clear();
    }

    /**
     * Runs the task class on this thread and returns its task record: COMPLETED, or FAILED with
     * the task's exception in getError().
     */
    public static TaskInfo run(String taskClassName, Map<String, Object> params, String jobId) {
        TaskInfo task = new TaskInfo(UUID.randomUUID().toString(), jobId, null);
        synchronized (Jobs.class) {
            TASKS.put(task.getId(), task);
        }
        try {
            AbstractTask instance = (AbstractTask) Class.forName(taskClassName).getDeclaredConstructor().newInstance();
            instance.setTaskId(task.getId());
            instance.execute(RequestContext.get(), params == null ? new HashMap<>() : params);
            task.setStatus(TaskInfo.COMPLETED);
            return task;
        } catch (Exception | Error e) {
            task.fail(e);
            return task;
        }
    }
}

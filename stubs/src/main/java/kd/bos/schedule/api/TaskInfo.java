/* Stand-in for the host platform: one run of a job, with its status and progress. */
package kd.bos.schedule.api;

import java.util.Map;

public class TaskInfo {

    public static final String COMPLETED = "COMPLETED";
    public static final String FAILED = "FAILED";
    public static final String RUNNING = "RUNNING";

    private final String id;
    private final String jobId;
    private final String scheduleId;
    private volatile String status = RUNNING;
    private volatile int progress;
    private volatile String desc;
    private volatile Map<String, Object> customData;
    private volatile Throwable error;

    public TaskInfo(String id, String jobId, String scheduleId) {
        this.id = id;
        this.jobId = jobId;
        this.scheduleId = scheduleId;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTaskEnd() {
        return COMPLETED.equals(status) || FAILED.equals(status);
    }

    /** The exception a FAILED task ended with. */
    public Throwable getError() {
        return error;
    }

    public void fail(Throwable error) {
        this.error = error;
        this.status = FAILED;
    }

    public int getProgress() {
        return progress;
    }

    public String getDesc() {
        return desc;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setProgress(int progress, String desc, Map<String, Object> customData) {
        this.progress = progress;
        if (desc != null) {
            this.desc = desc;
        }
        if (customData != null) {
            this.customData = customData;
        }
    }
}

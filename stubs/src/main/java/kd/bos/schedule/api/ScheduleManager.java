/* Stand-in for the host platform: job and schedule administration (ServiceFactory records the calls). */
package kd.bos.schedule.api;

public interface ScheduleManager {

    void disableJob(String jobId);

    void disableSchedule(String scheduleId);
}

/* Stand-in for the host platform: when a dispatched job runs. */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}

/*
 * Ids of the five haos_orgoperatesteps rows that an asynchronous org operation task walks
 * through, in order; the fifth step ends the task.
 */
package kd.hr.haos.common.constants;

/**
 * 组织操作任务常量
 */
public interface OrgOperateTaskConstants {

    Long SETPS_FIRST = 1010L;
    Long SETPS_SECOND = 1020L;
    Long SETPS_THIRD = 1030L;
    Long SETPS_FOURTH = 1040L;
    Long SETPS_FIFTH = 1050L;
}

/*
 * Ids of the preset rows the admin-org pages and services refer to: standard org types, org
 * change types (haos_orgchangetype), change scenes (haos_changescene), the subordination
 * cooperation type and the admin-org business classification. All are boxed Long values, so they
 * can be compared with equals and used as map keys next to ids read from rows.
 */
package kd.hr.haos.common.constants;

/**
 * 行政组织详情常量
 */
public interface AdminOrgDetailConstants {

    /**
     * 组织类型：集团、公司、区域、部门（系统预置的行政组织类型与标准类型同id）
     */
    Long ID_ORGTYPE_GROUP = 1010L;
    Long ID_ORGTYPE_COMPANY = 1020L;
    Long ID_ORGTYPE_REGION = 1030L;
    Long ID_ORGTYPE_DEPARTMENT = 1040L;

    /**
     * 组织变动类型：新设、上级调整、信息变更、停用、合并、初始化、启用、分立、修订
     */
    Long ID_CHANGETYPE_ADD = 1010L;
    Long ID_CHANGETYPE_PARENT = 1020L;
    Long ID_CHANGETYPE_INFO = 1030L;
    Long ID_CHANGETYPE_DISABLE = 1040L;
    Long ID_CHANGETYPE_INIT = 1060L;
    Long ID_CHANGETYPE_ENABLE = 1070L;
    Long ID_CHANGETYPE_REVISEON = 1090L;

    Long CHANGE_TYPE_DISABLE = ID_CHANGETYPE_DISABLE;
    Long CHANGE_TYPE_MERGE = 1050L;
    Long CHANGE_TYPE_SPLIT = 1080L;

    /**
     * 变动场景：新设、信息变更（排序调整等修改）
     */
    Long ID_CHANGESCENE_ADD = 1010L;
    Long ID_CHANGESCENE_MODIFY = 1030L;

    /**
     * 协作关系类型：从属
     */
    Long COOPREL_TYPE_SUBORDINATION = 1010L;

    /**
     * 组织业务分类：行政组织
     */
    Long OTCLASSIFY_1010 = 1010L;
    Long ADMINORG_CLASSIFY_ID = OTCLASSIFY_1010;
}

/*
 * Holds string constants for custom organization structure features. They cover form and entity
 * identifiers, metadata ids, show-parameter and open-type names, result keys, the number-prefix
 * range and lock key, and nested interfaces of field names for the structure project, custom org,
 * custom structure, sort and entry entities. There is no state or behaviour here. Every field,
 * including those in the nested interfaces, is implicitly public, static and final.
 */
package kd.hr.haos.business.infrastructure.util.constants;

/**
 * @desc 组织结构类型常量
 */
public interface StructTypeConstant {

    // 基础元数据页面数组
    public static final String[] BASE_META_PAGE = {"haos_cusempposorgrel", "haos_customorole", "haos_cusadminorgteam"};
    /**
     * This array has three entries, the same count as BASE_META_PAGE.
     */
    public static final String[] BASE_META_PAGE_ID = {"3M==ISO86JW6", "3LYM3X=NEWGI", "3M=R1R2GTNIG"};
    // 业务云id
    public static final String BIZ_CLOUD_ID = "0MUWQ6HSY5JA";
    // 参数的类型
    public static final String PARAMTER_TYPE_List = "ListShowParameter";
    /**
     * The value is the same text as the constant's own name.
     */
    public static final String FormShowParameter = "FormShowParameter";
    // 打开类型
    public static final String MAIN_OPEN_TYPE = "MainNewTabPage";
    // 是否自定义
    public static final String IS_CUSTOM = "iscustom";
    // 业务服务单元id
    public static final String BIZ_UNIT_Id = "3NBTWBH6BBSU";
    // 业务应用id(haos)
    public static final String BIZ_APP_ID_HAOS = "W11R1282DJK";
    // 业务应用id(homs)
    public static final String BIZ_APP_ID_HOMS = "217WYC/L9U7E";
    // 父级菜单id
    public static final String PARENT_MENU_ID = "1802202898084539392";
    // 编码最初始前缀
    public static final String START_NUMBER_PREFIX = "AAA";
    /**
     * START_NUMBER_PREFIX and END_NUMBER_PREFIX bound a three-letter prefix range from AAA to ZZZ.
     * OVER_SIZE is the text used when that range is exceeded, and LOCKER is the lock key named for
     * prefix creation.
     */
    public static final String SUF_FIX = "suffix";
    // 编码最大的前缀
    public static final String END_NUMBER_PREFIX = "ZZZ";
    // 编码前缀超限
    public static final String OVER_SIZE = "number prefix over_size";
    // 锁
    public static final String LOCKER = "create_number_prefix";
    /**
     * 业务对象标识
     */
    public static final String CUSTOM_STRUCT_PROJECT = "haos_customstructproject";
    /**
     * The value is identical to the third entry of BASE_META_PAGE.
     */
    public static final String CUS_ADMIN_ORG_TEAM = "haos_cusadminorgteam";
    /**
     * 业务应用
     */
    public static final String BOS_DEV_PORTAL_BIZ_APP = "bos_devportal_bizapp";
    /**
     * 返回结果标识
     */
    public static final String RESULT_TAG = "success";
    /**
     * RESULT_TAG, RESULT_MSG and RESULT_OFFLINE are the keys "success", "message" and "offline" of
     * a result map.
     */
    public static final String RESULT_MSG = "message";
    public static final String RESULT_OFFLINE = "offline";
    /**
     * This is the same resource project name that the task classes pass to
     * ResManager.loadKDString.
     */
    public static final String HRMP_HAOS_BUSINESS = "hrmp-haos-business";
    public static final String SAVE_TYPE = "save_type";
    public static final String NEW_TYPE = "new_type";
    public static final String EDIT_TYPE = "edit_type";

    // 自定义组织排序表
    public static final String CUSTOM_OT_SORT = "haos_customotsort";
    // 自定义组织结构表
    public static final String CUSTOM_OT_STRUCT = "haos_adminorgstruct";

    /**
     * 组织结构方案字段
     */
    public interface StructProject {
        /**
         * These are field keys on the structure project entity. OT_CLASSIFY has the same value as
         * CustomStructure.OT_CLASSIFY.
         */
        String IS_CUSTOM_ORG = "iscustomorg";
        String ROOT_TYPE = "roottype";
        String EFF_DT = "effdt";
        String ORG = "org";
        String INDEX = "index";
        String OT_CLASSIFY = "otclassify";
        String DESCRIPTION = "description";
    }

    /**
     * 自定义组织
     */
    public interface CustomOt {
        String PARENT = "parentorg";
        String STRUCT_NUMBER = "structnumber";
        String ORG_TYPE = "orgtype";
    }

    /**
     * These are field keys on the custom structure entity. ORG_TEAM and PARENT_ORG_TEAM describe
     * the tree link between org teams.
     */
    public interface CustomStructure {
        String ORG_TEAM = "orgteam";
        String PARENT_ORG_TEAM = "parentorgteam";
        String STRUCT_LONG_NUMBER = "structlongnumber";
        String OT_CLASSIFY = "otclassify";
        String IS_ROOT = "isroot";
        String STRUCT_PROJECT = "structproject";
        String ORG_TEAM_HIS_ID = "orgteamhisid";
        String ADMINORG = "adminorg";
    }

    /**
     * ADMIN_ORG_ID is a dotted path to the id of the adminorg reference. It follows the same style
     * as paths such as "adminorg.boid" used in ORM field lists.
     */
    public interface CustomOtSort {
        String ORG_TEAM = "orgteam";
        String INDEX = "index";
        String SORT_CODE = "sortcode";
        String STRUCT_PROJECT = "structproject";
        String ADMIN_ORG = "adminorg";
        String ADMIN_ORG_ID = "adminorg.id";
    }

    /**
     * These are keys of entry rows. Every key except SEQ and STRUCT_PROJECT carries the struct_
     * prefix.
     */
    public interface EntryEntity {
        String STRUCT_NUMBER = "struct_number";
        String STRUCT_NAME = "struct_name";
        String STRUCT_ENABLE = "struct_enable";
        String STRUCT_EFFECT_DATE = "struct_effectdate";
        String STRUCT_DESCRIPTION = "struct_description";
        String STRUCT_ORG = "struct_org";
        String SEQ = "seq";
        String STRUCT_PROJECT = "structproject";
    }

}

/*
 * Constants of the administrative organisation master data: the id of the admin structure
 * project, the standard org types that count as a company, the highest sort index and the filter
 * that keeps only rows of the admin-org business classification.
 */
package kd.hr.haos.common.constants.masterdata;

import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 行政组织常量
 */
public interface AdminOrgConstants {

    /**
     * 行政组织架构方案id（haos_structure）
     */
    Long ADMINORG_STRUCT = 1010L;

    /**
     * 标准组织类型：集团 1010、公司 1020. An org of one of these types is its own belongcompany.
     */
    Collection<Long> ADMIN_ORG_TYPE_COMPANY_AND_GROUP = List.of(1010L, 1020L);

    /**
     * 排序号最大值
     */
    int MAX_INDEX = 99999;

    /**
     * 行政组织业务分类（haos_otclassify 1010）过滤条件. Callers pass it as an array element or as
     * the argument of and(), which leaves this shared filter itself unchanged.
     */
    QFilter OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER = new QFilter("otclassify", "=", 1010L);
}

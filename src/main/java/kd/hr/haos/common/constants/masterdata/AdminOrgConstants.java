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
     * 标准组织类型：集团 1010、公司 1020，这两类组织的所属公司即其自身
     */
    Collection<Long> ADMIN_ORG_TYPE_COMPANY_AND_GROUP = List.of(1010L, 1020L);

    /**
     * 排序号最大值
     */
    int MAX_INDEX = 99999;

    /**
     * 行政组织业务分类（haos_otclassify 1010）过滤条件
     * 调用方只把它作为数组元素或 and() 的参数使用，共享的过滤条件本身不被修改
     */
    QFilter OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER = new QFilter("otclassify", "=", 1010L);
}

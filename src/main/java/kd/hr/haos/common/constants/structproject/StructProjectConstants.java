/*
 * Constants of structure projects. The two filters are suppliers, so every caller gets a fresh
 * QFilter it may extend with and()/or() without changing what the next caller gets.
 */
package kd.hr.haos.common.constants.structproject;

import java.util.function.Supplier;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;

/**
 * 组织架构方案常量
 */
public interface StructProjectConstants {

    /**
     * 行政组织结构过滤：只取行政组织架构方案的结构行
     */
    Supplier<QFilter> ORG_STRUCT_FILTER = () -> new QFilter("structproject", "=", AdminOrgConstants.ADMINORG_STRUCT);

    /**
     * 组织团队结构过滤：只取项目团队业务分类（haos_otclassify 1020）的结构行
     */
    Supplier<QFilter> ORG_STRUCTURE_FILTER = () -> new QFilter("otclassify", "=", 1020L);
}

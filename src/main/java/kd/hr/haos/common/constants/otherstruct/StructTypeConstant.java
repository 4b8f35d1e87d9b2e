/*
 * Constants for generating the forms of a custom structure type (自定义组织架构). Every type gets
 * one form per base page, numbered page + "_" + the type's lower-cased suffix. The page order
 * matters: the org page comes first and the role page second, because the pages after them point
 * their org and role fields at the forms just created.
 */
package kd.hr.haos.common.constants.otherstruct;

import java.util.Map;

/**
 * 自定义组织架构类型常量（不同于 infrastructure 下的 StructTypeConstant）
 */
public interface StructTypeConstant {

    /**
     * 基础元数据页面：组织、角色、人员角色关系
     */
    String[] BASE_META_PAGE = {"haos_othadminorg", "haos_othrole", "haos_othemproleorgrel"};

    /**
     * 带引入模板的基础元数据页面；删除架构类型时按这些页面清理模板配置
     */
    String[] BASE_META_PAGE_ACG = {"haos_othadminorg", "haos_othrole", "haos_othemproleorgrel"};

    /**
     * 页面 -> 关联本架构类型组织的属性（组织架构方案字段配置的主行）：组织的上级组织，角色和人员关系的所属组织
     */
    Map<String, String> META_PROPER_KEY = Map.of(
            "haos_othadminorg", "parentorg",
            "haos_othrole", "adminorg",
            "haos_othemproleorgrel", "adminorg");

    /**
     * 组织页面上另外关联本架构类型组织的属性：指向本表单的上级组织（见 GenMetaDataHelper）
     */
    String[] PROP_KEY = {"parentothorg"};

    /**
     * 页面 -> 新表单名称后缀，表单名为“架构类型名称-后缀”
     */
    Map<String, String> META_TO_NEW_NAME = Map.of(
            "haos_othadminorg", "组织",
            "haos_othrole", "角色",
            "haos_othemproleorgrel", "人员");

    /**
     * 新表单主实体上要去掉的权限项；生成的表单保留模板的全部权限项
     */
    String[] PERMISSION_ID = {};
}

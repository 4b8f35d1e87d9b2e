/*
 * A menu to publish into an app: what the menu opens (form, parameter, open type), where it sits
 * (parent node, app), how it shows (name, caption, icon, visibility) and, for removal, whether it
 * and its children are to be deleted.
 */
package kd.hr.haos.business.domain.otherstruct.meta;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 应用菜单信息
 */
public class AppMenuInfo {

    /**
     * Identifier of this menu node; children refer to their parent node through parentNodeId.
     */
    private String id;
    /**
     * The app the menu is published into.
     */
    private String bizAppId;
    private String parentNodeId;
    /**
     * Multi-language name held as ILocaleString, whereas caption and description are plain
     * strings.
     */
    private ILocaleString menuName;
    private String caption;
    private String description;
    private String formId;
    private String formName;
    private String formNumber;
    /**
     * Goes with parameter, which holds the value passed to the form when the menu opens.
     */
    private String parameterType;
    private String parameter;
    private String openType;
    private String permissionId;
    /**
     * Visibility is held as a String, not a boolean, so callers compare text values.
     */
    private String visible;
    private String vectorValue;
    private String shortCutEntrance;
    /**
     * When true, the menu is marked for removal; a plain boolean, so it defaults to false.
     */
    private boolean delete;
    /**
     * Child menus form a tree of the same type. The list is not initialised, so it is null until
     * setChildren runs, and callers must check for null before iterating.
     */
    private List<AppMenuInfo> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public ILocaleString getMenuName() {
        return menuName;
    }

    public void setMenuName(ILocaleString menuName) {
        this.menuName = menuName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getVectorValue() {
        return vectorValue;
    }

    public String getShortCutEntrance() {
        return shortCutEntrance;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Marks or unmarks this node for removal; the flag on the children is not changed here.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public List<AppMenuInfo> getChildren() {
        return children;
    }

    /**
     * Stores the list reference as given, so later changes by the caller to that list show up
     * here.
     */
    public void setChildren(List<AppMenuInfo> children) {
        this.children = children;
    }
}

/*
 * The app, permission entity and permission item a data-permission query is made for, and
 * whether it is asked for an F7 selection list.
 */
package kd.hr.haos.common.constants.projectgroup.model;

/**
 * 权限查询参数
 */
public class PermissionNeedParamModel {

    private String appId;
    private String permEntityId;
    private String permItemId;
    private boolean f7;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPermEntityId() {
        return permEntityId;
    }

    public void setPermEntityId(String permEntityId) {
        this.permEntityId = permEntityId;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public boolean isF7() {
        return f7;
    }

    public void setF7(boolean f7) {
        this.f7 = f7;
    }
}

/* Stand-in for the host platform: what an org-unit sync extension plug-in is given, plain data. */
package kd.sdk.hr.haos.formplugin.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;

public class AdminOrgUnitSynServiceEventArgs {

    private List<DynamicObject> adminOrgList;
    private List<OrgParam> orgParamList;
    private boolean initUpdateRoot;

    public List<DynamicObject> getAdminOrgList() {
        return adminOrgList;
    }

    public void setAdminOrgList(List<DynamicObject> adminOrgList) {
        this.adminOrgList = adminOrgList;
    }

    public List<OrgParam> getOrgParamList() {
        return orgParamList;
    }

    public void setOrgParamList(List<OrgParam> orgParamList) {
        this.orgParamList = orgParamList;
    }

    public boolean isInitUpdateRoot() {
        return initUpdateRoot;
    }

    public void setInitUpdateRoot(boolean initUpdateRoot) {
        this.initUpdateRoot = initUpdateRoot;
    }
}

/* Stand-in for the host platform: the orgs a user is permitted on, each with or without its subordinates. */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub {

    private boolean hasAllOrgPerm;
    private List<OrgSubInfo> hasPermOrgsWithSub = new ArrayList<>();

    public AuthorizedOrgResultWithSub() {
    }

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        setHasPermOrgsWithSub(hasPermOrgsWithSub);
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<OrgSubInfo> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }

    public void setHasPermOrgsWithSub(List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasPermOrgsWithSub = hasPermOrgsWithSub == null ? new ArrayList<>() : hasPermOrgsWithSub;
    }
}

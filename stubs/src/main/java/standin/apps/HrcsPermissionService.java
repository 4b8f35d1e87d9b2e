/*
 * Stand-in for the host platform: the business-data permission service of application hrcs
 * (IHRCSBizDataPermissionService). It permits all orgs.
 */
package standin.apps;

import java.util.ArrayList;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

public class HrcsPermissionService {

    /**
     * Each method here ignores its arguments and grants access to every org, whereas the
     * platform's hrcs service answers from the given user's permissions for the app, entity and
     * permission item.
     */
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entity, String permItem, String field) {
        return all();
    }

    public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entity, String permItem, String field) {
        return all();
    }

    public AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entity, String permItem, String field,
            Map<String, Object> param) {
        return all();
    }

    public AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entity, String permItem, String field,
            Map<String, Object> param) {
        return all();
    }

    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String appId, String entity, String permItem,
            String field) {
        return new AuthorizedOrgResultWithSub(true, new ArrayList<>());
    }

    public AuthorizedOrgResultWithSub getUserAdminOrgsWithSub(Long userId, String appId, String entity, String permItem,
            String field, Map<String, Object> param) {
        return new AuthorizedOrgResultWithSub(true, new ArrayList<>());
    }

    public AuthorizedOrgTeamResult getAuthorizedOrgTeams(Long userId, String appId, String entity, String viewId, String field) {
        AuthorizedOrgTeamResult result = new AuthorizedOrgTeamResult();
        result.setHasAllOrgPerm(true);
        return result;
    }

    private static AuthorizedOrgResult all() {
        return new AuthorizedOrgResult(true, new ArrayList<>());
    }
}

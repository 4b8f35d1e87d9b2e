/*
 * Stand-in for the host platform: the root orgs. They are the standin.Params values "adminRootOrgId"
 * and "hrRootOrgId" when given, else the org of the request.
 */
package kd.hr.hbp.business.util;

import kd.bos.context.RequestContext;
import standin.Params;
import standin.Values;

public final class OrgServiceUtil {

    private OrgServiceUtil() {
    }

    public static long getAdminRootOrgId() {
        return rootOrg("adminRootOrgId");
    }

    public static long getHRRootOrgId() {
        return rootOrg("hrRootOrgId");
    }

    private static long rootOrg(String name) {
        Object value = Params.get(null, name);
        return value == null ? RequestContext.get().getOrgId() : Values.toLong(value);
    }
}

/* Stand-in for the host platform: the answer of a head-count query: figures by org key and by dimension key, plain data. */
package kd.sdk.hr.haos.common.dto;

import java.util.Map;

public class StaffOccupyQueryOutParam {

    private Map<String, StaffOccupyQueryOutDataParam> adminOrgStaffData;
    private Map<String, StaffOccupyQueryOutDataParam> dimStaffData;

    public Map<String, StaffOccupyQueryOutDataParam> getAdminOrgStaffData() {
        return adminOrgStaffData;
    }

    public void setAdminOrgStaffData(Map<String, StaffOccupyQueryOutDataParam> adminOrgStaffData) {
        this.adminOrgStaffData = adminOrgStaffData;
    }

    public Map<String, StaffOccupyQueryOutDataParam> getDimStaffData() {
        return dimStaffData;
    }

    public void setDimStaffData(Map<String, StaffOccupyQueryOutDataParam> dimStaffData) {
        this.dimStaffData = dimStaffData;
    }
}

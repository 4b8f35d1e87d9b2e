/* Stand-in for the host platform: a head-count query by org and dimension, plain data. */
package kd.sdk.hr.haos.common.dto;

import java.util.Date;
import java.util.List;

public class StaffOccupyQueryInParam {

    private Date queryDate;
    private List<Long> adminOrgList;
    private List<StaffOccupyQueryInDimParam> dimParamList;
    private boolean queryAllDim;

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public List<Long> getAdminOrgList() {
        return adminOrgList;
    }

    public void setAdminOrgList(List<Long> adminOrgList) {
        this.adminOrgList = adminOrgList;
    }

    public List<StaffOccupyQueryInDimParam> getDimParamList() {
        return dimParamList;
    }

    public void setDimParamList(List<StaffOccupyQueryInDimParam> dimParamList) {
        this.dimParamList = dimParamList;
    }

    public boolean isQueryAllDim() {
        return queryAllDim;
    }

    public void setQueryAllDim(boolean queryAllDim) {
        this.queryAllDim = queryAllDim;
    }
}

/*
 * Base for staff person models: holds an effective date and an end date, derives a status from the
 * end date, and stamps audit fields on new records.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Date;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

public class AbstractStaffPerson implements OrgStaffConstants {

    private Date effdt;

    private Date leffdt;

    public Date getEffdt() {
        return effdt;
    }

    public void setEffdt(Date effdt) {
        this.effdt = effdt;
    }

    public Date getLeffdt() {
        return leffdt;
    }

    public void setLeffdt(Date leffdt) {
        this.leffdt = leffdt;
    }

    public String getStatusByLeffdt() {
        // A null end date falls back to OrgDateTimeUtil.BSLED. If now is before the end date the
        // status is the effecting one; otherwise it is the literal "2".
        Date leffdtTemp = Objects.isNull(this.leffdt) ? OrgDateTimeUtil.BSLED : this.leffdt;
        return new Date().before(leffdtTemp) ? HisModelDataStatusEnum.EFFECTING.getStatus() : "2";
    }

    /**
     * Sets creator and modifier to the current user and both times to now; MulDimUseStaffBo calls
     * it when building a record.
     */
    protected void addDefaultInfo(DynamicObject dynamicObject) {
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", new Date());
    }
}

/*
 * Links one multi-dimension detail to a person staff record and an org use-staff record, and
 * builds the matching haos_muldimusestaff DynamicObject.
 */
package kd.hr.haos.business.domain.staff.models;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

public class MulDimUseStaffBo extends AbstractStaffPerson implements OrgStaffConstants {

    /**
     * The entity type is loaded once when the class is initialised and is shared by all instances.
     */
    private static MainEntityType muldimUseStaffEntityType = MetadataServiceHelper.getDataEntityType("haos_muldimusestaff");

    /**
     * 多维度明细id
     */
    private Long mulDimUseId;

    private StaffPersonBo staffPersonBo;

    private OrgUseStaffBo orgUseStaffBo;

    private Long bo;

    public MulDimUseStaffBo(Long id, Long bo, StaffPersonBo staffPersonBo, OrgUseStaffBo orgUseStaffBo) {
        this.mulDimUseId = id;
        this.bo = bo;
        this.staffPersonBo = staffPersonBo;
        this.orgUseStaffBo = orgUseStaffBo;
    }

    /**
     * Type, status and both dates come from orgUseStaffBo rather than from the dates inherited
     * here, and the audit fields are stamped last through addDefaultInfo.
     */
    public DynamicObject convertDynamicObject() {
        DynamicObject dy = new DynamicObject(muldimUseStaffEntityType);
        dy.set("muldimendetail", this.mulDimUseId);
        dy.set("personstaffinfo", this.staffPersonBo.getId());
        dy.set("orgusestaffdetail", this.orgUseStaffBo.getId());
        dy.set("stafftype", this.orgUseStaffBo.getType());
        dy.set("status", this.orgUseStaffBo.getStatus());
        dy.set("effdt", this.orgUseStaffBo.getEffdt());
        dy.set("leffdt", this.orgUseStaffBo.getLeffdt());
        dy.set("bo", this.bo);
        addDefaultInfo(dy);
        return dy;
    }
}

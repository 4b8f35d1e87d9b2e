/*
 * Represents the staff-person record of one employee for an OrgUseStaffBo and decides whether that
 * record must be created. init must run before getId or convertToDynamicObject. It looks up the
 * person id in the person-to-staff-person map shared through the OrgUseStaffBo's staff context. If
 * the id is found, that record's id is reused and nothing is created. Otherwise a new id is
 * generated and stored in the map, so later objects for the same person reuse it instead of
 * creating a duplicate.
 */
package kd.hr.haos.business.domain.staff.models;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

public class StaffPersonBo extends AbstractStaffPerson implements OrgStaffConstants {

	private static MainEntityType personStaffInfoEntityType = MetadataServiceHelper
			.getDataEntityType("haos_personstaffinfo");

	private Long id;
	
	private Long candidateId;
	
	private Long personId;
	
	private OrgUseStaffBo orgUseStaffBo;
	
	private boolean needCreate = true;
	
	/**
	 * Only reads ids here; the shared mapping is touched in init, not in the constructor.
	 */
	public StaffPersonBo(DynamicObject dynamicObject,OrgUseStaffBo orgUseStaffBo) {
		this.orgUseStaffBo = orgUseStaffBo;
		this.candidateId = dynamicObject.getLong("candidate_id");
		this.personId = dynamicObject.getLong("employee_id");
	}
	
	public void init() {
		if(this.orgUseStaffBo.getStaffContext().getPersonAndStaffPersonMapping().containsKey(personId)) {
			this.id = this.orgUseStaffBo.getStaffContext().getPersonAndStaffPersonMapping().get(personId);
			this.needCreate = false;
		}else {
			this.id = ID.genLongId();
			this.orgUseStaffBo.getStaffContext().getPersonAndStaffPersonMapping().put(personId, this.id);
		}
	}
	
	public Long getId() {
		return this.id;
	}
	
	public DynamicObject convertToDynamicObject() {
		// Returns null for a person whose record already exists, so callers must skip null
		// results.
		if(!isNeedCreate()) {
			return null;
		}
		DynamicObject dy = new DynamicObject(personStaffInfoEntityType);
		dy.set("id", this.id);
		dy.set("candidate",this.candidateId);
		dy.set("employee",this.personId);
		// New records are always written with the effecting status.
		dy.set("status",HisModelDataStatusEnum.EFFECTING.getStatus());
		addDefaultInfo(dy);
		return dy;
	}
	
	public boolean isNeedCreate() {
		return this.needCreate;
	}

}

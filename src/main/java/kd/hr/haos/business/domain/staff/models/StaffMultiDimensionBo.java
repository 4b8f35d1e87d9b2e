/*
 * Carries one multi-dimension staff row on top of the counts inherited from StaffCountBo: its
 * entry, admin org, key field and dimension ids plus a change type. It is Serializable, so the
 * fixed serialVersionUID must stay unchanged while serialized forms remain in use.
 */
package kd.hr.haos.business.domain.staff.models;

import java.io.Serializable;

public class StaffMultiDimensionBo extends StaffCountBo implements Serializable{

	private static final long serialVersionUID = -2635048319236898805L;

	private Long entryId;
	
	private Long adminOrgBoId;
	
	private Long keyFieldId;
	
	/**
	 * Starts as "1" until a caller sets another value.
	 */
	private String changeType = "1";
	
	private Long dimensionId;
	
	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public Long getAdminOrgBoId() {
		return adminOrgBoId;
	}

	public void setAdminOrgBoId(Long adminOrgBoId) {
		this.adminOrgBoId = adminOrgBoId;
	}

	public Long getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(Long keyFieldId) {
		this.keyFieldId = keyFieldId;
	}
	
	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}
}

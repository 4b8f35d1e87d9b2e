/*
 * Describes one row of a staffing rule configuration: the configuration it belongs to, the
 * selected administrative org, whether subordinates are included, the staff project and the
 * referenced staff id. Three constructors fill different subsets. The short one sets only the
 * include flag and the structure long number. The second starts from an ExtendedDataEntity and the
 * chosen org. The third starts from a stored configuration, one of its entry rows and the org.
 * Fields a constructor does not fill stay null and can be set later through the setters.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class StaffRuleConfigEntryBO {
	
	private Long ruleConfigId;
	
	/** 编制方案 */
	private ExtendedDataEntity ruleConfigDataEntity;
	
	/** 编制方案 */
	private DynamicObject ruleConfigDyn;
	
	private Long entryId;
	
	/** 选定行政组织*/
	private DynamicObject adminOrgDyn;

	private Long adminOrgId;

	private String adminOrgName;
	
	/** 是否含下级*/
	private Boolean includeSub;
	
	/** 项目*/
	private DynamicObject staffProjectDyn;
	
	/** 行政组织编号*/
	private String structNumber;
	
	/** 页面所需的行政组织的结构长编码*/
	private String structLongNumber;
	
	private Long staffId;
	
	/**
	 * Leaves every id, the org and the configuration null; only the include flag and the structure
	 * long number are known.
	 */
	public StaffRuleConfigEntryBO(boolean includeSub, String structLongNumber) {
		super();
		this.includeSub = includeSub;
		this.structLongNumber = structLongNumber;
	}
	
	/**
	 * The configuration object and its id come from the data entity, and the org id, name and
	 * structure number from adminOrgDyn. entryId and staffProjectDyn stay null.
	 */
	public StaffRuleConfigEntryBO(ExtendedDataEntity ruleConfigDataEntity, DynamicObject adminOrgDyn, boolean includeSub,
			 String structLongNumber, Long staffId) {
		super();
		// ruleConfigDataEntity and adminOrgDyn must not be null, since both are read immediately.
		ruleConfigDyn = ruleConfigDataEntity.getDataEntity();
		ruleConfigId = ruleConfigDyn.getLong("id");
		this.ruleConfigDataEntity = ruleConfigDataEntity;
		this.adminOrgDyn = adminOrgDyn;
		this.adminOrgId = adminOrgDyn.getLong("id");
		this.adminOrgName = adminOrgDyn.getString("name");
		this.includeSub = includeSub;
		this.structNumber = adminOrgDyn.getString("structnumber");
		this.structLongNumber = structLongNumber;
		this.staffId = staffId;
	}

	/**
	 * Reads the include flag, project and referenced staff from the entry row. structLongNumber
	 * and ruleConfigDataEntity are left null in this path.
	 */
	public StaffRuleConfigEntryBO(DynamicObject ruleConfigDyn, DynamicObject entryDyn, DynamicObject adminOrgDyn) {
		super();
		this.ruleConfigDyn = ruleConfigDyn;
		ruleConfigId = ruleConfigDyn.getLong("id");
		entryId = entryDyn.getLong("id");
		this.adminOrgDyn = adminOrgDyn;
		this.adminOrgId = adminOrgDyn.getLong("id");
		this.adminOrgName = adminOrgDyn.getString("name");
		this.includeSub = entryDyn.getBoolean("includesub");
		this.staffProjectDyn = entryDyn.getDynamicObject("staffproject");
		structNumber = adminOrgDyn.getString("structnumber");
		DynamicObject refStaffDyn = entryDyn.getDynamicObject("refstaff");
		// An entry without a referenced staff gets 0L, not null, so callers can compare against 0
		// for "no staff".
		this.staffId = Objects.isNull(refStaffDyn) ? 0L : refStaffDyn.getLong("id");
	}

	public DynamicObject getAdminOrgDyn() {
		return adminOrgDyn;
	}

	public void setAdminOrgDyn(DynamicObject adminOrgDyn) {
		this.adminOrgDyn = adminOrgDyn;
	}

	public String getStructNumber() {
		return structNumber;
	}

	public void setStructNumber(String structNumber) {
		this.structNumber = structNumber;
	}

	public String getStructLongNumber() {
		return structLongNumber;
	}

	public void setStructLongNumber(String structLongNumber) {
		this.structLongNumber = structLongNumber;
	}

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public Long getRuleConfigId() {
		return ruleConfigId;
	}

	public void setRuleConfigId(Long ruleConfigId) {
		this.ruleConfigId = ruleConfigId;
	}

	public ExtendedDataEntity getRuleConfigDataEntity() {
		return ruleConfigDataEntity;
	}

	public void setRuleConfigDataEntity(ExtendedDataEntity ruleConfigDataEntity) {
		this.ruleConfigDataEntity = ruleConfigDataEntity;
	}

	public DynamicObject getRuleConfigDyn() {
		return ruleConfigDyn;
	}

	public void setRuleConfigDyn(DynamicObject ruleConfigDyn) {
		this.ruleConfigDyn = ruleConfigDyn;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public Long getAdminOrgId() {
		return adminOrgId;
	}

	public void setAdminOrgId(Long adminOrgId) {
		this.adminOrgId = adminOrgId;
	}

	public String getAdminOrgName() {
		return adminOrgName;
	}

	public void setAdminOrgName(String adminOrgName) {
		this.adminOrgName = adminOrgName;
	}

	public Boolean getIncludeSub() {
		return includeSub;
	}

	public void setIncludeSub(Boolean includeSub) {
		this.includeSub = includeSub;
	}

	public DynamicObject getStaffProjectDyn() {
		return staffProjectDyn;
	}

	public void setStaffProjectDyn(DynamicObject staffProjectDyn) {
		this.staffProjectDyn = staffProjectDyn;
	}

}

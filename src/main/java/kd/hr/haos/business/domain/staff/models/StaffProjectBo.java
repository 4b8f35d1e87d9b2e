/*
 * Holds the control settings of a staff project: control strategy, elastic mode and range, its
 * staff dimensions, and two flags for multi-item control. The constructors fill different subsets
 * and leave the rest null or false. getStaffDimensionIds builds a set of dimension ids from the
 * dimension rows the first time it is called and returns the same set afterwards.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;

public class StaffProjectBo {
	
	/** 管控方式 */
	private Object controlStrategy;
	
	/** 弹性方式*/
	private Object elasticControl;
	
	/** 弹性范围*/
	private Object elasticCount;
	
	/** 多项控制时，维度编制是否统一 */
	private boolean unityStaffDimension;
	
	/** 多项控制时，管控方式/弹性方式/弹性范围是否统一 */
	private boolean unityControlMode;
	
	/** 编制维度id列表*/
	private Set<Long> dimensionIds;
	
	/** 编制维度*/
	private DynamicObjectCollection staffDimensions;
	
	
	/**
	 * Dimension rows pass through StaffCommonService.removeMultiDataId here, whereas the
	 * dimensions-only constructor and setStaffDimensions store the collection as given.
	 */
	public StaffProjectBo(Object controlStrategy, Object elasticControl, Object elasticCount,
			DynamicObjectCollection staffDimensions) {
		super();
		this.controlStrategy = controlStrategy;
		this.elasticControl = elasticControl;
		this.elasticCount = elasticCount;
		this.staffDimensions = StaffCommonService.removeMultiDataId(staffDimensions) ;
	}
	
	public StaffProjectBo(DynamicObjectCollection staffDimensions) {
		super();
		this.staffDimensions = staffDimensions;
	}
	
	/**
	 * Leaves staffDimensions null, so getStaffDimensionIds needs setStaffDimensions to be called
	 * first.
	 */
	public StaffProjectBo(Object controlStrategy, Object elasticControl, Object elasticCount) {
		super();
		this.controlStrategy = controlStrategy;
		this.elasticControl = elasticControl;
		this.elasticCount = elasticCount;
	}
	
	public StaffProjectBo() {
		super();
	}

	public Object getControlStrategy() {
		return controlStrategy;
	}

	public void setControlStrategy(Object controlStrategy) {
		this.controlStrategy = controlStrategy;
	}

	public Object getElasticControl() {
		return elasticControl;
	}

	public void setElasticControl(Object elasticControl) {
		this.elasticControl = elasticControl;
	}

	public Object getElasticCount() {
		return elasticCount;
	}

	public void setElasticCount(Object elasticCount) {
		this.elasticCount = elasticCount;
	}

	public DynamicObjectCollection getStaffDimensions() {
		return staffDimensions;
	}

	/**
	 * Computed once from the "fbasedataid.id" of each row; duplicates collapse. A later
	 * setStaffDimensions does not reset dimensionIds, so the set keeps the ids of the first
	 * collection read.
	 */
	public Set<Long> getStaffDimensionIds() {
		if(dimensionIds == null) {
			dimensionIds = staffDimensions.stream()
					.map(dyn -> dyn.getLong("fbasedataid.id"))
					.collect(Collectors.toSet());
		}
		return dimensionIds;
	}

	public void setStaffDimensions(DynamicObjectCollection staffDimensions) {
		this.staffDimensions = staffDimensions;
	}

	public boolean isUnityStaffDimension() {
		return unityStaffDimension;
	}

	public void setUnityStaffDimension(boolean unityStaffDimension) {
		this.unityStaffDimension = unityStaffDimension;
	}

	public boolean isUnityControlMode() {
		return unityControlMode;
	}

	public void setUnityControlMode(boolean unityControlMode) {
		this.unityControlMode = unityControlMode;
	}
	
}

/*
 * Builds the validator lists for a change type. Only "save" gets the three default validators, in
 * a fixed order, and any other value leaves both lists empty. The custom list is never filled
 * here.
 */
package kd.hr.haos.business.domain.staff.valid.core;

import java.util.ArrayList;
import java.util.List;

import kd.hr.haos.business.domain.staff.valid.calibrator.OrgStaffNameValidator;
import kd.hr.haos.business.domain.staff.valid.calibrator.OrgUniqueValidator;
import kd.hr.haos.business.domain.staff.valid.calibrator.StaffElasticCountValidator;

/**
 * 组织-员额服务-校验
 */
public class OrgStaffValidFactory {

    private List<OrgStaffValidService> calibratorList = new ArrayList<>();
    private List<OrgStaffValidService> customerCalibratorList = new ArrayList<>();

    public OrgStaffValidFactory(String changeType) {
        // "save".equals(changeType) is null-safe, so a null change type simply produces no
        // validators.
        if("save".equals(changeType)){
            initCalibratorNew();
        }
    }

    private void initCalibratorNew() {
        this.calibratorList.add(new StaffElasticCountValidator());
        this.calibratorList.add(new OrgUniqueValidator());
        this.calibratorList.add(new OrgStaffNameValidator());
    }

    /**
     * Returns the live internal list, so a caller that adds to it, as the context does, changes
     * this factory's own state.
     */
    public List<OrgStaffValidService> getDefaultCalibratorList() {
        return calibratorList;
    }

    public List<OrgStaffValidService> getCustomerCalibratorList() {
        return customerCalibratorList;
    }

}

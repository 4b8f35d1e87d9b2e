/*
 * Runs a chain of staff-count validators against one target DynamicObject and stops at the first
 * one that reports problems. The factory built from the change type supplies the default
 * validators and then the custom ones. Each validator receives this context and reads the object
 * under check through getTargetObject.
 */
package kd.hr.haos.business.domain.staff.valid.core;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.model.CalibratorBean;

/**
 * 组织-员额服务-校验
 */
public class OrgStaffValidContext {

    private static final Log logger = LogFactory.getLog(OrgStaffValidContext.class);

    private DynamicObject targetObject;
    private OrgStaffValidFactory validFactory;

    public OrgStaffValidContext(DynamicObject targetObject, String changeType) {
        this.targetObject = targetObject;
        validFactory = new OrgStaffValidFactory(changeType);
    }

    public List<CalibratorBean> valid() {

        logger.info("OrgStaffValidContext valid begin!");
        List<OrgStaffValidService> calibratorList = validFactory.getDefaultCalibratorList();
        List<OrgStaffValidService> customerCalibratorList = validFactory.getCustomerCalibratorList();
        // The custom validators are appended to the default list, so they always run after the
        // defaults.
        calibratorList.addAll(customerCalibratorList);

        for (OrgStaffValidService calibrator : calibratorList) {
            List<CalibratorBean> validResult = calibrator.valid(this);
            // A null or empty result means the validator passed. The first non-empty result is
            // returned at once, and the remaining validators are skipped.
            if (!CollectionUtils.isEmpty(validResult)) {
                return validResult;
            }
        }
        logger.info("OrgStaffValidContext valid end!");
        // Null, not an empty list, means every validator passed. This is also what a change type
        // other than "save" yields, since that case has no validators.
        return null;
    }

    public DynamicObject getTargetObject() {
        return targetObject;
    }
}

/* Stand-in for the host platform: copies a history version as a new, unsaved temporary version. */
package kd.hr.hbp.business.service.history.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public class HisModelCopyUtil {

    public DynamicObject copyTempVersionData(DynamicObject version) {
        DynamicObject copy = Store.readCopy(version);
        copy.getDataEntityState().setFromDatabase(false);
        return copy;
    }

    public DynamicObject copyTempVersionData(DynamicObject version, HRBaseServiceHelper helper) {
        return copyTempVersionData(version);
    }
}

/*
 * Stand-in for the host platform: copies a version as a new, unsaved temporary version (a fresh id,
 * the same boid, not current, datastatus "-3").
 */
package kd.hr.hbp.business.service.history.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import standin.Ids;
import standin.Store;

public class HisModelCopyUtil {

    public DynamicObject copyTempVersionData(DynamicObject version) {
        DynamicObject copy = Store.readCopy(version);
        if (copy.getLong("boid") == 0L) {
            copy.set("boid", version.getLong("id"));
        }
        copy.set("id", Ids.next());
        copy.set("iscurrentversion", Boolean.FALSE);
        copy.set("datastatus", HisModelDataStatusEnum.TEMP.getStatus());
        copy.getDataEntityState().setFromDatabase(false);
        return copy;
    }

    public DynamicObject copyTempVersionData(DynamicObject version, HRBaseServiceHelper helper) {
        return copyTempVersionData(version);
    }
}

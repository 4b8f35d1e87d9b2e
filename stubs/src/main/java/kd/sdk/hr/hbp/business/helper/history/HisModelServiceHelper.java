/*
 * Stand-in for the host platform: the SDK face of the history engine. Creating and revising
 * versions is done by HisModelAPIService. Making to-be-effective versions effective is done here:
 * each becomes the effecting current version of its boid, and the version that was current before
 * it ends the day before it starts and becomes invalid. Each call is recorded.
 */
package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisEffectVersionParam;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Recorder;

public class HisModelServiceHelper {

    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        return HrApiResponse.success(HisModelAPIService.getInstance().createDataVersions(param));
    }

    public static HrApiResponse<Object> reviseVersions(HisReviseParam param) {
        HisModelAPIService.getInstance().reviseVersions(param);
        return HrApiResponse.success(null);
    }

    public static HrApiResponse<Object> effectToBeEffectVersions(HisEffectVersionParam param) {
        List<DynamicObject> versions = param.getToBeEffectVersions() == null ? new ArrayList<>() : param.getToBeEffectVersions();
        Recorder.record("history", "effectToBeEffectVersions", param.getEntityNumber(), versions.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject given : versions) {
            DynamicObject version = helper.loadDynamicObject(given.getPkValue());
            if (version == null) {
                version = given;
            }
            long boid = version.getLong("boid") == 0L ? version.getLong("id") : version.getLong("boid");
            QFilter current = new QFilter("boid", "=", boid).and("iscurrentversion", "=", Boolean.TRUE)
                    .and("id", "!=", version.getLong("id"));
            for (DynamicObject previous : helper.loadDynamicObjectArray(current.toArray())) {
                if (version.getDate("bsed") != null) {
                    previous.set("bsled", HRDateTimeUtils.addDay(version.getDate("bsed"), -1));
                }
                previous.set("iscurrentversion", Boolean.FALSE);
                previous.set("datastatus", HisModelDataStatusEnum.INVALIDED.getStatus());
                changed.add(previous);
            }
            version.set("boid", boid);
            version.set("iscurrentversion", Boolean.TRUE);
            version.set("datastatus", HisModelDataStatusEnum.EFFECTING.getStatus());
            changed.add(version);
        }
        if (!changed.isEmpty()) {
            helper.save(changed.toArray(new DynamicObject[0]));
        }
        return HrApiResponse.success(null);
    }
}

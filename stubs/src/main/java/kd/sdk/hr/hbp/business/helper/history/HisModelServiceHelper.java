/*
 * Stand-in for the host platform: the SDK face of the history engine (HisModelAPIService does the
 * work): create, revise, and make to-be-effective versions effective. Each call is recorded.
 */
package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;

import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisEffectVersionParam;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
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
        int count = param.getToBeEffectVersions() == null ? 0 : param.getToBeEffectVersions().size();
        Recorder.record("history", "effectToBeEffectVersions", param.getEntityNumber(), count);
        HisModelAPIService.getInstance().effectVersions(param.getEntityNumber(),
                param.getToBeEffectVersions() == null ? new ArrayList<>() : param.getToBeEffectVersions());
        return HrApiResponse.success(null);
    }
}

/*
 * Stand-in for the host platform: the timeline service. The time spans it is given (rows with
 * their own start and end dates, computed by the caller) are stored as they are: new rows get
 * ids, existing rows are replaced; deletes remove rows by id. Each call is recorded.
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import standin.Recorder;

public class TimelineServiceHelper {

    public static HrApiResponse<TimelineResultInfo> createTimespans(String entityNumber, DynamicObject[] timespans) {
        return store("createTimespans", entityNumber, timespans);
    }

    public static HrApiResponse<TimelineResultInfo> saveTimespans(String entityNumber, DynamicObject[] timespans) {
        return store("saveTimespans", entityNumber, timespans);
    }

    public static HrApiResponse<TimelineResultInfo> deleteTimespans(String entityNumber, List<Long> ids) {
        Recorder.record("timeline", "deleteTimespans", entityNumber, ids);
        if (ids != null && !ids.isEmpty()) {
            new HRBaseServiceHelper(entityNumber).delete(ids.toArray());
        }
        return HrApiResponse.success(new TimelineResultInfo());
    }

    private static HrApiResponse<TimelineResultInfo> store(String action, String entityNumber, DynamicObject[] timespans) {
        Recorder.record("timeline", action, entityNumber, timespans == null ? 0 : timespans.length);
        if (timespans != null && timespans.length > 0) {
            new HRBaseServiceHelper(entityNumber).save(timespans);
        }
        return HrApiResponse.success(new TimelineResultInfo());
    }
}

/*
 * Wraps the TimelineServiceHelper calls that create and delete timespans for an entity. Empty
 * input is skipped. An unsuccessful response becomes a KDBizException whose localized message
 * names the entity and carries the service's error message.
 */
package kd.hr.haos.business.domain.org.helper;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

public class TimeLineHelper {

    public static void saveTimelineDys(String entityNumber, DynamicObject[] dys) {
        // An empty array makes no call. dys must not be null, since its length is read directly,
        // unlike dysIds below.
        if (dys.length > 0) {
            HrApiResponse<TimelineResultInfo> result = TimelineServiceHelper.createTimespans(entityNumber, dys);
            if (!result.isSuccess()) {
                throw new KDBizException(MessageFormat.format(ResManager.loadKDString("实体{0}保存时间轴数据失败:{1}", "TimeLineHelper_0", "hrmp-haos-business", new Object[0]), entityNumber, result.getErrorMessage()));
            }
        }
    }

    public static void deleteTimelineDys(String entityNumber, List<Long> dysIds) {
        // A null or empty id list makes no call.
        if (dysIds != null && !dysIds.isEmpty()) {
            HrApiResponse<TimelineResultInfo> result = TimelineServiceHelper.deleteTimespans(entityNumber, dysIds);
            if (!result.isSuccess()) {
                throw new KDBizException(MessageFormat.format(ResManager.loadKDString("实体{0}删除时间轴数据失败:{1}", "TimeLineHelper_1", "hrmp-haos-business", new Object[0]), entityNumber, result.getErrorMessage()));
            }
        }
    }
}

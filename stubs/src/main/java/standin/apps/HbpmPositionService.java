/*
 * Stand-in for the host platform: the position service of application hbpm (IPositionService),
 * answering from the positions `hbpm_positionhr` in the store. Current positions are the rows with
 * iscurrentversion "1"; a position's org is its `adminorg`; leader positions have isleader "1".
 */
package standin.apps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

public class HbpmPositionService {

    private static final String ENTITY = "hbpm_positionhr";

    /** Current positions of the orgs. */
    public HrApiResponse<List<DynamicObject>> queryPositionByOrgIds(List<Long> orgIds, String selectFields) {
        return positions(selectFields, new QFilter("adminorg", "in", orgIds), current());
    }

    /** Leader positions of the orgs: current ones, or those valid on the date given. */
    public HrApiResponse<List<DynamicObject>> queryOrgLeaderPosition(List<Long> orgIds, Date date) {
        return positions("id,number,name,adminorg,isleader", new QFilter("adminorg", "in", orgIds),
                new QFilter("isleader", "=", "1"), date == null ? current() : validOn(date));
    }

    /** Leader positions of the orgs valid on the date. */
    public HrApiResponse<List<DynamicObject>> queryOrgLeaderPositionHis(List<Long> orgIds, Date date, String selectFields) {
        return positions(selectFields, new QFilter("adminorg", "in", orgIds), new QFilter("isleader", "=", "1"),
                validOn(date == null ? new Date() : date));
    }

    private static QFilter current() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    private static QFilter validOn(Date date) {
        return new QFilter("bsed", "<=", date).and(new QFilter("bsled", ">=", date));
    }

    private static HrApiResponse<List<DynamicObject>> positions(String selectFields, QFilter... filters) {
        return HrApiResponse.success(Arrays.asList(new HRBaseServiceHelper(ENTITY).query(selectFields, filters)));
    }
}

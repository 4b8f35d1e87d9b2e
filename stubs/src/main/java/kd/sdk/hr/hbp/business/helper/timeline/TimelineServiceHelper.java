/*
 * Stand-in for the host platform: the timeline service. Rows of a timeline entity hold startdate and
 * enddate; the rows with the same key (fields named per entity in the project's metadata file
 * standin/timelines.json, e.g. the org and structure project) form one time line. Saved spans get
 * ids (an open end becomes 2999-12-31; a span of a line given with a later one of the same line ends at
 * latest the day before that one starts) and win over the stored spans of their line: a stored span
 * they cover is deleted, one they overlap is cut to the days outside them (split in two if it
 * runs past both ends). iscurrentdata is "1" on the spans covering today. Each call is recorded.
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Ids;
import standin.Recorder;
import standin.Settings;
import standin.Store;

public class TimelineServiceHelper {


    public static HrApiResponse<TimelineResultInfo> createTimespans(String entityNumber, DynamicObject[] timespans) {
        return store("createTimespans", entityNumber, timespans);
    }

    public static HrApiResponse<TimelineResultInfo> saveTimespans(String entityNumber, DynamicObject[] timespans) {
        return store("saveTimespans", entityNumber, timespans);
    }

    public static HrApiResponse<TimelineResultInfo> deleteTimespans(String entityNumber, List<Long> ids) {
        Recorder.record("timeline", "deleteTimespans", entityNumber, ids);
        if (ids != null) {
            Store.delete(entityNumber, ids);
        }
        return HrApiResponse.success(new TimelineResultInfo());
    }

    private static HrApiResponse<TimelineResultInfo> store(String action, String entity, DynamicObject[] spans) {
        Recorder.record("timeline", action, entity, spans == null ? 0 : spans.length);
        if (spans == null || spans.length == 0) {
            return HrApiResponse.success(new TimelineResultInfo());
        }
        for (DynamicObject span : spans) {
            Date start = span.getDate("startdate");
            Date end = span.getDate("enddate");
            if (start == null || end != null && end.before(start)) {
                return HrApiResponse.fail("invalid time span " + span.getPkValue() + ": " + start + " - " + end);
            }
        }
        Set<Long> givenIds = new HashSet<>();
        Map<List<Long>, List<DynamicObject>> lines = new LinkedHashMap<>();
        JSONArray keyArray = Settings.file("timelines").getJSONArray(entity);
        List<String> keyFields = keyArray == null ? null : keyArray.toJavaList(String.class);
        for (DynamicObject span : spans) {
            if (span.getLong("id") == 0L) {
                span.set("id", Ids.next());
            }
            if (span.getDate("enddate") == null) {
                span.set("enddate", HRDateTimeUtils.getSysMaxDate());
            }
            givenIds.add(span.getLong("id"));
            if (keyFields != null) {
                lines.computeIfAbsent(key(span, keyFields), k -> new ArrayList<>()).add(span);
            }
        }
        for (List<DynamicObject> line : lines.values()) {
            line.sort(Comparator.comparing(span -> span.getDate("startdate")));
            for (int i = 0; i + 1 < line.size(); i++) {
                Date next = line.get(i + 1).getDate("startdate");
                if (line.get(i).getDate("startdate").before(next) && !line.get(i).getDate("enddate").before(next)) {
                    line.get(i).set("enddate", HRDateTimeUtils.addDay(next, -1));
                }
            }
        }
        for (DynamicObject span : spans) {
            span.set("iscurrentdata", covers(span, HRDateTimeUtils.getNowDate()) ? "1" : "0");
        }
        Store.save(entity, spans);
        List<DynamicObject> changed = new ArrayList<>();
        List<Object> deleted = new ArrayList<>();
        for (DynamicObject stored : Store.rows(entity)) {
            List<DynamicObject> line = keyFields == null || givenIds.contains(stored.getLong("id")) ? null
                    : lines.get(key(stored, keyFields));
            if (line != null && cut(stored, line, changed)) {
                deleted.add(stored.getPkValue());
            }
        }
        Store.save(entity, changed.toArray(new DynamicObject[0]));
        Store.delete(entity, deleted);
        return HrApiResponse.success(new TimelineResultInfo());
    }

    /** Cuts a stored span against the saved spans of its line; true when nothing of it is left. */
    private static boolean cut(DynamicObject stored, List<DynamicObject> line, List<DynamicObject> changed) {
        boolean touched = false;
        for (DynamicObject span : line) {
            Date start = stored.getDate("startdate");
            Date end = stored.getDate("enddate");
            Date spanStart = span.getDate("startdate");
            Date spanEnd = span.getDate("enddate");
            if (start == null || end == null || end.before(spanStart) || spanEnd.before(start)) {
                continue;
            }
            if (!start.before(spanStart) && !end.after(spanEnd)) {
                return true;
            }
            touched = true;
            if (start.before(spanStart)) {
                if (end.after(spanEnd)) {
                    DynamicObject rest = Store.readCopy(stored);
                    rest.set("id", Ids.next());
                    rest.set("startdate", HRDateTimeUtils.addDay(spanEnd, 1));
                    rest.set("iscurrentdata", covers(rest, HRDateTimeUtils.getNowDate()) ? "1" : "0");
                    rest.getDataEntityState().setFromDatabase(false);
                    changed.add(rest);
                }
                stored.set("enddate", HRDateTimeUtils.addDay(spanStart, -1));
            } else {
                stored.set("startdate", HRDateTimeUtils.addDay(spanEnd, 1));
            }
        }
        if (touched) {
            stored.set("iscurrentdata", covers(stored, HRDateTimeUtils.getNowDate()) ? "1" : "0");
            changed.add(stored);
        }
        return false;
    }

    private static boolean covers(DynamicObject span, Date day) {
        return !span.getDate("startdate").after(day) && !span.getDate("enddate").before(day);
    }

    private static List<Long> key(DynamicObject span, List<String> fields) {
        List<Long> key = new ArrayList<>();
        fields.forEach(field -> key.add(span.getLong(field)));
        return key;
    }
}

package kd.hr.haos.business;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Store;

/** Job files of src/test/resources/jobs, run as they are by the runner, and the rows they leave. */
public final class JobFiles {

    private JobFiles() {
    }

    /** A job file of src/test/resources/jobs, or one given by its path (examples/...). */
    public static JSONObject job(String file) throws Exception {
        return JSON.parseObject(Files.readString(Path.of(file.contains("/") ? file : "src/test/resources/jobs/" + file)), Feature.OrderedField);
    }

    /** Runs the job file through the runner (its "run" builds the op service and its driver). */
    public static void run(String file) throws Exception {
        Host.run(job(file));
    }

    public static List<DynamicObject> rows(String entity, Predicate<DynamicObject> filter) {
        return Store.rows(entity).stream().filter(filter).collect(Collectors.toList());
    }

    /** The rows of entity for one org (reference field orgField), each as "<field> <start>..<end>", by start. */
    public static List<String> spans(String entity, String orgField, long orgId, String field, String start, String end) {
        return rows(entity, row -> row.getLong(orgField + ".id") == orgId).stream()
                .sorted(Comparator.comparing(row -> row.getDate(start)))
                .map(row -> row.getString(field) + " " + span(row, start, end)).collect(Collectors.toList());
    }

    /** The row's dates as "<start>..<end>". */
    public static String span(DynamicObject row, String start, String end) {
        return HRDateTimeUtils.formatDate(row.getDate(start)) + ".." + HRDateTimeUtils.formatDate(row.getDate(end));
    }
}

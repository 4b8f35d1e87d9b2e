package kd.hr.haos.business.domain.org.service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Store;

/** Job files of the org operations: the runner loads the data, the test builds the op service from "run". */
final class OrgOpJobs {

    private OrgOpJobs() {
    }

    static JSONObject job(String file) throws Exception {
        return JSON.parseObject(Files.readString(Path.of("src/test/resources/jobs/" + file)), Feature.OrderedField);
    }

    /** Loads the job's data (through the runner, without its run) and returns the operation's input rows. */
    static DynamicObject[] load(JSONObject job) throws Exception {
        JSONObject run = (JSONObject) job.remove("run");
        Host.run(job);
        return run.getJSONArray("ctorArgs").getJSONArray(0).stream().map(row -> {
            JSONObject map = new JSONObject((JSONObject) row);
            return Store.fromMap((String) map.remove("$entity"), map);
        }).toArray(DynamicObject[]::new);
    }

    static List<DynamicObject> rows(String entity, Predicate<DynamicObject> filter) {
        return Store.rows(entity).stream().filter(filter).collect(Collectors.toList());
    }
}

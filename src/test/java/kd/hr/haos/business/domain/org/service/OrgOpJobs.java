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

/** Job files of the org operations, run as they are by the runner. */
final class OrgOpJobs {

    private OrgOpJobs() {
    }

    static JSONObject job(String file) throws Exception {
        return JSON.parseObject(Files.readString(Path.of("src/test/resources/jobs/" + file)), Feature.OrderedField);
    }

    /** Runs the job file through the runner (its "run" builds the op service and its driver). */
    static void run(String file) throws Exception {
        Host.run(job(file));
    }

    static List<DynamicObject> rows(String entity, Predicate<DynamicObject> filter) {
        return Store.rows(entity).stream().filter(filter).collect(Collectors.toList());
    }
}

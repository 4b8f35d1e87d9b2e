package kd.hr.haos.business.domain.otherstruct.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/** T10: active role relations whose end date has passed are ended; the rest is left as it was. */
class OthEmpRoleUpdateBusinessStatusTaskTest {

    @Test
    void endsActiveRelationsPastTheirEndDateOnly() throws Exception {
        JSONObject job = JobFiles.job("t10-oth-emp-role-end.json");
        job.getJSONObject("data").getJSONArray("haos_othemproleorgrel").add(JSON.parseObject(
                "{\"id\": 74, \"employee\": {\"id\": 504}, \"businessstatus\": \"1\", \"enddate\": \"" + LocalDate.now() + "\"}"));
        Host.run(job);

        Map<Long, String> status = new TreeMap<>();
        Store.rows("haos_othemproleorgrel").forEach(row -> status.put(row.getLong("id"), row.getString("businessstatus")));
        // 71 ended in 2021; 72 runs on; 73 was never active; 74 ends today, so it is still active today.
        assertEquals(Map.of(71L, "2", 72L, "1", 73L, "0", 74L, "1"), status);
        assertEquals(501L, Store.find("haos_othemproleorgrel", 71L).getLong("employee"), "the rest of the row is kept");
    }
}

package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/**
 * S7 on the S1 data: Plant 203 > Plant East 204 (3 places) > Stores 205 (1 place), all with duty org Plant, whose
 * total is 5.
 */
class StaffIncludeSubStaffQueryServiceTest {

    private static Object counts() throws Exception {
        return counts(JobFiles.job("s1-staff-occupy.json"));
    }

    private static Object counts(JSONObject job) throws Exception {
        job.put("run", JSON.parseObject("{\"call\": \"" + StaffIncludeSubStaffQueryService.class.getName()
                + "\", \"method\": \"queryIncludeSubStaffQueryByAdminOrg\", \"args\": [\"2025-06-01\", [203, 204, 205]]}"));
        return Host.run(job).get("result");
    }

    /** Plant East adds Stores to its own places; Plant, being the duty org, gives the duty total, not 3 + 4. */
    @Test
    void anOrgCountsItsOwnPlacesAndThoseBelowAndADutyOrgItsTotal() throws Exception {
        assertEquals(Map.of(203L, 5, 204L, 4, 205L, 1), counts());
    }

    /** Stores has no figure for the year: it counts nothing, Plant East only its own places, Plant still its duty total. */
    @Test
    void anOrgWithoutAFigureCountsNothingOfItsOwn() throws Exception {
        JSONObject job = JobFiles.job("s1-staff-occupy.json");
        job.getJSONObject("data").getJSONArray("haos_useorgdetail").getJSONObject(2).put("yearstaff", null);
        Map<Long, Integer> expected = new HashMap<>(Map.of(203L, 5, 204L, 3));
        expected.put(205L, null);

        assertEquals(expected, counts(job));
    }
}

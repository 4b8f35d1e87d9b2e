/*
 * Runs the q5 validator job and compares the row indexes of the entities it returns: rows 0 and 2
 * with the job as loaded, and all three rows once the first run argument is emptied.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.haos.business.JobFiles;
import standin.Host;

/** Q5 (job q5-validator-rows.json): a validator of the admin-org operations checks only the rows no earlier validator failed. */
class AdminOrgValidatorHelperTest {

    @SuppressWarnings("unchecked")
    private static List<Integer> rowIndexes(JSONObject job) throws Exception {
        return ((List<ExtendedDataEntity>) Host.run(job).get("result")).stream().map(ExtendedDataEntity::getRowIndex)
                .collect(Collectors.toList());
    }

    @Test
    void rowsThatFailedAnEarlierCheckAreLeftOut() throws Exception {
        JSONObject job = JobFiles.job("q5-validator-rows.json");
        assertEquals(List.of(0, 2), rowIndexes(job));

        // Replacing the first argument with an empty object removes what marked row 1 as failed
        // earlier, so row 1 is checked again.
        job.getJSONObject("run").getJSONArray("args").set(0, new JSONObject());
        assertEquals(List.of(0, 1, 2), rowIndexes(job));
    }
}

package kd.hr.haos.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;


import kd.hr.haos.business.JobFiles;
import standin.Recorder;

/** T7: preset base data gets its control-org use ranges, then the task disables itself. */
class CtrlBaseDataUpgradeTaskTest {

    @Test
    void presetRowsOfEachTableGoToTheBaseDataServiceAndTheJobIsDisabled() throws Exception {
        JobFiles.run("t7-ctrl-basedata-upgrade.json");

        // Only preset rows count, each with its create org; a table without one makes no call.
        List<List<Object>> calls = Recorder.sent("basedata").stream()
                .map(call -> List.of(((List<?>) call.get("details")).toArray())).collect(Collectors.toList());
        assertEquals(List.of(
                List.of("presetCtrlOrgUseRangData", "hr", "haos_adminorgtype", "t_haos_adminorgtype", Map.of(1020L, 100000L, 1040L, 100001L), false),
                List.of("presetCtrlOrgUseRangData", "hr", "haos_changescene", "t_haos_changescene", Map.of(1010L, 100000L), false)), calls);
        assertEquals(List.of("disableJob", "disableSchedule"), Recorder.sent("service").stream()
                .map(call -> ((List<?>) call.get("details")).get(1)).collect(Collectors.toList()));
    }
}

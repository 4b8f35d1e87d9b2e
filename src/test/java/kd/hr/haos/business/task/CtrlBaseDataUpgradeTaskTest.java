package kd.hr.haos.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import standin.Host;
import standin.Recorder;

/** T7: preset base data gets its control-org use ranges, then the task disables itself. */
class CtrlBaseDataUpgradeTaskTest {

    @Test
    void presetRowsOfEachTableGoToTheBaseDataServiceAndTheJobIsDisabled() throws Exception {
        Host.run(JSON.parseObject(Files.readString(Path.of("src/test/resources/jobs/t7-ctrl-basedata-upgrade.json")), Feature.OrderedField));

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

package kd.hr.haos.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import standin.Host;
import standin.Recorder;
import standin.Store;

/** T5: every single staff dimension without a flex property gets one on the staff flex form. */
class StaffDimFlexPropUpgradeTaskTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("t5-staff-dim-flex-prop.json");
    }

    private static long flexProp(long dimensionId) {
        return Store.find("haos_dynamicdimension", dimensionId).getLong("flexprop");
    }

    @Test
    void aDimensionGetsANewPropertyOrTheOneOfItsSourceAndTheJobIsDisabled() throws Exception {
        Host.run(job());

        // The created property is the first one whose id is not 61, the property the data file
        // already holds.
        DynamicObject created = Store.rows("bos_flex_property").stream().filter(p -> p.getLong("id") != 61L).findFirst().get();
        // Its number is "HR-D" plus the dimension id, 1020. Its value source is the job entity and
        // it sits on flex form 5.
        assertEquals(List.of("HR-D1020", "hbjm_jobhr", 5L), List.of(created.getString("number"), created.getString("valuesource.id"),
                created.getLong("flexid")));
        assertEquals(created.getLong("id"), flexProp(1020L));
        assertEquals(61L, flexProp(1030L), "the property already made for positions is reused");
        assertEquals(62L, flexProp(1050L), "a dimension with a property keeps it");
        assertEquals(0L, flexProp(1090L), "a combined dimension gets none");
        // Element 1 of each recorded service call is the method name: the job is disabled first,
        // then the schedule.
        assertEquals(List.of("disableJob", "disableSchedule"), Recorder.sent("service").stream()
                .map(s -> ((List<?>) s.get("details")).get(1)).collect(Collectors.toList()));
    }

    @Test
    void withoutTheFlexFormNothingIsLinkedAndTheJobStaysEnabled() throws Exception {
        JSONObject job = job();
        // Without the `bos_flex` data no property is created or linked, and no service call is
        // recorded.
        job.getJSONObject("data").remove("bos_flex");
        Host.run(job);

        assertEquals(List.of(0L, 0L), List.of(flexProp(1020L), flexProp(1030L)));
        assertEquals(1, Store.rows("bos_flex_property").size());
        assertEquals(List.of(), Recorder.sent("service"));
    }

    @Test
    void aThreadThatListedTheDimensionsBeforeTheUpgradeListsTheUpgradedOnesAfterIt() throws Exception {
        JSONObject job = job();
        // With `run` removed the host only loads the data, and the task is started by hand below.
        job.remove("run");
        Host.run(job);
        // Reads the dimension list once before the upgrade.
        StaffDimensionRepository.getInstance().listAllDimension();

        new StaffDimFlexPropUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject position = StaffDimensionRepository.getInstance().listAllDimension()[0];
        // The first dimension of the later read, position dimension 1030, now links property 61.
        assertEquals(List.of(1030L, 61L), List.of(position.getLong("id"), position.getLong("flexprop.id")));
    }
}

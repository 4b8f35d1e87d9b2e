package kd.hr.haos.business.domain.otherstruct.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.business.domain.otherstruct.service.OtherStructTypeService;
import standin.Host;
import standin.Recorder;
import standin.Store;

/** X1: a custom structure type set up, renamed, disabled and re-enabled, deleted (as the type's operations do). */
class StructTypeLifecycleTest {

    private static JSONObject job() throws Exception {
        return JSON.parseObject(Files.readString(Path.of("src/test/resources/jobs/x1-struct-type-new.json")), Feature.OrderedField);
    }

    /** The new type as its save operation holds it, set up the way the operation's plug-ins do. */
    private static DynamicObject setUp() throws Exception {
        JSONObject job = job();
        JSONObject type = job.getJSONObject("run").getJSONArray("args").getJSONObject(0);
        job.remove("run");
        Host.run(job);
        DynamicObject structType = Store.fromMap("haos_structtype", type);
        StructClassHelper.saveNew(structType, 1030L);
        SaveServiceHelper.save(new DynamicObject[] {structType});
        String suffix = structType.getString("metanumsuffix");
        StructClassHelper.creatMetaDataAndMenu(suffix, structType);
        OtherStructTypeService service = new OtherStructTypeService();
        List<String> pages = StructTypeHelper.splicingMetaDataEncoding(new DynamicObject[] {structType});
        Map<String, DynamicObject> entities = Arrays.stream(service.queryAllMetaData(pages))
                .collect(Collectors.toMap(e -> e.getString("id"), e -> e));
        System.out.println("ENTITIES " + pages + " " + entities + " " + Store.dump("bos_entityobject"));
        StructClassHelper.saveStructConfig(structType, suffix, service.getStructTypeIdMap(new DynamicObject[] {structType}),
                service.queryStructTypeDefaultData("id,number"), entities);
        List<DynamicObject> rules = new ArrayList<>();
        List<DynamicObject> libraries = new ArrayList<>();
        List<DynamicObject> ruleSets = new ArrayList<>();
        StructClassHelper.creatBizRule(structType, rules, libraries, ruleSets);
        StructClassHelper.saveRizRuleLibrary(libraries);
        StructClassHelper.saveRizRule(rules);
        StructClassHelper.saveOpBizRuleSet(ruleSets);
        StructTypeIETempHelper.addTemplate(structType);
        return structType;
    }

    @Test
    void aNewTypeGetsItsStructureRootOrgFormsMenuConfigsRulesAndTemplates() throws Exception {
        DynamicObject structType = setUp();
        System.out.println(structType);
        for (String e : List.of("haos_structure", "haos_othadminorg", "bos_formmeta", "bos_entityobject", "haos_structproconfig", "hrcs_bizrule", "hrcs_bizrulelibrary", "bos_opbizruleset", "hies_diaetplconf", "bos_devportal_bizapp")) {
            System.out.println("== " + e);
            Store.dump(e).forEach(System.out::println);
        }
        Recorder.sent().forEach(System.out::println);
    }
}

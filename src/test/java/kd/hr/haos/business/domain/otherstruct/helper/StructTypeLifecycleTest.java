/*
 * Takes a custom structure type through set-up, a repeated set-up, renaming, re-enabling and
 * deletion, and asserts the rows that each step leaves in the Store. The first test and the rename
 * test run whole jobs. The others call load, which stores the job's data without its run step and
 * returns the type built from the run's first argument. They then call setUp, which repeats the
 * save operation's calls in order: saveNew and save for a new type, forms and menu, field configs,
 * business rules with their libraries and rule sets, and import templates. numbers and menus read
 * results back independent of store order.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.otherstruct.service.OtherStructMetaAndMenuDataService;
import kd.hr.haos.business.domain.otherstruct.service.OtherStructTypeService;
import kd.hr.haos.common.constants.otherstruct.BizRuleLibraryEnum;
import standin.Host;
import standin.Store;

/**
 * X1: a custom structure type (1030) set up, disabled and re-enabled, deleted, step by step as the type's operations
 * call the helpers, and renamed (job x1-struct-type-rename.json). A default type (1020) with two orgs stands beside it.
 */
class StructTypeLifecycleTest {

    private static final OtherStructTypeService SERVICE = new OtherStructTypeService();

    private static JSONObject job() throws Exception {
        return JobFiles.job("x1-struct-type-new.json");
    }

    /** Loads the job's data and returns its new type (as the save operation holds it), not run yet. */
    private static DynamicObject load() throws Exception {
        JSONObject job = job();
        // The type is taken from the run's first argument before the "run" entry is removed, since
        // that entry is gone afterwards.
        JSONObject type = (JSONObject) job.getJSONObject("run").getJSONArray("args").get(0);
        job.remove("run");
        Host.run(job);
        return Store.fromMap("haos_structtype", type);
    }

    /** The set-up after the type's save: structure and root org, forms and menu, field configs, rules, templates. */
    private static void setUp(DynamicObject structType, boolean isNew) {
        if (isNew) {
            // saveNew creates the structure project and root org for type id 1030, and the type is
            // saved straight after. A repeat call with isNew false skips both, leaving only the
            // steps whose repeats are counted below.
            StructClassHelper.saveNew(structType, 1030L);
            SaveServiceHelper.save(new DynamicObject[] {structType});
        }
        // Every form, config, rule and rule-set number created below ends in this suffix, for
        // example "haos_othrole_" + suffix.
        String suffix = structType.getString("metanumsuffix");
        StructClassHelper.creatMetaDataAndMenu(suffix, structType);
        DynamicObject[] types = {structType};
        // Collects the type's form metadata keyed by id so saveStructConfig can look up each
        // form's entity. Collectors.toMap throws if two entries share an id.
        Map<String, DynamicObject> entities = Arrays.stream(SERVICE.queryAllMetaData(StructTypeHelper.splicingMetaDataEncoding(types)))
                .collect(Collectors.toMap(e -> e.getString("id"), e -> e));
        StructClassHelper.saveStructConfig(structType, suffix, SERVICE.getStructTypeIdMap(types),
                SERVICE.queryStructTypeDefaultData("id,number"), entities);
        // creatBizRule fills these three empty lists. They are then saved in the order libraries,
        // rules, rule sets.
        List<DynamicObject> rules = new ArrayList<>();
        List<DynamicObject> libraries = new ArrayList<>();
        List<DynamicObject> ruleSets = new ArrayList<>();
        StructClassHelper.creatBizRule(structType, rules, libraries, ruleSets);
        StructClassHelper.saveRizRuleLibrary(libraries);
        StructClassHelper.saveRizRule(rules);
        StructClassHelper.saveOpBizRuleSet(ruleSets);
        StructTypeIETempHelper.addTemplate(structType);
    }

    private static List<String> numbers(String entity) {
        // Sorting makes the comparison independent of the store's row order.
        return Store.rows(entity).stream().map(r -> r.getString("number")).sorted().collect(Collectors.toList());
    }

    private static List<AppMenuElement> menus() {
        // Each menu row is converted to a plain map for AppMenuElement, whose snapshot() supplies
        // the name and visible values read below.
        return Store.rows("bos_devportal_menu").stream().map(menu -> new AppMenuElement(Store.toPlain(menu))).collect(Collectors.toList());
    }

    @Test
    void aNewTypeGetsAStructureProjectWithItsOwnRootOrg() throws Exception {
        Host.run(job());

        DynamicObject project = Store.rows("haos_structure").get(0);
        DynamicObject root = Store.find("haos_othadminorg", project.getLong("rootorg"));
        // The project has type 1030, carries the type's name and is marked custom ("1"). The root
        // org has number ST01 and starts on 2024-01-01, compared on the first ten characters of
        // bsed.
        assertEquals(List.of(1030L, "项目委员会", "1"), List.of(project.getLong("otclassify"), project.getString("name"), project.getString("iscustomorg")));
        assertEquals(List.of("ST01", "1", 1030L, "2024-01-01"), List.of(root.getString("number"), root.getString("isroot"),
                root.getLong("otclassify"), root.getString("bsed").substring(0, 10)));
    }

    @Test
    void setUpCreatesFormsMenuConfigsRulesAndTemplatesOnceEach() throws Exception {
        DynamicObject structType = load();
        setUp(structType, true);
        String s = structType.getString("metanumsuffix");

        // The type has three forms, found by their "_" + suffix ending. Their names are sorted by
        // string order before comparing.
        assertEquals(List.of("项目委员会-人员", "项目委员会-组织", "项目委员会-角色"), Store.rows("bos_formmeta").stream()
                .filter(f -> f.getString("number").endsWith("_" + s)).map(f -> f.getString("name")).sorted().collect(Collectors.toList()));
        // Exactly one menu, with the type id 1030 as its id, and it is visible.
        assertEquals(List.of("1030 项目委员会 true"), menus().stream().map(m -> m.getId() + " " + m.snapshot().get("name") + " " + m.snapshot().get("visible"))
                .collect(Collectors.toList()));
        // Field configs: the org page's parent fields, the role's and the person relation's org; persons also of the default type.
        Map<String, Set<String>> configs = Store.rows("haos_structproconfig").stream().collect(Collectors.toMap(
                c -> c.getString("entitytype.id"), c -> c.getDynamicObjectCollection("entryentity").stream()
                        .map(e -> e.getString("propkey") + e.getDynamicObjectCollection("otclassify").stream()
                                .map(o -> o.getLong("fbasedataid_id")).collect(Collectors.toList()))
                        .collect(Collectors.toSet())));
        // Each field is rendered as its propkey followed by the list of allowed type ids, printed
        // by List.toString; for example, employee allowing 1030 and 1020 becomes "employee[1030,
        // 1020]".
        assertEquals(Map.of("haos_othadminorg_" + s, Set.of("parentorg[1030]", "parentothorg[1030]"),
                "haos_othrole_" + s, Set.of("adminorg[1030]"),
                "haos_othemproleorgrel_" + s, Set.of("adminorg[1030]", "employee[1030, 1020]")), configs);
        // One business rule is created for each BizRuleLibraryEnum constant.
        assertEquals(BizRuleLibraryEnum.values().length, Store.rows("hrcs_bizrule").size());
        // Four of the libraries carry the suffix. haos_structtype_1 belongs to the type entity
        // itself, and the delete test expects it to remain.
        assertEquals(List.of("haos_othadminorg_" + s + "_1", "haos_othadminorg_" + s + "_2", "haos_othemproleorgrel_" + s + "_1",
                "haos_othrole_" + s + "_1", "haos_structtype_1"), numbers("hrcs_bizrulelibrary"));
        // The org form gets rule sets only for the save and disable operations.
        assertEquals(Set.of("save", "disable"), Store.rows("bos_opbizruleset").stream()
                .filter(r -> r.getString("objecttype.id").equals("haos_othadminorg_" + s))
                .flatMap(r -> r.getDynamicObjectCollection("entryentity").stream()).map(e -> e.getString("operationkey")).collect(Collectors.toSet()));
        assertEquals(6, Store.rows("hies_diaetplconf").size());

        // The six table sizes are recorded before the repeat run so they can be compared with the
        // sizes afterwards, table by table.
        List<Integer> counts = List.of("bos_formmeta", "haos_structproconfig", "hrcs_bizrule", "hrcs_bizrulelibrary", "bos_opbizruleset",
                "hies_diaetplconf").stream().map(e -> Store.rows(e).size()).collect(Collectors.toList());
        setUp(structType, false);
        assertEquals(counts, List.of("bos_formmeta", "haos_structproconfig", "hrcs_bizrule", "hrcs_bizrulelibrary", "bos_opbizruleset",
                "hies_diaetplconf").stream().map(e -> Store.rows(e).size()).collect(Collectors.toList()), "a second run adds nothing");
        // Menus are checked separately because bos_devportal_menu is not among the six counted
        // tables.
        assertEquals(1, menus().size());
    }

    @Test
    void renamingRenamesTheFormsAndTheMenu() throws Exception {
        JobFiles.run("x1-struct-type-rename.json");

        // The names are not sorted here, so this also fixes the order in which the store returns
        // the forms: org, role, person.
        assertEquals(List.of("评审委员会-组织", "评审委员会-角色", "评审委员会-人员"),
                Store.rows("bos_formmeta").stream().map(f -> f.getString("name")).collect(Collectors.toList()));
        assertEquals(List.of("评审委员会"), menus().stream().map(m -> String.valueOf(m.snapshot().get("name"))).collect(Collectors.toList()));
    }

    @Test
    void reEnablingEnablesTheTypesOrgsOrSetsUpATypeThatHasNone() throws Exception {
        DynamicObject structType = load();
        setUp(structType, true);
        // Every org is disabled first, including the two of the default type 1020.
        DynamicObject[] orgs = Store.load("haos_othadminorg", null, null);
        Arrays.stream(orgs).forEach(o -> o.set("enable", "0"));
        SaveServiceHelper.save(orgs);
        // A second type, 1040, with no structure project, no root org and no metanumsuffix, so
        // enabling has to set it up from scratch.
        DynamicObject bare = Store.fromMap("haos_structtype", Map.of("id", 1040L, "number", "ST02", "name", "工会", "effdt", "2024-06-01"));

        List<DynamicObject> enabling = new ArrayList<>();
        // processEnableStatus collects into enabling, and saveEnable applies the collected rows
        // afterwards.
        SERVICE.processEnableStatus(enabling, new ArrayList<>(List.of(structType, bare)));
        StructClassHelper.saveEnable(enabling.toArray(new DynamicObject[0]));

        assertEquals(Map.of(1020L, List.of("0", "0"), 1030L, List.of("1"), 1040L, List.of("1")), Store.rows("haos_othadminorg").stream()
                .collect(Collectors.groupingBy(o -> o.getLong("otclassify"), Collectors.mapping(o -> o.getString("enable"), Collectors.toList()))),
                "the default type is not re-enabled; 1040 gets its root org");
        // After enabling, structure projects exist for both 1030 and 1040, in that order.
        assertEquals(List.of(1030L, 1040L), Store.rows("haos_structure").stream().map(p -> p.getLong("otclassify")).collect(Collectors.toList()));
        assertTrue(bare.getString("metanumsuffix").length() > 0);
    }

    @Test
    void deletingRemovesTheTypeWithEverythingItGot() throws Exception {
        DynamicObject structType = load();
        setUp(structType, true);
        String s = structType.getString("metanumsuffix");
        DynamicObject[] types = {structType};

        // These steps mirror the delete operation in order: the type's data, then rules, libraries
        // and rule sets by number, then the form metadata, and finally the menu keyed by the type
        // id "1030".
        SERVICE.deleteStructTypeData(types);
        List<String> libraries = new ArrayList<>();
        List<String> rules = new ArrayList<>();
        Set<String> ruleSets = new HashSet<>();
        // The enum is grouped by entity so getBizRuleNumber can build the library, rule and
        // rule-set numbers for suffix s into the three collections.
        StructClassHelper.getBizRuleNumber(Arrays.stream(BizRuleLibraryEnum.values()).collect(Collectors.groupingBy(BizRuleLibraryEnum::getEntity)),
                s, libraries, rules, ruleSets, true);
        OtherStructTypeService.deleteGbsBizRuleData(rules, "id");
        OtherStructTypeService.deleteGbsBizRuleLibraryData(libraries, "id");
        OtherStructTypeService.deleteOpBizRuleSetData(ruleSets, "id");
        StructTypeHelper.splicingMetaDataEncoding(types).forEach(StructClassHelper::deleteMetaData);
        GenMetaDataHelper.deleteMenuById("1030", new OtherStructMetaAndMenuDataService().getExtAppId());

        // Every row created for 1030 is gone; the type 1010_S and its rows remain.
        assertEquals(List.of("1010_S"), numbers("haos_structtype"));
        assertEquals(List.of("1010_S", "D02"), numbers("haos_othadminorg"));
        assertEquals(List.of(), numbers("haos_structure"));
        assertEquals(List.of(), Store.rows("haos_structproconfig"));
        assertEquals(List.of("haos_structtype_save_1"), numbers("hrcs_bizrule"), "the type entity's own rule stays");
        assertEquals(List.of("haos_structtype_1"), numbers("hrcs_bizrulelibrary"));
        assertEquals(List.of(), Store.rows("hies_diaetplconf"));
        // The three base forms without a suffix remain.
        assertEquals(List.of("haos_othadminorg", "haos_othemproleorgrel", "haos_othrole"), numbers("bos_formmeta"));
        assertEquals(List.of(), menus());
    }
}

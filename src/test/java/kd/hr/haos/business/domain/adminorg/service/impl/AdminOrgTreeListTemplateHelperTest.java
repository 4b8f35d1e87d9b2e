/*
 * Checks two static parts of AdminOrgTreeListTemplateHelper. programmeSearchChangeFilter turns the
 * industry-type conditions of a search into one id condition, using company rows stored by load,
 * and removes those conditions from the list it is given. packageData fills one list cell per
 * column from lookup maps keyed by org id, or by boid in a history tree. cells collects the values
 * sent on the ui channel.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import standin.Host;
import standin.Recorder;

/** Q5: the admin-org tree list: industry-type search conditions become org ids; cells get display values. */
class AdminOrgTreeListTemplateHelperTest {

    /**
     * Company row 503 has a datastatus other than the 1 of the other two; the expected results
     * count only orgs 5 and 6 as matching.
     */
    private static void load() throws Exception {
        Host.run(JSON.parseObject("""
            { "data": {
                "bd_industrytype": [ {"id": 7, "name": "Mining"}, {"id": 8, "name": "Mining services"} ],
                "haos_adminorgcompany": [
                  {"id": 501, "adminorg": {"id": 5}, "industrytype": {"$entity": "bd_industrytype", "id": 7}, "datastatus": "1"},
                  {"id": 502, "adminorg": {"id": 6}, "industrytype": {"$entity": "bd_industrytype", "id": 8}, "datastatus": "1"},
                  {"id": 503, "adminorg": {"id": 9}, "industrytype": {"$entity": "bd_industrytype", "id": 7}, "datastatus": "2"} ] } }
            """));
    }

    /**
     * The filters list passed in is changed in place, so callers pass a mutable copy.
     */
    private static List<String> change(List<QFilter> filters) {
        return AdminOrgTreeListTemplateHelper.programmeSearchChangeFilter(filters).stream()
                .map(f -> f.getProperty() + " " + f.getCP() + " " + f.getValue()).collect(Collectors.toList());
    }

    @Test
    void industryTypeConditionsBecomeOneConditionOnTheOrgsMatchingAllOfThem() throws Exception {
        load();
        QFilter other = new QFilter("name", "like", "%Sales%");
        // The list holds a null and an unrelated name condition, to show that both stay where they
        // are.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(null, new QFilter("industrytype.name", "like", "Mining%"), other,
                new QFilter("industrytype.id", "=", 7L)));

        // Name gives orgs 5 and 6 (9 is not effecting), id gives 5.
        assertEquals(List.of("id in [5]"), change(filters));
        assertEquals(Arrays.asList(null, other), filters, "the converted conditions leave the list");
    }

    @Test
    void anIndustryConditionMatchingNoOrgMatchesNoRow() throws Exception {
        load();
        // A condition that matches no org becomes "id = -1", so no row can match.
        assertEquals(List.of("id = -1"), change(new ArrayList<>(List.of(new QFilter("industrytype.name", "=", "Fishing")))));
        assertEquals(List.of("id = -1"), change(new ArrayList<>(List.of(new QFilter("industrytype.name", "=", "Fishing"),
                new QFilter("industrytype.id", "=", 7L)))), "the second condition does not undo the first");
        // Without industry conditions the result is empty and the list is not touched.
        assertEquals(List.of(), change(new ArrayList<>(List.of(new QFilter("name", "=", "Fishing")))));
    }

    /**
     * Builds a row of the named type from alternating key and value arguments.
     */
    private static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject o = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            o.set((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /**
     * Returns a mutable HashMap, unlike Map.of.
     */
    private static Map<Long, DynamicObject> map(long id, DynamicObject o) {
        Map<Long, DynamicObject> map = new HashMap<>();
        map.put(id, o);
        return map;
    }

    /**
     * Recorder.clear runs first, so the cells of earlier calls are not counted.
     */
    private static List<?> cells(DynamicObject row, boolean hisTree) {
        Recorder.clear();
        OrgTreeModel model = new OrgTreeModel();
        model.setHisTree(hisTree);
        // packageData runs once per column. Its maps hold company data, structure data and the
        // belonging company under org 5, the parent's detail under 4, and the full name under 5.
        for (String key : List.of("industrytype.name", "level", "struct_parent_org.name", "fullname", "belongcompany.name", "parentorg.name", "name")) {
            AdminOrgTreeListTemplateHelper.packageData(new PackageDataEvent(new AbstractColumnDesc(key) { }, row),
                    new HashMap<>(), map(5L, obj("haos_adminorgcompany", "industrytype", obj("bd_industrytype", "name", "Mining"))), new HashMap<>(),
                    map(5L, obj("haos_adminorgstruct", "level", 3, "parentorg", obj("haos_adminorgdetail", "name", "Plant"))),
                    map(5L, obj("haos_adminorgdetail", "name", "Mining Co")), map(4L, obj("haos_adminorgdetail", "name", "Head office")),
                    Map.of(5L, "Group/Mining Co/Dept"), model);
        }
        // Elements 1 and 2 of each recorded message are the column key and the value set.
        return Recorder.sent("ui").stream().map(e -> ((List<?>) e.get("details")).subList(1, 3)).collect(Collectors.toList());
    }

    @Test
    void cellsShowTheValuesOfTheRowsOrgLookedUpByIdOrInAHistoryTreeByBoid() {
        // Row 5 has boid 50, and its parent 40 has boid 4, so lookups by id find org 5's data
        // while lookups by boid find only the parent.
        DynamicObject row = obj("haos_adminorgdetail", "id", 5L, "boid", 50L, "parentorg", obj("haos_adminorgdetail", "id", 40L, "boid", 4L));
        // The name column sets no value, so seven columns give six cells.
        assertEquals(List.of(List.of("industrytype.name", "Mining"), List.of("level", 3), List.of("struct_parent_org.name", "Plant"),
                List.of("fullname", "Group/Mining Co/Dept"), List.of("belongcompany.name", "Mining Co"), List.of("parentorg.name", "Head office")),
                cells(row, false));

        // In a history tree the row's boid (50) is the key, so only the parent (by its boid) is found.
        assertEquals(List.of(List.of("parentorg.name", "Head office")), cells(row, true));
    }
}

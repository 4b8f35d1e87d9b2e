/*
 * Computes sibling sort indexes for administrative organizations from one sort configuration
 * record. getOrgSortRuleDto reads the initial value, the step length and an ordered list of sort
 * fields, and the other two methods use it. getNeedUpdateOrgToMap renumbers a given sequence of
 * siblings and returns the matching records, reloaded under their shared parent, ready to save.
 * getOrgIndex picks the next index for a new child of a parent. Both methods read sibling records
 * through AdOrgRepository by parent id.
 */
package kd.hr.haos.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.haos.business.domain.adminorg.models.OrgSortRuleDto;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgSortUtils {

    /**
     * Loaded for each renumbered record to set its change scene to the modify scene.
     */
    private static final HRBaseServiceHelper changeSceneHelper = new HRBaseServiceHelper("haos_changescene");
    private static final HRBaseServiceHelper sortconfigHelper = new HRBaseServiceHelper("haos_orgsortconfig");


    public static OrgSortRuleDto getOrgSortRuleDto(String adminFieldName) {


        DynamicObject dynamicObject = sortconfigHelper.loadOne(1010L);
        int initialValue = dynamicObject.getInt("initialvalue");
        int stepLength = dynamicObject.getInt("steplength");
        DynamicObjectCollection cooprelCol = dynamicObject.getDynamicObjectCollection("entryentity");
        List<DynamicObject> sortedEntries = new ArrayList<>(cooprelCol.size());
        for (int i = 0; i < cooprelCol.size(); i++) {
            sortedEntries.add(cooprelCol.get(i));
        }
        // Entries are sorted by ascending level, so the first clause of the order string comes
        // from the lowest level.
        sortedEntries.sort((entry1, entry2) -> {
            Integer level1 = (Integer) entry1.get("level");
            Integer level2 = (Integer) entry2.get("level");
            return Integer.compare(level1, level2);
        });

        StringBuilder sortFields = new StringBuilder();
        for (DynamicObject entryentityDyn : sortedEntries) {
            // Only a stored order equal to the String "1" means ascending; any other value gives
            // desc. Example with prefix "adminorg": level 1 number/"0" and level 2 name/"1" give
            // "adminorg.number desc,adminorg.name asc".
            String order = entryentityDyn.get("order").equals("1") ? "asc" : "desc";
            if (adminFieldName.equals("")) {
                sortFields.append(",").append(entryentityDyn.getString("sortfieldkey")).append(" ").append(order);
            } else {
                sortFields.append(",").append(adminFieldName).append(".").append(entryentityDyn.getString("sortfieldkey")).append(" ").append(order);
            }
        }
        // substring(1) drops the comma written before the first clause.
        return new OrgSortRuleDto(initialValue, stepLength, sortFields.substring(1));
    }

    public static List<DynamicObject> getNeedUpdateOrgToMap(DynamicObject[] orgDyns) {
        if (orgDyns.length == 0) {
            return new ArrayList<>(orgDyns.length);
        }
        HashMap<Object, Object> sortOrgMap = new HashMap<>();
        OrgSortRuleDto sortRuleDto = getOrgSortRuleDto("");
        int initialValue = sortRuleDto.getInitialValue();
        //1、按传入顺序从初始值起依次累加步长，作为新的索引
        for (int i = 0; i < orgDyns.length; i++) {
            sortOrgMap.put(orgDyns[i].get("id"), initialValue);
            // Each step adds the step length but never goes past 99999. With initial value 99990
            // and step 10, three orgs get 99990, 99999 and 99999.
            initialValue = initialValue + sortRuleDto.getStepLength() > 99999 ? 99999 : initialValue + sortRuleDto.getStepLength();
        }
        //2、获取当前部门的同级部门，更新索引，返回待保存的数据。
        DynamicObject parentOrgDyn = (DynamicObject) orgDyns[0].get("parentorg");
        // The parent of the first given org is used for all of them, so the input is expected to
        // be siblings; ids that are not under that parent are ignored.
        Long parentId = (Long) parentOrgDyn.get("id");
        DynamicObject[] allOrgDyns = AdOrgRepository.getInstance().queryOrgInfoByParentId(parentId, null);

        List<DynamicObject> saveList = new ArrayList<>(allOrgDyns.length);
        for (int i = 0; i < allOrgDyns.length; i++) {
            DynamicObject allOrgDyn = allOrgDyns[i];
            Long id = (Long) allOrgDyn.get("id");
            // Only siblings named in the input are returned, each with its new index, a cleared id
            // and the modify change scene; other siblings are left out of the save list.
            if (sortOrgMap.get(id) != null) {
                allOrgDyn.set("index", sortOrgMap.get(id));
                allOrgDyn.set("id", null);
                allOrgDyn.set("changescene", changeSceneHelper.loadOne(AdminOrgDetailConstants.ID_CHANGESCENE_MODIFY));
                saveList.add(allOrgDyn);
            }
        }
        return saveList;
    }

    public static int getOrgIndex(Long parentId) {
        OrgSortRuleDto sortRuleDto = getOrgSortRuleDto("");
        int index = 1;
        DynamicObject[] allOrgDyns = AdOrgRepository.getInstance().queryOrgInfoByParentId(parentId, null);
        // A parent without children starts at the configured initial value.
        if (allOrgDyns.length == 0) {
            index = sortRuleDto.getInitialValue();
            return index;
        }
        int maxIndex = 0;
        for (int i = 0; i < allOrgDyns.length; i++) {
            DynamicObject orgDyn = allOrgDyns[i];
            maxIndex = Math.max(maxIndex, orgDyn.getInt("index"));
        }
        // The next index is the largest sibling index plus the step, capped at MAX_INDEX. Siblings
        // at 10 and 30 with step 10 give 40.
        index = maxIndex + sortRuleDto.getStepLength();
        return index > AdminOrgConstants.MAX_INDEX ? AdminOrgConstants.MAX_INDEX : index;
    }

}

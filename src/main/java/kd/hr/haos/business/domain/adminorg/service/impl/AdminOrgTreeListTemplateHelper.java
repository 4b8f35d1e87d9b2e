/*
 * Turns list-scheme search conditions on industry type into one condition on administrative
 * organization ids, and fills display values for tree-list cells. programmeSearchChangeFilter
 * takes each industry-type filter out of the caller's list and resolves it through getAdminOrgIds
 * into organization ids. It then returns one id condition that replaces all of those filters.
 * packageData runs once per cell with lookup maps the caller has already loaded, and writes a
 * format value only when the column's field key is one it handles.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public class AdminOrgTreeListTemplateHelper {

    /**
     * 将方案查询中的行业类型条件转换为行政组织id条件
     */
    public static List<QFilter> programmeSearchChangeFilter(List<QFilter> customQFilters) {
        boolean isSelected = false;
        List<QFilter> afterChangeFilters = new ArrayList<>();
        Iterator<QFilter> iterator = customQFilters.iterator();
        List<String> companyProperties = Arrays.asList("industrytype.name", "industrytype.id");
        Set<Long> adminOrgIdSet = new HashSet<>();
        while (iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            if(qFilter == null){
                continue;
            }
            String property = qFilter.getProperty();
            String formId = "";
            // Only the two industry-type properties are converted; every other filter stays in the
            // caller's list untouched.
            if (companyProperties.contains(property)) {
                formId = AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey();
            }
            if(StringUtils.isNotEmpty(formId)){
                Set<Long> adminOrgIds = getAdminOrgIds(qFilter, formId);
                // The first converted filter fills the set, later ones narrow it to the ids both
                // share; for example name giving {1,2,3} and id giving {2,3,4} leaves {2,3},
                // returned as id in (2,3).
                if(!isSelected){
                    adminOrgIdSet.addAll(adminOrgIds);
                }else{
                    adminOrgIdSet.retainAll(adminOrgIds);
                }
                isSelected = true;
                // The converted filter is removed from the list passed in, so after the call that
                // list holds no industry-type conditions and the returned id condition takes their
                // place.
                iterator.remove();
            }
        }
        if (!CollectionUtils.isEmpty(adminOrgIdSet)) {
            QFilter idFilter = new QFilter("id", "in", adminOrgIdSet);
            afterChangeFilters.add(idFilter);
        }
        // Without this, an industry-type condition that matched no organization would simply
        // vanish and widen the result; -1 is used because getAdminOrgIds only collects ids above
        // zero.
        if(isSelected && CollectionUtils.isEmpty(afterChangeFilters)){
            QFilter idFilter = new QFilter("id", "=", -1L);
            afterChangeFilters.add(idFilter);
        }
        return afterChangeFilters;
    }

    /**
     * Queries the given entity for records that match the filter and are in effective data status,
     * and collects their adminorg ids; ids of zero or less are skipped, and an empty result gives
     * an empty set.
     */
    private static Set<Long> getAdminOrgIds(QFilter qFilter, String formId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);
        QFilter statusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        DynamicObject[] dynObjArr = helper.query("adminorg", new QFilter[]{qFilter, statusFilter});
        Set<Long> adminOrgIdSet =new HashSet<>();
        if (!ObjectUtils.isEmpty(dynObjArr)) {
            Stream.of(dynObjArr).forEach(dy -> {
                long adminOrgId = dy.getLong("adminorg.id");
                if(adminOrgId > 0){
                    adminOrgIdSet.add(adminOrgId);
                }
            });
        }
        return adminOrgIdSet;
    }

    public static void packageData(PackageDataEvent event, Map<Long, DynamicObject> orgGroupDataMap,
                                   Map<Long, DynamicObject> orgCompanyDataMap, Map<Long, DynamicObject> departmentDataMap,
                                   Map<Long, DynamicObject> structDataMap, Map<Long, DynamicObject> belongcompanyMap,
                                   Map<Long, DynamicObject> parentOrgMap, Map<Long, String> fullNameDataMap, OrgTreeModel orgTreeModel) {

        // The event source is the column being rendered, and its field key decides which single
        // value, if any, is written for this cell.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        DynamicObject rowData = event.getRowData();
        //历史结构行政组织的id
        Long rowId;
        // Every map below is looked up with this value, so in a history tree rows are matched by
        // boid rather than by their own id.
        if (orgTreeModel != null && orgTreeModel.isHisTree()) {
            rowId = (Long) rowData.get("boid");
        } else {
            rowId = (Long) rowData.get("id");
        }

        DynamicObject orgCompanyData = orgCompanyDataMap.get(rowId);
        if (null != orgCompanyData) {
            String industryType = orgCompanyData.getString("industrytype.name");
            if ("industrytype.name".equals(columnDesc.getFieldKey()) && industryType != null) {
                event.setFormatValue(industryType);
            }
        }

        DynamicObject structData = structDataMap.get(rowId);
        if (null != structData) {
            int level = structData.getInt("level");
            if ("level".equals(columnDesc.getFieldKey())) {
                event.setFormatValue(level);
            }

            if ("struct_parent_org.name".equals(columnDesc.getFieldKey())) {
                String parentName = structData.getString("parentorg.name");
                if (StringUtils.isNotEmpty(parentName))
                    event.setFormatValue(parentName);
            }
        }

        String fullName = fullNameDataMap.get(rowId);
        if (HRStringUtils.isNotEmpty(fullName)) {
            if ("fullname".equals(columnDesc.getFieldKey())) {
                event.setFormatValue(fullName);
            }
        }

        DynamicObject belongcompanyData = belongcompanyMap.get(rowId);
        if (null != belongcompanyData) {
            String belongcompanyName = belongcompanyData.getString("name");
            if ("belongcompany.name".equals(columnDesc.getFieldKey()) && belongcompanyName != null) {
                event.setFormatValue(belongcompanyName);
            }
        }

        if (rowData.containsProperty("parentorg")) {
            // The parent map is looked up by the parent's boid; when the row holds no parent
            // object the key 0 is used instead of reading parentorg.boid.
            Long parentOrgId = rowData.getDynamicObject("parentorg") != null ? rowData.getLong("parentorg.boid") : 0L;
            DynamicObject parentOrgDy = parentOrgMap.get(parentOrgId);
            if (null != parentOrgDy) {
                String parentOrgName = parentOrgDy.getString("name");
                if ("parentorg.name".equals(columnDesc.getFieldKey()) && parentOrgName != null) {
                    event.setFormatValue(parentOrgName);
                }
            }
        }
    }
}

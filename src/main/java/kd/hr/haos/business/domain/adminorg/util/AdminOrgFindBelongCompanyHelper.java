/*
 * For each organisation in the "add" list, finds the nearest company or group organisation among
 * it and its ancestors, returning 0 when there is none. The ancestor rows come from the database:
 * parent structure long numbers are split on `!` into their segments, and the organisations with
 * those struct numbers are loaded. The caller's add and change models are merged with these loaded
 * ancestors into an id→model map and an id→parent map. A `FindParentTree` built from the two maps
 * gives each added org's chain, which `findCompany` scans for the first company or group type.
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.adminorg.FindBelongCompanyModel;
import kd.hr.haos.common.util.tree.FindParentTree;

public class AdminOrgFindBelongCompanyHelper {


    /**
     * 批量查找父级上所属的公司或集团
     *
     * @param addOrgList    需要查找所属公司的组织机构
     * @param changeOrgList 变更的组织机构
     * @return Map<组织机构id, 所属公司id>，未找到时所属公司id为0
     */
    public static Map<Long, Long> findBelongCompanyMap(List<FindBelongCompanyModel> addOrgList,
                                                       List<FindBelongCompanyModel> changeOrgList) {

        // Parent ids are gathered from both lists, because a changed org may itself be the parent
        // of an added one.
        Set<Long> parentIdSet4Add = Stream.of(addOrgList, changeOrgList)
                .flatMap(Collection::stream)
                .map(FindBelongCompanyModel::getParentId)
                .collect(Collectors.toSet());
        DynamicObject[] parentStructs = AdminOrgStructRepository.getInstance()
                .queryEffAndTempStructInfoByOrgId("structlongnumber, adminorg.id", parentIdSet4Add);
        // Each `!`-separated segment of a parent's long number is treated as a struct number on
        // the path. For example, `1!5!9` contributes `1`, `5` and `9`, so one query loads the
        // whole ancestor chain of every parent.
        List<String> structNumberList = Arrays.stream(parentStructs)
                .map(struct -> struct.getString("structlongnumber"))
                .map(struct -> struct.split("!"))
                .flatMap(Arrays::stream).distinct().collect(Collectors.toList());
        DynamicObject[] parentOrgs = AdOrgRepository.getInstance().queryOriginalEffAndTempByStructNumber("id, adminorgtype.adminorgtypestd.id, parentorg.id", new HashSet<>(structNumberList));
        Set<Long> effectIdSet = Stream.of(addOrgList, changeOrgList)
                .flatMap(Collection::stream)
                .map(FindBelongCompanyModel::getId)
                .collect(Collectors.toSet());
        // Loaded orgs whose id is already in the caller's lists are dropped. This lets the
        // caller's in-memory parent and type win over stored values, and keeps the id keys unique
        // for the `toMap` calls below.
        List<FindBelongCompanyModel> filteredQueryParentOrgList = Arrays.stream(parentOrgs).filter(parentOrg -> {
            long id = parentOrg.getLong("id");
            return !effectIdSet.contains(id);
        }).map(org -> {
            FindBelongCompanyModel findBelongCompanyModel = new FindBelongCompanyModel();
            findBelongCompanyModel.setId(org.getLong("id"));
            findBelongCompanyModel.setParentId(org.getLong("parentorg.id"));
            findBelongCompanyModel.setTypeStdId(org.getLong("adminorgtype.adminorgtypestd.id"));
            return findBelongCompanyModel;
        }).collect(Collectors.toList());
        List<FindBelongCompanyModel> allOrgList = Stream.of(addOrgList, changeOrgList, filteredQueryParentOrgList)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        // `toMap` throws `IllegalStateException` on a duplicate id, so one id must not appear in
        // both `addOrgList` and `changeOrgList`, or twice in either list.
        Map<Long, FindBelongCompanyModel> idVsData = allOrgList
                .stream()
                .collect(Collectors.toMap(FindBelongCompanyModel::getId, findBelongCompanyModel -> findBelongCompanyModel));
        Map<Long, Long> idVsPid = allOrgList
                .stream()
                .collect(Collectors.toMap(FindBelongCompanyModel::getId, FindBelongCompanyModel::getParentId));
        FindParentTree<FindBelongCompanyModel> findParentTree = new FindParentTree(idVsPid, idVsData);
        // Only ids from `addOrgList` appear as keys; `changeOrgList` entries only help build the
        // tree.
        return addOrgList.stream()
                .map(FindBelongCompanyModel::getId)
                .collect(Collectors.toMap(id -> id, id -> findCompany(findParentTree.findParentList(id, true))));
    }

    /**
     * Returns the id of the first model in list order whose type std id is a company or group
     * type, or 0 when none matches or the list is empty.
     */
    private static long findCompany(List<FindBelongCompanyModel> orgList) {
        for (FindBelongCompanyModel findBelongCompanyModel : orgList) {
            if (isCompanyOrGroup(findBelongCompanyModel.getTypeStdId())) {
                return findBelongCompanyModel.getId();
            }
        }
        return 0L;
    }

    /**
     * Same test as the `long` overload, reading the type std id from the
     * `adminorgtype.adminorgtypestd.id` field of a loaded org row.
     */
    public static boolean isCompanyOrGroup(DynamicObject adminOrg) {
        return AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(adminOrg.getLong("adminorgtype.adminorgtypestd.id"));
    }

    public static boolean isCompanyOrGroup(long typeStdId) {
        return AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(typeStdId);
    }


}

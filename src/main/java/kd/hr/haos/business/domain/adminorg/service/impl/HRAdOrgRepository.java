/*
 * Queries administrative organization detail records in haos_adminorgdetail, by parent or by name
 * and number. Paging and ordering go through BusinessDataServiceHelper.load. Each method puts its
 * own condition first, then passes it with the caller's extra filters through
 * QFilterHelper.convert2Array to build the array it queries with.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRAdOrgRepository extends HAOSBaseRepository {

    private HRAdOrgRepository() {
        super("haos_adminorgdetail");
    }

    private static class Instance {
        private static HRAdOrgRepository INSTANCE = new HRAdOrgRepository();
    }

    public static HRAdOrgRepository getInstance() {
        return Instance.INSTANCE;
    }

    // 按sortcode排序查询使用的帮助类
    private static final HRBaseServiceHelper AD_LEFTJOIN_SORT_HELPER =
        new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * Selects records whose parentorg is any of the given ids, so children of several parents come
     * back in one unpaged query.
     */
    public DynamicObject[] queryOriginalAdminOrgByParent(String fields, List<Long> adOrgBoList,
        List<QFilter> filterList) {
        QFilter parentFilter = new QFilter("parentorg", "in", adOrgBoList);
        QFilter[] filters = {parentFilter};
        filters = QFilterHelper.convert2Array(filters, QFilterHelper.convert2Array(filterList));
        return serviceHelper.queryOriginalArray(fields, filters);
    }

    /**
     * Matches the text anywhere in name or number, for example ab finds both xab and abc; the text
     * is inserted as is, so % or _ in it act as wildcards. Results are ordered by sortcode and
     * paged by pageIndex and pageSize.
     */
    public DynamicObject[] loadQueryEntityByNameOrNumberOrderBySortCode(String selectFields, String nameOrNumber,
            List<QFilter> filterList,int pageIndex,int pageSize) {
        QFilter nameOrNumberFilter = new QFilter("name", "like", "%" + nameOrNumber + "%")
                .or("number", "like", "%" + nameOrNumber + "%");
        QFilter[] filters =
                QFilterHelper.convert2Array(new QFilter[] {nameOrNumberFilter}, QFilterHelper.convert2Array(filterList));
        return BusinessDataServiceHelper.load(AD_LEFTJOIN_SORT_HELPER.getEntityName(), selectFields, filters,
                "sortcode", pageIndex, pageSize);
    }

    /**
     * Returns only direct children of one parent, with caller-chosen order and paging.
     */
    public DynamicObject[] loadAdminOrgByOneLevel(String fields, long adOrgBo, List<QFilter> filterList,
                                                  String orderBy, int pageIndex, int pageSize) {
        QFilter parentFilter = new QFilter("parentorg", "=", adOrgBo);
        QFilter[] filters = {parentFilter};
        filters = QFilterHelper.convert2Array(filters, QFilterHelper.convert2Array(filterList));
        return BusinessDataServiceHelper.load(serviceHelper.getEntityName(), fields, filters, orderBy, pageIndex, pageSize);
    }

    /**
     * No condition is added here; the caller's filters alone decide the rows.
     */
    public DynamicObject[] loadAdminOrg(String fields, List<QFilter> filterList,
                                        String orderBy, int pageIndex, int pageSize) {
        return BusinessDataServiceHelper.load(serviceHelper.getEntityName(), fields,
            QFilterHelper.convert2Array(filterList), orderBy, pageIndex, pageSize);
    }
}

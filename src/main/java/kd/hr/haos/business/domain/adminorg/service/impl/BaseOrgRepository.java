/*
 * Queries the organization structure entity bos_adminorg_structure through a shared instance.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class BaseOrgRepository extends HAOSBaseRepository {
    /**
     * Public constructor, so callers may create their own instances alongside the shared one.
     */
    public BaseOrgRepository() {
        super("bos_adminorg_structure");
    }

    private static class BaseOrgInstance {
        private static BaseOrgRepository INSTANCE = new BaseOrgRepository();
    }

    public static BaseOrgRepository getInstance() {
        return BaseOrgInstance.INSTANCE;
    }


    /**
     * Returns plain rows with a fixed field list covering the organization, its pattern, long
     * number, full name, parent, start date and frozen flag, filtered only by the caller's
     * filters.
     */
    public DynamicObjectCollection getBaseOrgStructColl(QFilter[] filters){
        String selectFields="id, org.id, org.name, org.number, longnumber,fullname, org.orgpattern.number, org.orgpattern.name, parent, startdate,isfreeze";
        return serviceHelper.queryOriginalCollection(selectFields, filters);}

}

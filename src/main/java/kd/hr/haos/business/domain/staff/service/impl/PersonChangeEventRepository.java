/*
 * Read-only lookup of haos_personchangeevent rows by the in-use staff detail they belong to.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description 人员变动事件 - 业务单据关联
 *
 */
public class PersonChangeEventRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_personchangeevent");

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation guarantees this happens once.
     */
    private static class PersonChangeEventInstance {
        private static PersonChangeEventRepository INSTANCE = new PersonChangeEventRepository();
    }

    public static PersonChangeEventRepository getInstance() {
        return PersonChangeEventInstance.INSTANCE;
    }

    /**
     * Returns id, number, detail link and change event for each event whose orgusestaffdetail is
     * in the list.
     */
    public DynamicObject[] queryByUId(List<Long> orgUseInfoIdList){
        QFilter orgUseInfoIdFilter = new QFilter("orgusestaffdetail","in",orgUseInfoIdList);
        return serviceHelper.query( "id, number, orgusestaffdetail, changeevent",
                new QFilter[]{orgUseInfoIdFilter});
    }
}

/*
 * Singleton repository for staff person records (haos_personstaffinfo), offering a batch save and
 * lookups by employee, candidate or id, each returning only the columns it names.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * Description 人员仓库
 *
 */
public class PersonStaffInfoRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_personstaffinfo");

    public void save(DynamicObject [] dys){
        serviceHelper.save(dys);
    }

    private static class PersonStaffInfoInstance {
        private static PersonStaffInfoRepository INSTANCE = new PersonStaffInfoRepository();
    }

    public static PersonStaffInfoRepository getInstance() {
        return PersonStaffInfoInstance.INSTANCE;
    }

    /**
     * Matches on employee only; the next method also accepts a candidate match.
     */
    public DynamicObject[] queryBaseInfoByPersonIds(List<Long> personIds) {
        QFilter personFilter = new QFilter("employee", "in", personIds);
        return serviceHelper.query("id,candidate,employee,status,effdt,leffdt",
                new QFilter[]{personFilter});
    }


    public DynamicObject[] queryBaseInfoByPersonIdsOrCandidateId(List<Long> personIdList,List<Long> candidateIdList) {
        // The OR makes a row match when its employee is in personIdList or its candidate is in
        // candidateIdList.
        QFilter filter = new QFilter("employee", "in", personIdList);
        filter.or(new QFilter("candidate","in",candidateIdList));
        return serviceHelper.query("id,candidate,employee,status,effdt,leffdt",
                new QFilter[]{filter});
    }

    public DynamicObject[] queryById(List<Long> idList){
        QFilter idFilter = new QFilter("id", "in", idList);
        return serviceHelper.query("id, employee, status",
                new QFilter[]{idFilter});
    }



    public DynamicObject[] queryPersonStaffInfoCandidateIds(List<Long> candidateIds){
        QFilter personFilter = new QFilter("candidate", "in", candidateIds);
        // Unlike the other lookups, keeps only rows whose status is
        // HisModelDataStatusEnum.EFFECTING, and returns just their ids.
        QFilter statusFilter = new QFilter("status","=",HisModelDataStatusEnum.EFFECTING.getStatus());
        return serviceHelper.queryOriginalArray("id",
                new QFilter[]{personFilter,statusFilter});

    }

}

/*
 * Counts remaining staff by adding two separate counts: use-org detail rows that match the model's
 * use-org filters, and duty-org detail rows that match its duty-org filters. query() always
 * throws. setQueryModel must be called before count(), because count reads its filters from that
 * model.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.bos.algo.DataSet;
import kd.hr.haos.business.domain.staff.models.RemainStaffQueryBO;
import kd.hr.haos.business.domain.staff.service.IRemainStaffQueryService;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RemainStaffCountService implements IRemainStaffQueryService {
    private RemainStaffQueryBO queryModel;

    @Override
    public DataSet query() {
        throw new RuntimeException("no support");
    }

    @Override
    public int count() {
        HRBaseServiceHelper haos_useorgdetailquery = new HRBaseServiceHelper("haos_useorgdetailquery");
        int useOrgCount = haos_useorgdetailquery.count(haos_useorgdetailquery.getEntityName(),
                QFilterHelper.convert2Array(queryModel.getUseOrgFilter()));

        HRBaseServiceHelper haos_dutyorgdetailquery = new HRBaseServiceHelper("haos_dutyorgdetailquery");
        int dutyOrgCount = haos_dutyorgdetailquery.count(haos_dutyorgdetailquery.getEntityName(),
                QFilterHelper.convert2Array(queryModel.getDutyOrgFilter()));
        // Example: 3 use-org rows and 5 duty-org rows return 8; rows are not merged across the two
        // entities.
        return useOrgCount + dutyOrgCount;
    }

    public void setQueryModel(RemainStaffQueryBO queryModel) {
        this.queryModel = queryModel;
    }
}

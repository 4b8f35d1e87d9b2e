/*
 * Rejects a staff record whose name is already taken by another enabled haos_staff record. It
 * returns an empty list when the name is free, or one failing CalibratorBean naming the duplicate.
 */
package kd.hr.haos.business.domain.staff.valid.calibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.valid.core.OrgStaffValidContext;
import kd.hr.haos.business.domain.staff.valid.core.OrgStaffValidService;
import kd.hr.haos.common.model.CalibratorBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgStaffNameValidator implements OrgStaffValidService {
    @Override
    public List<CalibratorBean> valid(OrgStaffValidContext context) {
        DynamicObject targetObject = context.getTargetObject();
        String name = targetObject.getString("name");
        QFilter filter = new QFilter("name", "=", name);
        filter.and("enable", "=", "1");
        // Excluding the record's own id lets an existing record be saved again without matching
        // itself as a duplicate.
        filter.and("id", "!=", targetObject.getLong("id"));

        HRBaseServiceHelper projectService = new HRBaseServiceHelper("haos_staff");
        DynamicObject[] dynamicObjects = projectService.query(new QFilter[]{filter});
        List<CalibratorBean> result = new ArrayList<>();
        // One message is added however many records match, since the text only repeats the name
        // being saved.
        if (dynamicObjects.length > 0) {
            String message = String.format(Locale.ROOT, ResManager.loadKDString("名称“%s”已存在，请修改。", "StaffProjectPlugin_2", "hrmp-haos-business"), name);
            result.add(new CalibratorBean(message, Boolean.FALSE));
        }
        return result;
    }

}

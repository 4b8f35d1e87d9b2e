/*
 * Checks that no enabled use-org in the staff record's entry rows already belongs to another
 * enabled, effective staff record of the same year. It collects the row organisations' boid values
 * and queries haos_useorgdetail for matching rows whose parent staff year lies between the bounds
 * derived from the record's date. Any hit produces a single failure naming the first organisation
 * found. Disabled records are never checked and always pass.
 */
package kd.hr.haos.business.domain.staff.valid.calibrator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.valid.core.OrgStaffValidContext;
import kd.hr.haos.business.domain.staff.valid.core.OrgStaffValidService;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.common.model.CalibratorBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人力编制使用组织年度唯一性校验
 */
public class OrgUniqueValidator implements OrgStaffValidService{
    @Override
    public List<CalibratorBean> valid(OrgStaffValidContext context) {
        List<CalibratorBean> result = new ArrayList<>();
        DynamicObject targetObject = context.getTargetObject();
        // Only an enabled record can clash, so a disabled one returns the empty list before any
        // query is made.
        if (!HRStringUtils.equals(targetObject.getString("enable"), "1")){
            return result;
        }
        //当前年份
        Date date = targetObject.getDate("year");
        int year = TimeConvertUtil.getYear(date);
        //当前年份最大最小时间
        Date minDate = TimeConvertUtil.getMinDate(date);
        Date maxDate = TimeConvertUtil.getMaxDate(date);
        //查询人力编制，当年度已启用的使用组织人力编制,校验本单据使用组织是否重复
        DynamicObjectCollection useOrgInfos = targetObject.getDynamicObjectCollection("bentryentity");
        // Collecting into a set removes organisations repeated across rows; the boid values are
        // matched against useorgbo in the query.
        Set<Long> useOrgIds = useOrgInfos.stream().map(dyn -> dyn.getLong("buseorg.boid"))
                .collect(Collectors.toSet());
        HRBaseServiceHelper useOrgHelper = new HRBaseServiceHelper("haos_useorgdetail");
        QFilter filter = new QFilter("useorgbo", "in", useOrgIds);
        filter.and("staff.year", ">=", minDate);
        filter.and("staff.year", "<=", maxDate);
        filter.and("enable", "=", "1");
        // Only detail rows that are enabled and in the effecting history status count as existing
        // assignments.
        filter.and("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // Rows belonging to the record being validated are excluded so that saving it again does
        // not report its own organisations.
        filter.and("staff", "!=", targetObject.getLong("id"));
        // Only the useorg field is loaded, and it is enough to build the message; when several
        // organisations clash, only dynamicObjects[0] is reported.
        DynamicObject[] dynamicObjects = useOrgHelper.query("useorg",new QFilter[] {filter});
        if(dynamicObjects.length > 0){
            String message = String.format(ResManager.loadKDString("人事管理组织“%1$s”存在已启用的年份为“%2$s”的人力编制，不能重复设置。",
                    "StaffProjectPlugin_1", "hrmp-haos-business"), dynamicObjects[0].getString("useorg.name"),year);
            result.add(new CalibratorBean(message,Boolean.FALSE));
        }
        return result;
    }
}

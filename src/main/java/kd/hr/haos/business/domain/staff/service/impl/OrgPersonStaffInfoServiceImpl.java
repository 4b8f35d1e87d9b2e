/*
 * Saves and updates haos_orgpersonstaffinfo records and finds which depemp ids already have
 * records. save first copies creator and createtime into modifier and modifytime, so a new record
 * starts with matching audit fields. update instead stamps the current user and time.
 * queryEffectingDepempId reads back the empposorgrel reference of every matching record.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.service.IOrgPersonStaffInfoService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息主岗信息
 */
public class OrgPersonStaffInfoServiceImpl implements IOrgPersonStaffInfoService, OrgStaffConstants {

    private static final Log logger = LogFactory.getLog(OrgPersonStaffInfoServiceImpl.class);

    protected HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgpersonstaffinfo");

    @Override
    public void save(List<DynamicObject> personStaffInfoList) {
        setDefaultFiled(personStaffInfoList);
        this.serviceHelper.save(personStaffInfoList.toArray(new DynamicObject[0]));
    }

    @Override
    public void update(List<DynamicObject> personStaffInfoList) {
        // The current user and time replace whatever modifier and modifytime the caller supplied.
        personStaffInfoList.stream().forEach(dyn -> {
            dyn.set("modifier", RequestContext.get().getCurrUserId());
            dyn.set("modifytime", new Date());
        });

        this.serviceHelper.update(personStaffInfoList.toArray(new DynamicObject[0]));
    }

    @Override
    public List<Long> queryEffectingDepempId(List<Long> depempIdList) {
        QFilter idsFilter = new QFilter("empposorgrel", "in", depempIdList);
        // Only id and empposorgrel are selected, and no status filter is applied.
        DynamicObject[] dynamicObjects = serviceHelper.query("id, empposorgrel", new QFilter[]{idsFilter});
        // The reference's id is read as empposorgrel_id. The result has one entry per matching
        // record, so an id repeats if several records point at it and is absent if none do.
        return Arrays.stream(dynamicObjects).map(dyn -> dyn.getLong("empposorgrel_id")).collect(Collectors.toList());
    }

    /**
     * Must run before save. It reads creator and createtime already present on each object, so
     * these have to be filled in by the caller.
     */
    private void setDefaultFiled(List<DynamicObject> baseDataList) {
        for (DynamicObject baseData : baseDataList) {
            baseData.set("modifier", baseData.get("creator"));
            baseData.set("modifytime", baseData.get("createtime"));
        }
    }
}

/*
 * Writes records of the haos_muldimusestaff entity through one HRBaseServiceHelper. save first
 * runs the inherited setDefaultFiled on the list, update stamps audit fields before writing, and
 * deleteByIds removes rows through an id "in" filter.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.service.IMuldimUseStaffService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 关于 多维组织兼职模型下的 兼职服务类
 */
public class MuldimUseStaffServiceImpl extends AbstractUseStaffService implements IMuldimUseStaffService, OrgStaffConstants {

    protected HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_muldimusestaff");

    @Override
    public void save(List<DynamicObject> dynList) {
        setDefaultFiled(dynList);
        this.serviceHelper.save(dynList.toArray(new DynamicObject[0]));
    }

    @Override
    public void update(List<DynamicObject> dynList) {
        // Overwrites modifier and modifytime on every object, so any values the caller set there
        // are discarded; the user comes from the current RequestContext.
        dynList.stream().forEach(dyn -> {
            dyn.set("modifier", RequestContext.get().getCurrUserId());
            dyn.set("modifytime", new Date());
        });
        serviceHelper.update(dynList.toArray(new DynamicObject[0]));
    }

    @Override
    public void deleteByIds(List<Long> Ids) {
        QFilter idsFilter = new QFilter("id", "in", Ids);
        // The filter is wrapped in a one-element array because deleteByFilter takes a QFilter
        // array.
        serviceHelper.deleteByFilter(new QFilter[]{idsFilter});
    }
}

/*
 * Links every non-combined staffing dimension to a flexible-field property so the dimension's base
 * data can be picked as a value in the staffing flex form. upgradeData walks all dimensions and
 * calls saveFlexProp for each one that has no flexprop yet. saveFlexProp finds an existing
 * property for the flex form and value source, or builds and saves a new one, then sets it on the
 * dimension in memory. All dimensions are then saved together. The scheduled job and schedule are
 * disabled only when every dimension was linked, so a partial failure leaves the task to run
 * again.
 */
package kd.hr.haos.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 占编维度弹性域属性升级任务
 */
public class StaffDimFlexPropUpgradeTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(StaffDimFlexPropUpgradeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException
    {
        LOGGER.info("StaffDimFlexPropUpgradeTask_start");
        upgradeData();
        LOGGER.info("StaffDimFlexPropUpgradeTask_end");
    }

    private void upgradeData(){
        // The same array is changed in place by saveFlexProp and saved as a whole after the loop.
        DynamicObject[] allDim = StaffDimensionRepository.getInstance().loadAllDynamicObjectArray();
        boolean isFailed = false;
        LOGGER.info("StaffDimFlexPropUpgradeTask_1");
        for (DynamicObject dyn: allDim)
        {
            boolean iscombo = dyn.getBoolean("iscombdim");
            // Combined dimensions get no flex property and are left untouched.
            if(iscombo){
                continue;
            }
            LOGGER.info("StaffDimFlexPropUpgradeTask_2");
            DynamicObject flexprop = dyn.getDynamicObject("flexprop");
            // Dimensions that already have a flexprop are skipped, so running again only handles
            // the ones still missing.
            if(flexprop == null)
            {
                LOGGER.info("StaffDimFlexPropUpgradeTask_3");
                if(!saveFlexProp(dyn))
                {
                    LOGGER.error("StaffDimFlexPropUpgradeTask_saveFlexProp_fail");
                    isFailed = true;
                }
            }
        }
        // Every dimension is saved, including any whose link failed; those keep a null flexprop
        // and are retried on the next run.
        StaffDimensionRepository.getInstance().saveDyns(allDim);

        // The job and schedule stay enabled when any dimension failed, so the scheduler runs the
        // upgrade again.
        if(!isFailed)
        {
            // 禁用任务
            ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
            scheduleManager.disableJob("4MO7E3OXJK0O");
            scheduleManager.disableSchedule("4MO7FX+WI4CD");
        }
    }
    /**
     * Returns true only when dyn's flexprop was set, either to a property that already exists or
     * to a newly saved one. Returns false when the flex form is not found or the save operation
     * fails, and dyn is then left unchanged.
     */
    private boolean saveFlexProp(DynamicObject dyn){
        DynamicObject ent = dyn.getDynamicObject("basedata");
        HRBaseServiceHelper flexHelper = new HRBaseServiceHelper("bos_flex");
        // The flex form record is looked up again for every dimension handled.
        DynamicObject flex = flexHelper.loadDynamicObject(new QFilter("formid", "=", "haos_staffflex"));
        LOGGER.info("StaffDimFlexPropUpgradeTask_4");
        if(flex != null)
        {LOGGER.info("StaffDimFlexPropUpgradeTask_5");
            HRBaseServiceHelper qr = new HRBaseServiceHelper("bos_flex_property");
            QFilter propQfilter = new QFilter("valuesource","=",ent.getString("id"));
            // A property is matched on both its value source (the dimension's basedata id) and its
            // flex form, so an existing one is reused instead of duplicated.
            propQfilter.and(new QFilter("flexid","=",flex.getLong("id")));
            DynamicObject newProp = qr.loadDynamicObject(propQfilter);
            LOGGER.info("StaffDimFlexPropUpgradeTask_6 {}",ent.getString("id"));
            if(newProp == null)
            {
                LOGGER.info("StaffDimFlexPropUpgradeTask_8");
                newProp = qr.generateEmptyDynamicObject();
                // The property number is the dimension number with a prefix, e.g. dimension "D01"
                // gives "HR-D01".
                newProp.set("number","HR-"+dyn.getString("number"));
                newProp.set("name", dyn.get("name"));
                newProp.set("valuesource", ent);
                //值类型
                newProp.set("valuetype", 1);
                //所属扩展字段表单
                newProp.set("flexid", flex);
                newProp.set("disprops", "{\"type\":\"1\",\"disp\":{\"dispprop\":\"2\"}}");
                newProp.set("enable", "1");
                //状态
                newProp.set("status", "C");
                OperationServiceImpl opImpl = new OperationServiceImpl();
                OperateOption option = OperateOption.create();
                // The save runs through the local operation service with the "ishasright" variable
                // set to "true" in the operate option.
                option.setVariableValue("ishasright", "true");
                OperationResult result = opImpl.localInvokeOperation("save", new DynamicObject[]{newProp}, option);
                // When the save fails, control falls through to return false.
                if(result.isSuccess())
                {
                    dyn.set("flexprop",newProp);
                    return true;
                }
            }
            else {
                LOGGER.info("StaffDimFlexPropUpgradeTask_7");
                dyn.set("flexprop",newProp);
                return true;
            }
        }
        return false;
    }
}

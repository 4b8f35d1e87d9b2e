/*
 * Carries charge person records plus options (change source, position sync, grouped logging, extra
 * data) into the IChargeApplication operations. It resolves which change source id applies to a
 * given org/person pair.
 */
package kd.hr.haos.business.application.service.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.ChangeSourceEnum;

public class ChargePersonParam {

    private List<DynamicObject> chargePersons;
    private ChangeSourceEnum changeSourceEnum;
    private boolean isSynPosition;
    /**
     * Defaults to true and is changed only by the four-argument constructor; there is no setter.
     */
    private boolean isGroupLog = true;
    /**
     * <行政组织 + 部门人员，参数Map> 主要用于扩展属性
     */
    private Map<String, Map<String, Object>> paramMap = new ConcurrentHashMap<>(16);
    private Map<String, Object> other;// 其他可扩展信息

    public ChargePersonParam(List<DynamicObject> chargePersons, ChangeSourceEnum changeSourceEnum, boolean isSynPosition) {
        this.chargePersons = chargePersons;
        this.changeSourceEnum = changeSourceEnum;
        this.isSynPosition = isSynPosition;
    }

    /**
     * Builds paramMap from the maps instead of setting changeSourceEnum. An entry with non-zero
     * adminorg and depemp is keyed "adminorg-depemp", for example 100 and 200 give "100-200".
     * Otherwise a non-zero employee gives the key "employee". Entries with neither are dropped.
     * Values must be Long, or the casts throw ClassCastException.
     */
    public ChargePersonParam(List<DynamicObject> chargePersons, List<Map<String, Object>> param, boolean isSynPosition) {
        this.chargePersons = chargePersons;
        this.isSynPosition = isSynPosition;
        if(! CollectionUtils.isEmpty(param)){
            for(Map<String, Object> paramData : param){
                Long adminOrgId = (Long)paramData.get("adminorg");
                Long depEmpId = (Long)paramData.get("depemp");
                Long employeeId = (Long)paramData.get("employee");
                if(adminOrgId != null && adminOrgId != 0L && depEmpId != null && depEmpId != 0L){
                    paramMap.put(adminOrgId + "-" + depEmpId, paramData);
                }else if(employeeId != null && employeeId != 0L){
                    paramMap.put(employeeId + "", paramData);
                }
            }
        }
    }

    public ChargePersonParam(List<DynamicObject> chargePersons, ChangeSourceEnum changeSourceEnum, boolean isSynPosition, boolean isGroupLog) {
        // Delegates so that only isGroupLog differs from the three-argument form.
        this(chargePersons, changeSourceEnum, isSynPosition);
        this.isGroupLog = isGroupLog;
    }

    public ChargePersonParam(){ }

    /**
     * With an empty paramMap the enum's id is returned, or null when no enum is set. Otherwise the "adminorg-chargeperson" key
     * is tried first, then the employee key. The matched map's "changesource" is returned, or null
     * when neither key matches.
     */
    public Long getChangeSourceId(Object adminOrg, Object chargePerson, Object employee){
        if(CollectionUtils.isEmpty(paramMap)){
            return changeSourceEnum == null ? null : changeSourceEnum.getId();
        }
        Map<String, Object> dataMap = paramMap.get(getDynamicObjectId(adminOrg) + "-" + getDynamicObjectId(chargePerson));
        if(CollectionUtils.isEmpty(dataMap)){
            dataMap = paramMap.get(getDynamicObjectId(employee) + "");
        }
        if(! CollectionUtils.isEmpty(dataMap)){
            return (Long)dataMap.get("changesource");
        }
        return null;
    }

    /**
     * Accepts a DynamicObject, whose "id" is read, or a Long. Any other type throws
     * ClassCastException, and null passes through as null.
     */
    private Long getDynamicObjectId(Object object) {
        Long id;
        if(object instanceof DynamicObject){
            id = ((DynamicObject)object).getLong("id");
        }else {
            id = (Long)object;
        }
        return id;
    }

    public List<DynamicObject> getChargePersons() {
        return chargePersons;
    }

    public void setChargePersons(List<DynamicObject> chargePersons) {
        this.chargePersons = chargePersons;
    }

    public ChangeSourceEnum getChangeSourceEnum() {
        return changeSourceEnum;
    }

    public void setChangeSourceEnum(ChangeSourceEnum changeSourceEnum) {
        this.changeSourceEnum = changeSourceEnum;
    }

    public boolean isSynPosition() {
        return isSynPosition;
    }

    public void setSynPosition(boolean synPosition) {
        isSynPosition = synPosition;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public boolean isGroupLog() {
        return isGroupLog;
    }

    public Map<String, Map<String, Object>> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Map<String, Object>> paramMap) {
        this.paramMap = paramMap;
    }
}

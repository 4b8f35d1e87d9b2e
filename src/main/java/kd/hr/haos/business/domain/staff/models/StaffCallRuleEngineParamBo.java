/*
 * Builds the input for a rule engine call from position, job, labor relation type, admin org and
 * extension dimension values, supplied as raw ids, a StaffQueryInParam or a staff info
 * DynamicObject. Each constructor routes through an initInputParams overload that first creates a
 * fresh inputParams map with the four base dimensions. Extension dimensions are then added from
 * staffExtEntryHelper, so that helper must be assigned before initInputParams runs. toParamMap
 * then wraps inputParams with the fixed app and scene keys, buNumber, executePolicyIds and
 * serialNumber.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.helper.StaffFlexServiceHelper;
import kd.hr.haos.business.domain.staff.service.impl.OrgPersonStaffInfoRepository;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.curator.shaded.com.google.common.collect.Maps;

/**
 * 调用规则引擎的入参封装，可由维度id、StaffQueryInParam 或人员信息 DynamicObject 构造
 */
public class StaffCallRuleEngineParamBo implements OrgStaffConstants {

    /**
     * Shared by every instance; it only supplies the id-only DynamicObjects stored as dimension
     * values in inputParams.
     */
    private static OrgPersonStaffInfoRepository orgPersonStaffInfoRepository = OrgPersonStaffInfoRepository.getInstance();
    private String buNumber;
    /**
     * Null unless set by a policy-id constructor or by setExecutePolicyIds; toParamMap passes it
     * on as it is.
     */
    private List<Long> executePolicyIds;
    /**
     * 规则引擎所需输入参数
     */
    private Map<String, Object> inputParams;

    private String serialNumber;

    private long orgId;

    private StaffExtEntryHelper staffExtEntryHelper;

    /**
     * Base dimensions only: no extension dimensions are added, and buNumber and executePolicyIds
     * stay null until their setters are called.
     */
    public StaffCallRuleEngineParamBo(Long positionId, Long jobId, Long laborreltypeId, Long adminorgId, String serialNumber, long orgId) {
        initInputParams(positionId, jobId, laborreltypeId, adminorgId);
        this.serialNumber = serialNumber;
        this.orgId = orgId;
    }

    /**
     * The helper is assigned before initInputParams, because the StaffQueryInParam overload reads
     * the extension dimension list from it.
     */
    public StaffCallRuleEngineParamBo(StaffQueryInParam staffQueryInParam, String serialNumber, long orgId, StaffExtEntryHelper staffExtEntryHelper) {
        this.serialNumber = serialNumber;
        this.orgId = orgId;
        this.staffExtEntryHelper = staffExtEntryHelper;
        initInputParams(staffQueryInParam);
    }

    /**
     * Base dimensions only, for a single policy; orgId is left at 0 by this constructor.
     */
    public StaffCallRuleEngineParamBo(Long positionId, Long jobId, Long laborreltypeId, Long adminorgId, Long policyId, String orgNumber, String serialNumber) {
        initInputParams(positionId, jobId, laborreltypeId, adminorgId);
        this.executePolicyIds = Collections.singletonList(policyId);
        this.buNumber = orgNumber;
        this.serialNumber = serialNumber;
    }

    /**
     * staffExtEntryHelper must be set before initInputParams(info), which iterates its extension
     * dimensions; orgId stays 0.
     */
    public StaffCallRuleEngineParamBo(DynamicObject info, Long policyId, String orgNumber, String serialNumber, StaffExtEntryHelper staffExtEntryHelper) {
        this.executePolicyIds = Collections.singletonList(policyId);
        this.buNumber = orgNumber;
        this.serialNumber = serialNumber;
        this.staffExtEntryHelper = staffExtEntryHelper;
        initInputParams(info);
    }

    /**
     * Every call builds a new map; the entry for inputParams is the instance's own map, and null
     * fields become null values.
     */
    public Map<String, Object> toParamMap() {
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(8);
        params.put("bizApp", "homs");
        params.put("sceneNumber", "UncontrolledHeadcount");
        params.put("buNumber", this.buNumber);
        params.put("executePolicyIds", this.executePolicyIds);
        params.put("serialNumber", this.serialNumber);
        params.put("inputParams", this.inputParams);
        return params;
    }

    // 根据人员信息初始化规则引擎所需参数
    private void initInputParams(DynamicObject info) {
        // Must run first: the four-id overload replaces inputParams with a new map, so anything
        // added before it would be lost.
        this.initInputParams(info.getLong("position"), info.getLong("job"), info.getLong("laborreltype"), info.getLong("orgteam"));

        List<DynamicObject> extDimList = staffExtEntryHelper.getExtDim();

        Map<String, Object> flexDimValueMap = Maps.newHashMapWithExpectedSize(0);
        String flexdimvalueStr = info.getString("flexdimvalue");
        // A missing or empty flexdimvalue string gives an empty map, so flexoriginalvalueMap below
        // is null and every flexdim dimension is skipped.
        if (HRStringUtils.isEmpty(flexdimvalueStr)) {
            flexDimValueMap = new HashMap<>();
        } else if (HRStringUtils.isNotEmpty(flexdimvalueStr)) {
            flexDimValueMap = SerializationUtils.fromJsonString(flexdimvalueStr, Map.class);
        }
        Map<String, Long> flexoriginalvalueMap = (Map<String, Long>) flexDimValueMap.get("flexoriginalvalue");

        for (DynamicObject extDim : extDimList) {
            // Combined dimensions are never written into inputParams.
            if (extDim.getBoolean("iscombdim")) {
                continue;
            }
            String staffdimension = extDim.getString("staffdimension");

            // A regular dimension is used only if info has a property of that name; flexdim
            // dimensions are read from the JSON map instead of from info.
            if (!info.containsProperty(staffdimension) && !staffdimension.startsWith("flexdim")) {
                continue;
            }

            long dimId;
            // 弹性维度
            if (staffdimension.startsWith("flexdim")) {
                // 无维度信息则跳过
                if (CollectionUtils.isEmpty(flexoriginalvalueMap)) {
                    continue;
                }
                dimId = StaffFlexServiceHelper.parseLongDimensionValue(flexoriginalvalueMap.get(staffdimension));
            } else {
                dimId = info.getLong(staffdimension);
            }

            // A zero id means no value, so the key is left out of inputParams entirely; for
            // example position 0 and orgteam 5 give a map with only orgteam.
            if (dimId != 0) {
                DynamicObject basedata = extDim.getDynamicObject("basedata");
                // The entity name for the id-only object comes from the dimension's basedata
                // number field.
                String entity = basedata.getString("number");
                inputParams.put(staffdimension, orgPersonStaffInfoRepository.getEmptyDynWithId(entity, dimId));
            }
        }
    }

    // 根据StaffQueryInParam初始化规则引擎所需参数
    private void initInputParams(StaffQueryInParam staffQueryInParam) {
        // Resets inputParams first; with a null or empty getOther() map only the four base
        // dimensions remain.
        this.initInputParams(staffQueryInParam.getPositionId(), staffQueryInParam.getJobId(), staffQueryInParam.getLaborRelTypeId(), staffQueryInParam.getOrgTeamId());
        Map<String, Object> extMap = staffQueryInParam.getOther();
        if (extMap == null || extMap.size() == 0) {
            return;
        }
        Map<String, Long> flexoriginalvalueMap = (Map<String, Long>) extMap.get("flexoriginalvalue");

        List<DynamicObject> extDimList = staffExtEntryHelper.getExtDim();
        for (DynamicObject extDim : extDimList) {
            if (extDim.getBoolean("iscombdim")) {
                continue;
            }
            String staffdimension = extDim.getString("staffdimension");
            long dimId;
            // 弹性维度
            if (staffdimension.startsWith("flexdim")) {
                // 无维度信息则跳过
                if (CollectionUtils.isEmpty(flexoriginalvalueMap)) {
                    continue;
                }
                dimId = StaffFlexServiceHelper.parseLongDimensionValue(flexoriginalvalueMap.get(staffdimension));
            } else {
                // Regular dimensions are read from the same other map by the dimension name and go
                // through the same parser as flex values, so both value forms are handled alike.
                dimId = StaffFlexServiceHelper.parseLongDimensionValue(extMap.get(staffdimension));
            }
            if (dimId != 0) {
                DynamicObject basedata = extDim.getDynamicObject("basedata");
                String entity = basedata.getString("number");
                inputParams.put(staffdimension, orgPersonStaffInfoRepository.getEmptyDynWithId(entity, dimId));
            }
        }
    }

    // 初始化规则引擎所需要的参数
    private void initInputParams(Long positionId, Long jobId, Long laborreltypeId, Long adminorgId) {
        // Always a new map, which is why every overload calls this before adding extension
        // dimensions.
        this.inputParams = org.apache.curator.shaded.com.google.common.collect.Maps.newHashMapWithExpectedSize(8);
        // orgteam is added whatever adminorgId holds, unlike the three checks below, which leave
        // out null or zero ids.
        inputParams.put("orgteam", orgPersonStaffInfoRepository.getEmptyDynWithId("haos_adminorgdetail", adminorgId));

        if (positionId != null && positionId != 0) {
            inputParams.put("position", orgPersonStaffInfoRepository.getEmptyDynWithId("hbpm_positionhr", positionId));
        }
        if (jobId != null && jobId != 0) {
            inputParams.put("job", orgPersonStaffInfoRepository.getEmptyDynWithId("hbjm_jobhr", jobId));
        }
        if (laborreltypeId != null && laborreltypeId != 0) {
            inputParams.put("laborreltype", orgPersonStaffInfoRepository.getEmptyDynWithId("hbss_laborreltype", laborreltypeId));
        }
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public void setExecutePolicyIds(List<Long> executePolicyIds) {
        this.executePolicyIds = executePolicyIds;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getOrgId() {
        return orgId;
    }
}

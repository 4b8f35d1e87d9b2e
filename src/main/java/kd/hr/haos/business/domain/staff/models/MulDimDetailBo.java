/*
 * Wraps one multi-dimension control detail record and checks whether another record matches it.
 * mapping compares the detail's dimension ids with those of the given record, using
 * StaffExtEntryHelper's dimension name maps to find where each value lives. It returns this
 * detail's id on a match and null otherwise.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRStringUtils;

public class MulDimDetailBo implements OrgStaffConstants {

    private Long id;

    private DynamicObject mulMidControlDetailDy;

    public MulDimDetailBo(DynamicObject dy) {
        this.mulMidControlDetailDy = dy;
        this.id = dy.getLong("id");
    }

    public DynamicObject getMulMidControlDetailDy() {
        return mulMidControlDetailDy;
    }

    /**
     * In both branches, only the first dimension that both sides carry and whose detail id is
     * nonzero decides the result: equal ids return this id and different ids return null. For
     * example, a detail holding 100 matches a record holding 100 and fails against 200, while a
     * detail value of 0 moves on to the next dimension.
     */
    public Long mapping(DynamicObject dy, StaffExtEntryHelper staffExtEntryHelper) {
        // Records of the detail entity type itself are compared field to field, without flexible
        // values.
        if (dy.getDynamicObjectType().getName().equals("haos_muldimendetail")) {
            for (Map.Entry<String, String> entry : staffExtEntryHelper.getDimensionNameMap().entrySet()) {
                String fieldKey = entry.getKey();
                if (this.mulMidControlDetailDy.containsProperty(fieldKey) && dy.containsProperty(fieldKey)) {
                    Long id = this.mulMidControlDetailDy.getLong(entry.getKey());
                    if (id == 0) {
                        continue;
                    }
                    if (!id.equals(dy.getLong(entry.getValue()))) {
                        return null;
                    }
                    return this.id;
                }
            }
            return null;
        }
        Map<String, Object> flexDimValueMap = Maps.newHashMapWithExpectedSize(0);
        // Other records may keep some dimensions in a JSON string, which is parsed into a map, or
        // an empty map when blank.
        String flexdimvalueStr = dy.getString("flexdimvalue");
        if (HRStringUtils.isEmpty(flexdimvalueStr)) {
            flexDimValueMap = new HashMap<>();
        } else {
            if (HRStringUtils.isNotEmpty(flexdimvalueStr)) {
                flexDimValueMap = (Map<String, Object>) SerializationUtils.fromJsonString(flexdimvalueStr, Map.class);
            }
        }
        for (Map.Entry<String, String> entry : staffExtEntryHelper.getDimensionNameMap().entrySet()) {
            String fieldKey = entry.getKey();
            String flexKey = staffExtEntryHelper.getFlexdimensionNameMap().get(entry.getKey());
            if (this.mulMidControlDetailDy.containsProperty(fieldKey) && (dy.containsProperty(fieldKey) || flexDimValueMap.containsKey(flexKey))) {
                Long id = this.mulMidControlDetailDy.getLong(entry.getKey());
                if (id == 0) {
                    continue;
                }
                // Keys starting with flexdim are compared against the parsed JSON value; other
                // keys are compared against the record's field named by the map value.
                if (flexKey.startsWith("flexdim")) {
                    if (!id.equals(flexDimValueMap.get(flexKey))) {
                        return null;
                    }
                } else {
                    if (!id.equals(dy.getLong(entry.getValue()))) {
                        return null;
                    }
                }
                return this.id;
            }
        }
        return null;
    }
}

package kd.hr.haos.business.domain.adminorg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.RecordingDataModel;
import standin.RecordingFormView;
import standin.Store;

/** Q4 on the org form: two new orgs get fresh numbers, skipping one an effective org already holds. */
class AdminOrgCodeRuleServiceHelperTest {

    private static String newOrgNumber() {
        DynamicObject form = Store.fromMap("haos_adminorgdetail", JSON.parseObject("{\"org\": {\"id\": 100000}}"));
        AdminOrgCodeRuleServiceHelper.create(new RecordingFormView(), new RecordingDataModel(form))
                .setOrgNumber(Store.fromMap("haos_adminorgdetail", JSON.parseObject("{}")), "number");
        return form.getString("number");
    }

    @Test
    void twoNewOrgsGetFreshNumbersSkippingATakenOne() throws Exception {
        Host.run(JSON.parseObject("""
            { "data": { "haos_adminorgdetail": [
                {"id": 100, "boid": 100, "number": "000001", "datastatus": "1"},
                {"id": 101, "boid": 101, "number": "000003", "datastatus": "2"} ] } }
            """));

        assertEquals("000002", newOrgNumber());
        // 000003 belongs only to a version no longer in effect, so it may be given again
        assertEquals("000003", newOrgNumber());
    }
}

/*
 * Runs OrgCodeRuleUtils.getNumber for a new org named Sales, where number 000001 belongs to an org
 * detail row and 000002 to an org unit. With the uniqueness flag on, the expected number is
 * 000003, past both taken numbers; with it off, 000001.
 */
package kd.hr.haos.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.Host;

/** Q4: org numbers from the code rule, a number already used by an org or an org unit skipped when unique. */
class OrgCodeRuleUtilsTest {

    private static Object number(boolean unique) throws Exception {
        // formatted places the flag as a bare JSON true or false, the third argument.
        JSONObject job = JSON.parseObject("""
            { "data": {
                "haos_adminorgdetail": [ {"id": 100, "boid": 100, "number": "000001", "datastatus": "1"} ],
                "bos_adminorg": [ {"id": 100, "number": "000002"} ] },
              "run": { "call": "kd.hr.haos.business.util.OrgCodeRuleUtils", "method": "getNumber",
                       "args": [ {"$entity": "haos_adminorgdetail", "name": "Sales"}, 100000, %s ] } }
            """.formatted(unique));
        return Host.run(job).get("result");
    }

    @Test
    void uniqueNumbersSkipThoseOfOrgsAndOrgUnits() throws Exception {
        assertEquals("000003", number(true));
        assertEquals("000001", number(false));
    }
}

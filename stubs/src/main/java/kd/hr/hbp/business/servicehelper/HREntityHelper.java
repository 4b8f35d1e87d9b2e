/* Stand-in for the host platform: an entity's main table, from the project's metadata file standin/tables.json. */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import standin.Settings;

public final class HREntityHelper {

    private HREntityHelper() {
    }

    /** The first table of the entity in the metadata file, or null when it has none. */
    public static String getTableName(String entityNumber) {
        for (Map.Entry<String, Object> table : Settings.file("tables").entrySet()) {
            if (table.getValue() instanceof JSONObject meta && entityNumber.equals(meta.getString("entity"))) {
                return table.getKey();
            }
        }
        return null;
    }
}

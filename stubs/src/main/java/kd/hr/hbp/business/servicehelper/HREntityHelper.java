/* Stand-in for the host platform: an entity's main table, from the project's metadata file standin/tables.json. */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class HREntityHelper {

    private HREntityHelper() {
    }

    /** The first table of the entity in the metadata file, or null when it has none. */
    public static String getTableName(String entityNumber) {
        try (InputStream in = HREntityHelper.class.getResourceAsStream("/standin/tables.json")) {
            if (in == null) {
                return null;
            }
            JSONObject tables = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            for (Map.Entry<String, Object> table : tables.entrySet()) {
                if (table.getValue() instanceof JSONObject meta && entityNumber.equals(meta.getString("entity"))) {
                    return table.getKey();
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

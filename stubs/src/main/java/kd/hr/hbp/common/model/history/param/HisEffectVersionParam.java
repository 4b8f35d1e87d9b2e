/*
 * Stand-in for the host platform: the to-be-effective versions of one history entity. From JSON
 * (the runner), each version is an object {"$entity": name, "id": .., ...}.
 */
package kd.hr.hbp.common.model.history.param;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.reader.ObjectReader;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class HisEffectVersionParam {

    private String entityNumber;
    private List<DynamicObject> toBeEffectVersions;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getToBeEffectVersions() {
        return toBeEffectVersions;
    }

    @JSONField(deserializeUsing = VersionsReader.class)
    public void setToBeEffectVersions(List<DynamicObject> toBeEffectVersions) {
        this.toBeEffectVersions = toBeEffectVersions;
    }

    public static class VersionsReader implements ObjectReader<List<DynamicObject>> {
        @Override
        @SuppressWarnings("unchecked")
        public List<DynamicObject> readObject(JSONReader reader, Type fieldType, Object fieldName, long features) {
            List<DynamicObject> versions = new ArrayList<>();
            for (Object item : reader.readArray()) {
                Map<String, Object> map = new LinkedHashMap<>((Map<String, Object>) item);
                Object entity = map.remove("$entity");
                if (entity == null) {
                    throw new IllegalArgumentException("a version needs \"$entity\": " + item);
                }
                versions.add(Store.fromMap((String) entity, map));
            }
            return versions;
        }
    }
}

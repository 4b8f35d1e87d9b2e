/*
 * Stand-in for the host platform: the import/export template service: templates added are recorded and
 * kept as the platform keeps them (hies_diaetplconf rows: number, name, import type, query entity); the
 * answer is success.
 */
package kd.hr.hies.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hies.api.dto.EntityFieldConfig;
import kd.hr.hies.api.dto.HRTemplate;
import standin.Recorder;
import standin.Store;

public class HRImExptTemplateServiceHelper {

    public static OperationResult addTemplate(List<HRTemplate> templates) {
        List<Map<String, Object>> added = new ArrayList<>();
        for (HRTemplate template : templates) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("number", template.getNumber());
            one.put("importtype", template.getImporttype());
            List<String> fields = new ArrayList<>();
            if (template.getEntityFieldConfigs() != null) {
                template.getEntityFieldConfigs().forEach((EntityFieldConfig f) -> fields.add(f.getFieldnumber()));
            }
            one.put("fields", fields);
            added.add(one);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("number", template.getNumber());
            row.put("name", template.getName() == null ? null : template.getName().getLocaleValue());
            row.put("importtype", template.getImporttype());
            row.put("queryentity", template.getQueryentity() == null ? null : Map.of("id", template.getQueryentity().getPkValue()));
            Store.save("hies_diaetplconf", new DynamicObject[] {Store.fromMap("hies_diaetplconf", row)});
        }
        Recorder.record("template", "addTemplate", added);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }
}

/*
 * Stand-in for the host platform: reads metadata from the designer's memory (standin.Designer), or
 * from the platform's form rows (bos_formmeta in the store) for forms not designed here; a form's
 * id is its number.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import standin.Designer;
import standin.Store;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static String getNumberById(String id) {
        return id;
    }

    public static Map<String, Object> loadDesignerMetadata(String id) {
        synchronized (Designer.class) {
            return Designer.FORMS.get(id);
        }
    }

    /** A saved design or a form row gives its name and model type; any other form id is known by its id alone. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Map<String, Object> design = loadDesignerMetadata(id);
        if (design != null) {
            String name = Designer.nameOf(design);
            return new FormMetadata(id, (String) design.get("modelType"), new LocaleString(name == null ? id : name));
        }
        DynamicObject form = Store.find("bos_formmeta", id);
        if (form != null) {
            return new FormMetadata(id, form.getString("modeltype"), new LocaleString(form.getString("name")));
        }
        return new FormMetadata(id, null, new LocaleString(id));
    }
}

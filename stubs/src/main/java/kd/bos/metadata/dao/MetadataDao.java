/*
 * Stand-in for the host platform: reads metadata from the platform's form rows (bos_formmeta in the store); a form's
 * id is its number. A design read back is a blank design of the row's settings.
 */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.devportal.util.MetaDataUtil;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import standin.Store;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static String getNumberById(String id) {
        return id;
    }

    public static Map<String, Object> loadDesignerMetadata(String id) {
        DynamicObject form = Store.find("bos_formmeta", id);
        if (form == null) {
            return null;
        }
        Map<String, Object> settings = new HashMap<>();
        settings.put("id", id);
        settings.put("name", form.getString("name"));
        settings.put("modelType", form.getString("modeltype"));
        settings.put("parentId", form.getString("inheritpath"));
        settings.put("bizappid", form.getString("bizappid.id"));
        return new MetaDataUtil().createBlankModel(settings);
    }

    /** A form row gives its name and model type; any other form id is known by its id alone. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        DynamicObject form = Store.find("bos_formmeta", id);
        if (form != null) {
            return new FormMetadata(id, form.getString("modeltype"), new LocaleString(form.getString("name")));
        }
        return new FormMetadata(id, null, new LocaleString(id));
    }
}

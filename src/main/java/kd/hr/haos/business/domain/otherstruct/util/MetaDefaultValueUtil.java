/*
 * Computes a field's configured default value from entity metadata, found by entity number and
 * property name. Both public methods use isForm to pick the form or list path. getDefaultValue
 * uses the plain default through getDefValue and DefaultValueCalculator.getValue.
 * getDyDefaultValue uses the second form through getDefValue2 and getValue2.
 */
package kd.hr.haos.business.domain.otherstruct.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;

/**
 * 实体字段默认值工具类
 */
public class MetaDefaultValueUtil {

    public static Object getDefaultValue(IDataModel model, String elgClassName, String propName, boolean isForm) {
        if (isForm) {
            return getDefaultValueForForm(model, elgClassName, propName, false);
        }
        return getDefaultValueForList(elgClassName, propName, false);
    }

    /**
     * Form path. For the second default form the calculator receives the model and its current
     * data entity, so model must be non-null here; the plain default ignores the model. The
     * property must implement IFieldHandle, or the cast throws ClassCastException.
     */
    private static Object getDefaultValueForForm(IDataModel model, String elgClassName, String propName, boolean isDy) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(elgClassName);
        IDataEntityProperty ieProp = entityType.getProperties().get(propName);

        // 默认字段值计算器
        DefaultValueCalculator dcalc = new DefaultValueCalculator();
        if (isDy) {
            FieldDefValue fdvdy = ((IFieldHandle) ieProp).getDefValue2();
            return dcalc.getValue2(model, model.getDataEntity(), ieProp, fdvdy);
        } else {
            Object fdv = ((IFieldHandle) ieProp).getDefValue();
            return dcalc.getValue(ieProp, fdv);
        }

    }

    /**
     * List path. No model exists, so getValue2 is passed null for both model and data entity. The
     * plain default is computed exactly as on the form path.
     */
    private static Object getDefaultValueForList(String elgClassName, String propName, boolean isDy) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(elgClassName);
        IDataEntityProperty ieProp = entityType.getProperties().get(propName);

        // 默认字段值计算器
        DefaultValueCalculator dcalc = new DefaultValueCalculator();
        if (isDy) {
            FieldDefValue fdvdy = ((IFieldHandle) ieProp).getDefValue2();
            return dcalc.getValue2(null, null, ieProp, fdvdy);
        } else {
            Object fdv = ((IFieldHandle) ieProp).getDefValue();
            return dcalc.getValue(ieProp, fdv);
        }
    }

    public static Object getDyDefaultValue(IDataModel model, String elgClassName, String propName, boolean isForm) {
        if (isForm) {
            return getDefaultValueForForm(model, elgClassName, propName, true);
        }
        return getDefaultValueForList(elgClassName, propName, true);
    }
}

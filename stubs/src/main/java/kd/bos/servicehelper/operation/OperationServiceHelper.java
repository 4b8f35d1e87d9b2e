/*
 * Stand-in for the host platform: runs an operation on data entities. "save" and "delete" act on
 * standin.Store; another key runs the own code operations.json binds to entity + key (its service,
 * built from (DynamicObject[], OperateOption) with the binding's "variables" added to the option,
 * through its driver when one is named, by execute()),
 * and is recorded. An unbound key is only recorded. A failing operation reports its error.
 */
package kd.bos.servicehelper.operation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import standin.Recorder;
import standin.Settings;
import standin.Store;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        DynamicObject[] data = dataEntities == null ? new DynamicObject[0] : dataEntities;
        OperationResult result = new OperationResult();
        // In this stub "save" and "delete" only write to or remove from the store, and no
        // validators or operation plug-ins run first, unlike the platform, where a failed
        // validation turns these into a failed result.
        if ("save".equals(operationKey)) {
            Store.save(entityNumber, data);
        } else if ("delete".equals(operationKey)) {
            Store.delete(entityNumber, ids(data));
        } else {
            Recorder.record("operation", entityNumber, operationKey, ids(data), option == null ? null : new java.util.LinkedHashMap<>(option.getVariables()));
            JSONObject binding = Settings.file("operations").getJSONObject(entityNumber);
            binding = binding == null ? null : binding.getJSONObject(operationKey);
            if (binding != null) {
                try {
                    run(binding, data, bindingOption(binding, option));
                } catch (RuntimeException e) {
                    fail(result, e);
                    return result;
                }
            }
        }
        result.getSuccessPkIds().addAll(ids(data));
        return result;
    }

    private static void run(JSONObject binding, DynamicObject[] data, OperateOption option) {
        try {
            Object service = Class.forName(binding.getString("service"))
                    .getConstructor(DynamicObject[].class, OperateOption.class).newInstance(data, option);
            Object target = service;
            if (binding.getString("driver") != null) {
                for (Constructor<?> constructor : Class.forName(binding.getString("driver")).getConstructors()) {
                    if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(service)) {
                        target = constructor.newInstance(service);
                    }
                }
            }
            target.getClass().getMethod("execute").invoke(target);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("operations.json binding " + binding + ": " + e, e);
        }
    }

    /** The caller's option variables plus the binding's "variables" (what the operation's own plug-in sets). */
    private static OperateOption bindingOption(JSONObject binding, OperateOption option) {
        OperateOption result = OperateOption.create();
        if (option != null) {
            option.getVariables().forEach(result::setVariableValue);
        }
        JSONObject variables = binding.getJSONObject("variables");
        if (variables != null) {
            variables.forEach((name, value) -> result.setVariableValue(name, String.valueOf(value)));
        }
        return result;
    }

    private static void fail(OperationResult result, RuntimeException e) {
        e.printStackTrace();
        result.setSuccess(false);
        result.setMessage(e.getMessage());
        ValidateResult errors = new ValidateResult();
        errors.addErrorInfo(new OperateErrorInfo(null, e.getMessage()));
        result.getValidateResult().addValidateError(errors);
    }

    private static List<Object> ids(DynamicObject[] data) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : data) {
            ids.add(object.getPkValue());
        }
        return ids;
    }
}

/*
 * Stand-in for the host platform: extension plug-in proxy. The plug-ins of an extension point are
 * those plugins.json registers under its name (none unless registered); callReplace calls each of
 * them, or the default implementation the proxy was created with when none is registered.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;

import standin.Settings;

public class PluginProxy<T> {

    private final T defaultPlugin;
    private final String extPointName;
    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(T defaultPlugin, Class<T> type, String extPointName) {
        this.defaultPlugin = defaultPlugin;
        this.extPointName = extPointName;
        JSONArray registered = Settings.file("plugins").getJSONArray(extPointName);
        if (registered != null) {
            registered.forEach(name -> plugins.add(type.cast(Settings.instance((String) name))));
        }
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>(null, type, extPointName);
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName) {
        return new PluginProxy<>(defaultPlugin, type, extPointName);
    }

    /** The registered extension plug-ins. */
    public List<T> getPlugins() {
        return new ArrayList<>(plugins);
    }

    /** Calls the registered plug-ins, or the default implementation when none is registered. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (!plugins.isEmpty()) {
            plugins.forEach(plugin -> results.add(call.apply(plugin)));
        } else if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        return results;
    }

    @Override
    public String toString() {
        return "PluginProxy(" + extPointName + ")";
    }
}

/*
 * Stand-in for the host platform: extension plug-in proxy. No extension plug-ins are installed,
 * so a proxy created with a default implementation calls that one, and one without calls nothing.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {

    private final T defaultPlugin;
    private final String extPointName;

    private PluginProxy(T defaultPlugin, String extPointName) {
        this.defaultPlugin = defaultPlugin;
        this.extPointName = extPointName;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>(null, extPointName);
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName) {
        return new PluginProxy<>(defaultPlugin, extPointName);
    }

    /** The installed extension plug-ins: none. */
    public List<T> getPlugins() {
        return Collections.emptyList();
    }

    /** Calls the installed plug-ins, or the default implementation when there is one. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        return results;
    }

    @Override
    public String toString() {
        return "PluginProxy(" + extPointName + ")";
    }
}

/* Stand-in for the host platform: the named string variables passed along with an operation. */
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps variables in insertion order; getVariables returns the live map.
 */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        return variables.toString();
    }
}

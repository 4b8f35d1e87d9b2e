/* Stand-in for the host platform: returns the text it is given (no translation), formatted with args. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.matches("(?s).*\\{\\d+}.*")) {
            return MessageFormat.format(text.replace("'", "''"), args);
        }
        return String.format(text, args);
    }
}

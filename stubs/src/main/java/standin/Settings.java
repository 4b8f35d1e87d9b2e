/*
 * Stand-in for the host platform: the project's settings files under standin/ on the classpath
 * (services.json, events.json, operations.json, plugins.json, tables.json, refs.json, entities.json),
 * read once each, keys in file order; a missing file is empty.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class Settings {

    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();

    private Settings() {
    }

    public static JSONObject file(String name) {
        return FILES.computeIfAbsent(name, Settings::read);
    }

    private static JSONObject read(String name) {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("standin/" + name + ".json")) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read standin/" + name + ".json", e);
        }
    }

    /** A new instance of a named class (see instance(Class)). */
    public static Object instance(String className) {
        try {
            return instance(Class.forName(className));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** Its static getInstance() when it has one, else its no-arg constructor. */
    public static Object instance(Class<?> cls) throws ReflectiveOperationException {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals("getInstance") && method.getParameterCount() == 0
                    && Modifier.isStatic(method.getModifiers())) {
                return method.invoke(null);
            }
        }
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

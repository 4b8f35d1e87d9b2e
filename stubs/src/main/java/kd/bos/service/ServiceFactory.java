/*
 * Stand-in for the host platform: looks up platform services by interface, one instance each: the
 * stand-in class standin.Plain<Name> for interface I<Name> when there is one, else a proxy that
 * records each call and answers plainly (empty collection, false, 0 or null).
 */
package kd.bos.service;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Recorder;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, ServiceFactory::create);
    }

    private static Object create(Class<?> type) {
        String name = type.getSimpleName();
        if (name.startsWith("I")) {
            try {
                Class<?> plain = Class.forName("standin.Plain" + name.substring(1));
                if (type.isAssignableFrom(plain)) {
                    return plain.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                // no stand-in class: fall through to the recording proxy
            }
        }
        return recordingProxy(type);
    }

    private static Object recordingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            Recorder.record("service", type.getSimpleName(), method.getName(),
                    args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args)));
            return plainAnswer(method.getReturnType());
        });
    }

    private static Object plainAnswer(Class<?> type) {
        if (type == void.class) {
            return null;
        } else if (type.isPrimitive()) {
            return Array.get(Array.newInstance(type, 1), 0);
        } else if (type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>();
        } else if (type.isAssignableFrom(HashSet.class)) {
            return new HashSet<>();
        } else if (type.isAssignableFrom(HashMap.class)) {
            return new HashMap<>();
        }
        return null;
    }
}

/*
 * Stand-in for the host platform: the runner. It plays the host's part for one job file: loads the
 * job's data into the store, runs a task (scheduler), a call (RPC / operation plug-in), an event
 * (event bus) or an effect (history engine), and prints the result, the dumped entities and
 * everything the job sent out.
 *
 * Job file: {"user": 1, "org": 100000, "params": {"name": value}, "data": {"entity": [rows]},
 *            "run": {"task": cls, "params": {}} | {"call": cls, "method": m, "args": [], "ctorArgs": []}
 *                 | {"call": cls, "ctorArgs": [], "calls": [{"method": m, "args": [], "onReturned": false}, ...]}
 *                 | {"event": cls, "source": payload} | {"effect": cls, "args": {...}}
 *                 | {"op": op service cls, "driver": cls, "ctorArgs": []},
 *            "printArgs": [positions], "dump": ["entity", ...]}
 * Background threads the job started are waited for before the report.
 */
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadPoolExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson2.JSONFactory;
import com.alibaba.fastjson2.modules.ObjectReaderModule;
import com.alibaba.fastjson2.reader.ObjectReader;
import com.alibaba.fastjson2.reader.ObjectReaderProvider;

import kd.bos.algo.DataSet;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.schedule.api.TaskInfo;

public final class Host {

    /** The group of the job threads, and so of the threads they start. */
    private static final ThreadGroup JOBS = new ThreadGroup("standin-jobs");

    static {
        // Read from a job: a host UI interface as its recording stand-in, and a class only code fills (no setter, no
        // public constructor taking values), both field by field, so that they hold the data given.
        JSONFactory.getDefaultObjectReaderProvider().register(new ObjectReaderModule() {
            @Override
            public ObjectReader<?> getObjectReader(ObjectReaderProvider provider, Type type) {
                Class<?> filled = filledByFields(type);
                return filled == null ? null : provider.getCreator().createObjectReader(filled, filled, true, provider);
            }
        });
    }

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        JSONObject job = JSON.parseObject(Files.readString(Path.of(args[0])), Feature.OrderedField);
        System.out.println(JSON.toJSONString(run(job), SerializerFeature.PrettyFormat, SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNonStringKeyAsString));
    }

    /** Runs one job and returns {"result", "args" (if asked), "dump", "sent"}. */
    public static Map<String, Object> run(JSONObject job) throws Exception {
        Store.clear();
        Ids.reset();
        Recorder.clear();
        Params.clear();
        Jobs.clear();
        EntityMetadataCache.clear();
        RequestContext.set(job.containsKey("user") ? job.getLongValue("user") : 1L,
                job.containsKey("org") ? job.getLongValue("org") : 100000L);
        JSONObject params = job.getJSONObject("params");
        if (params != null) {
            params.forEach(Params::put);
        }
        JSONObject data = job.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                data.getJSONArray(entity).forEach(row -> rows.add((JSONObject) row));
                Store.load(entity, rows);
            }
        }
        JSONObject run = job.getJSONObject("run");
        List<Object> handed = new ArrayList<>();
        Object result = executeOnOwnThread(run, handed);
        awaitBackgroundWork();
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("result", plain(result));
        JSONArray printed = run == null ? null : run.getJSONArray("printArgs");
        if (printed != null) {
            report.put("args", printed.stream().map(position -> plain(handed.get((Integer) position))).toList());
        }
        Map<String, Object> dump = new LinkedHashMap<>();
        JSONArray dumped = job.getJSONArray("dump");
        if (dumped != null) {
            dumped.forEach(entity -> dump.put((String) entity, Store.dump((String) entity)));
        }
        report.put("dump", dump);
        report.put("sent", plain(Recorder.sent()));
        return report;
    }

    /** Each job runs on a thread of its own, as each host request does: thread-local state starts empty. */
    private static Object executeOnOwnThread(JSONObject run, List<Object> handed) throws Exception {
        Object[] outcome = new Object[2];
        Thread thread = new Thread(JOBS, () -> {
            try {
                outcome[0] = execute(run, handed);
            } catch (Exception | Error e) {
                outcome[1] = e;
            }
        }, "standin-job");
        thread.start();
        thread.join();
        if (outcome[1] instanceof Error) {
            throw (Error) outcome[1];
        }
        if (outcome[1] != null) {
            throw (Exception) outcome[1];
        }
        return outcome[0];
    }

    /** Waits until each thread the job started has ended or waits for work in its pool (a thread pool or a fork-join pool), seen twice in a row. */
    private static void awaitBackgroundWork() throws InterruptedException {
        for (int quiet = JOBS.activeCount() == 0 ? 2 : 0; quiet < 2; Thread.sleep(20)) {
            boolean busy = Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getThreadGroup() == JOBS
                    && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask")
                            && frame.getClassName().equals(ThreadPoolExecutor.class.getName())
                            || frame.getMethodName().equals("awaitWork") && frame.getClassName().equals(ForkJoinPool.class.getName())));
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The arguments handed in are added to handed in the order they are handed (a constructor's before its first call's). */
    private static Object execute(JSONObject run, List<Object> handed) throws Exception {
        if (run == null) {
            return null;
        }
        try {
            if (run.containsKey("task")) {
                // As the scheduler runs it: a task record with an id, then execute(RequestContext, params).
                TaskInfo task = Jobs.run(run.getString("task"), run.getJSONObject("params"), run.getString("job"));
                if (task.getError() instanceof Exception) {
                    throw (Exception) task.getError();
                }
                if (task.getError() != null) {
                    throw (Error) task.getError();
                }
                return null;
            }
            if (run.containsKey("event")) {
                return callMethod(Class.forName(run.getString("event")), new Object[1], "handleEvent",
                        one(new JSONObject(Map.of("$event", run.get("source")))), null, handed);
            }
            if (run.containsKey("effect")) {
                return callMethod(Class.forName(run.getString("effect")), new Object[1], "doEffect",
                        one(run.get("args")), null, handed);
            }
            if (run.containsKey("op")) {
                // The operation plug-in's part: build the op service, run it (through the driver if given).
                Object service = newInstance(Class.forName(run.getString("op")), run.getJSONArray("ctorArgs"), handed);
                Object runner = run.containsKey("driver")
                        ? Class.forName(run.getString("driver")).getConstructors()[0].newInstance(service) : service;
                return runner.getClass().getMethod("execute").invoke(runner);
            }
            return calls(Class.forName(run.getString("call")), run, handed);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static JSONArray one(Object arg) {
        JSONArray args = new JSONArray();
        args.add(arg);
        return args;
    }

    /**
     * The run's call, or its "calls" in order on one object (made at the first instance method) with their results;
     * a call "onReturned" is made on what the previous call returned and takes its place among the results.
     */
    private static Object calls(Class<?> cls, JSONObject run, List<Object> handed) throws Exception {
        JSONArray calls = run.getJSONArray("calls");
        Object[] target = new Object[1];
        List<Object> results = new ArrayList<>();
        for (Object each : calls == null ? List.of(run) : calls) {
            JSONObject call = (JSONObject) each;
            Object[] on = call.getBooleanValue("onReturned") ? new Object[] {results.remove(results.size() - 1)} : target;
            results.add(callMethod(on == target ? cls : on[0].getClass(), on, call.getString("method"), call.getJSONArray("args"),
                    run.getJSONArray("ctorArgs"), handed));
        }
        return calls == null ? results.get(0) : results;
    }

    /** Calls a static method, or an instance method on target[0] (made from ctorArgs if still null). */
    private static Object callMethod(Class<?> cls, Object[] target, String name, JSONArray args, JSONArray ctorArgs,
            List<Object> handed) throws Exception {
        JSONArray given = args == null ? new JSONArray() : args;
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != given.size()) {
                continue;
            }
            Object[] converted = convertAll(method, given);
            if (converted == null) {
                continue;
            }
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (!isStatic && target[0] == null) {
                target[0] = newInstance(cls, ctorArgs, handed);
            }
            handed.addAll(Arrays.asList(converted));
            return method.invoke(isStatic ? null : target[0], converted);
        }
        throw new IllegalArgumentException("no method " + cls.getName() + "." + name + " taking " + given.size() + " arguments");
    }

    /** Without arguments as Settings.instance makes it, else from the constructor the arguments fit. */
    private static Object newInstance(Class<?> cls, JSONArray ctorArgs, List<Object> handed) throws Exception {
        if (ctorArgs == null || ctorArgs.isEmpty()) {
            return Settings.instance(cls);
        }
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == ctorArgs.size()) {
                Object[] converted = convertAll(constructor, ctorArgs);
                if (converted != null) {
                    handed.addAll(Arrays.asList(converted));
                    constructor.setAccessible(true);
                    return constructor.newInstance(converted);
                }
            }
        }
        throw new IllegalArgumentException("no constructor of " + cls.getName() + " taking " + ctorArgs.size() + " arguments");
    }

    private static Object[] convertAll(Executable executable, JSONArray given) {
        Type[] types = executable.getGenericParameterTypes();
        Object[] converted = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                converted[i] = convert(given.get(i), types[i]);
            }
            return converted;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * An argument of the job as the declared type: {"$event": source} the host's event, a host UI
     * interface its recording instance (an empty one for null), anything else through fastjson (with
     * DynamicObjects as above).
     */
    static Object convert(Object arg, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (arg == null && raw.isInterface() && filledByFields(raw) != null) {
            arg = new JSONObject();
        }
        if (arg instanceof JSONObject && ((JSONObject) arg).containsKey("$event")) {
            Object source = ((JSONObject) arg).get("$event");
            return new KDBizEvent(source instanceof String ? (String) source : JSON.toJSONString(source));
        }
        if (arg == null || raw.isInstance(arg) && !(arg instanceof Collection) && !(arg instanceof Map)) {
            return arg;
        }
        if (untyped(type)) {
            return javaValue(arg);
        }
        return JSON.parseObject(JSON.toJSONString(arg), type);
    }

    /** The stand-in of a host UI interface (standin.Recording<Name>), or a class of kd.* that only code fills. */
    private static Class<?> filledByFields(Type type) {
        if (!(type instanceof Class) || !((Class<?>) type).getName().startsWith("kd.") || ((Class<?>) type).isEnum()) {
            return null;
        }
        Class<?> cls = (Class<?>) type;
        if (cls.isInterface()) {
            try {
                return Class.forName("standin.Recording" + cls.getSimpleName().substring(1));
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        boolean codeFills = Arrays.stream(cls.getMethods()).noneMatch(m -> m.getName().startsWith("set") && m.getParameterCount() == 1)
                && Arrays.stream(cls.getConstructors()).allMatch(c -> c.getParameterCount() == 0);
        return codeFills ? cls : null;
    }

    /** A Map, Collection or Object that names no bean type: its values reach the code as plain Java values. */
    private static boolean untyped(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            return untyped(((ParameterizedType) type).getRawType()) && untyped(args[args.length - 1]);
        }
        return type == Object.class || type instanceof WildcardType
                || type instanceof Class && (Map.class.isAssignableFrom((Class<?>) type) || Collection.class.isAssignableFrom((Class<?>) type));
    }

    /** JSON values as the host hands them over: whole numbers as Long, "yyyy-MM-dd[ HH:mm:ss]" as Date. */
    private static Object javaValue(Object value) {
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("$entity")) {
            return Store.fromJson((JSONObject) value);
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, javaValue(v)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(javaValue(v)));
            return list;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return Values.toDate(value);
        }
        return value;
    }

    /** DynamicObjects as plain maps and DataSets as lists of rows, recursively, for printing. */
    @SuppressWarnings("unchecked")
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return Store.toPlain((DynamicObject) value);
        }
        if (value instanceof DataSet) {
            String[] names = ((DataSet) value).getRowMeta().getFieldNames();
            List<Object> rows = new ArrayList<>();
            for (Object[] row : ((DataSet) value).drain()) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    map.put(names[i], row[i]);
                }
                rows.add(map);
            }
            return rows;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Object[]) value) {
                list.add(plain(o));
            }
            return list;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<Object>) value).forEach(o -> list.add(plain(o)));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<Object, Object>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        return value;
    }
}

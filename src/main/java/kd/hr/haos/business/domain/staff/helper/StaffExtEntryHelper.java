/*
 * Builds, once per instance, the lookup tables that tie each staff extension dimension to its
 * field prefix. The prefix is a single letter or z plus a number, and the tables also hold the
 * entry, property, callback and operation identifiers derived from that prefix. The constructor
 * first loads the dimensions whose prefixed entry entity exists on haos_staff, then fills every
 * map from that list, so all getters reflect the dimensions present when the helper was created.
 * Static methods turn dimension marks into page identifiers and split prefixed field names.
 * Instance methods build prefix lists by appending fixed letters to the extension prefixes, and
 * getters hand out the live internal collections.
 */
package kd.hr.haos.business.domain.staff.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制扩展维度分录帮助类
 */
public class StaffExtEntryHelper implements OrgStaffConstants {

    /**
     * Dimensions kept by initExtDimensionList, only those whose prefixed entry entity exists on
     * haos_staff; every instance map below is filled from this list.
     */
    private List<DynamicObject> extDimensionList = new ArrayList<>(8);
    /**
     * Fixed mapping from dimension mark to field prefix: the five basic dimensions get one letter
     * each, and flexdim1 to flexdim20 get z1 to z20, so a mark with no entry here has no prefix
     * and is skipped everywhere.
     */
    private static Map<String, String> dimensionprefixMap = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("basicdata1", "f");
            put("basicdata2", "g");
            put("basicdata3", "h");
            put("basicdata4", "i");
            put("basicdata5", "j");
            for (int i = 1; i<=20; i++) {
                put("flexdim" + i, "z" + i);
            }
        }
    });
    // 动态维度 -> 对应的详情页面标识
    private static Map<String, String> dimensionEntityNameMap = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            // Covers only flexdim1 to flexdim20; any other mark looks up to null.
            for (int i = 1; i<=20; i++) {
                put("flexdim" + i, "haos_muldimendetail_z" + i);
            }

        }
    });
    /**
     * Prefix to base data entity number, filled only for dimensions that are not combined, so a
     * combined one yields null from getKeyFieldEntityNameByPrefix unless an enum prefix matches.
     */
    private Map<String, String> perfixToEntityNameMap = new ConcurrentHashMap<>(8);
    private Map<String, String> perfixToNameMap = new ConcurrentHashMap<>(8);
    /**
     * Keyed by the delete-confirm callback id built in the constructor; the three maps give that
     * dimension's entry name and its name and id property paths.
     */
    private Map<String, String> callBackIdToEntryMap = new ConcurrentHashMap<>(8);
    private Map<String, String> callBackIdToPropNameMap = new ConcurrentHashMap<>(8);
    private Map<String, String> callBackIdToPropIdMap = new ConcurrentHashMap<>(8);
    /**
     * Keyed by the new-close callback action id; the values are the entry name and the prefixed
     * dimension field.
     */
    private Map<String, String> callBackActionToEntryMap = new ConcurrentHashMap<>(8);
    private Map<String, String> callBackActionToDimMap = new ConcurrentHashMap<>(8);
    // 删除操作标识 -> 删除确认回调标识
    private Map<String, String> afterOpToCallBackIdMap = new ConcurrentHashMap<>(8);
    private List<Long> extDimensionIdList = new ArrayList<>(8);
    /**
     * Both start with the three fixed dimensions; for extensions, dimensionNameMap maps x_id to
     * itself while flexdimensionNameMap maps x_id to the bare mark x.
     */
    private Map<String, String> dimensionNameMap = new ConcurrentHashMap<>();
    private Map<String, String> flexdimensionNameMap = new ConcurrentHashMap<>();
    private Map<String, DynamicObject> perfixToDimMap = new ConcurrentHashMap<>(8);

    public StaffExtEntryHelper() {
        // Must run before the loop below, which reads the list this call fills.
        initExtDimensionList();
        dimensionNameMap.put("position_id", "position_id");
        dimensionNameMap.put("job_id", "job_id");
        dimensionNameMap.put("laborreltype_id", "laborreltype_id");
        flexdimensionNameMap.put("position_id", "position_id");
        flexdimensionNameMap.put("job_id", "job_id");
        flexdimensionNameMap.put("laborreltype_id", "laborreltype_id");
        for (DynamicObject dynamicObject : extDimensionList) {
            String dimesion = dynamicObject.getString("staffdimension");
            String prefix = dimensionprefixMap.get(dimesion);
            // Dimensions without a prefix are skipped and add nothing to any map.
            if (!HRStringUtils.isNotEmpty(prefix)) {
                continue;
            }
            perfixToNameMap.put(prefix, dynamicObject.getString("name"));
            extDimensionIdList.add(dynamicObject.getLong("id"));
            perfixToDimMap.put(prefix, dynamicObject);
            dimensionNameMap.put(dimesion + "_id", dimesion + "_id");
            flexdimensionNameMap.put(dimesion + "_id", dimesion);
            if (!dynamicObject.getBoolean("iscombdim")) {
                DynamicObject basedata = dynamicObject.getDynamicObject("basedata");
                // Combined dimensions have no single base data, so only plain ones record an
                // entity number.
                perfixToEntityNameMap.put(prefix, basedata.getString("number"));
            }
            // Example: basicdata2 has prefix g, so deletebasicdata2ConfirmActionId maps to
            // gentryentity, gbasicdata2.name and gbasicdata2.id, newbasicdata2CloseActionId maps
            // to gentryentity and gbasicdata2, and donothing_deletebasicdata2 maps back to the
            // callback id.
            String callBackId = String.format("delete%sConfirmActionId", dimesion);
            callBackIdToEntryMap.put(callBackId, prefix + "entryentity");
            callBackIdToPropNameMap.put(callBackId, prefix + dimesion + ".name");
            callBackIdToPropIdMap.put(callBackId, prefix + dimesion + ".id");
            String callBackAction = String.format("new%sCloseActionId", dimesion);
            callBackActionToEntryMap.put(callBackAction, prefix + "entryentity");
            callBackActionToDimMap.put(callBackAction, prefix + dimesion);
            String afterOp = String.format("donothing_delete%s", dimesion);
            afterOpToCallBackIdMap.put(afterOp, callBackId);
        }
    }

    /**
     * Returns the start of a prefixed field name up to the first non-digit after its first
     * character, so z12name gives z12 and fentryentity gives f; a one-character name, or one with
     * only digits after the first character, gives an empty string.
     */
    public static String getPrefix(String fullname) {
        for (int i = 1; i < fullname.length(); i++) {
            String name = fullname.substring(i);
            char f = name.charAt(0);
            boolean isDigit = Character.isDigit(f);
            if (!isDigit) {
                return fullname.substring(0, i);
            }
        }
        return "";
    }

    public static String getEntityNameByDimension(String staffdimension) {
        return dimensionEntityNameMap.get(staffdimension);
    }

    public List<Long> getExtDimIds() {
        return extDimensionIdList;
    }

    /**
     * basicdata1 to basicdata5 map to fixed detail pages, flexdim marks defer to
     * getEntityNameByDimension (null for flexdim21 and above), and any other mark throws
     * KDBizException.
     */
    public static String getDimensionPageIdByMark(String mark) {
        switch (mark) {
        case "basicdata1":
            return "haos_muldimendetail4";
        case "basicdata2":
            return "haos_muldimendetail5";
        case "basicdata3":
            return "haos_muldimendetail6";
        case "basicdata4":
            return "haos_muldimendetail7";
        case "basicdata5":
            return "haos_muldimendetail8";
        default:
            if (HRStringUtils.isNotEmpty(mark) && mark.startsWith("flexdim")) {
                return StaffExtEntryHelper.getEntityNameByDimension(mark);
            }
            throw new KDBizException("DynamicDimension match error");
        }
    }

    public List<DynamicObject> getExtDim() {
        return extDimensionList;
    }

    /**
     * An unknown dimension mark gives an empty string rather than null.
     */
    public String getExtDimPrefix(String dim) {
        return dimensionprefixMap.getOrDefault(dim, "");
    }

    /**
     * Counterpart of getPrefix that returns what follows the prefix, so z12name gives name; it
     * returns an empty string in the same cases getPrefix does.
     */
    public static String removePrefix(String fullname) {
        for (int i = 1; i < fullname.length(); i++) {
            String name = fullname.substring(i);
            char f = name.charAt(0);
            boolean isDigit = Character.isDigit(f);
            if (!isDigit) {
                return name;
            }
        }
        return "";
    }

    /**
     * Checks the fixed entry enum for this prefix first, then falls back to the extension
     * dimension's name recorded by the constructor; the result is null when neither knows the
     * prefix.
     */
    public String getKeyFieldLocaleByPrefix(String prefix) {
        StaffEntryHelperEnum[] entryEnums = StaffEntryHelperEnum.values();
        for (StaffEntryHelperEnum entryEnum : entryEnums) {
            if (HRStringUtils.equals(entryEnum.getPrefix(), prefix)) {
                return entryEnum.getkeyFieldLocale();
            }
        }
        return perfixToNameMap.get(prefix);
    }

    /**
     * 获取扩展维度字段的前缀
     */
    public List<String> getExtDimPrefix() {
        // Marks are gathered into a set, so a repeated dimension yields one prefix; each call
        // builds a new list, which lets the callers below append to it, and its order follows the
        // set and is not fixed.
        Set<String> staffdimensionSet = extDimensionList.stream().map(temp -> temp.getString("staffdimension")).collect(Collectors.toSet());
        List<String> list = new ArrayList<>();
        for (String validDimension : staffdimensionSet) {
            String prefix = dimensionprefixMap.get(validDimension);
            if (HRStringUtils.isNotEmpty(prefix)) {
                list.add(prefix);
            }
        }
        return list;
    }

    public Map<String, String> getExtCallBackIdToPropNameMap() {
        return callBackIdToPropNameMap;
    }

    public Map<String, String> getExtCallBackIdToPropIdMap() {
        return callBackIdToPropIdMap;
    }

    public Map<String, String> getExtCallBackActionToEntryMap() {
        return callBackActionToEntryMap;
    }

    public Map<String, String> getExtCallBackActionToDimMap() {
        return callBackActionToDimMap;
    }

    public Map<String, String> getExtAfterOpToCallBackIdMap() {
        return afterOpToCallBackIdMap;
    }

    public Map<String, String> getExtCallBackIdToEntryMap() {
        return callBackIdToEntryMap;
    }

    /**
     * 扩展维度前缀加上b、c、d、e，不含a
     */
    public List<String> getAllPrefixWithoutA() {
        // Extension prefixes come first, followed by b, c, d and e.
        List<String> extPrefixList = this.getExtDimPrefix();
        extPrefixList.addAll(Arrays.asList("b", "c", "d", "e"));
        return extPrefixList;
    }

    /**
     * 扩展维度前缀加上c、d、e
     */
    public List<String> getAllMulPrefix() {
        List<String> extPrefixList = this.getExtDimPrefix();
        extPrefixList.addAll(Arrays.asList("c", "d", "e"));
        return extPrefixList;
    }

    /**
     * 扩展维度的控制策略字段
     */
    public List<String> getExtControlstrategy() {
        List<String> list = new ArrayList<>(8);
        for (String prefix : this.getExtDimPrefix()) {
            list.add(prefix + "controlstrategy");
        }
        return list;
    }

    /**
     * 扩展维度前缀加上a、b、c、d、e
     */
    public List<String> getAllPrefix() {
        List<String> extPrefixList = this.getExtDimPrefix();
        extPrefixList.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        return extPrefixList;
    }

    /**
     * 扩展维度加上job、laborreltype，不含position
     */
    public List<String> getAllMulstaffdimensionWithoutPos() {
        // Returns dimension marks rather than prefixes; position has no entry in the prefix map,
        // so it never appears among the extension dimensions and is not added here.
        Set<String> staffdimensionSet = extDimensionList.stream().map(temp -> temp.getString("staffdimension")).collect(Collectors.toSet());
        staffdimensionSet.add("job");
        staffdimensionSet.add("laborreltype");
        return new ArrayList<>(staffdimensionSet);
    }

    /**
     * Linear search of the kept dimensions by id; an id not among them, or a dimension without a
     * prefix, gives an empty string.
     */
    public String getExtDimPrefix(long dimId) {
        for (DynamicObject dimDyn : extDimensionList) {
            if (dimId == dimDyn.getLong("id")) {
                String dim = dimDyn.getString("staffdimension");
                return dimensionprefixMap.getOrDefault(dim, "");
            }
        }
        return "";
    }

    /**
     * Same enum-first lookup as getKeyFieldLocaleByPrefix, falling back to the base data entity
     * number, which combined dimensions lack.
     */
    public String getKeyFieldEntityNameByPrefix(String prefix) {
        StaffEntryHelperEnum[] entryEnums = StaffEntryHelperEnum.values();
        for (StaffEntryHelperEnum entryEnum : entryEnums) {
            if (entryEnum.getPrefix().equals(prefix)) {
                return entryEnum.getKeyFieldEntityName();
            }
        }
        return perfixToEntityNameMap.get(prefix);
    }

    public DynamicObject getDimByPrefix(String prefix) {
        return perfixToDimMap.get(prefix);
    }

    /**
     * True for the z1 to z20 prefixes; the basic prefixes f to j and the fixed letters a to e do
     * not start with z.
     */
    public static boolean isFlexDim(String prefix) {
        return prefix.startsWith("z");
    }

    /**
     * Tests the dimension mark instead of a prefix, so it also works for dimensions that have no
     * prefix.
     */
    public static boolean isFlexDim(DynamicObject dim) {
        return dim.getString("staffdimension").startsWith("flexdim");
    }

    public List<String> getMultiKeyFieldList() {
        // Keeps the key field of each temp entry enum whose prefix is an extension prefix or c, d
        // or e, in enum declaration order.
        List<String> multiKeyFieldList = Lists.newArrayListWithExpectedSize(16);
        StaffEntryTempHelperEnum[] entryEnums = StaffEntryTempHelperEnum.values();
        List<String> mulPrefix = this.getAllMulPrefix();
        for (StaffEntryTempHelperEnum entryEnum : entryEnums) {
            if (mulPrefix.contains(entryEnum.getPrefix())) {
                multiKeyFieldList.add(entryEnum.getKeyField());
            }
        }
        return multiKeyFieldList;

    }

    public Map<String, String> getDimensionNameMap() {
        return dimensionNameMap;
    }

    public Map<String, String> getFlexdimensionNameMap() {
        return flexdimensionNameMap;
    }

    private void initExtDimensionList() {
        // Loads every dimension and keeps only those with a known prefix whose entry entity, the
        // prefix plus entryentity, exists on the haos_staff entity type.
        DynamicObject[] dynamicObjects = StaffDimensionRepository.getInstance().listAllDimension();
        // Collectors.toMap throws IllegalStateException if two dimensions share a mark.
        Map<String, DynamicObject> staffdimensionMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dyn -> dyn.getString("staffdimension"), dyn -> dyn));
        Set<String> staffdimension = Arrays.stream(dynamicObjects).map(temp -> temp.getString("staffdimension"))
                .collect(Collectors.toSet());
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("haos_staff");
        for (String dimension : staffdimension) {
            String prefix = dimensionprefixMap.get(dimension);
            if (HRStringUtils.isEmpty(prefix)) {
                continue;
            }
            String extEntryName = prefix + "entryentity";
            if (entityType.getAllEntities().containsKey(extEntryName)) {
                extDimensionList.add(staffdimensionMap.get(dimension));
            }
        }
    }

}

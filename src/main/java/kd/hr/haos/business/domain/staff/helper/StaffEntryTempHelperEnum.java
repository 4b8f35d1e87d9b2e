/*
 * Maps each staffing entry column to a short prefix and a key field, and answers lookups between
 * the two in both directions. The isDynamic flag marks the basic data and flex dimension columns.
 * The filter predicate keeps those only when getFilter finds their key field among the configured
 * dimensions that are also fields of haos_muldimendetail. getEntryFieldsByPrefix picks which value
 * columns an entry with a given prefix imports.
 */
package kd.hr.haos.business.domain.staff.helper;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制分录辅助枚举
 */
public enum StaffEntryTempHelperEnum {

    /**
     * Prefixes a to e are fixed columns; f to j and z1 to z20 are dynamic and depend on
     * configuration.
     */
    dutyOrgEntry("a","dutyorg",false),
    useOrgEntry("b","useorg",false),
    positionEntry("c","position",false),
    jobEntry("d","job",false),
    laborRelTypeEntry("e","laborreltype",false),
    basicdata1("f","basicdata1",true),
    basicdata2("g","basicdata2",true),
    basicdata3("h","basicdata3",true),
    basicdata4("i","basicdata4",true),
    basicdata5("j","basicdata5",true),
    flexdim1("z1","flexdim1",true),
    flexdim2("z2","flexdim2",true),
    flexdim3("z3","flexdim3",true),
    flexdim4("z4","flexdim4",true),
    flexdim5("z5","flexdim5",true),
    flexdim6("z6","flexdim6",true),
    flexdim7("z7","flexdim7",true),
    flexdim8("z8","flexdim8",true),
    flexdim9("z9","flexdim9",true),
    flexdim10("z10","flexdim10",true),
    flexdim11("z11","flexdim11",true),
    flexdim12("z12","flexdim12",true),
    flexdim13("z13","flexdim13",true),
    flexdim14("z14","flexdim14",true),
    flexdim15("z15","flexdim15",true),
    flexdim16("z16","flexdim16",true),
    flexdim17("z17","flexdim17",true),
    flexdim18("z18","flexdim18",true),
    flexdim19("z19","flexdim19",true),

    flexdim20("z20","flexdim20",true)
    ;

    private String prefix;
    private String keyField;
    private boolean isDynamic;
    //实体名称
    private String keyFieldEntityName;
    // 标记是否还需要拼装sql
    private static Set<String> needAppendInSqlSet = null;
    /**
     * Keeps every non-dynamic constant, and keeps a dynamic one only if its key field is in
     * getFilter(). For example, flexdim3 passes only when flexdim3 is both a configured dimension
     * and a field of haos_muldimendetail. The first test of a dynamic constant runs the queries in
     * getFilter.
     */
    public static Predicate<StaffEntryTempHelperEnum> filter = temp -> !temp.isDynamic ||
            getFilter().contains(temp.getKeyField());

    public String getPrefix() {
        return prefix;
    }

    /**
     * Setters change the constant itself, so a new value is seen by every user of the enum in this
     * JVM.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public String getKeyFieldEntityName() {
        return keyFieldEntityName;
    }

    /**
     * keyFieldEntityName is not set by the constructor and stays null until this setter runs.
     */
    public void setKeyFieldEntityName(String keyFieldEntityName) {
        this.keyFieldEntityName = keyFieldEntityName;
    }

    /**
     * 存储字段前缀、字段、是否动态，后续如果添加新字段则在此扩展
     * @param prefix 字段前缀
     * @param keyField  字段
     * @param isDynamic 是否为动态字段
     */
    StaffEntryTempHelperEnum(String prefix, String keyField,boolean isDynamic) {
        this.prefix = prefix;
        this.keyField = keyField;
        this.isDynamic      = isDynamic;
    }

    /**
     * 获取字段前缀
     */
    public static List<String> getAllPrefix() {
        // Prefixes come back in declaration order: a to e, then f to j, then z1 to z20.
        StaffEntryTempHelperEnum[] entryEnums = StaffEntryTempHelperEnum.values();
        return Arrays.stream(entryEnums).map(StaffEntryTempHelperEnum::getPrefix).collect(Collectors.toList());
    }

    /**
     * 获取所有字段key
     */
    public static List<String> getAllKeyFiled() {
        StaffEntryTempHelperEnum[] entryEnums = StaffEntryTempHelperEnum.values();
        return Arrays.stream(entryEnums).map(StaffEntryTempHelperEnum::getKeyField).collect(Collectors.toList());
    }

    /**
     * 根据字段获取字段前缀
     */
    public static String getPrefixByFieldKey(String fieldKey) {
        StaffEntryTempHelperEnum[] entryEnums = StaffEntryTempHelperEnum.values();
        for (StaffEntryTempHelperEnum entryEnum : entryEnums) {
            // Matching is exact, so a null fieldKey throws NullPointerException and an unknown key
            // returns an empty string.
            if (fieldKey.equals(entryEnum.getKeyField())) {
                return entryEnum.getPrefix();
            }
        }
        return "";
    }

    public static String getKeyFieldByPrefix(String prefix) {
        StaffEntryTempHelperEnum[] entryEnums = StaffEntryTempHelperEnum.values();
        for (StaffEntryTempHelperEnum entryEnum : entryEnums) {
            // Matching is exact, so z1 finds flexdim1 and never flexdim10; a null or unknown
            // prefix returns an empty string.
            if (entryEnum.getPrefix().equals(prefix)) {
                return entryEnum.getKeyField();
            }
        }
        return "";
    }

    //前缀b的导入字段
    private static List<String> bEntryImportFields = Collections
            .unmodifiableList(Arrays.asList("staffdimension", "controlstrategy","elasticcontrol","elasticcount","yearstaffnumwithsub","yearstaff","monthstaff1","monthstaff2","monthstaff3","monthstaff4","monthstaff5","monthstaff6","monthstaff7","monthstaff8","monthstaff9","monthstaff10","monthstaff11","monthstaff12"));

    //其他分录导入字段
    private static List<String> entryImportFields = Collections
            .unmodifiableList(Arrays.asList("controlstrategy", "elasticcontrol","elasticcount","yearstaff","monthstaff1","monthstaff2","monthstaff3","monthstaff4","monthstaff5","monthstaff6","monthstaff7","monthstaff8","monthstaff9","monthstaff10","monthstaff11","monthstaff12"));

    //灵活维度导入字段
    private static List<String> flexEntryImportFields = Collections
            .unmodifiableList(Arrays.asList("controlstrategy", "elasticcontrol","elasticcount","yearstaff","monthstaff1","monthstaff2","monthstaff3","monthstaff4","monthstaff5","monthstaff6","monthstaff7","monthstaff8","monthstaff9","monthstaff10","monthstaff11","monthstaff12","entrydimtype"));
    //编制人数导入字段
    public static List<String> staffNumImportFields = Collections
            .unmodifiableList(Arrays.asList("yearstaffnumwithsub","yearstaff","monthstaff1","monthstaff2","monthstaff3","monthstaff4","monthstaff5","monthstaff6","monthstaff7","monthstaff8","monthstaff9","monthstaff10","monthstaff11","monthstaff12"));



    /**
     * 通过字段前缀获取导入字段
     * @param prefix 字段前缀
     * @return 导入字段
     */
    public static List<String> getEntryFieldsByPrefix(String prefix) {
        // Prefix b adds staffdimension and yearstaffnumwithsub to the common fields. A prefix that
        // StaffExtEntryHelper.isFlexDim accepts adds entrydimtype, and every other prefix gets the
        // common list. A null prefix throws here, and the returned lists are unmodifiable.
        if(prefix.equals("b")){
            return  bEntryImportFields;
        }else if(StaffExtEntryHelper.isFlexDim(prefix)){
            return flexEntryImportFields;
        }else{
            return entryImportFields;
        }
    }

    public static Set<String> getFilter(){
        // 仅查询一次
        if(needAppendInSqlSet != null){
            return needAppendInSqlSet;
        }
        // Collects the staffdimension code of every dimension record.
        DynamicObject[] dynamicObjects = StaffDimensionRepository.getInstance().listAllDimension();
        // 所有的维度
        Set<String> staffimension = Arrays.stream(dynamicObjects).map(temp -> temp.getString("staffdimension"))
                .collect(Collectors.toSet());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_muldimendetail");
        // An empty haos_muldimendetail object is built only to read its entity's property names
        // from metadata.
        DynamicObject mulitStaffdimension = hrBaseServiceHelper.generateEmptyDynamicObject();
        DataEntityPropertyCollection properties = mulitStaffdimension.getDataEntityType().getProperties();
        // 获取多维度实体所有字段
        Set<String> propertyName = properties.stream().map(temp -> temp.getName()).collect(Collectors.toSet());
        // Sets.intersection returns a live view, so copyInto copies it into a separate HashSet
        // before it is cached.
        HashSet<String> needAppendInSqlStrs = Sets
                .intersection(staffimension, propertyName).copyInto(new HashSet<>(16));
        needAppendInSqlSet = needAppendInSqlStrs;
        return needAppendInSqlStrs;
    }

}

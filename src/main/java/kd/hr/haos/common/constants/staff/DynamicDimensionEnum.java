/*
 * The five extension base-data dimensions of a staff plan. Each has its field identity on
 * occupation rows (basicdataN), the entry of the staff page that holds it and the base-data field
 * of that entry; the entry prefix letters f to j follow the fixed dimensions a to e.
 */
package kd.hr.haos.common.constants.staff;

/**
 * 编制扩展维度
 */
public enum DynamicDimensionEnum {

    basicData1("basicdata1", "fentryentity", "fbasicdata1.id"),
    basicData2("basicdata2", "gentryentity", "gbasicdata2.id"),
    basicData3("basicdata3", "hentryentity", "hbasicdata3.id"),
    basicData4("basicdata4", "ientryentity", "ibasicdata4.id"),
    basicData5("basicdata5", "jentryentity", "jbasicdata5.id");

    private final String dimenSionIdentity;
    private final String entryentityName;
    private final String entryBaseDataIdentity;

    DynamicDimensionEnum(String dimenSionIdentity, String entryentityName, String entryBaseDataIdentity) {
        this.dimenSionIdentity = dimenSionIdentity;
        this.entryentityName = entryentityName;
        this.entryBaseDataIdentity = entryBaseDataIdentity;
    }

    public String getDimenSionIdentity() {
        return dimenSionIdentity;
    }

    public String getEntryentityName() {
        return entryentityName;
    }

    public String getEntryBaseDataIdentity() {
        return entryBaseDataIdentity;
    }

    /**
     * 按维度标识匹配，未匹配时返回null
     */
    public static DynamicDimensionEnum match(String dimenSionIdentity) {
        for (DynamicDimensionEnum value : values()) {
            if (value.dimenSionIdentity.equals(dimenSionIdentity)) {
                return value;
            }
        }
        return null;
    }
}

/*
 * Holds service app and interface names for remote person, charge and HRCS calls, plus a size
 * ceiling for charge-person requests. As interface members, all fields are implicitly public,
 * static and final.
 */
package kd.hr.haos.business.infrastructure.util.constants;

/**
 * @Description rpc常量类
 */
public interface RPCConstants {

    /**
     * hrpi、hrcs、hrpi_charge_service服务名称
     */
    public static final String HRPI = "hrpi";
    public static final String HRCS = "hrcs";
    public static final String HRPI_CHARGE_SERVICE = "IHRPIEmpSupRelService";
    public static final String HRCS_SERVICE = "IHRCSService";
    public static final String HRPI_PERSON_SERVICE = "IHRPIPersonService";

    /**
     * 负责人查询单次最大请求量
     */
    public static final Integer CHARGE_PERSON_MAX_THRESHOLD = 5000;
}

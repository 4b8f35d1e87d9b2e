/* Stand-in for the host platform: occupancy answers by key ("D"+relation id or "C"+candidate id), in query order. */
package kd.hr.hbp.common.model.org.staff;

import java.util.LinkedHashMap;

public class StaffQueryOutParamMap extends LinkedHashMap<String, StaffQueryOutParam> {
}

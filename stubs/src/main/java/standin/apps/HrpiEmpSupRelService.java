/*
 * Stand-in for the host platform: the charge-person lookup of application hrpi
 * (IHRPIEmpSupRelService), answering from the charge persons `haos_chargeperson` in the store that
 * are in effect on the date (effdt <= date <= leffdt): org id -> the charge-person rows as plain maps.
 */
package standin.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HrpiEmpSupRelService {

    public Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIds, Date date) {
        Date day = date == null ? new Date() : date;
        QFilter filter = new QFilter("adminorg", "in", orgIds).and(new QFilter("effdt", "<=", day))
                .and(new QFilter("leffdt", ">=", day).or(new QFilter("leffdt", "is null", null)));
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.select("haos_chargeperson", new QFilter[] {filter})) {
            result.computeIfAbsent(row.getLong("adminorg"), k -> new ArrayList<>()).add(Store.toPlain(row));
        }
        return result;
    }
}

/*
 * Lazily created singleton over the "hbss_laborreltype" entity: it passes generic queries straight
 * through and returns the ids of enabled labor-relation types.
 */
package kd.hr.haos.business.infrastructure.client.person;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class LaborRelTypeRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborreltype");

    /**
     * Holder class: INSTANCE is built when getInstance first touches it, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class LaborRelTypeInstance {
        private static LaborRelTypeRepository INSTANCE = new LaborRelTypeRepository();
    }

    public static LaborRelTypeRepository getInstance() {
        return LaborRelTypeInstance.INSTANCE;
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters){
        return this.serviceHelper.queryOriginalArray( selectFields,  filters);
    }

    /**
     * Returns the ids of records whose enable field is "1"; an empty set when none match, and
     * duplicates collapse.
     */
    public Set<Long> queryLaborRelType(){
        QFilter filter=new QFilter("enable","=","1");
        DynamicObject[] laborInfos=this.serviceHelper.queryOriginalArray("id",new QFilter[]{filter});
        return Arrays.stream(laborInfos).map(dyn->dyn.getLong("id")).collect(Collectors.toSet());
    }

}

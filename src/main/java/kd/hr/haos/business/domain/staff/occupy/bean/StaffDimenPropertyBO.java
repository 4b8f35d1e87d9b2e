/*
 * Binds one establishment dimension field to a function that reads that dimension's value from a
 * StaffQueryInParam, and gathers the field ids recorded for it in a concurrent set.
 */
package kd.hr.haos.business.domain.staff.occupy.bean;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;

/**
 * @Description 编制占用维度值转换bean
 *  用于配置对应的编制维度和实体对象中对应的维度值转换
 */
public class StaffDimenPropertyBO {

    /** 维度字段id*/
    private String propertyName;

    /** 表达式 设置入参中维度的值*/
    private Function<StaffQueryInParam,Long> propertyValueFunction;

    /** 维度字段id字段id集合*/
    private Set<Long> propertyIds;

    @SuppressWarnings("rawtypes")
    public StaffDimenPropertyBO() {
        new ConcurrentHashMap(16);
        // newKeySet gives a thread-safe set backed by a ConcurrentHashMap, so addKeyFieldId may be
        // called from several threads at once.
        propertyIds = ConcurrentHashMap.newKeySet();
    }

    @SuppressWarnings("rawtypes")
    public StaffDimenPropertyBO(String propertyName,Function<StaffQueryInParam,Long> propertyValueFunction) {
        new ConcurrentHashMap(16);
        propertyIds = ConcurrentHashMap.newKeySet();
        this.propertyName = propertyName;
        this.propertyValueFunction = propertyValueFunction;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Function<StaffQueryInParam, Long> getPropertyValueFunction() {
        return propertyValueFunction;
    }

    public void setPropertyValueFunction(Function<StaffQueryInParam, Long> propertyValueFunction) {
        this.propertyValueFunction = propertyValueFunction;
    }

    /**
     * The long is boxed into the set; adding an id already present leaves the set unchanged.
     */
    public void addKeyFieldId(long keyFieldId) {
        propertyIds.add(keyFieldId);
    }

    /**
     * Returns the live set, not a copy, so ids added later appear in it.
     */
    public Set<Long> getPropertyIds() {
        return propertyIds;
    }

}

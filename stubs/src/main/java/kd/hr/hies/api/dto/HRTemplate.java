/* Stand-in for the host platform: an import/export template, plain data. */
package kd.hr.hies.api.dto;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class HRTemplate {

    private String number;
    private ILocaleString name;
    private String importtype;
    private String mainentityuniqueval;
    private String entitytype;
    private String tmpltype;
    private String allocationpolicy;
    private DynamicObject entity;
    private DynamicObject orgfield;
    private DynamicObject queryentity;
    private ILocaleString instruction;
    private List<EntityFieldConfig> entityFieldConfigs;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ILocaleString getName() {
        return name;
    }

    public void setName(ILocaleString name) {
        this.name = name;
    }

    public String getImporttype() {
        return importtype;
    }

    public void setImporttype(String importtype) {
        this.importtype = importtype;
    }

    public void setMainentityuniqueval(String mainentityuniqueval) {
        this.mainentityuniqueval = mainentityuniqueval;
    }

    public void setEntitytype(String entitytype) {
        this.entitytype = entitytype;
    }

    public void setTmpltype(String tmpltype) {
        this.tmpltype = tmpltype;
    }

    public void setAllocationpolicy(String allocationpolicy) {
        this.allocationpolicy = allocationpolicy;
    }

    public void setEntity(DynamicObject entity) {
        this.entity = entity;
    }

    public void setOrgfield(DynamicObject orgfield) {
        this.orgfield = orgfield;
    }

    public DynamicObject getQueryentity() {
        return queryentity;
    }

    public void setQueryentity(DynamicObject queryentity) {
        this.queryentity = queryentity;
    }

    public void setInstruction(ILocaleString instruction) {
        this.instruction = instruction;
    }

    public List<EntityFieldConfig> getEntityFieldConfigs() {
        return entityFieldConfigs;
    }

    public void setEntityFieldConfigs(List<EntityFieldConfig> entityFieldConfigs) {
        this.entityFieldConfigs = entityFieldConfigs;
    }
}

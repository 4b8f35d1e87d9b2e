/* Stand-in for the host platform: one field of an import template, plain data. */
package kd.hr.hies.api.dto;

import kd.bos.dataentity.entity.ILocaleString;

public class EntityFieldConfig {

    private String entityName;
    private String parentEntityName;
    private String fieldnumber;
    private String imptattr;
    private boolean ismustinput;
    private ILocaleString fieldimportdesc;

    public String getFieldnumber() {
        return fieldnumber;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public void setFieldnumber(String fieldnumber) {
        this.fieldnumber = fieldnumber;
    }

    public void setImptattr(String imptattr) {
        this.imptattr = imptattr;
    }

    public void setIsmustinput(boolean ismustinput) {
        this.ismustinput = ismustinput;
    }

    public void setFieldimportdesc(ILocaleString fieldimportdesc) {
        this.fieldimportdesc = fieldimportdesc;
    }
}

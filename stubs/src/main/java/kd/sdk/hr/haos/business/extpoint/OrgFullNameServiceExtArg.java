/* Stand-in for the host platform: what a full-name extension plug-in is given and may answer (null answers mean "not answered"). */
package kd.sdk.hr.haos.business.extpoint;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

public class OrgFullNameServiceExtArg {

    private String orgStructLongNumber;
    private Map<String, DynamicObject> structNumberToVersionDy;
    private DynamicObject currentOrgDy;
    private DynamicObject levelDy;
    private Map<String, DynamicObject> levelDyMap;
    private ILocaleString orgFullName;
    private Boolean validOrgLevelDy;
    private QFilter orgQFilter;
    private QFilter configQFilter;

    public String getOrgStructLongNumber() {
        return orgStructLongNumber;
    }

    public void setOrgStructLongNumber(String orgStructLongNumber) {
        this.orgStructLongNumber = orgStructLongNumber;
    }

    public Map<String, DynamicObject> getStructNumberToVersionDy() {
        return structNumberToVersionDy;
    }

    public void setStructNumberToVersionDy(Map<String, DynamicObject> structNumberToVersionDy) {
        this.structNumberToVersionDy = structNumberToVersionDy;
    }

    public DynamicObject getCurrentOrgDy() {
        return currentOrgDy;
    }

    public void setCurrentOrgDy(DynamicObject currentOrgDy) {
        this.currentOrgDy = currentOrgDy;
    }

    public DynamicObject getLevelDy() {
        return levelDy;
    }

    public void setLevelDy(DynamicObject levelDy) {
        this.levelDy = levelDy;
    }

    public Map<String, DynamicObject> getLevelDyMap() {
        return levelDyMap;
    }

    public void setLevelDyMap(Map<String, DynamicObject> levelDyMap) {
        this.levelDyMap = levelDyMap;
    }

    public ILocaleString getOrgFullName() {
        return orgFullName;
    }

    public void setOrgFullName(ILocaleString orgFullName) {
        this.orgFullName = orgFullName;
    }

    public Boolean isValidOrgLevelDy() {
        return validOrgLevelDy;
    }

    public void setValidOrgLevelDy(Boolean validOrgLevelDy) {
        this.validOrgLevelDy = validOrgLevelDy;
    }

    public QFilter getOrgQFilter() {
        return orgQFilter;
    }

    public void setOrgQFilter(QFilter orgQFilter) {
        this.orgQFilter = orgQFilter;
    }

    public QFilter getConfigQFilter() {
        return configQFilter;
    }

    public void setConfigQFilter(QFilter configQFilter) {
        this.configQFilter = configQFilter;
    }
}

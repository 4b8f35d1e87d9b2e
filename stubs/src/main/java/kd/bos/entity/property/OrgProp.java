/* Stand-in for the host platform: an organisation reference field (no org function configured). */
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    public OrgProp() {
    }

    public OrgProp(String name) {
        super(name);
    }

    public String getOrgFunc() {
        return null;
    }
}

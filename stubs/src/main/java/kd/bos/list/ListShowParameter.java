/* Stand-in for the host platform: what a list page is opened with. */
package kd.bos.list;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setBillFormId(String billFormId) {
        settings.put("billFormId", billFormId);
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /**
     * The platform's ListShowParameter has no snapshot; this one adds the list filters, as text,
     * to the parent's record.
     */
    @Override
    public Map<String, Object> snapshot() {
        Map<String, Object> copy = super.snapshot();
        copy.put("filters", listFilterParameter.toString());
        return copy;
    }
}

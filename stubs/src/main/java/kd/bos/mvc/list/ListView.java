/* Stand-in for the host platform: a list page knowing its bill form id; standin.RecordingFormView is the working one. */
package kd.bos.mvc.list;

import kd.bos.list.IListView;

public abstract class ListView implements IListView {

    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}

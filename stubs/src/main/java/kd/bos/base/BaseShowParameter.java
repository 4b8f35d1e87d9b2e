/* Stand-in for the host platform: what a base-data page is opened with. */
package kd.bos.base;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {

    public void setPkId(Object pkId) {
        settings.put("pkId", pkId);
    }

    public void setStatus(OperationStatus status) {
        settings.put("status", String.valueOf(status));
    }
}

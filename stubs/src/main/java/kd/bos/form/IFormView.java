/* Stand-in for the host platform: a page as seen by server code; standin.RecordingFormView records what it is asked. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    Control getControl(String key);

    IFormView getMainView();

    IFormView getParentViewNoPlugin();

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);
}

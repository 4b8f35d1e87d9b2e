/* Stand-in for the host platform: a list page; kd.bos.mvc.list.ListView is the recording one. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();
}

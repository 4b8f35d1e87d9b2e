/* Stand-in for the host platform: how a page is opened. */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewTabPage
}

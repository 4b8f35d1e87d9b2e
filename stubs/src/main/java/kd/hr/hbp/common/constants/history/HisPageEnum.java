/* Stand-in for the host platform: which history page a form is opened as. */
package kd.hr.hbp.common.constants.history;

public enum HisPageEnum {
    CHANGE_PAGE("changepage"),
    NOT_HIS_PAGE("nothispage");

    private final String page;

    HisPageEnum(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}

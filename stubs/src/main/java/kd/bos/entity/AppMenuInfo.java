/* Stand-in for the host platform: a published menu of an application. */
package kd.bos.entity;

public class AppMenuInfo {

    private final String id;

    public AppMenuInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

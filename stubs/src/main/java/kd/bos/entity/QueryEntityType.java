/* Stand-in for the host platform: a query entity joining main entities (none joined here). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class QueryEntityType extends MainEntityType {

    private final List<MainEntityType> joined = new ArrayList<>();

    public QueryEntityType() {
    }

    public QueryEntityType(String name) {
        super(name);
    }

    public List<MainEntityType> getAllJoinEntityType() {
        return joined;
    }
}

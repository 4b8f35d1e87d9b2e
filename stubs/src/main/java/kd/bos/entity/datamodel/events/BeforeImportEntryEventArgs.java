/* Stand-in for the host platform: the event before entry rows are imported into a page. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BeforeImportEntryEventArgs extends EventObject {

    public BeforeImportEntryEventArgs(Object source) {
        super(source);
    }
}

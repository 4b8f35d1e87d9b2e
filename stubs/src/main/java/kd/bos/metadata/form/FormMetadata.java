/* Stand-in for the host platform: the runtime metadata of a form, plain data. */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {

    private final LocaleString name;

    public FormMetadata(String id, String modelType, LocaleString name) {
        super(id, modelType);
        this.name = name;
    }

    public LocaleString getName() {
        return name;
    }
}

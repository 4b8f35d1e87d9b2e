/* Stand-in for the host platform: form configurations; a form is known by its id, which is also its entity and caption. */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(new LocaleString(formId), formId);
    }
}

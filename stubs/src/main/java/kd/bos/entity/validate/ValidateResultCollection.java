/* Stand-in for the host platform: the validation results of one operation. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ValidateResultCollection {

    private final List<ValidateResult> errors = new ArrayList<>();
    private final Set<Integer> errorDataIndexs = new LinkedHashSet<>();

    public List<ValidateResult> getValidateErrors() {
        return errors;
    }

    public void addValidateError(ValidateResult result) {
        errors.add(result);
    }

    /** Row indexes of the data entities that failed validation. */
    public Set<Integer> getErrorDataIndexs() {
        return errorDataIndexs;
    }
}

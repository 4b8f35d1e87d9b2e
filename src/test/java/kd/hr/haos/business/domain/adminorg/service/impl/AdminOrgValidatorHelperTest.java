package kd.hr.haos.business.domain.adminorg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateContext;

/** Q5: a validator of the admin-org operations checks only the rows no earlier validator failed. */
class AdminOrgValidatorHelperTest {

    @Test
    void rowsThatFailedAnEarlierCheckAreLeftOut() {
        ExtendedDataEntity[] rows = {new ExtendedDataEntity(null, 0), new ExtendedDataEntity(null, 1), new ExtendedDataEntity(null, 2)};
        ValidateContext context = new ValidateContext();
        assertEquals(3, AdminOrgValidatorHelper.getExtendedDataEntityExcludeFalse(context, rows).size());

        context.getValidateResults().getErrorDataIndexs().add(1);
        assertEquals(List.of(0, 2), AdminOrgValidatorHelper.getExtendedDataEntityExcludeFalse(context, rows).stream()
                .map(ExtendedDataEntity::getRowIndex).collect(Collectors.toList()));
    }
}

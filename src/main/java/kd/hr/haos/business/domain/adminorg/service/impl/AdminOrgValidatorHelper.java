/*
 * Narrows the data entities of a validation to those that have not already failed an earlier check
 * in the same context.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.util.CollectionUtils;

public class AdminOrgValidatorHelper {

    /**
     * 获取校验对象，排除校验分组中返回false的对象
     */
    public static List<ExtendedDataEntity> getExtendedDataEntityExcludeFalse(ValidateContext validateContext
            , ExtendedDataEntity[] extendedDataEntities){

        //排除验证不通过的数据
        List<ExtendedDataEntity> toValidateList = new ArrayList<>(Arrays.asList(extendedDataEntities));
        ValidateResultCollection resultCollection = validateContext.getValidateResults();
        //没有校验结果时不做排除
        if (resultCollection == null) {
            return toValidateList;
        }
        Set<Integer> falseSet = validateContext.getValidateResults().getErrorDataIndexs();
        if(CollectionUtils.isNotEmpty(falseSet)){
            // Entities are matched to errors by row index; for example error indexes {1} with
            // entities at rows 0, 1 and 2 leaves rows 0 and 2. The list is a copy, so the input
            // array is not changed.
            toValidateList.removeIf(extendedDataEntity -> falseSet.contains(extendedDataEntity.getRowIndex()));
            return toValidateList;
        }else{
            return toValidateList;
        }
    }



}

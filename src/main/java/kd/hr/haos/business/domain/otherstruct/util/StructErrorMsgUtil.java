/*
 * Joins an operation result's top message and all its error or validation messages into one
 * string.
 */
package kd.hr.haos.business.domain.otherstruct.util;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

public class StructErrorMsgUtil {

    public static String getErrorMsg(OperationResult result){
        StringBuilder errorMsg = new StringBuilder();
        if (null != result) {
            if (null != result.getMessage()) {
                errorMsg.append(result.getMessage());
            }
            List<IOperateInfo> errorInfo = result.getAllErrorOrValidateInfo();
            for (IOperateInfo info : errorInfo) {
                // Each message gets a trailing "|" and the last one is stripped. A message "Save
                // failed" with infos "A" and "B" becomes "Save failedA|B". A null result gives an
                // empty string.
                errorMsg.append(info.getMessage()).append("|");
            }
            if(errorMsg.toString().endsWith("|")){
                return errorMsg.substring(0,errorMsg.length() - 1);
            }
        }
        return errorMsg.toString();
    }
}

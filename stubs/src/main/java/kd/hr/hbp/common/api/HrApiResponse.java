/* Stand-in for the host platform: response of an HR service call; code "200" means success. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    public static final String SUCCESS_CODE = "200";

    private boolean success;
    private String code;
    private String errorMessage;
    private T data;

    public HrApiResponse() {
    }

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = true;
        response.code = SUCCESS_CODE;
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = "500";
        response.errorMessage = errorMessage;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

/* Stand-in for the host platform: one error of a metadata save, plain data. */
package kd.bos.metadata.exception;

public class ErrorInfo {

    private final String error;

    public ErrorInfo(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}

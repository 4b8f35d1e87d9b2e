/* Stand-in for the host platform: the platform's runtime exception; its message is the ErrorCode's, filled with the args. */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    public KDException(String message) {
        this((Throwable) null, new ErrorCode("", message));
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this((Throwable) null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        if (message != null && args != null && args.length > 0) {
            try {
                return MessageFormat.format(message.replace("'", "''"), args);
            } catch (IllegalArgumentException e) {
                return message;
            }
        }
        return message;
    }
}

/* Stand-in for the host platform: reads applications; here an app's number is its id. */
package kd.bos.metadata.devportal;

public class AppReader {

    public static String getAppNumberById(String appId) {
        return appId;
    }
}

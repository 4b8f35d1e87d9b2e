/*
 * Stand-in for the host platform: who runs the request (user, org) and its trace id. The runner
 * sets them with RequestContext.set(userId, orgId).
 */
package kd.bos.context;

public class RequestContext implements Cloneable {

    private static volatile RequestContext current = new RequestContext();
    private static final InheritableThreadLocal<RequestContext> LOCAL = new InheritableThreadLocal<>();

    private long userId = 1L;
    private long orgId = 100000L;
    private String traceId = "standin-trace";

    public static RequestContext get() {
        RequestContext local = LOCAL.get();
        return local != null ? local : current;
    }

    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = context.copy();
        LOCAL.set(copy);
        return copy;
    }

    /** Runner: sets the user and org of every later request. */
    public static void set(long userId, long orgId) {
        RequestContext context = new RequestContext();
        context.userId = userId;
        context.orgId = orgId;
        current = context;
        LOCAL.remove();
    }

    public RequestContext copy() {
        try {
            return (RequestContext) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTraceId() {
        return traceId;
    }
}

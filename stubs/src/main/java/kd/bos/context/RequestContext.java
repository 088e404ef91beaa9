/* Stand-in for the host platform: the request's current user, set by the runner from the scenario. */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext(0L, "");

    private final long userId;
    private final String userName;

    private RequestContext(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public static void set(long userId, String userName) {
        current = new RequestContext(userId, userName);
    }

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}

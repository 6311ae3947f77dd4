// Stand-in for the Pangle token SDK's internal PglDispatcher: keeps the handler registered for
// each message id.
package token.pgl;

import java.util.concurrent.ConcurrentHashMap;

public class PglDispatcher {
    public static volatile int status;
    static final ConcurrentHashMap<Integer, Object> handlers = new ConcurrentHashMap<>();

    public static void register(int messageId, Object handler) {
        handlers.put(messageId, handler);
    }
}

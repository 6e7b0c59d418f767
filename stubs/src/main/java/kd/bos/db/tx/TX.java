/*
 * Stand-in for the host platform's transactions: one transaction bound to the thread; nested
 * calls join it.
 */
package kd.bos.db.tx;

public class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle handle = CURRENT.get();
        if (handle == null) {
            handle = new TXHandle();
            CURRENT.set(handle);
        }
        handle.join();
        return handle;
    }

    /**
     * Host side: the thread's transaction, or null.
     */
    public static TXHandle current() {
        return CURRENT.get();
    }

    static void end() {
        CURRENT.remove();
    }
}

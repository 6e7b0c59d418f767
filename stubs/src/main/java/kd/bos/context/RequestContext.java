/*
 * Stand-in for the host platform's request context: the current user, account and language,
 * set by the host.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId = 1L;
    private String accountId = "1";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public Lang getLang() {
        return lang;
    }

    /**
     * Host side: the language of the user's session.
     */
    public void setLang(Lang lang) {
        this.lang = lang;
    }
}

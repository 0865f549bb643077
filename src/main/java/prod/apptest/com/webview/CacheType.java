/*
 * FORCE makes responses cache for a week regardless of server headers; NORMAL leaves them.
 */
package prod.apptest.com.webview;

public enum CacheType {
    NORMAL, FORCE
}

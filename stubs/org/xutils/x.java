/*
 * Stand-in for the xUtils3 library's entry class org.xutils.x, which is not on the class path.
 * Only x.http() and the x.Ext setup calls that the app makes are here.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {

    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        /** The requests here need nothing from the application; the call stays for the app's setup. */
        public static void init(Application application) {
        }

        /** When on, each request's address and outcome are written to the log. */
        public static void setDebug(boolean debug) {
            HttpManager.debug = debug;
        }
    }
}

/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.evtanex.campushousekeeper;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evtanex.campushousekeeper.permission.JPUSH_MESSAGE";
    }
}

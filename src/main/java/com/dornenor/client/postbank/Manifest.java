/*
 * Holds permission name strings as constants in a nested permission class, so code can use a field
 * instead of the literal text.
 */
package com.dornenor.client.postbank;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="android.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String GetuiService="getui.permission.GetuiService";
        public static final String JPUSH_MESSAGE="com.dornenor.client.postbank.permission.JPUSH_MESSAGE";
    }
}

/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.selvezo.ipassport;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selvezo.ipassport.permission.JPUSH_MESSAGE";
    }
}

/*
 * Holds a custom permission name of this package as a compile-time string constant.
 */
package com.talrinor.launch;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.talrinor.launch.permission.MIPUSH_RECEIVE";
    }
}

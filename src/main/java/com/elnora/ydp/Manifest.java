/*
 * Declares one custom permission name as a constant for code to reference.
 */
package com.elnora.ydp;

public final class Manifest {
    public static final class permission {
        public static final String gyl3118314 = "getui.permission.GetuiService.com.elnora.ydp.gyl3118314";
    }
}

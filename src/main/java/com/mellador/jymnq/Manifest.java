/*
 * Exposes one custom permission name as a compile-time string constant, nested under a permission
 * class.
 */
package com.mellador.jymnq;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.mellador.jymnq.openadsdk.permission.TT_PANGOLIN";
    }
}

/*
 * Exposes this app's package-scoped permission name as a compile-time string constant.
 */
package jp.dalrerio.scope.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.dalrerio.scope.android.permission.C2D_MESSAGE";
    }
}

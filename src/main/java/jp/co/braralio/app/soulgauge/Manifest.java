/*
 * Exposes the package's C2D_MESSAGE permission string as Manifest.permission.C2D_MESSAGE.
 */
package jp.co.braralio.app.soulgauge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.braralio.app.soulgauge.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package os.imo.airforcex.spaceshooter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "os.imo.airforcex.spaceshooter.permission.C2D_MESSAGE";
    }
}

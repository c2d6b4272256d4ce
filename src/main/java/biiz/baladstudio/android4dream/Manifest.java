/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package biiz.baladstudio.android4dream;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="biiz.baladstudio.android4dream.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's custom permission names as string constants in a nested class.
 */
package dramevio.mx.dramevio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="dramevio.mx.lfp2000.permission.C2D_MESSAGE";
    public static final String PERMISSION="dramevio.mx.lfp2000.PERMISSION";
  }
}

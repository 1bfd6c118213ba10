package dramevio.mx.dramevio.extras;

// Logging hooks; every one of them is a no-op in this build.
public class Ou {

    /**
     * The overloads let callers pass a String, boolean or int without converting. Each one
     * discards its arguments.
     */
    public static void t(String tag, String message) {}

    public static void t(String tag, boolean message) {}

    public static void t(String tag, int message) {}

    public static void e(String tag, String message) {}

    public static void f(String message) {}

    public static void f(int message) {}

    public static void f(boolean message) {}

    public static void entra(int i) {}
}

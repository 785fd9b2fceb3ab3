package f.k;

/**
 * String helpers.
 */
public class g_2 {
    /** String.format */
    public static String b(String format, Object... args) {
        return String.format(format, args);
    }
}

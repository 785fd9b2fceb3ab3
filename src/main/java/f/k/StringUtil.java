package f.k;

/**
 * String helpers.
 */
public class StringUtil {
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}

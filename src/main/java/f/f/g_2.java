package f.f;

/**
 * Dimension resource ids.
 */
public class g_2 {
    public static final int action_bar_height = core.R.dimen.action_bar_height;
}

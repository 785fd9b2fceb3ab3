package f.f;

/**
 * String resource ids.
 */
public class n {
    public static final int add_section_title = core.R.string.add_section_title;
    public static final int add_section_msg = core.R.string.add_section_msg;
    public static final int add_section_msg_format = core.R.string.add_section_msg_format;
    public static final int social_button_follow = core.R.string.social_button_follow;
    public static final int cancel_button = core.R.string.cancel_button;
}

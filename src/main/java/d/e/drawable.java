/*
 * Holds a flat table of named int constants, one per drawable, that other code reads by qualified
 * name, such as drawable.hs__send, instead of by a literal number. Nothing is computed here. Each
 * field is a compile-time constant, so the Java compiler copies its value into every class that
 * reads it, and a changed value reaches those classes only after they are recompiled too. The
 * names run in alphabetical order and the values rise with them, so the order of the fields and
 * the order of the numbers agree. No mutable state is shared, and no call order matters.
 */
package d.e;

/**
 * 资源文件id值
 *
 */
public final class drawable {
    /**
     * This is the lowest value in the table. From here each field is one greater than the one
     * before it: abc_btn_borderless_material at 2131230728 is two steps past this 2131230726. Code
     * should refer to the field rather than copy the number, because a copied literal would not
     * follow the field if its value changed.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    /**
     * The run breaks here. abc_item_background_holo_light is 2131230765 and this field is
     * 2131230767, so no constant in the class holds 2131230766. Any field added between them must
     * keep its value distinct, since two fields sharing a number could not be told apart by code
     * that compares them.
     */
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    /**
     * This is the last field with the abc_ prefix. It closes a rising run that starts at
     * 2131230726 and, apart from the one skip noted above, reaches 2131230809 one step at a time.
     */
    public static final int abc_vector_test = 2131230809;

    /**
     * The next value jumps by 30 after abc_vector_test, from 2131230809 to 2131230839, so values
     * are not packed densely across groups. avd_hide_password and avd_show_password are
     * consecutive with each other.
     */
    public static final int avd_hide_password = 2131230839;
    public static final int avd_show_password = 2131230840;


    /**
     * The design_ group opens at 2131230956. Its six fields, including design_ic_visibility_off
     * below the blank line, take consecutive values up to 2131230961; blank lines in the file do
     * not mark gaps in the numbers.
     */
    public static final int design_bottom_navigation_item_background = 2131230956;
    public static final int design_fab_background = 2131230957;
    public static final int design_ic_visibility = 2131230958;

    public static final int design_ic_visibility_off = 2131230959;
    public static final int design_password_eye = 2131230960;
    public static final int design_snackbar_background = 2131230961;
    /**
     * The hs_ group begins at 2131231021, sixty past design_snackbar_background. It runs without a
     * gap through hs__send at 2131231064, forty-four fields in all. Names with three underscores,
     * as here, sort ahead of the two-underscore names because the underscore character comes
     * before every lowercase letter.
     */
    public static final int hs___star_filled = 2131231021;
    public static final int hs___star_hollow = 2131231022;
    public static final int hs__action_download = 2131231023;
    public static final int hs__action_no = 2131231024;
    public static final int hs__action_search = 2131231025;
    public static final int hs__action_yes = 2131231026;
    public static final int hs__actionbar_compat_shadow = 2131231027;
    public static final int hs__attach_screenshot_action_button = 2131231028;
    public static final int hs__attachment_icon = 2131231029;
    public static final int hs__attachment_progressbar_background = 2131231030;
    public static final int hs__cam_action_book_now = 2131231031;
    public static final int hs__cam_action_chat_now = 2131231032;
    public static final int hs__cam_action_dislike = 2131231033;
    public static final int hs__cam_action_download = 2131231034;
    public static final int hs__cam_action_help = 2131231035;
    public static final int hs__cam_action_later = 2131231036;
    public static final int hs__cam_action_launch = 2131231037;
    public static final int hs__cam_action_like = 2131231038;
    public static final int hs__cam_action_no = 2131231039;
    public static final int hs__cam_action_rate = 2131231040;
    public static final int hs__cam_action_reply = 2131231041;
    public static final int hs__cam_action_send_feedback = 2131231042;
    public static final int hs__cam_action_share = 2131231043;
    public static final int hs__cam_action_shop_now = 2131231044;
    public static final int hs__cam_action_yes = 2131231045;
    public static final int hs__cam_delete_icon = 2131231046;
    public static final int hs__cam_inbox_default_cover = 2131231047;
    public static final int hs__cam_inbox_default_icon = 2131231048;
    public static final int hs__cam_inbox_expired_campaign = 2131231049;
    public static final int hs__chat_bubble_admin = 2131231050;
    public static final int hs__chat_bubble_user = 2131231051;
    public static final int hs__chat_notif = 2131231052;
    public static final int hs__conversation_info = 2131231053;
    public static final int hs__copy = 2131231054;
    public static final int hs__logo = 2131231055;
    public static final int hs__rating_bar = 2131231056;
    public static final int hs__ratingbar_full_empty = 2131231057;
    public static final int hs__ratingbar_full_filled = 2131231058;
    public static final int hs__report_issue = 2131231059;
    public static final int hs__ring = 2131231060;
    public static final int hs__rounded_corner_rectangle = 2131231061;
    public static final int hs__screenshot_clear = 2131231062;
    public static final int hs__search_on_conversation_done = 2131231063;
    /**
     * hs__send holds the highest of the hs_ values. The next field, navigation_empty_icon, sits
     * 116 higher at 2131231180.
     */
    public static final int hs__send = 2131231064;


    /**
     * The navigation_ and notification_ fields form one consecutive run from 2131231180 to
     * 2131231191, so each value in that range belongs to exactly one field.
     */
    public static final int navigation_empty_icon = 2131231180;
    public static final int notification_action_background = 2131231181;
    public static final int notification_bg = 2131231182;
    public static final int notification_bg_low = 2131231183;
    public static final int notification_bg_low_normal = 2131231184;
    public static final int notification_bg_low_pressed = 2131231185;
    public static final int notification_bg_normal = 2131231186;
    public static final int notification_bg_normal_pressed = 2131231187;
    public static final int notification_icon_background = 2131231188;
    public static final int notification_template_icon_bg = 2131231189;
    public static final int notification_template_icon_low_bg = 2131231190;
    public static final int notification_tile_bg = 2131231191;
    /**
     * This is the second break in the sequence. notification_tile_bg is 2131231191 and this field
     * is 2131231193, so no constant here holds 2131231192.
     */
    public static final int notify_panel_notification_icon_bg = 2131231193;

    /**
     * The tooltip pair ends the table with its two highest values, 2131231260 and 2131231261, so
     * every value in the class lies between 2131230726 and 2131231261 inclusive.
     */
    public static final int tooltip_frame_dark = 2131231260;
    public static final int tooltip_frame_light = 2131231261;
}

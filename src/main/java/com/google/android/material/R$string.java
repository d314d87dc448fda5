/*
 * Holds integer identifiers for string resources, one public constant per name, for code that
 * looks up text through the platform's resource APIs such as getString. The class has no behaviour
 * and no mutable state: every member is a static final int and the only constructor is private, so
 * callers read the fields directly and never create an instance. No call order applies, because
 * nothing is set up at run time beyond these constant values.
 */
package com.google.android.material;

/**
 * Declared final so it cannot be subclassed; together with the private constructor below, this
 * makes the class a pure namespace for the constants.
 */
public final class R$string {
    /**
     * Each field is a static final int with a literal initializer, so the Java compiler treats it
     * as a compile-time constant and copies the value into any class that reads it. Changing a
     * number here therefore has no effect on already compiled callers until they are rebuilt.
     */
    public static final int abc_action_bar_home_description = 2131689482;
    public static final int abc_action_bar_up_description = 2131689483;
    public static final int abc_action_menu_overflow_description = 2131689484;
    public static final int abc_action_mode_done = 2131689485;
    public static final int abc_activity_chooser_view_see_all = 2131689486;
    public static final int abc_activitychooserview_choose_application = 2131689487;
    public static final int abc_capital_off = 2131689488;
    public static final int abc_capital_on = 2131689489;
    public static final int abc_menu_alt_shortcut_label = 2131689490;
    public static final int abc_menu_ctrl_shortcut_label = 2131689491;
    public static final int abc_menu_delete_shortcut_label = 2131689492;
    public static final int abc_menu_enter_shortcut_label = 2131689493;
    public static final int abc_menu_function_shortcut_label = 2131689494;
    public static final int abc_menu_meta_shortcut_label = 2131689495;
    public static final int abc_menu_shift_shortcut_label = 2131689496;
    public static final int abc_menu_space_shortcut_label = 2131689497;
    public static final int abc_menu_sym_shortcut_label = 2131689498;
    public static final int abc_prepend_shortcut_label = 2131689499;
    public static final int abc_search_hint = 2131689500;
    public static final int abc_searchview_description_clear = 2131689501;
    public static final int abc_searchview_description_query = 2131689502;
    public static final int abc_searchview_description_search = 2131689503;
    public static final int abc_searchview_description_submit = 2131689504;
    public static final int abc_searchview_description_voice = 2131689505;
    public static final int abc_shareactionprovider_share_with = 2131689506;
    public static final int abc_shareactionprovider_share_with_application = 2131689507;
    public static final int abc_toolbar_collapse_description = 2131689508;
    /**
     * The values are not contiguous: the entry above is 2131689508 and this one is 2131689518, a
     * gap of 10. An identifier must never be computed by adding an offset to another field; each
     * name has to be read on its own.
     */
    public static final int appbar_scrolling_view_behavior = 2131689518;
    public static final int bottom_sheet_behavior = 2131689532;
    public static final int chip_text = 2131689539;
    public static final int fab_transformation_scrim_behavior = 2131689588;
    public static final int fab_transformation_sheet_behavior = 2131689589;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689601;
    public static final int icon_content_description = 2131689604;
    public static final int mtrl_picker_a11y_next_month = 2131689638;
    public static final int mtrl_picker_a11y_prev_month = 2131689639;
    public static final int mtrl_picker_cancel = 2131689641;
    public static final int mtrl_picker_confirm = 2131689642;
    public static final int mtrl_picker_date_header_title = 2131689644;
    public static final int mtrl_picker_range_header_title = 2131689656;
    public static final int mtrl_picker_save = 2131689658;
    public static final int mtrl_picker_text_input_date_hint = 2131689659;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131689660;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131689661;
    public static final int path_password_eye = 2131689685;
    public static final int path_password_eye_mask_strike_through = 2131689686;
    public static final int path_password_eye_mask_visible = 2131689687;
    public static final int path_password_strike_through = 2131689688;
    public static final int search_menu_title = 2131689705;
    public static final int status_bar_notification_info_overflow = 2131689729;
    /**
     * Declaration order does not follow numeric order: the field above holds 2131689729, while
     * this one holds 2131689536, which is smaller. Code using these identifiers should refer to
     * them by name rather than assume they are sorted or sequential.
     */
    public static final int character_counter_content_description = 2131689536;
    public static final int character_counter_overflowed_content_description = 2131689537;
    public static final int character_counter_pattern = 2131689538;
    public static final int clear_text_end_icon_content_description = 2131689541;
    public static final int error_icon_content_description = 2131689583;
    public static final int exposed_dropdown_menu_content_description = 2131689587;
    public static final int item_view_role_description = 2131689608;
    public static final int material_slider_range_end = 2131689629;
    public static final int material_slider_range_start = 2131689630;
    public static final int mtrl_badge_numberless_content_description = 2131689634;
    public static final int mtrl_chip_close_icon_content_description = 2131689635;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131689636;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131689637;
    public static final int mtrl_picker_announce_current_selection = 2131689640;
    public static final int mtrl_picker_date_header_selected = 2131689643;
    public static final int mtrl_picker_date_header_unselected = 2131689645;
    public static final int mtrl_picker_day_of_week_column_header = 2131689646;
    public static final int mtrl_picker_invalid_format = 2131689647;
    public static final int mtrl_picker_invalid_format_example = 2131689648;
    public static final int mtrl_picker_invalid_format_use = 2131689649;
    public static final int mtrl_picker_invalid_range = 2131689650;
    public static final int mtrl_picker_navigate_to_year_description = 2131689651;
    public static final int mtrl_picker_out_of_range = 2131689652;
    public static final int mtrl_picker_range_header_only_end_selected = 2131689653;
    public static final int mtrl_picker_range_header_only_start_selected = 2131689654;
    public static final int mtrl_picker_range_header_selected = 2131689655;
    public static final int mtrl_picker_range_header_unselected = 2131689657;
    public static final int mtrl_picker_text_input_day_abbr = 2131689662;
    public static final int mtrl_picker_text_input_month_abbr = 2131689663;
    public static final int mtrl_picker_text_input_year_abbr = 2131689664;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131689665;
    public static final int mtrl_picker_toggle_to_day_selection = 2131689666;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131689667;
    public static final int mtrl_picker_toggle_to_year_selection = 2131689668;
    /**
     * Every value in this class is distinct. Giving a new field a value that is already in use
     * would make two names resolve to the same resource.
     */
    public static final int password_toggle_content_description = 2131689684;

    /**
     * The empty private constructor stops the class from being instantiated from outside, which
     * fits its role as a holder of constants only.
     */
    private R$string() {
    }
}

/*
 * Holds the string keys of image resources as constants, so callers can name a bitmap through a
 * checked field instead of a typed literal. Each value is exactly its own field name, so
 * game_board holds "game_board". No method, array or map links the constants, so the class only
 * supplies names. A key of this kind is what UiBitmapStaticSize.setBitmap(String, boolean) hands
 * to BmpResourceManager.getResBitmap. Nothing here checks that a matching resource exists.
 */
package com.telletia.dragonships.utils;

/**
 * Silences warnings about constants that no code references; it has no effect at run time.
 */
@SuppressWarnings("unused")
public final class RawResources {

	/**
	 * Keys ending in _normal and _clicked come as pairs, one constant per state. Code that
	 * switches between the two states needs both keys, so add or rename them together.
	 */
	public final static String default_btn_small_normal = "default_btn_small_normal";
	public final static String default_btn_small_clicked = "default_btn_small_clicked";
	public final static String default_avatar = "default_avatar";
	/**
	 * Static final String fields set from literals are compile-time constants, so Java copies
	 * their values into every class that reads them. After changing a value here, rebuild those
	 * classes too, or they keep the old key.
	 */
	public final static String fb_big_icon = "fb_big_icon";
	
	/**
	 * The quoted value, not the field name, is what reaches a resource lookup. Renaming a field
	 * alone leaves the requested key unchanged, while editing the quoted text changes which
	 * resource is asked for.
	 */
	public final static String balance_box = "balance_box";
	public final static String btn_back = "btn_back";
	public final static String btn_back_pressed = "btn_back_pressed";
	public final static String btn_f_connect_big = "btn_f_connect_big";
	public final static String btn_f_connect_pressed_big = "btn_f_connect_pressed_big";
	public final static String cannon = "cannon";
	public final static String chat_bg_opponent = "chat_bg_opponent";
	public final static String chat_bg_user = "chat_bg_user";
	public final static String clouds = "clouds";
	public final static String fire_1 = "fire_1";
	public final static String fire_2 = "fire_2";
	/**
	 * The hitting_aship_ keys run from 01 to 06 with a two-digit, zero-padded number. Code that
	 * builds them from an index must pad it: "hitting_aship_" plus String.format("%02d", 3) gives
	 * "hitting_aship_03", while plain concatenation gives "hitting_aship_3", which matches no
	 * constant here.
	 */
	public final static String hitting_aship_01 = "hitting_aship_01";
	public final static String hitting_aship_02 = "hitting_aship_02";
	public final static String hitting_aship_03 = "hitting_aship_03";
	public final static String hitting_aship_04 = "hitting_aship_04";
	public final static String hitting_aship_05 = "hitting_aship_05";
	public final static String hitting_aship_06 = "hitting_aship_06";
	/**
	 * The missingashot_ keys run from 1 to 7 with no padding and no zero entry, so "missingashot_"
	 * + 7 is the last valid key. This count differs from the six hitting_aship_ keys, so one
	 * shared index range cannot cover both sequences.
	 */
	public final static String missingashot_1 = "missingashot_1";
	public final static String missingashot_2 = "missingashot_2";
	public final static String missingashot_3 = "missingashot_3";
	public final static String missingashot_4 = "missingashot_4";
	public final static String missingashot_5 = "missingashot_5";
	public final static String missingashot_6 = "missingashot_6";
	public final static String missingashot_7 = "missingashot_7";
	public final static String player_pic_box = "player_pic_box";
	/**
	 * Each boat_N group, for N from 2 to 5, holds the same nine suffixes: _0 to _4, _0_red,
	 * _normal, _user_screen and _disabled. A key can therefore be built as "boat_" + N + suffix;
	 * for example, "boat_" + 4 + "_disabled" gives "boat_4_disabled".
	 */
	public final static String boat_2_1 = "boat_2_1";
	public final static String boat_2_2 = "boat_2_2";
	public final static String boat_2_3 = "boat_2_3";
	public final static String boat_2_4 = "boat_2_4";
	/**
	 * Declaration order has no effect, because nothing iterates these fields; boat_2_0 coming
	 * after boat_2_4 changes no lookup.
	 */
	public final static String boat_2_0 = "boat_2_0";
	public final static String boat_2_0_red = "boat_2_0_red";
	public final static String boat_2_normal = "boat_2_normal";
	public final static String boat_2_user_screen = "boat_2_user_screen";
	public final static String boat_2_disabled = "boat_2_disabled";
	/**
	 * A new boat size needs all nine suffixed keys. Otherwise, code that builds a boat key from a
	 * size and a suffix can produce a string with no constant behind it.
	 */
	public final static String boat_3_1 = "boat_3_1";
	public final static String boat_3_2 = "boat_3_2";
	public final static String boat_3_3 = "boat_3_3";
	public final static String boat_3_4 = "boat_3_4";
	public final static String boat_3_disabled = "boat_3_disabled";
	public final static String boat_3_0 = "boat_3_0";
	public final static String boat_3_0_red = "boat_3_0_red";
	public final static String boat_3_normal = "boat_3_normal";
	public final static String boat_3_user_screen = "boat_3_user_screen";
	public final static String boat_4_1 = "boat_4_1";
	public final static String boat_4_2 = "boat_4_2";
	public final static String boat_4_3 = "boat_4_3";
	public final static String boat_4_4 = "boat_4_4";
	public final static String boat_4_disabled = "boat_4_disabled";
	public final static String boat_4_0 = "boat_4_0";
	public final static String boat_4_0_red = "boat_4_0_red";
	public final static String boat_4_normal = "boat_4_normal";
	public final static String boat_4_user_screen = "boat_4_user_screen";
	public final static String boat_5_1 = "boat_5_1";
	public final static String boat_5_2 = "boat_5_2";
	public final static String boat_5_3 = "boat_5_3";
	public final static String boat_5_4 = "boat_5_4";
	public final static String boat_5_disabled = "boat_5_disabled";
	public final static String boat_5_0 = "boat_5_0";
	public final static String boat_5_0_red = "boat_5_0_red";
	public final static String boat_5_normal = "boat_5_normal";
	public final static String boat_5_user_screen = "boat_5_user_screen";
	public final static String game_board = "game_board";
	/**
	 * light_off, light_on and the two variants ending in _y and _r make a set of four keys. The
	 * letter suffixes are part of the key text and must match exactly, including case, because
	 * Java string comparison is case-sensitive.
	 */
	public final static String light_off = "light_off";
	public final static String light_on = "light_on";
	public final static String light_on_y = "light_on_y";
	public final static String light_on_r = "light_on_r";
	public final static String game_bg = "game_bg";
	public final static String target = "target";
	public final static String sky_bg = "sky_bg";
	public final static String shipsinfo_bg = "shipsinfo_bg";
	public final static String pipes_decoration_right = "pipes_decoration_right";
	public final static String pipes_decoration_top = "pipes_decoration_top";
	public final static String game_logo = "game_logo";
	public final static String settings_btn_icon_default = "settings_btn_icon_default";
	public final static String getgold_btn_icon_default = "getgold_btn_icon_default";
	public final static String earngold_btn_icon_default = "earngold_btn_icon_default";
	public final static String find_opponents_default = "find_opponents_default";
	public final static String leaderboard_default = "leaderboard_default";
	public final static String rateus_default = "rateus_default";
	public final static String complete_registration_default = "complete_registration_default";
	public final static String friend_btn_icon_default = "friend_btn_icon_default";
	public final static String play_with_friends_default = "play_with_friends_default";
	public final static String credit_icon = "credit_icon";
	public final static String more_games_icon = "more_games_icon";
	public final static String invitation_icon = "invitation_icon";
	public final static String invitation_btn_default = "invitation_btn_default";
	public final static String invitation_btn_clicked = "invitation_btn_clicked";
	public final static String music_icon = "music_icon";
	public final static String music_icon_off = "music_icon_off";
	public final static String pass_friend_pic = "pass_friend_pic";
	public final static String registration_bar_full = "registration_bar_full";
	public final static String registration_bar_empty = "registration_bar_empty";
	public final static String reg_icon = "reg_icon";
	public final static String like_btn_big = "like_btn_big";
	public final static String zong_logo = "zong_logo";
	public final static String table_btn_default = "table_btn_default";
	public final static String table_btn_clicked = "table_btn_clicked";
	public final static String coin_big_default = "coin_big_default";
	public final static String blue_bubble = "blue_bubble";
	public final static String blue_bubble_tail = "blue_bubble_tail";
	public final static String yellow_bubble = "yellow_bubble";
	public final static String yellow_bubble_tail = "yellow_bubble_tail";
	/**
	 * The add_, gift_ and more_ keys each come in a _default form and a _clicked form. The pairs
	 * are interleaved rather than grouped, which is harmless because nothing depends on
	 * declaration order.
	 */
	public final static String add_default = "add_default";
	public final static String btn_back_ind_default = "btn_back_ind_default";
	public final static String btn_back_ind_pressed = "btn_back_ind_pressed";
	public final static String gift_clicked = "gift_clicked";
	public final static String add_clicked = "add_clicked";
	public final static String more_clicked = "more_clicked";
	public final static String gift_default = "gift_default";
	public final static String more_default = "more_default";
	public final static String gift_box = "gift_box";
	public final static String gift_box_chosen = "gift_box_chosen";
	public final static String left_arrow_clicked = "left_arrow_clicked";
	public final static String left_arrow_default = "left_arrow_default";
	public final static String right_arrow_clicked = "right_arrow_clicked";
	public final static String right_arrow_default = "right_arrow_default";
	public final static String bill_to_mobile_logo = "bill_to_mobile_logo";
	public final static String paypal_logo = "paypal_logo";
	public final static String payment_silver_btn = "payment_silver_btn";
	public final static String payment_silver_btn_clicked = "payment_silver_btn_clicked";
	public final static String payment_arrow = "payment_arrow";
	public final static String guest_btn_clicked = "guest_btn_clicked";
	public final static String guest_btn_default = "guest_btn_default";
	public final static String chat_btn_clicked = "chat_btn_clicked";
	public final static String chat_btn_default = "chat_btn_default";
	public final static String lost_image = "lost_image";
	public final static String victory_image = "victory_image";
	public final static String rank_bubblel = "rank_bubblel";
	public final static String rank_image = "rank_image";
	public final static String x_icon = "x_icon";
	
	
	/**
	 * The inbox_ keys have three parts, btn, btn_icon and btn_box, each with a _normal and a
	 * _clicked form, for six keys in all. This group uses _normal where most other groups use
	 * _default, so code that builds a state key from a suffix must know which word each group
	 * takes.
	 */
	public final static String inbox_btn_clicked = "inbox_btn_clicked";
	public final static String inbox_btn_normal = "inbox_btn_normal";
	public final static String inbox_btn_icon_normal = "inbox_btn_icon_normal";
	public final static String inbox_btn_icon_clicked = "inbox_btn_icon_clicked";
	public final static String inbox_btn_box_normal = "inbox_btn_box_normal";
	public final static String inbox_btn_box_clicked = "inbox_btn_box_clicked";
	public final static String bonus = "bonus";
	public final static String offerwall_icon = "offerwall_icon";
	public final static String online_icon = "online_icon";
	/**
	 * The user_box_ and player_box_ prefixes each have _default, _active and _winner forms, three
	 * keys per prefix. player_box_winner is declared before its two siblings, which has no effect
	 * on use.
	 */
	public final static String user_box_default = "user_box_default";
	public final static String user_box_active = "user_box_active";
	public final static String user_box_winner = "user_box_winner";
	public final static String player_box_winner = "player_box_winner";
	
	public final static String player_box_default = "player_box_default";
	public final static String player_box_active = "player_box_active";
	public final static String coin_small = "coin_small";
	
	/**
	 * loading1 has no underscore before its digit, unlike the numbered sequences above. A pattern
	 * such as "loading_" + 1 would not produce it.
	 */
	public final static String loading1 = "loading1";
	public final static String yellow_btn_clicked = "yellow_btn_clicked";
	public final static String yellow_btn_default = "yellow_btn_default";
	public final static String lower_bar_btn_big_clicked = "lower_bar_btn_big_clicked";
	public final static String lower_bar_btn_big_default = "lower_bar_btn_big_default";
	public final static String lower_bar_btn_small_clicked = "lower_bar_btn_small_clicked";
	public final static String lower_bar_btn_small_default = "lower_bar_btn_small_default";
	public final static String game_popup_btn_clicked = "game_popup_btn_clicked";
	public final static String game_popup_btn_default = "game_popup_btn_default";
	public final static String pot_bg = "pot_bg";
	public final static String find_opponent_btn_default = "find_opponent_btn_default";
	public final static String find_opponent_btn_clicked = "find_opponent_btn_clicked";
	/**
	 * The inner_page_bg_ keys carry the numbers 1 to 4 inside different stems (box_1, box_2,
	 * listbox_3, buygold_box_4). The number alone cannot rebuild a key, so each must be reached
	 * through its own constant.
	 */
	public final static String inner_page_bg_buygold_box_4 = "inner_page_bg_buygold_box_4";
	public final static String free_chips_icon = "free_chips_icon";
	public final static String inner_page_bg_listbox_3 = "inner_page_bg_listbox_3";
	public final static String goods_button_default = "goods_button_default";
	public final static String goods_button_clicked = "goods_button_clicked";
	public final static String google_icon = "google_icon";
	public final static String inner_page_bg_box_1 = "inner_page_bg_box_1";
	public final static String inner_page_bg_box_2 = "inner_page_bg_box_2";
	public final static String info_left_side = "info_left_side";
	public final static String info_right_side = "info_right_side";
	public final static String bonus_popup_icon = "bonus_popup_icon";
	public final static String daily_bonus_image = "daily_bonus_image";
	public final static String tab_default = "tab_default";
	public final static String tab_active = "tab_active";
	public final static String tab_clicked = "tab_clicked";
	public final static String browse_btn_default = "browse_btn_default";
	public final static String browse_btn_clicked = "browse_btn_clicked";
	public final static String double_btn_clicked = "double_btn_clicked";
	public final static String double_btn_default = "double_btn_default";
	public final static String flit_btn_clicked = "flit_btn_clicked";
	public final static String flit_btn_default = "flit_btn_default";
	public final static String buy_btn_clicked = "buy_btn_clicked";
	public final static String buy_btn_default = "buy_btn_default";
	public final static String server_btn_clicked = "server_btn_clicked";
	public final static String server_btn_default = "server_btn_default";
	public final static String zong_icon = "zong_icon";
	public final static String options_bg = "options_bg";
	public final static String radio_btn_clicked = "radio_btn_clicked";
	public final static String radio_btn_default = "radio_btn_default";
	public final static String tabs_box = "tabs_box";
	public final static String select_btn_clicked = "select_btn_clicked";
	public final static String select_btn_default = "select_btn_default";
	/**
	 * Only the sound and vibration help keys have _off variants, with _off placed before _icon.
	 * Inserting _off works for those two, but for the others it yields a missing key; for example,
	 * there is no "help_name_off_icon".
	 */
	public final static String help_about_icon = "help_about_icon";
	public final static String help_help_icon = "help_help_icon";
	public final static String help_logout_icon = "help_logout_icon";
	public final static String help_password_icon = "help_password_icon";
	public final static String help_sound_icon = "help_sound_icon";
	public final static String help_sound_off_icon = "help_sound_off_icon";
	public final static String help_vibration_icon = "help_vibration_icon";
	public final static String help_vibration_off_icon = "help_vibration_off_icon";
	public final static String help_name_icon = "help_name_icon";
	public final static String help_picture_icon = "help_picture_icon";
	public final static String top_bar_bg = "top_bar_bg";
	public final static String top_btn_clicked = "top_btn_clicked";
	public final static String top_btn_default = "top_btn_default";
	public final static String select_avatars_bg = "select_avatars_bg";
	public final static String tab_inactive = "tab_inactive";
	public final static String start_game_timer = "start_game_timer";
	public final static String start_game_bg = "start_game_bg";
	/**
	 * rank_bg_ runs from 01 to 08 and rank_sign_ from 01 to 05, both zero-padded to two digits.
	 * The lengths differ, so an index that is valid for rank_bg_, such as 7, has no matching
	 * rank_sign_ key.
	 */
	public final static String rank_bg_01 = "rank_bg_01";
	public final static String rank_bg_02 = "rank_bg_02";
	public final static String rank_bg_03 = "rank_bg_03";
	public final static String rank_bg_04 = "rank_bg_04";
	public final static String rank_bg_05 = "rank_bg_05";
	public final static String rank_bg_06 = "rank_bg_06";
	public final static String rank_bg_07 = "rank_bg_07";
	public final static String rank_bg_08 = "rank_bg_08";
	public final static String rank_sign_01 = "rank_sign_01";
	public final static String rank_sign_02 = "rank_sign_02";
	public final static String rank_sign_03 = "rank_sign_03";
	public final static String rank_sign_04 = "rank_sign_04";
	public final static String rank_sign_05 = "rank_sign_05";
	public final static String experience_bar = "experience_bar";
    public final static String experience_bar_bg = "experience_bar_bg";
	public final static String system_bg = "system_bg";
	public final static String searching_radar = "searching_radar";
	public final static String searching_bg = "searching_bg";
	public final static String system_popup_bg = "system_popup_bg";
	public final static String find_match_popup_bg = "find_match_popup_bg";
	public final static String challenge_popup = "challenge_popup";
	/**
	 * Nothing enumerates this class, so a newly added constant is reachable only from code that
	 * names it directly.
	 */
	public final static String lower_bar_bg = "lower_bar_bg";

}

/*
 * Holds fixed integer ids in two nested holders: StyleableIds has an array of five attribute ids
 * plus index constants that pick entries from it, and DrawableIds lists one drawable id per name.
 * Nothing here computes or checks a value, so each number is used exactly as written. Every int
 * field is static final with a literal value, which makes it a compile-time constant that Java
 * copies into each class reading it. A changed value therefore reaches those classes only after
 * they are recompiled.
 */
package dradalio.mobile.main;

/**
 * Final, with only static members, so it is never subclassed and an instance would carry no state.
 */
public final class ResourceIds {

	/**
	 * Each index constant is a position in the SwipeBackLayout array, and together the indexes 0
	 * to 4 cover its five entries exactly; for example, SwipeBackLayout_shadow_right = 3 selects
	 * 2130771972.
	 */
	public static final class StyleableIds {
		/**
		 * Fields are not declared in index order, with edge_size at 0 and edge_flag at 1, so go by
		 * the numbers, not by declaration order, when adding an index.
		 */
		public static final int SwipeBackLayout_edge_flag = 1;
		public static final int SwipeBackLayout_edge_size = 0;
		public static final int SwipeBackLayout_shadow_bottom = 4;
		public static final int SwipeBackLayout_shadow_left = 2;
		public static final int SwipeBackLayout_shadow_right = 3;
		/**
		 * Unlike the ints, this array is not a compile-time constant: final fixes only the
		 * reference, so code that can reach it can still overwrite entries, and readers see that
		 * at run time. Its five values are consecutive, each one more than the last.
		 */
		public static final int[] SwipeBackLayout = new int[] { 2130771969,
				2130771970, 2130771971, 2130771972, 2130771973 };
	}
	
	/**
	 * Ids run with no gaps from 2130837504 upward, one per entry in ascending name order, so a
	 * value is 2130837504 plus the entry's position; ic_launcher sits 57 entries below about_logo
	 * and holds 2130837561.
	 */
	public static final class DrawableIds {

		/**
		 * Lowest value of the run; the last entry holds 2130837675, giving 172 ids, and with no
		 * gaps a new name sorted into the list has no free value between its neighbours.
		 */
		public static final int about_logo = 2130837504;
		public static final int actionsheet_bottom_normal = 2130837505;
		public static final int actionsheet_bottom_pressed = 2130837506;
		/**
		 * Each _selector id follows the _normal and _pressed ids of the same prefix only through
		 * name order; nothing here links the three values.
		 */
		public static final int actionsheet_bottom_selector = 2130837507;
		public static final int actionsheet_top_normal = 2130837508;
		public static final int actionsheet_top_pressed = 2130837509;
		public static final int actionsheet_top_selector = 2130837510;
		public static final int add_groupx = 2130837511;
		public static final int animation_dialog = 2130837512;
		public static final int as_input_frame = 2130837513;
		public static final int bar_button = 2130837514;
		public static final int bar_button_back_normal = 2130837515;
		public static final int bar_button_back_pressed = 2130837516;
		public static final int bar_button_press = 2130837517;
		public static final int bg_aaaaaa = 2130837518;
		public static final int bg_white_msgpopupwindow = 2130837519;
		public static final int body_line_bg = 2130837520;
		public static final int bodybg = 2130837521;
		public static final int btn_back = 2130837522;
		public static final int btn_list = 2130837523;
		public static final int btn_logout = 2130837524;
		public static final int btn_refresh = 2130837525;
		public static final int btn_register = 2130837526;
		public static final int btn_register_press = 2130837527;
		public static final int btn_scan = 2130837528;
		public static final int btn_set = 2130837529;
		public static final int cellblueselected = 2130837530;
		public static final int cellnotselected = 2130837531;
		public static final int chat_images_default = 2130837532;
		public static final int chat_send_button_bg = 2130837533;
		public static final int common_bottom_dialog_checked_icon = 2130837534;
		public static final int dialog_background = 2130837535;
		public static final int dialog_selector = 2130837536;
		public static final int dialog_selector_left = 2130837537;
		public static final int dialog_selector_right = 2130837538;
		/**
		 * The sixteen file_ ids, from file_avi to file_xls, run 2130837539 to 2130837554 in the
		 * same sorted, gapless sequence.
		 */
		public static final int file_avi = 2130837539;
		public static final int file_common = 2130837540;
		public static final int file_dir = 2130837541;
		public static final int file_doc = 2130837542;
		public static final int file_dwf = 2130837543;
		public static final int file_exe = 2130837544;
		public static final int file_flv = 2130837545;
		public static final int file_htm = 2130837546;
		public static final int file_jpg = 2130837547;
		public static final int file_mp3 = 2130837548;
		public static final int file_pdf = 2130837549;
		public static final int file_ppt = 2130837550;
		public static final int file_rar = 2130837551;
		public static final int file_swf = 2130837552;
		public static final int file_txt = 2130837553;
		public static final int file_xls = 2130837554;
		public static final int flp = 2130837555;
		public static final int flq = 2130837556;
		public static final int group_title_view_left_bt_bg = 2130837557;
		/**
		 * The suffixes _d and _s recur under the mobile_apple_ and mobile_default_ prefixes with
		 * separate values: home_btn_bg is 2130837558, mobile_apple_home_btn_bg is 2130837586 and
		 * mobile_default_home_btn_bg is 2130837597.
		 */
		public static final int home_btn_bg = 2130837558;
		public static final int home_btn_bg_d = 2130837559;
		public static final int home_btn_bg_s = 2130837560;
		public static final int ic_launcher = 2130837561;
		public static final int icon_1_n = 2130837562;
		public static final int icon_5_n = 2130837563;
		public static final int icon_about = 2130837564;
		public static final int icon_checkversion = 2130837565;
		public static final int icon_set = 2130837566;
		public static final int icon_user = 2130837567;
		public static final int img_close = 2130837568;
		public static final int input_box = 2130837569;
		public static final int input_box_clear = 2130837570;
		public static final int list_divider = 2130837571;
		public static final int listitem_nor = 2130837572;
		public static final int listitem_pressed = 2130837573;
		public static final int login_background = 2130837574;
		public static final int login_bg = 2130837575;
		public static final int login_button_nor = 2130837576;
		public static final int login_button_press = 2130837577;
		public static final int login_logo = 2130837578;
		public static final int login_serverset = 2130837579;
		public static final int login_textfieldx = 2130837580;
		public static final int maintab_toolbar_bg = 2130837581;
		public static final int menudialog_bottom2_selector = 2130837582;
		public static final int menudialog_center_selector = 2130837583;
		public static final int message_popupview_background = 2130837584;
		public static final int message_popupview_scan = 2130837585;
		/**
		 * The six mobile_apple_ ids span 2130837586 to 2130837591.
		 */
		public static final int mobile_apple_home_btn_bg = 2130837586;
		public static final int mobile_apple_home_btn_bg_d = 2130837587;
		public static final int mobile_apple_home_btn_bg_s = 2130837588;
		public static final int mobile_apple_maintab_toolbar_bg = 2130837589;
		public static final int mobile_apple_title_bg = 2130837590;
		public static final int mobile_apple_transparent = 2130837591;
		/**
		 * The fifteen mobile_default_ ids span 2130837592 to 2130837606 and share names with
		 * unprefixed entries but not values, for example btn_back at 2130837522 against
		 * mobile_default_btn_back at 2130837592.
		 */
		public static final int mobile_default_btn_back = 2130837592;
		public static final int mobile_default_btn_logout = 2130837593;
		public static final int mobile_default_btn_refresh = 2130837594;
		public static final int mobile_default_btn_scan = 2130837595;
		public static final int mobile_default_btn_set = 2130837596;
		public static final int mobile_default_home_btn_bg = 2130837597;
		public static final int mobile_default_home_btn_bg_d = 2130837598;
		public static final int mobile_default_home_btn_bg_s = 2130837599;
		public static final int mobile_default_icon_1_n = 2130837600;
		public static final int mobile_default_icon_5_n = 2130837601;
		public static final int mobile_default_icon_about = 2130837602;
		public static final int mobile_default_icon_checkversion = 2130837603;
		public static final int mobile_default_icon_set = 2130837604;
		public static final int mobile_default_title_bg = 2130837605;
		public static final int mobile_default_transparent = 2130837606;
		public static final int more_div_background = 2130837607;
		public static final int notify_icon = 2130837608;
		public static final int parameter_regist = 2130837609;
		public static final int parameter_set = 2130837610;
		public static final int popupwindow_button_bg = 2130837611;
		public static final int popupwindow_button_bg_bottom = 2130837612;
		public static final int popupwindow_button_bg_top = 2130837613;
		public static final int progress_bar_states = 2130837614;
		public static final int progressbar_horizontal = 2130837615;
		public static final int progressbg = 2130837616;
		public static final int progressbg1 = 2130837617;
		public static final int progressbg2 = 2130837618;
		public static final int pull_refresh_loading = 2130837619;
		public static final int push = 2130837620;
		public static final int push_small = 2130837621;
		/**
		 * The twelve qb_scan_ ids run 2130837622 to 2130837633; the qrcode_ entries below reuse
		 * some suffixes with their own values, so qrcode_qb_scan_album_button is 2130837634, not
		 * 2130837622.
		 */
		public static final int qb_scan_album_button = 2130837622;
		public static final int qb_scan_bar = 2130837623;
		public static final int qb_scan_btn_flash_disable = 2130837624;
		public static final int qb_scan_btn_flash_down = 2130837625;
		public static final int qb_scan_btn_flash_nor = 2130837626;
		public static final int qb_scan_btn_myqrcode_down = 2130837627;
		public static final int qb_scan_btn_myqrcode_nor = 2130837628;
		public static final int qb_scan_btn_photo_down = 2130837629;
		public static final int qb_scan_btn_photo_nor = 2130837630;
		public static final int qb_scan_card_button = 2130837631;
		public static final int qb_scan_flash_button = 2130837632;
		public static final int qb_scan_light = 2130837633;
		public static final int qrcode_qb_scan_album_button = 2130837634;
		public static final int qrcode_qb_scan_flash_button = 2130837635;
		public static final int qrcode_reminder_title = 2130837636;
		public static final int qrcode_scan_url_browse = 2130837637;
		/**
		 * Twelve numbered frames whose two-digit suffixes keep them in number order within the
		 * name sort, so frame n holds 2130837637 + n: 01 is 2130837638 and 12 is 2130837649.
		 */
		public static final int qvip_pay_loading_01 = 2130837638;
		public static final int qvip_pay_loading_02 = 2130837639;
		public static final int qvip_pay_loading_03 = 2130837640;
		public static final int qvip_pay_loading_04 = 2130837641;
		public static final int qvip_pay_loading_05 = 2130837642;
		public static final int qvip_pay_loading_06 = 2130837643;
		public static final int qvip_pay_loading_07 = 2130837644;
		public static final int qvip_pay_loading_08 = 2130837645;
		public static final int qvip_pay_loading_09 = 2130837646;
		public static final int qvip_pay_loading_10 = 2130837647;
		public static final int qvip_pay_loading_11 = 2130837648;
		public static final int qvip_pay_loading_12 = 2130837649;
		public static final int refresh_arrow = 2130837650;
		public static final int rightbarbuttonbkg_hl = 2130837651;
		public static final int rightbarbuttonbkgx = 2130837652;
		public static final int sanjiao = 2130837653;
		public static final int sc_publish_spinner = 2130837654;
		public static final int selector = 2130837655;
		public static final int shadebg = 2130837656;
		/**
		 * Same names as the SwipeBackLayout shadow index constants, but unrelated values: those
		 * are array positions 2 to 4, while these are ids 2130837657 to 2130837659.
		 */
		public static final int shadow_bottom = 2130837657;
		public static final int shadow_left = 2130837658;
		public static final int shadow_right = 2130837659;
		public static final int stroke_dialog = 2130837660;
		public static final int stroke_dialog_down_left = 2130837661;
		public static final int stroke_dialog_down_right = 2130837662;
		public static final int tabbargray = 2130837663;
		public static final int tabcountred = 2130837664;
		public static final int tabcountwhite = 2130837665;
		public static final int table_bottom = 2130837666;
		public static final int table_cen = 2130837667;
		public static final int table_line = 2130837668;
		public static final int table_top = 2130837669;
		/**
		 * title_bg at 2130837670 is separate from mobile_apple_title_bg at 2130837590 and
		 * mobile_default_title_bg at 2130837605.
		 */
		public static final int title_bg = 2130837670;
		public static final int title_btn_right = 2130837671;
		public static final int topbar_bg_black = 2130837672;
		/**
		 * transparent likewise differs from its prefixed versions, 2130837591 and 2130837606.
		 */
		public static final int transparent = 2130837673;
		public static final int useritem_view_bg = 2130837674;
		/**
		 * Last in name order, so it holds the highest value, 2130837675.
		 */
		public static final int v2_gallery_contacts_dialog_background = 2130837675;

	}

}

package cn.dorralin;

public final class R {
	public static final class anim {
		public static final int anim_push_left = 0x7f050000;

		public static final int anim_push_right = 0x7f050001;

		public static final int anim_push_up_in = 0x7f050002;

		public static final int anim_push_up_out = 0x7f050003;

		public static final int anim_to_left = 0x7f050004;

		public static final int anim_to_right = 0x7f050005;
	}

	public static final class attr {
	}
	public static final class color {
		public static final int black = 0x7f0a0000;

		public static final int hui = 0x7f0a0001;

		public static final int list_item_normal = 0x7f0a0002;

		public static final int list_item_selected = 0x7f0a0003;

		public static final int listcolor = 0x7f0a0004;

		public static final int plan_item_title = 0x7f0a0005;

		public static final int qianhui = 0x7f0a0006;

		public static final int shape_bg = 0x7f0a0007;

		public static final int viewpage_bg = 0x7f0a0008;

		public static final int white = 0x7f0a0009;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;

		public static final int activity_vertical_margin = 0x7f080001;

		public static final int size_12 = 0x7f080002;

		public static final int size_14 = 0x7f080003;

		public static final int size_16 = 0x7f080004;

		public static final int size_18 = 0x7f080005;

		public static final int size_20 = 0x7f080006;
	}
	public static final class drawable {
		public static final int btn_back_bg = 0x7f020000;

		public static final int btn_green_bg = 0x7f020001;

		public static final int btn_login_bg = 0x7f020002;

		public static final int btn_modify_bg = 0x7f020003;

		public static final int btn_select_bg = 0x7f020004;

		public static final int btn_yellow_bg = 0x7f020005;

		public static final int deal_rating = 0x7f020006;

		public static final int dot_focused = 0x7f020007;

		public static final int dot_normal = 0x7f020008;

		public static final int grid_about = 0x7f020009;

		public static final int grid_connect = 0x7f02000a;

		public static final int grid_favorite = 0x7f02000b;

		public static final int grid_leave = 0x7f02000c;

		public static final int grid_order = 0x7f02000d;

		public static final int grid_packet = 0x7f02000e;

		public static final int grid_search = 0x7f02000f;

		public static final int grid_topic = 0x7f020010;

		public static final int grid_user = 0x7f020011;

		public static final int layout_bg = 0x7f020012;

		public static final int line_h = 0x7f020013;

		public static final int list_item_bg = 0x7f020014;

		public static final int progress_medium = 0x7f020015;

		public static final int radio_navigation_bar_bg = 0x7f020016;

		public static final int radio_navigation_bar_home = 0x7f020017;

		public static final int radio_navigation_bar_knowledge = 0x7f020018;

		public static final int radio_navigation_bar_lend = 0x7f020019;

		public static final int radio_navigation_bar_more = 0x7f02001a;

		public static final int radio_navigation_bar_user = 0x7f02001b;

		public static final int ratingbar_drawable = 0x7f02001c;

		public static final int shape_bg = 0x7f02001d;

		public static final int shape_bottom = 0x7f02001e;

		public static final int shape_bottom_n = 0x7f02001f;

		public static final int shape_bottom_s = 0x7f020020;

		public static final int shape_c_a = 0x7f020021;

		public static final int shape_c_b = 0x7f020022;

		public static final int shape_circle = 0x7f020023;

		public static final int shape_circle_normal = 0x7f020024;

		public static final int shape_circle_selected = 0x7f020025;

		public static final int shape_middle = 0x7f020026;

		public static final int shape_middle_n = 0x7f020027;

		public static final int shape_middle_s = 0x7f020028;

		public static final int shape_plan_item_bg = 0x7f020029;

		public static final int shape_top = 0x7f02002a;

		public static final int shape_top_n = 0x7f02002b;

		public static final int shape_top_s = 0x7f02002c;

		public static final int shape_user_a = 0x7f02002d;

		public static final int wheel_bg = 0x7f02002e;

		public static final int wheel_val = 0x7f02002f;
	}

	public static final class id {
		public static final int actionbarLayoutId = 0x7f0c0072;

		public static final int bottom_group = 0x7f0c0034;

		public static final int btnFinish = 0x7f0c0024;

		public static final int btn_back = 0x7f0c0001;

		public static final int btn_cancel = 0x7f0c0027;

		public static final int btn_comment = 0x7f0c0002;

		public static final int btn_datetime_cancel = 0x7f0c007f;

		public static final int btn_datetime_sure = 0x7f0c007e;

		public static final int btn_delete = 0x7f0c006e;

		public static final int btn_feedback = 0x7f0c0022;

		public static final int btn_history_order = 0x7f0c0040;

		public static final int btn_login = 0x7f0c0025;

		public static final int btn_logout = 0x7f0c003f;

		public static final int btn_modify_address = 0x7f0c001c;

		public static final int btn_modify_packet = 0x7f0c001a;

		public static final int btn_move = 0x7f0c006f;

		public static final int btn_next1 = 0x7f0c0047;

		public static final int btn_next2 = 0x7f0c004d;

		public static final int btn_next3 = 0x7f0c0053;

		public static final int btn_next4 = 0x7f0c0059;

		public static final int btn_post_order = 0x7f0c0021;

		public static final int btn_renew = 0x7f0c0042;

		public static final int btn_save = 0x7f0c0064;

		public static final int btn_search = 0x7f0c0028;

		public static final int btn_show = 0x7f0c0045;

		public static final int btn_status = 0x7f0c005c;

		public static final int btn_submit = 0x7f0c002b;

		public static final int btn_update_address = 0x7f0c005b;

		public static final int day = 0x7f0c007d;

		public static final int dealrating = 0x7f0c006a;

		public static final int etContent = 0x7f0c0017;

		public static final int et_address = 0x7f0c004b;

		public static final int et_bbname = 0x7f0c0051;

		public static final int et_birthday = 0x7f0c0052;

		public static final int et_content = 0x7f0c0023;

		public static final int et_email = 0x7f0c0050;

		public static final int et_name = 0x7f0c0049;

		public static final int et_password = 0x7f0c0033;

		public static final int et_phone = 0x7f0c004a;

		public static final int et_repassword = 0x7f0c004f;

		public static final int et_search = 0x7f0c0026;

		public static final int et_sendtime = 0x7f0c004c;

		public static final int et_username = 0x7f0c0032;

		public static final int fullWebView = 0x7f0c0077;

		public static final int gridView = 0x7f0c0029;

		public static final int hHGallery = 0x7f0c0005;

		public static final int imageView = 0x7f0c0068;

		public static final int imgRichpushBtnBack = 0x7f0c0074;

		public static final int imgView = 0x7f0c0075;

		public static final int img_logo = 0x7f0c0031;

		public static final int left = 0x7f0c0086;

		public static final int linear_bottom = 0x7f0c0004;

		public static final int linear_cong = 0x7f0c0010;

		public static final int linear_first = 0x7f0c0046;

		public static final int linear_four = 0x7f0c0054;

		public static final int linear_process = 0x7f0c0041;

		public static final int linear_second = 0x7f0c0048;

		public static final int linear_show = 0x7f0c002c;

		public static final int linear_three = 0x7f0c004e;

		public static final int listView = 0x7f0c0012;

		public static final int listViewParent = 0x7f0c0018;

		public static final int loadingView = 0x7f0c0078;

		public static final int month = 0x7f0c007c;

		public static final int myGridView = 0x7f0c0011;

		public static final int myListView = 0x7f0c002a;

		public static final int pageControlLayout = 0x7f0c0007;

		public static final int payPerson = 0x7f0c0055;

		public static final int payPerson_check = 0x7f0c0056;

		public static final int payWeb = 0x7f0c0057;

		public static final int payWeb_check = 0x7f0c0058;

		public static final int popLayoutId = 0x7f0c0070;

		public static final int progress = 0x7f0c0079;

		public static final int radio_home = 0x7f0c0035;

		public static final int radio_knowledge = 0x7f0c0038;

		public static final int radio_lend = 0x7f0c0036;

		public static final int radio_more = 0x7f0c0039;

		public static final int radio_user = 0x7f0c0037;

		public static final int ratingbar = 0x7f0c0016;

		public static final int right = 0x7f0c0088;

		public static final int rlRichpushTitleBar = 0x7f0c0073;

		public static final int scrollView = 0x7f0c0003;

		public static final int spinner1 = 0x7f0c005a;

		public static final int timePicker1 = 0x7f0c007a;

		public static final int top = 0x7f0c0000;

		public static final int tvRichpushTitle = 0x7f0c0076;

		public static final int tv_about = 0x7f0c003e;

		public static final int tv_address = 0x7f0c001d;

		public static final int tv_age = 0x7f0c000a;

		public static final int tv_author = 0x7f0c000c;

		public static final int tv_award = 0x7f0c002f;

		public static final int tv_begintime = 0x7f0c0081;

		public static final int tv_bookNum = 0x7f0c0087;

		public static final int tv_book_name = 0x7f0c006d;

		public static final int tv_book_title = 0x7f0c0008;

		public static final int tv_clear_cache = 0x7f0c003a;

		public static final int tv_clear_packet = 0x7f0c0044;

		public static final int tv_clickcount = 0x7f0c0083;

		public static final int tv_contact = 0x7f0c003d;

		public static final int tv_content = 0x7f0c006b;

		public static final int tv_date = 0x7f0c006c;

		public static final int tv_deposit = 0x7f0c0089;

		public static final int tv_endtime = 0x7f0c0082;

		public static final int tv_favorite = 0x7f0c002e;

		public static final int tv_feedback = 0x7f0c003b;

		public static final int tv_jieyue = 0x7f0c0019;

		public static final int tv_lend_level = 0x7f0c0063;

		public static final int tv_lend_num = 0x7f0c005d;

		public static final int tv_lend_times = 0x7f0c005e;

		public static final int tv_lendcount = 0x7f0c0084;

		public static final int tv_msg = 0x7f0c0030;

		public static final int tv_name = 0x7f0c001f;

		public static final int tv_next_sendtime = 0x7f0c005f;

		public static final int tv_num = 0x7f0c0066;

		public static final int tv_packet = 0x7f0c002d;

		public static final int tv_phone = 0x7f0c0020;

		public static final int tv_plan = 0x7f0c0060;

		public static final int tv_post_order = 0x7f0c0043;

		public static final int tv_press = 0x7f0c000e;

		public static final int tv_price = 0x7f0c000b;

		public static final int tv_selflendcount = 0x7f0c0085;

		public static final int tv_sendtime = 0x7f0c001e;

		public static final int tv_service = 0x7f0c0061;

		public static final int tv_start = 0x7f0c0015;

		public static final int tv_status = 0x7f0c0080;

		public static final int tv_summary = 0x7f0c000f;

		public static final int tv_take_favorite = 0x7f0c0014;

		public static final int tv_take_packet = 0x7f0c0013;

		public static final int tv_theme = 0x7f0c0009;

		public static final int tv_time = 0x7f0c0062;

		public static final int tv_title = 0x7f0c0006;

		public static final int tv_type = 0x7f0c000d;

		public static final int tv_userinfo = 0x7f0c001b;

		public static final int tv_username = 0x7f0c0069;

		public static final int tv_version = 0x7f0c003c;

		public static final int view_pager = 0x7f0c0065;

		public static final int webview = 0x7f0c0067;

		public static final int wvPopwin = 0x7f0c0071;

		public static final int year = 0x7f0c007b;
	}

	public static final class layout {
		public static final int activity_bookinfo = 0x7f040000;

		public static final int activity_comment = 0x7f040001;

		public static final int activity_company = 0x7f040002;

		public static final int activity_confirmorder = 0x7f040003;

		public static final int activity_connect = 0x7f040004;

		public static final int activity_favorite = 0x7f040005;

		public static final int activity_feedback = 0x7f040006;

		public static final int activity_history_order = 0x7f040007;

		public static final int activity_home = 0x7f040008;

		public static final int activity_knowledge = 0x7f040009;

		public static final int activity_leave = 0x7f04000a;

		public static final int activity_lend = 0x7f04000b;

		public static final int activity_login = 0x7f04000c;

		public static final int activity_main = 0x7f04000d;

		public static final int activity_more = 0x7f04000e;

		public static final int activity_order = 0x7f04000f;

		public static final int activity_orderinfo = 0x7f040010;

		public static final int activity_packet = 0x7f040011;

		public static final int activity_permissions = 0x7f040012;

		public static final int activity_register = 0x7f040013;

		public static final int activity_splash = 0x7f040014;

		public static final int activity_topic = 0x7f040015;

		public static final int activity_update_address = 0x7f040016;

		public static final int activity_user = 0x7f040017;

		public static final int activity_view_pager = 0x7f040018;

		public static final int activity_webview = 0x7f040019;

		public static final int bookinfo_gridview_item = 0x7f04001a;

		public static final int comment_item = 0x7f04001b;

		public static final int company_item = 0x7f04001c;

		public static final int confirm_order_item = 0x7f04001d;

		public static final int favorite_item = 0x7f04001e;

		public static final int gridview_item = 0x7f04001f;

		public static final int home_list_item = 0x7f040020;

		public static final int jpush_popwin_layout = 0x7f040021;

		public static final int jpush_webview_layout = 0x7f040022;

		public static final int knowledge_item = 0x7f040023;

		public static final int layout_loading = 0x7f040024;

		public static final int layout_nodata = 0x7f040025;

		public static final int layout_spinner = 0x7f040026;

		public static final int layout_time = 0x7f040027;

		public static final int leave_item = 0x7f040028;

		public static final int lend_item = 0x7f040029;

		public static final int order_item = 0x7f04002a;

		public static final int orderinfo_item = 0x7f04002b;

		public static final int packet_item = 0x7f04002c;

		public static final int plan_item = 0x7f04002d;

		public static final int spinner_item = 0x7f04002e;

		public static final int topic_item = 0x7f04002f;
	}

	public static final class mipmap {
		public static final int already_bag = 0x7f030000;

		public static final int already_bag_on = 0x7f030001;

		public static final int arrow_gray = 0x7f030002;

		public static final int back = 0x7f030003;

		public static final int back_on = 0x7f030004;

		public static final int bg = 0x7f030005;

		public static final int bg_jb = 0x7f030006;

		public static final int bottom_on = 0x7f030007;

		public static final int bottombar = 0x7f030008;

		public static final int btn_dim = 0x7f030009;

		public static final int btn_dim_green = 0x7f03000a;

		public static final int btn_down = 0x7f03000b;

		public static final int btn_green = 0x7f03000c;

		public static final int btn_green_on = 0x7f03000d;

		public static final int btn_yellow = 0x7f03000e;

		public static final int button_green = 0x7f03000f;

		public static final int button_green_on = 0x7f030010;

		public static final int button_yellow = 0x7f030011;

		public static final int button_yellow_on = 0x7f030012;

		public static final int check = 0x7f030013;

		public static final int clear = 0x7f030014;

		public static final int deal_bg = 0x7f030015;

		public static final int deal_buy_bg = 0x7f030016;

		public static final int favorite = 0x7f030017;

		public static final int gonggao = 0x7f030018;

		public static final int gonggao_press = 0x7f030019;

		public static final int guanyuwomen = 0x7f03001a;

		public static final int guanyuwomen_press = 0x7f03001b;

		public static final int gywm = 0x7f03001c;

		public static final int gywm_on = 0x7f03001d;

		public static final int hbjy = 0x7f03001e;

		public static final int hbjy_on = 0x7f03001f;

		public static final int hbzs = 0x7f030020;

		public static final int hbzs_on = 0x7f030021;

		public static final int huibensousuo = 0x7f030022;

		public static final int huibensousuo_press = 0x7f030023;

		public static final int huibentuijian = 0x7f030024;

		public static final int huibentuijian_press = 0x7f030025;

		public static final int huiyuanqingjia = 0x7f030026;

		public static final int huiyuanqingjia_press = 0x7f030027;

		public static final int huiyuanxinxi = 0x7f030028;

		public static final int huiyuanxinxi_press = 0x7f030029;

		public static final int hyxx = 0x7f03002a;

		public static final int hyxx_on = 0x7f03002b;

		public static final int ic_launcher = 0x7f03002c;

		public static final int ic_richpush_actionbar_back = 0x7f03002d;

		public static final int ic_richpush_actionbar_divider = 0x7f03002e;

		public static final int icon24 = 0x7f03002f;

		public static final int icon96 = 0x7f030030;

		public static final int image_loading = 0x7f030031;

		public static final int jieyue = 0x7f030032;

		public static final int jieyue_press = 0x7f030033;

		public static final int jpush_notification_icon = 0x7f030034;

		public static final int lianxiwomen = 0x7f030035;

		public static final int lianxiwomen_press = 0x7f030036;

		public static final int line = 0x7f030037;

		public static final int loading = 0x7f030038;

		public static final int login = 0x7f030039;

		public static final int login_on = 0x7f03003a;

		public static final int logo = 0x7f03003b;

		public static final int modify = 0x7f03003c;

		public static final int modify_on = 0x7f03003d;

		public static final int nodata = 0x7f03003e;

		public static final int notice_bg = 0x7f03003f;

		public static final int order = 0x7f030040;

		public static final int packet = 0x7f030041;

		public static final int qqhb = 0x7f030042;

		public static final int qqhb_on = 0x7f030043;

		public static final int reg1 = 0x7f030044;

		public static final int reg2 = 0x7f030045;

		public static final int reg3 = 0x7f030046;

		public static final int reg4 = 0x7f030047;

		public static final int richpush_btn_selector = 0x7f030048;

		public static final int search = 0x7f030049;

		public static final int search1 = 0x7f03004a;

		public static final int search_bg = 0x7f03004b;

		public static final int select = 0x7f03004c;

		public static final int select_on = 0x7f03004d;

		public static final int selected = 0x7f03004e;

		public static final int splash = 0x7f03004f;

		public static final int star_deal = 0x7f030050;

		public static final int star_deal_space = 0x7f030051;

		public static final int titlebar = 0x7f030052;

		public static final int topicload = 0x7f030053;

		public static final int unselect = 0x7f030054;

		public static final int wodedingdan = 0x7f030055;

		public static final int wodedingdan_press = 0x7f030056;

		public static final int wodeshoucang = 0x7f030057;

		public static final int wodeshoucang_press = 0x7f030058;

		public static final int wodeshubao = 0x7f030059;

		public static final int wodeshubao_press = 0x7f03005a;

		public static final int yellow_button = 0x7f03005b;
	}

	public static final class string {
		public static final int about_title = 0x7f0b0000;

		public static final int action_settings = 0x7f0b0001;

		public static final int address = 0x7f0b0002;

		public static final int age = 0x7f0b0003;

		public static final int app_name = 0x7f0b0004;

		public static final int author = 0x7f0b0005;

		public static final int award = 0x7f0b0006;

		public static final int bbname = 0x7f0b0007;

		public static final int birthday = 0x7f0b0008;

		public static final int bookinfo_title = 0x7f0b0009;

		public static final int btn_comment = 0x7f0b000a;

		public static final int btn_history_order = 0x7f0b000b;

		public static final int btn_save = 0x7f0b000c;

		public static final int clear_packet = 0x7f0b000d;

		public static final int comment_content_hint = 0x7f0b000e;

		public static final int comment_title = 0x7f0b000f;

		public static final int company_title = 0x7f0b0010;

		public static final int connect_title = 0x7f0b0011;

		public static final int delete_favorite = 0x7f0b0012;

		public static final int delete_packet = 0x7f0b0013;

		public static final int do_leave = 0x7f0b0014;

		public static final int do_register = 0x7f0b0015;

		public static final int email = 0x7f0b0016;

		public static final int favorite_title = 0x7f0b0017;

		public static final int go_back = 0x7f0b0018;

		public static final int help = 0x7f0b0019;

		public static final int home_nologin = 0x7f0b001a;

		public static final int leave_cancle = 0x7f0b001b;

		public static final int leave_title = 0x7f0b001c;

		public static final int loading = 0x7f0b001d;

		public static final int login = 0x7f0b001e;

		public static final int login_password = 0x7f0b001f;

		public static final int login_username = 0x7f0b0020;

		public static final int modify_address = 0x7f0b0021;

		public static final int more_about = 0x7f0b0022;

		public static final int more_check_version = 0x7f0b0023;

		public static final int more_clear_cache = 0x7f0b0024;

		public static final int more_contact = 0x7f0b0025;

		public static final int more_feedback = 0x7f0b0026;

		public static final int more_feedback_hint = 0x7f0b0027;

		public static final int move_favorite = 0x7f0b0028;

		public static final int move_packet = 0x7f0b0029;

		public static final int msg_cancel = 0x7f0b002a;

		public static final int msg_exception = 0x7f0b002b;

		public static final int msg_logout = 0x7f0b002c;

		public static final int msg_network_fail = 0x7f0b002d;

		public static final int msg_no_data = 0x7f0b002e;

		public static final int msg_ok = 0x7f0b002f;

		public static final int msg_plan = 0x7f0b0030;

		public static final int msg_title = 0x7f0b0031;

		public static final int navigation_home = 0x7f0b0032;

		public static final int navigation_knowledge = 0x7f0b0033;

		public static final int navigation_lend = 0x7f0b0034;

		public static final int navigation_more = 0x7f0b0035;

		public static final int navigation_user = 0x7f0b0036;

		public static final int next_step = 0x7f0b0037;

		public static final int no_permissions = 0x7f0b0038;

		public static final int notice = 0x7f0b0039;

		public static final int order_lend_hint = 0x7f0b003a;

		public static final int order_renew = 0x7f0b003b;

		public static final int order_renew_tip = 0x7f0b003c;

		public static final int order_title = 0x7f0b003d;

		public static final int orderinfo = 0x7f0b003e;

		public static final int packet_title = 0x7f0b003f;

		public static final int password = 0x7f0b0040;

		public static final int payPerson = 0x7f0b0041;

		public static final int payPerson_tip = 0x7f0b0042;

		public static final int payWeb = 0x7f0b0043;

		public static final int payWeb_tip = 0x7f0b0044;

		public static final int permission = 0x7f0b0045;

		public static final int picture_title = 0x7f0b0046;

		public static final int post_order = 0x7f0b0047;

		public static final int posting = 0x7f0b0048;

		public static final int press = 0x7f0b0049;

		public static final int quit = 0x7f0b004a;

		public static final int rePassword = 0x7f0b004b;

		public static final int register = 0x7f0b004c;

		public static final int search = 0x7f0b004d;

		public static final int search_hint = 0x7f0b004e;

		public static final int sendname = 0x7f0b004f;

		public static final int sendtime = 0x7f0b0050;

		public static final int settings = 0x7f0b0051;

		public static final int show_info = 0x7f0b0052;

		public static final int show_tip1 = 0x7f0b0053;

		public static final int show_tip2 = 0x7f0b0054;

		public static final int show_tip3 = 0x7f0b0055;

		public static final int show_tip4 = 0x7f0b0056;

		public static final int show_title = 0x7f0b0057;

		public static final int string_help_text = 0x7f0b0058;

		public static final int take_favorite = 0x7f0b0059;

		public static final int take_packet = 0x7f0b005a;

		public static final int theme = 0x7f0b005b;

		public static final int topic_title = 0x7f0b005c;

		public static final int up_step = 0x7f0b005d;

		public static final int url = 0x7f0b005e;

		public static final int url_book = 0x7f0b005f;

		public static final int url_chkauth = 0x7f0b0060;

		public static final int url_dologin = 0x7f0b0061;

		public static final int url_index = 0x7f0b0062;

		public static final int url_lend = 0x7f0b0063;

		public static final int url_user = 0x7f0b0064;

		public static final int user_phone = 0x7f0b0065;

		public static final int username = 0x7f0b0066;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;

		public static final int AppTheme = 0x7f090001;

		public static final int MyDialogStyle = 0x7f090002;

		public static final int Translucent_NoTitle = 0x7f090003;

		public static final int bg = 0x7f090004;

		public static final int button_layout_top = 0x7f090005;

		public static final int fill_width = 0x7f090006;

		public static final int item_bottom = 0x7f090007;

		public static final int item_bottom_n = 0x7f090008;

		public static final int item_middle = 0x7f090009;

		public static final int item_middle_n = 0x7f09000a;

		public static final int item_top = 0x7f09000b;

		public static final int item_top_n = 0x7f09000c;

		public static final int layout_top = 0x7f09000d;

		public static final int line_h = 0x7f09000e;

		public static final int progress = 0x7f09000f;

		public static final int radio_navigation_bar_bottom_tab = 0x7f090010;

		public static final int roomRatingBar = 0x7f090011;

		public static final int show_row = 0x7f090012;
	}

	public static final class xml {
		public static final int searchable = 0x7f060000;
	}

	public static final class raw {
		public static final int keep = 0x7f070000;
	}
}

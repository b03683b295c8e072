package com.cyvalia.lenapp;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 2131034158;

    public static final int purple_200 = 2131034831;

    public static final int purple_500 = 2131034832;

    public static final int purple_700 = 2131034833;

    public static final int teal_200 = 2131034882;

    public static final int teal_700 = 2131034883;

    public static final int white = 2131034924;

    private color() {}
  }

  public static final class drawable {
    public static final int bg_len_me = 2131165321;

    public static final int ic_bell_main = 2131165579;

    public static final int ic_book_len_1 = 2131165582;

    public static final int ic_change_head = 2131165591;

    public static final int ic_checkbox_select_len = 2131165596;

    public static final int ic_checkbox_un_len = 2131165598;

    public static final int ic_home_1 = 2131165656;

    public static final int ic_home_1_len = 2131165657;

    public static final int ic_home_2 = 2131165658;

    public static final int ic_home_2_len = 2131165659;

    public static final int ic_home_3 = 2131165660;

    public static final int ic_home_3_len = 2131165661;

    public static final int ic_home_4 = 2131165662;

    public static final int ic_home_4_len = 2131165663;

    public static final int ic_home_5 = 2131165664;

    public static final int ic_home_5_len = 2131165665;

    public static final int ic_home_6 = 2131165666;

    public static final int ic_home_6_len = 2131165667;

    public static final int ic_kefu_main = 2131165679;

    public static final int ic_launcher_background = 2131165684;

    public static final int ic_launcher_foreground = 2131165685;

    public static final int ic_login_phone = 2131165703;

    public static final int ic_login_pwd = 2131165704;

    public static final int ic_login_top_len = 2131165706;

    public static final int ic_logout = 2131165708;

    public static final int ic_logout_white = 2131165709;

    public static final int ic_main_len_bg = 2131165714;

    public static final int ic_me_about_white = 2131165722;

    public static final int ic_me_clear_cache_white = 2131165725;

    public static final int ic_me_shipping_address_white = 2131165733;

    public static final int ic_me_unlock_record_white = 2131165736;

    public static final int ic_right_white = 2131165961;

    public static final int ic_scan_white = 2131165965;

    public static final int ic_set_main = 2131165971;

    public static final int oval_so_white = 2131166371;

    public static final int oval_sost_fff_trans_1 = 2131166375;

    public static final int rectangle_so_00000000 = 2131166416;

    public static final int selector_login_checkbox_len = 2131166571;

    public static final int selector_mine_about_lan = 2131166572;

    public static final int selector_mine_clear_cache_lan = 2131166573;

    public static final int selector_mine_edit_lan = 2131166574;

    public static final int selector_mine_exit_login_lan = 2131166575;

    public static final int selector_mine_middle_lan = 2131166576;

    public static final int selector_mine_msg_lan = 2131166577;

    public static final int selector_mine_practice_lan = 2131166578;

    public static final int selector_mine_right_lan = 2131166579;

    public static final int selector_mine_set_lan = 2131166580;

    public static final int selector_mine_shipping_address_lan = 2131166581;

    public static final int selector_mine_supervise_lan = 2131166582;

    public static final int selector_mine_text_lan = 2131166583;

    public static final int selector_mine_tip_off_hotline_lan = 2131166584;

    public static final int selector_mine_unlock_record_lan = 2131166585;

    public static final int selector_mine_user_help_lan = 2131166586;

    public static final int selector_mine_want_feedback_lan = 2131166587;

    public static final int selector_pad_main = 2131166588;

    private drawable() {}
  }

  public static final class id {
    public static final int WordCardline1 = 2131230763;

    public static final int WordCardline2 = 2131230764;

    public static final int addRl = 2131230828;

    public static final int baseViewBG = 2131230857;

    public static final int btn_book = 2131230887;

    public static final int btn_home = 2131230892;

    public static final int btn_me = 2131230893;

    public static final int cardBg = 2131230904;

    public static final int cardView = 2131230905;

    public static final int cb_agree = 2131230909;

    public static final int cb_save_pwd = 2131230910;

    public static final int clUserInfo = 2131230934;

    public static final int classImg = 2131230943;

    public static final int couponImg = 2131230980;

    public static final int edit_info = 2131231043;

    public static final int etDetailAds = 2131231053;

    public static final int etInputName = 2131231056;

    public static final int etName = 2131231057;

    public static final int etSearchLibName = 2131231058;

    public static final int etTel = 2131231059;

    public static final int et_code = 2131231061;

    public static final int et_mn_pwd = 2131231063;

    public static final int et_phone = 2131231064;

    public static final int et_pwd = 2131231065;

    public static final int fl_Head = 2131231095;

    public static final int fl_about_Wx = 2131231096;

    public static final int fl_about_Wx_tencent = 2131231097;

    public static final int fl_change_password = 2131231100;

    public static final int fl_delete_account = 2131231101;

    public static final int fl_fragment = 2131231102;

    public static final int fl_license = 2131231104;

    public static final int fl_logout = 2131231105;

    public static final int fl_me_about = 2131231106;

    public static final int fl_me_clear_cache = 2131231107;

    public static final int fl_me_coupon = 2131231108;

    public static final int fl_me_my_practice = 2131231109;

    public static final int fl_me_other_supervise = 2131231110;

    public static final int fl_me_shipping_address = 2131231111;

    public static final int fl_me_unlock_record = 2131231112;

    public static final int fl_me_user_help = 2131231113;

    public static final int fl_me_want_feedback = 2131231114;

    public static final int fl_tip_off_hotline = 2131231117;

    public static final int groupEvaluation = 2131231142;

    public static final int groupImg = 2131231143;

    public static final int groupRecord = 2131231144;

    public static final int groupWord = 2131231147;

    public static final int guideline_vocabulary_1 = 2131231167;

    public static final int icSex = 2131231190;

    public static final int ic_original_sound = 2131231192;

    public static final int ic_word_play = 2131231194;

    public static final int ic_word_record = 2131231195;

    public static final int ivAdd = 2131231230;

    public static final int ivBack = 2131231249;

    public static final int ivChange = 2131231285;

    public static final int ivChoice = 2131231286;

    public static final int ivExperience = 2131231337;

    public static final int ivExtOrTry = 2131231339;

    public static final int ivFinLibItemBook = 2131231347;

    public static final int ivHead = 2131231412;

    public static final int ivIcon = 2131231419;

    public static final int ivImg = 2131231425;

    public static final int ivLepLibChoClose = 2131231449;

    public static final int ivMyUnLockedItemBookImg = 2131231468;

    public static final int ivMyUnLockedItemBookName = 2131231469;

    public static final int ivMyUnLockedItemUnLockDate = 2131231470;

    public static final int ivMyUnLockedItemUnLockNumb = 2131231471;

    public static final int ivRecord = 2131231668;

    public static final int ivSex = 2131231724;

    public static final int ivStar1 = 2131231751;

    public static final int ivStar2 = 2131231752;

    public static final int ivStar3 = 2131231753;

    public static final int iv_1 = 2131231799;

    public static final int iv_2 = 2131231800;

    public static final int iv_3 = 2131231801;

    public static final int iv_4 = 2131231802;

    public static final int iv_5 = 2131231803;

    public static final int iv_6 = 2131231804;

    public static final int iv_auto = 2131231815;

    public static final int iv_back_license = 2131231818;

    public static final int iv_book = 2131231826;

    public static final int iv_book_img = 2131231827;

    public static final int iv_experience = 2131231852;

    public static final int iv_home = 2131231863;

    public static final int iv_kefu = 2131231870;

    public static final int iv_left_about = 2131231872;

    public static final int iv_left_clear_cache = 2131231873;

    public static final int iv_left_coupon = 2131231874;

    public static final int iv_left_logout = 2131231878;

    public static final int iv_left_practice = 2131231879;

    public static final int iv_left_shipping_address = 2131231880;

    public static final int iv_left_supervise = 2131231881;

    public static final int iv_left_tip_off_hotline = 2131231882;

    public static final int iv_left_unlock_record = 2131231883;

    public static final int iv_left_user_help = 2131231884;

    public static final int iv_left_want_feedback = 2131231885;

    public static final int iv_login_top_len = 2131231895;

    public static final int iv_me = 2131231901;

    public static final int iv_next = 2131231909;

    public static final int iv_play = 2131231924;

    public static final int iv_preview = 2131231928;

    public static final int iv_right_about = 2131231948;

    public static final int iv_right_clear_cache = 2131231949;

    public static final int iv_right_coupon = 2131231950;

    public static final int iv_right_logout = 2131231954;

    public static final int iv_right_msg = 2131231955;

    public static final int iv_right_practice = 2131231956;

    public static final int iv_right_set = 2131231957;

    public static final int iv_right_shipping_address = 2131231958;

    public static final int iv_right_supervise = 2131231959;

    public static final int iv_right_tip_off_hotline = 2131231960;

    public static final int iv_right_unlock_record = 2131231961;

    public static final int iv_right_user_help = 2131231962;

    public static final int iv_right_want_feedback = 2131231963;

    public static final int iv_scan = 2131231967;

    public static final int iv_show_img = 2131231974;

    public static final int iv_single = 2131231976;

    public static final int iv_unlocked = 2131231996;

    public static final int iv_vip = 2131232000;

    public static final int iv_wechat = 2131232002;

    public static final int line1 = 2131232061;

    public static final int line2 = 2131232062;

    public static final int line3 = 2131232063;

    public static final int linearLayout = 2131232065;

    public static final int listTimes = 2131232067;

    public static final int llAdress = 2131232077;

    public static final int llAllOrder = 2131232078;

    public static final int llBook = 2131232084;

    public static final int llContentExample = 2131232104;

    public static final int llCouponBtnNotId = 2131232107;

    public static final int llDoneOrder = 2131232111;

    public static final int llFinLibItemNumber = 2131232119;

    public static final int llHasCloseOrder = 2131232145;

    public static final int llLevel = 2131232151;

    public static final int llMyOrdersMidNotId = 2131232155;

    public static final int llNeedPay = 2131232156;

    public static final int llNickname = 2131232161;

    public static final int llSeek = 2131232219;

    public static final int llSet = 2131232224;

    public static final int ll_phone = 2131232261;

    public static final int ll_privacy_terms_agree = 2131232263;

    public static final int ll_pwd = 2131232264;

    public static final int ll_search = 2131232279;

    public static final int noticeImg = 2131232434;

    public static final int recyclerView = 2131232538;

    public static final int recyclerViewVip = 2131232540;

    public static final int recyclerview = 2131232541;

    public static final int refreshLayout = 2131232542;

    public static final int rlAllAdress = 2131232567;

    public static final int rlArea = 2131232570;

    public static final int rlClassNotice = 2131232591;

    public static final int rlHead = 2131232629;

    public static final int rlInputSex = 2131232644;

    public static final int rlLepLibChoiceBg = 2131232656;

    public static final int rlMsg = 2131232671;

    public static final int rlMyOrdersNoDataShow = 2131232672;

    public static final int rlName = 2131232674;

    public static final int rlOrder = 2131232689;

    public static final int rlSchoolNotice = 2131232760;

    public static final int rlSetDeft = 2131232775;

    public static final int rlSysNotice = 2131232792;

    public static final int rlTel = 2131232795;

    public static final int rlpopupWindow = 2131232858;

    public static final int rlunlockbooktip = 2131232860;

    public static final int rlunlockbooktipNotId = 2131232861;

    public static final int rp_original_sound = 2131232878;

    public static final int rp_play = 2131232879;

    public static final int rp_record = 2131232881;

    public static final int rvAddress = 2131232892;

    public static final int rvChildBookList = 2131232901;

    public static final int rvLepLibChoiceList = 2131232925;

    public static final int rvMyOrdersList = 2131232931;

    public static final int rvSearchLibBookList = 2131232963;

    public static final int scDeft = 2131233015;

    public static final int scOrder = 2131233017;

    public static final int schoolImg = 2131233019;

    public static final int seekBar = 2131233037;

    public static final int setImg = 2131233044;

    public static final int shadeEvaluation = 2131233047;

    public static final int shadeRecording = 2131233048;

    public static final int srfChildBook = 2131233092;

    public static final int srfMyOrdersList = 2131233096;

    public static final int srfSearchLibList = 2131233097;

    public static final int swhChoose = 2131233140;

    public static final int sysImg = 2131233143;

    public static final int tabLayout = 2131233145;

    public static final int tagView = 2131233147;

    public static final int tvAboutfingerLocation = 2131233220;

    public static final int tvAboutfingerNew = 2131233221;

    public static final int tvAddress = 2131233224;

    public static final int tvBindCode = 2131233240;

    public static final int tvBookName = 2131233259;

    public static final int tvChoiceArea = 2131233276;

    public static final int tvChoiceText = 2131233279;

    public static final int tvClassNotice = 2131233281;

    public static final int tvClassNum = 2131233282;

    public static final int tvCouponAll = 2131233303;

    public static final int tvCouponExpired = 2131233313;

    public static final int tvCouponNotice = 2131233323;

    public static final int tvCouponUnUser = 2131233324;

    public static final int tvCouponUsed = 2131233325;

    public static final int tvDefault = 2131233339;

    public static final int tvDelete = 2131233340;

    public static final int tvEarTrain4Curr = 2131233351;

    public static final int tvEarTrain4Total = 2131233352;

    public static final int tvEdit = 2131233357;

    public static final int tvError = 2131233360;

    public static final int tvFinLibItemCurrency = 2131233373;

    public static final int tvFinLibItemName = 2131233374;

    public static final int tvFinLibItemNoPrice = 2131233375;

    public static final int tvFinLibItemNumber = 2131233376;

    public static final int tvFinLibItemValid = 2131233377;

    public static final int tvICPBtn = 2131233452;

    public static final int tvInputSex = 2131233456;

    public static final int tvLepLibChoiceBtn = 2131233488;

    public static final int tvLepLibChoiceTitle = 2131233489;

    public static final int tvMsg = 2131233505;

    public static final int tvMsgNum = 2131233506;

    public static final int tvMyOrderNotId = 2131233508;

    public static final int tvMyOrdersAll = 2131233509;

    public static final int tvMyOrdersHasClose = 2131233510;

    public static final int tvMyOrdersHasDone = 2131233511;

    public static final int tvMyOrdersNeedPay = 2131233512;

    public static final int tvMyUnLockedItemBtn = 2131233513;

    public static final int tvName = 2131233514;

    public static final int tvOrder = 2131233553;

    public static final int tvPhone = 2131233630;

    public static final int tvSave = 2131233763;

    public static final int tvSchoolNotice = 2131233766;

    public static final int tvSchoolNum = 2131233767;

    public static final int tvScore = 2131233769;

    public static final int tvSearchLibBookListNoData = 2131233770;

    public static final int tvSearchLibCancel = 2131233771;

    public static final int tvSet = 2131233795;

    public static final int tvSubmit = 2131233840;

    public static final int tvSubmitResultDalog = 2131233841;

    public static final int tvSysNotice = 2131233843;

    public static final int tvSysNum = 2131233844;

    public static final int tvTel = 2131233850;

    public static final int tvTitle = 2131233861;

    public static final int tvWord = 2131233893;

    public static final int tvWordChi = 2131233898;

    public static final int tvYes = 2131233902;

    public static final int tv_about = 2131233903;

    public static final int tv_book = 2131233918;

    public static final int tv_book_tip = 2131233919;

    public static final int tv_cancel = 2131233923;

    public static final int tv_center_name = 2131233924;

    public static final int tv_clear_cache = 2131233927;

    public static final int tv_code = 2131233929;

    public static final int tv_complete = 2131233930;

    public static final int tv_coupon = 2131233935;

    public static final int tv_dictionary = 2131233940;

    public static final int tv_example_cn = 2131233945;

    public static final int tv_example_en = 2131233946;

    public static final int tv_forget_password = 2131233949;

    public static final int tv_home_tip = 2131233958;

    public static final int tv_level = 2131233962;

    public static final int tv_login = 2131233969;

    public static final int tv_login_other_login = 2131233970;

    public static final int tv_logout = 2131233971;

    public static final int tv_me_tip = 2131233974;

    public static final int tv_multiple = 2131233977;

    public static final int tv_next = 2131233979;

    public static final int tv_no_account = 2131233980;

    public static final int tv_now_register = 2131233981;

    public static final int tv_practice = 2131234000;

    public static final int tv_privacy_terms_agree = 2131234002;

    public static final int tv_save_pwd = 2131234029;

    public static final int tv_series = 2131234037;

    public static final int tv_service_privacy = 2131234038;

    public static final int tv_shipping_address = 2131234040;

    public static final int tv_supervise = 2131234059;

    public static final int tv_svip_tips = 2131234060;

    public static final int tv_text = 2131234064;

    public static final int tv_tip_off_hotline = 2131234067;

    public static final int tv_tips = 2131234068;

    public static final int tv_title = 2131234069;

    public static final int tv_to_login = 2131234070;

    public static final int tv_unlock_record = 2131234079;

    public static final int tv_user_help = 2131234082;

    public static final int tv_version = 2131234083;

    public static final int tv_want_feedback = 2131234087;

    public static final int tvunlockbooktipCancleBtn = 2131234097;

    public static final int tvunlockbooktipOneNotId = 2131234098;

    public static final int tvunlockbooktipTrueBtn = 2131234099;

    public static final int tvunlockbooktiptwoNotId = 2131234100;

    public static final int user_info = 2131234118;

    public static final int v_auto = 2131234125;

    public static final int v_banner = 2131234126;

    public static final int v_finish = 2131234131;

    public static final int v_kefu = 2131234133;

    public static final int v_more = 2131234139;

    public static final int v_parent = 2131234140;

    public static final int v_update = 2131234146;

    public static final int viewPager = 2131234156;

    public static final int view_license = 2131234172;

    public static final int vip_Banner = 2131234189;

    public static final int vpCouponList = 2131234203;

    public static final int vpMyOrdersList = 2131234204;

    public static final int waveView = 2131234226;

    private id() {}
  }

  public static final class layout {
    public static final int activity_bind_account_len = 2131427376;

    public static final int activity_lep_main_listening_book_len = 2131427446;

    public static final int activity_lep_main_listening_len = 2131427447;

    public static final int activity_lep_main_vocab_len = 2131427450;

    public static final int activity_login_len = 2131427456;

    public static final int activity_main_len = 2131427459;

    public static final int activity_main_len_16_10 = 2131427460;

    public static final int activity_main_len_16_9 = 2131427461;

    public static final int activity_main_len_34_25 = 2131427462;

    public static final int activity_main_len_7_5 = 2131427463;

    public static final int activity_modify_head_len = 2131427465;

    public static final int activity_register_len = 2131427532;

    public static final int activity_set_password_len = 2131427545;

    public static final int activity_verification_code_len = 2131427572;

    public static final int choicetext_item = 2131427600;

    public static final int fragment_about_app = 2131427697;

    public static final int fragment_book_len = 2131427699;

    public static final int fragment_clear_cache = 2131427700;

    public static final int fragment_coupon_len = 2131427703;

    public static final int fragment_harvest_address = 2131427705;

    public static final int fragment_harvest_address_edit = 2131427706;

    public static final int fragment_home_len1 = 2131427708;

    public static final int fragment_home_len_16_10 = 2131427709;

    public static final int fragment_home_len_16_9 = 2131427710;

    public static final int fragment_home_len_34_25 = 2131427711;

    public static final int fragment_home_len_7_5 = 2131427712;

    public static final int fragment_library_child_len = 2131427716;

    public static final int fragment_logout = 2131427717;

    public static final int fragment_msg_page_len = 2131427719;

    public static final int fragment_my_len = 2131427721;

    public static final int fragment_my_unlocked = 2131427722;

    public static final int fragment_order_list = 2131427723;

    public static final int fragment_orders = 2131427724;

    public static final int fragment_seach_library_len = 2131427735;

    public static final int fragment_set = 2131427736;

    public static final int fragment_update_user_info = 2131427738;

    public static final int fragment_want_feedback = 2131427741;

    public static final int item_address = 2131427760;

    public static final int item_home_series = 2131427795;

    public static final int item_home_series_34_25 = 2131427796;

    public static final int item_home_series_7_5 = 2131427797;

    public static final int item_home_series_len = 2131427798;

    public static final int item_home_series_len_16_10 = 2131427799;

    public static final int item_home_series_len_16_9 = 2131427800;

    public static final int item_libraryfin = 2131427812;

    public static final int item_libraryfin_len = 2131427813;

    public static final int item_my_unlocked = 2131427821;

    public static final int popup_layout = 2131428007;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131755070;

    public static final int binduser = 2131755080;

    public static final int home_course_column = 2131755277;

    public static final int home_know_detail = 2131755279;

    public static final int home_login_registration = 2131755280;

    public static final int home_pl_login = 2131755282;

    public static final int home_vip_program = 2131755284;

    public static final int login = 2131755350;

    public static final int login_forget_password = 2131755351;

    public static final int login_new_user_register = 2131755352;

    public static final int login_no_account = 2131755353;

    public static final int login_now_register = 2131755354;

    public static final int login_other_login = 2131755355;

    public static final int login_password = 2131755356;

    public static final int login_phone_number = 2131755357;

    public static final int login_pl_agree_privacy_terms = 2131755358;

    public static final int login_privacy_terms_agree = 2131755359;

    public static final int login_pwd_limit = 2131755364;

    public static final int modify_password_set = 2131755458;

    public static final int modify_password_title = 2131755459;

    public static final int msg_page_notice_class = 2131755533;

    public static final int msg_page_notice_class_content = 2131755534;

    public static final int msg_page_notice_coupon = 2131755535;

    public static final int msg_page_notice_coupon_content = 2131755536;

    public static final int msg_page_notice_school = 2131755537;

    public static final int msg_page_notice_school_content = 2131755538;

    public static final int msg_page_notice_system = 2131755539;

    public static final int msg_page_notice_system_content = 2131755540;

    public static final int my_msg = 2131755596;

    public static final int my_set = 2131755597;

    public static final int notice_detail_title = 2131755618;

    public static final int notice_publisher = 2131755620;

    public static final int pl_get_code_we_send_verification_code_SMS = 2131755736;

    public static final int point_light = 2131755753;

    public static final int renzhengzhinan = 2131755809;

    public static final int save_password = 2131755824;

    public static final int scan_qr_code = 2131755830;

    public static final int see_detail = 2131755838;

    public static final int vip_Primary = 2131756044;

    public static final int vip_enlightenment = 2131756045;

    public static final int vip_junior_high = 2131756047;

    public static final int vip_series_introduction = 2131756048;

    public static final int we_send_verification_code_SMS = 2131756052;

    public static final int wechat_paying = 2131756054;

    public static final int wxcancle = 2131756061;

    public static final int wxcannotlogin = 2131756062;

    public static final int xiaofan_to_wechat = 2131756065;

    private string() {}
  }

  public static final class style {
    public static final int Theme_Xiaofan = 2131821131;

    private style() {}
  }
}

package com.cyvalia.xiaofan;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_change_head = 0x7f070197;

    public static final int ic_default_avatar_gray = 0x7f0701b6;

    public static final int ic_default_img = 0x7f0701b8;

    public static final int ic_home_1 = 0x7f0701d8;

    public static final int ic_home_2 = 0x7f0701da;

    public static final int ic_home_3 = 0x7f0701dc;

    public static final int ic_home_4 = 0x7f0701de;

    public static final int ic_home_5 = 0x7f0701e0;

    public static final int ic_home_6 = 0x7f0701e2;

    public static final int ic_kefu_white = 0x7f0701f0;

    public static final int ic_login_phone = 0x7f070207;

    public static final int ic_login_pwd = 0x7f070208;

    public static final int ic_login_top = 0x7f070209;

    public static final int ic_permission_0 = 0x7f0702b3;

    public static final int ic_permission_1 = 0x7f0702b4;

    public static final int ic_permission_2 = 0x7f0702b5;

    public static final int ic_permission_3 = 0x7f0702b6;

    public static final int ic_scan_white = 0x7f07030d;

    public static final int ic_svip = 0x7f070331;

    public static final int ic_svip_gray = 0x7f070332;

    public static final int ic_svip_lock = 0x7f070334;

    public static final int ic_svip_lock_experienc = 0x7f070335;

    public static final int ic_svip_tag = 0x7f070336;

    public static final int ic_svip_tips = 0x7f070337;

    public static final int ic_unread = 0x7f070355;

    public static final int ic_vip = 0x7f07035b;

    public static final int ic_vip_1 = 0x7f07035c;

    public static final int ic_vip_2 = 0x7f07035d;

    public static final int ic_vip_3 = 0x7f07035e;

    public static final int ic_vip_4 = 0x7f07035f;

    public static final int ic_vip_bg = 0x7f070360;

    public static final int ic_vip_gray = 0x7f070365;

    public static final int ic_vip_level_1 = 0x7f070366;

    public static final int ic_vip_level_2 = 0x7f070367;

    public static final int ic_vip_level_3 = 0x7f070368;

    public static final int ic_vip_level_4 = 0x7f070369;

    public static final int ic_vip_trial = 0x7f07036a;

    public static final int oval_so_white = 0x7f0704a3;

    public static final int oval_sost_fff_trans_1 = 0x7f0704a7;

    private drawable() {}
  }

  public static final class id {
    public static final int banner = 0x7f080084;

    public static final int baseViewBG = 0x7f080089;

    public static final int bottomNavigationView = 0x7f08009c;

    public static final int cb_agree = 0x7f0800bd;

    public static final int cb_save_pwd = 0x7f0800be;

    public static final int cv = 0x7f080111;

    public static final int cvLock = 0x7f080114;

    public static final int etSearchLibName = 0x7f080152;

    public static final int et_code = 0x7f080155;

    public static final int et_mn_pwd = 0x7f080157;

    public static final int et_phone = 0x7f080158;

    public static final int et_pwd = 0x7f080159;

    public static final int fl_avatar = 0x7f08017a;

    public static final int fl_me_about = 0x7f080182;

    public static final int fl_me_clear_cache = 0x7f080183;

    public static final int fl_me_coupon = 0x7f080184;

    public static final int fl_me_my_practice = 0x7f080185;

    public static final int fl_me_other_supervise = 0x7f080186;

    public static final int fl_me_shipping_address = 0x7f080187;

    public static final int fl_me_unlock_record = 0x7f080188;

    public static final int fl_me_user_help = 0x7f080189;

    public static final int fl_me_want_feedback = 0x7f08018a;

    public static final int icon = 0x7f0801dc;

    public static final int iconVip = 0x7f0801dd;

    public static final int ic_sex = 0x7f0801d9;

    public static final int ivBack = 0x7f080211;

    public static final int ivFinLibItemBook = 0x7f080273;

    public static final int ivImg = 0x7f0802c1;

    public static final int ivJurisdictionBack = 0x7f0802c6;

    public static final int ivJurisdictionSuggest = 0x7f0802c7;

    public static final int ivLepLibChoClose = 0x7f0802d9;

    public static final int ivLevel = 0x7f0802e0;

    public static final int ivLock = 0x7f0802e1;

    public static final int ivPermissionTip1 = 0x7f080349;

    public static final int ivPermissionTip2 = 0x7f08034a;

    public static final int ivPermissionTip3 = 0x7f08034b;

    public static final int ivPermissionTip4 = 0x7f08034c;

    public static final int ivSweepBack = 0x7f080412;

    public static final int ivUnread = 0x7f080421;

    public static final int ivVip = 0x7f080426;

    public static final int iv_avatar = 0x7f080448;

    public static final int iv_editor = 0x7f080468;

    public static final int iv_experience = 0x7f08046c;

    public static final int iv_img = 0x7f08047b;

    public static final int iv_kefu = 0x7f08047e;

    public static final int iv_msg = 0x7f0804a4;

    public static final int iv_scan = 0x7f0804df;

    public static final int iv_set = 0x7f0804e4;

    public static final int iv_unlocked = 0x7f0804fc;

    public static final int iv_vip = 0x7f080500;

    public static final int iv_wechat = 0x7f080502;

    public static final int llAllOrder = 0x7f08054e;

    public static final int llBook = 0x7f080554;

    public static final int llDictionary = 0x7f08056d;

    public static final int llDoneOrder = 0x7f08056f;

    public static final int llFinLibItemNumber = 0x7f080577;

    public static final int llHasCloseOrder = 0x7f080591;

    public static final int llJurisdictionIsNewNotId = 0x7f080595;

    public static final int llLevel = 0x7f080597;

    public static final int llNeedPay = 0x7f08059c;

    public static final int llSweepBack = 0x7f0805e6;

    public static final int llTag = 0x7f0805e7;

    public static final int ll_phone = 0x7f080605;

    public static final int ll_pwd = 0x7f080608;

    public static final int ll_quit = 0x7f08060a;

    public static final int ll_search = 0x7f080617;

    public static final int name = 0x7f08069d;

    public static final int noScrollViewPager = 0x7f0806ad;

    public static final int photoview = 0x7f0806e9;

    public static final int player_splash = 0x7f0806f0;

    public static final int recyclerView = 0x7f08071a;

    public static final int recyclerViewVip = 0x7f08071c;

    public static final int refreshLayout = 0x7f08071e;

    public static final int rlLepLibChoiceBg = 0x7f080790;

    public static final int rlSweepTitle = 0x7f080817;

    public static final int rvFinLibChildBookList = 0x7f080890;

    public static final int rvJurisdiction = 0x7f08089a;

    public static final int rvLepLibChoiceList = 0x7f08089d;

    public static final int rvSearchLibBookList = 0x7f0808c3;

    public static final int spinner_contre = 0x7f080938;

    public static final int spinner_top = 0x7f080939;

    public static final int srfFinLibChildBook = 0x7f080947;

    public static final int srfSearchLibList = 0x7f080949;

    public static final int tabLayout = 0x7f080979;

    public static final int tvAddTitleInfo = 0x7f0809c7;

    public static final int tvAuthentication = 0x7f0809ce;

    public static final int tvBindCode = 0x7f0809d8;

    public static final int tvBookName = 0x7f0809eb;

    public static final int tvBtn = 0x7f0809ee;

    public static final int tvChoiceSumbit = 0x7f0809fe;

    public static final int tvChoiceText = 0x7f0809ff;

    public static final int tvFinLibItemCurrency = 0x7f080a5d;

    public static final int tvFinLibItemName = 0x7f080a5e;

    public static final int tvFinLibItemNoPrice = 0x7f080a5f;

    public static final int tvFinLibItemNumber = 0x7f080a60;

    public static final int tvFinLibItemValid = 0x7f080a61;

    public static final int tvFlashLight = 0x7f080a64;

    public static final int tvJurisdictionCheckBtn = 0x7f080ab4;

    public static final int tvJurisdictionItemBtn = 0x7f080ab5;

    public static final int tvJurisdictionItemIntradu = 0x7f080ab6;

    public static final int tvJurisdictionItemTitle = 0x7f080ab7;

    public static final int tvJurisdictionVersion = 0x7f080ab8;

    public static final int tvLepLibChoiceBtn = 0x7f080ad0;

    public static final int tvLepLibChoiceTitle = 0x7f080ad1;

    public static final int tvLevelTag = 0x7f080ad4;

    public static final int tvMyOrderNotId = 0x7f080ae4;

    public static final int tvNum = 0x7f080af5;

    public static final int tvPAAgree = 0x7f080b15;

    public static final int tvPAContent = 0x7f080b16;

    public static final int tvPADisAgree = 0x7f080b17;

    public static final int tvPermissionName = 0x7f080b50;

    public static final int tvPermissionTip = 0x7f080b51;

    public static final int tvPermissionTip11 = 0x7f080b52;

    public static final int tvPermissionTip12 = 0x7f080b53;

    public static final int tvPermissionTip21 = 0x7f080b54;

    public static final int tvPermissionTip22 = 0x7f080b55;

    public static final int tvPermissionTip31 = 0x7f080b56;

    public static final int tvPermissionTip32 = 0x7f080b57;

    public static final int tvPermissionTip41 = 0x7f080b58;

    public static final int tvPermissionTip42 = 0x7f080b59;

    public static final int tvPhoto = 0x7f080b5f;

    public static final int tvSVip = 0x7f080be2;

    public static final int tvSearchLibBookListNoData = 0x7f080bea;

    public static final int tvSearchLibCancel = 0x7f080beb;

    public static final int tvSubmit = 0x7f080c30;

    public static final int tvVip = 0x7f080c5c;

    public static final int tv_book = 0x7f080c7e;

    public static final int tv_cancel = 0x7f080c83;

    public static final int tv_center_name = 0x7f080c84;

    public static final int tv_code = 0x7f080c89;

    public static final int tv_complete = 0x7f080c8a;

    public static final int tv_dictionary = 0x7f080c94;

    public static final int tv_forget_password = 0x7f080c9d;

    public static final int tv_level = 0x7f080caa;

    public static final int tv_login = 0x7f080cb1;

    public static final int tv_me_service_privacy = 0x7f080cb5;

    public static final int tv_name = 0x7f080cba;

    public static final int tv_next = 0x7f080cbb;

    public static final int tv_no_account = 0x7f080cbc;

    public static final int tv_now_register = 0x7f080cbd;

    public static final int tv_phone = 0x7f080cc5;

    public static final int tv_privacy_terms_agree = 0x7f080cd2;

    public static final int tv_save_pwd = 0x7f080ced;

    public static final int tv_series = 0x7f080cf5;

    public static final int tv_tag = 0x7f080d0d;

    public static final int tv_text = 0x7f080d10;

    public static final int tv_tips = 0x7f080d14;

    public static final int tv_title = 0x7f080d15;

    public static final int tv_tvQuit = 0x7f080d18;

    public static final int tv_version = 0x7f080d23;

    public static final int v_parent = 0x7f080d5c;

    public static final int v_update = 0x7f080d62;

    public static final int viewPager = 0x7f080d6c;

    public static final int viewPager2 = 0x7f080d6d;

    public static final int vipBanner = 0x7f080d8c;

    public static final int webView = 0x7f080db3;

    public static final int zvScanView = 0x7f080ded;

    private id() {}
  }

  public static final class layout {
    public static final int activity_bind_account = 0x7f0b002f;

    public static final int activity_jurisdiction = 0x7f0b006c;

    public static final int activity_launch = 0x7f0b0071;

    public static final int activity_login = 0x7f0b007f;

    public static final int activity_main = 0x7f0b0082;

    public static final int activity_permission_explain = 0x7f0b00a7;

    public static final int activity_photo = 0x7f0b00a9;

    public static final int activity_register = 0x7f0b00cb;

    public static final int activity_seach_library = 0x7f0b00d1;

    public static final int activity_set_password = 0x7f0b00d8;

    public static final int activity_splash = 0x7f0b00e5;

    public static final int activity_sweep_add = 0x7f0b00e8;

    public static final int activity_verification_code = 0x7f0b00f3;

    public static final int activity_vip_program = 0x7f0b00f7;

    public static final int activity_vip_series = 0x7f0b00f8;

    public static final int choicetext_item = 0x7f0b0110;

    public static final int dialog_policy_agreement = 0x7f0b013a;

    public static final int dialog_policy_agreement_len = 0x7f0b013b;

    public static final int fragment_book = 0x7f0b0172;

    public static final int fragment_home = 0x7f0b017b;

    public static final int fragment_home_web = 0x7f0b0181;

    public static final int fragment_img = 0x7f0b0182;

    public static final int fragment_library_child = 0x7f0b0183;

    public static final int fragment_my = 0x7f0b0188;

    public static final int fragment_vip_microtheater = 0x7f0b019b;

    public static final int fragment_vip_program = 0x7f0b019c;

    public static final int item_home = 0x7f0b01d2;

    public static final int item_home_series = 0x7f0b01d3;

    public static final int item_libraryfin = 0x7f0b01e4;

    public static final int item_tab_vip = 0x7f0b0221;

    public static final int item_vip_1 = 0x7f0b0229;

    public static final int item_vip_2 = 0x7f0b022a;

    public static final int item_vip_3 = 0x7f0b022b;

    public static final int jurisdiction_item = 0x7f0b0238;

    public static final int layout_empty = 0x7f0b0239;

    public static final int popup_layout = 0x7f0b02a7;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ico_flashlight = 0x7f0d00eb;

    public static final int ico_flashlight_u = 0x7f0d00ec;

    public static final int renzheng = 0x7f0d0238;

    private mipmap() {}
  }

  public static final class raw {
    public static final int splash_video = 0x7f0f0007;

    public static final int splash_video1610 = 0x7f0f0008;

    private raw() {}
  }

  public static final class string {
    public static final int app_name = 0x7f10003e;

    public static final int binduser = 0x7f100048;

    public static final int home_course_column = 0x7f10010d;

    public static final int home_know_detail = 0x7f10010f;

    public static final int home_login_registration = 0x7f100110;

    public static final int home_pl_login = 0x7f100112;

    public static final int home_vip_program = 0x7f100114;

    public static final int login = 0x7f100156;

    public static final int login_forget_password = 0x7f100157;

    public static final int login_new_user_register = 0x7f100158;

    public static final int login_no_account = 0x7f100159;

    public static final int login_now_register = 0x7f10015a;

    public static final int login_other_login = 0x7f10015b;

    public static final int login_password = 0x7f10015c;

    public static final int login_phone_number = 0x7f10015d;

    public static final int login_pl_agree_privacy_terms = 0x7f10015e;

    public static final int login_privacy_terms_agree = 0x7f10015f;

    public static final int login_pwd_limit = 0x7f100164;

    public static final int modify_password_set = 0x7f1001c2;

    public static final int modify_password_title = 0x7f1001c3;

    public static final int my_msg = 0x7f10024c;

    public static final int my_set = 0x7f10024d;

    public static final int pl_get_code_we_send_verification_code_SMS = 0x7f1002d8;

    public static final int point_light = 0x7f1002e9;

    public static final int renzhengzhinan = 0x7f100321;

    public static final int scan_qr_code = 0x7f100336;

    public static final int vip_Primary = 0x7f10040c;

    public static final int vip_enlightenment = 0x7f10040d;

    public static final int vip_high_school = 0x7f10040e;

    public static final int vip_junior_high = 0x7f10040f;

    public static final int vip_series_introduction = 0x7f100410;

    public static final int we_send_verification_code_SMS = 0x7f100414;

    public static final int wechat_paying = 0x7f100416;

    public static final int wxcancle = 0x7f10041d;

    public static final int wxcannotlogin = 0x7f10041e;

    public static final int xiaofan_to_wechat = 0x7f100421;

    private string() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;

    private xml() {}
  }
}

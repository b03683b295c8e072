/*
 * Builds each address by string concatenation on one base address read at class load, and builds
 * local file paths under the app's external files directory. Server calls go under api/, web pages
 * under h5/ and uploads directly under the base. The websocket address swaps the leading http for
 * ws, so an https base becomes wss. Fields are fixed once the class initialises, while the methods
 * compute their result on each call from their arguments, a Context or the pad check, and the
 * output-directory method also creates its folder.
 */
package com.cyvalia.common.lepRequest.common;

import android.content.Context;

import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.version.APKVersionCodeUtils;

import java.io.File;

/**
 * 请求地址、H5 页面地址和本地存储路径。
 * 所有地址都建在同一个服务地址 BASE_URL 上（Retrofit 的 baseUrl 也用它）：
 * 系统属性 xiaofan.baseUrl，缺省 http://127.0.0.1:8090/ ，须以 "/" 结尾，在本类首次使用前设好。
 */
public class lelConsts {
    /**
     * Only this name is a compile-time constant, so referencing it does not initialise the class.
     * Reading any other field does, and that initialisation also needs ConfigApplication.instance
     * to supply an external files directory.
     */
    public static final String BASE_URL_PROPERTY = "xiaofan.baseUrl";
    /**
     * Read once during class initialisation, so setting the property afterwards changes nothing
     * here. The value must end with '/' because every prefix below is appended directly; a base
     * without it would run 'api/' into its last path segment.
     */
    public static final String BASE_URL = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8090/");

    /**
     * These are the two prefixes that every endpoint and page below builds on.
     */
    private static final String API = BASE_URL + "api/";
    private static final String H5 = BASE_URL + "h5/";

    //版本号前缀
    public static final String MarkVersion = "V";

    //长连接（会员状态推送），后接 studentGuid
    public static final String WEBSOCKET_BASE_URL = BASE_URL.replaceFirst("^http", "ws") + "websocket/";

    /*---------------------------------- 本地存储 ----------------------------------*/

    //下载根目录（书籍、绘本、练习等资源解压在其下）
    public static final String BOOKDOWNLOAD_PATH = ConfigApplication.instance.getExternalFilesDir(null).getAbsolutePath() + File.separator;

    //视频压缩输出文件
    public static final String TRANSCODE_FILE_PATH = BOOKDOWNLOAD_PATH + "transcode.mp4";

    //在线课程文件目录
    public static String ONLINELESSON_FILE(Context context) {
        // Computes a fresh path from the given context on each call and ends it with a separator;
        // unlike FUN_DUBBING_PATH_OUTPUT, it does not create the folder.
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "student_onlinelesson" + File.separator;
    }

    //趣配音合成输出目录
    public static String FUN_DUBBING_PATH_OUTPUT(Context context) {
        // Appends the subfolder to the online-lesson path, creates it if missing, and returns it
        // with a trailing separator, so callers can append a file name directly.
        String path = ONLINELESSON_FILE(context) + "fundubbing_output" + File.separator;
        CREAT_PATH(path);
        return path;
    }

    //创建目录
    public static void CREAT_PATH(String path) {
        File file = new File(path);
        // mkdirs also creates missing parents such as the online-lesson folder, and an existing
        // directory is left as it is.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /*---------------------------------- H5 页面 ----------------------------------*/

    //H5 公共参数
    public static String HtmlComParam(Context context) {
        // Returns a query fragment with no leading '?' or '&', so the caller supplies the
        // separator; values are appended as returned, without URL encoding. isPad is 2 on a pad
        // and 1 otherwise, so a phone gets a fragment ending in '&isPad=1'.
        return "source=ANDROID"
                + "&appType=2"
                + "&publishId=YOUR_PUBLISH_ID"
                + "&appVersion=" + APKVersionCodeUtils.getVerName(context)
                + "&language=" + AppUtils.getSysTemLalanguage(context)
                + "&isPad=" + (ConfigApplication.instance.isPad() ? 2 : 1);
    }

    //用户协议
    public static final String HTMLWEB_AG = H5 + "agreement.html";
    //隐私政策
    public static final String HTMLWEB_PR = H5 + "privacy.html";
    //书籍详情
    public static final String HTMLWEB_BOOKINFO = H5 + "bookInfo.html";
    /**
     * Pad variant of the book-detail page; the caller chooses between this and HTMLWEB_BOOKINFO,
     * whereas HTMLWEB_USERHELP chooses by itself.
     */
    public static final String HTMLWEB_BOOKINFO_IPAD = H5 + "bookInfoPad.html";
    //订单支付详情
    public static final String HTMLWEB_BUSYINFO = H5 + "buyInfo.html";
    //添加书籍帮助
    public static final String HTMLWEB_HELP = H5 + "addBookHelp.html";
    //意见反馈
    public static final String HTMLWEB_FEEDBACK = H5 + "feedback.html";
    //会员
    public static final String HUIYAUN = H5 + "vip.html";
    /**
     * Already carries a query string, so extra parameters must be joined with '&' rather than '?'.
     */
    public static final String HUIYAUN_IPAD = H5 + "vip.html?isPad=2";
    //正版验证
    public static final String AUTHENTICATION = H5 + "authentication.html";
    public static final String AUTHENTICATION_HELP = H5 + "authenticationHelp.html";

    //使用帮助（平板一版，手机一版）
    public static String HTMLWEB_USERHELP() {
        // A method rather than a constant because isPad() is read on each call; a constant would
        // fix the choice at class load.
        return H5 + (ConfigApplication.instance.isPad() ? "userHelpPad.html" : "userHelp.html");
    }

    //分享页
    public static final String HTMLWEB_FOLLOWSHAR = H5 + "share/follow.html";
    /**
     * Share pages sit under h5/share/, for example H5 + 'share/followOnline.html'; they are web
     * pages, unlike the api/share/ endpoints further down.
     */
    public static final String HTMLWEB_FOLLOWSHAR_ONLINE = H5 + "share/followOnline.html";
    public static final String STORYDUBBSHARE = H5 + "share/storyDubbing.html";
    public static final String KALAOKESHARE = H5 + "share/karaoke.html";
    public static final String KALAOKESHAREAU = H5 + "share/karaokeAudio.html";
    public static final String SEEANDDOSHARE = H5 + "share/seeAndDo.html";
    public static final String TEACHERWORD = H5 + "share/teacherWord.html";
    public static final String READWORD = H5 + "share/readWord.html";
    public static final String LEARNSHARE = H5 + "share/learn.html";
    public static final String MESSYVIDEOSHARE = H5 + "share/messyVideo.html";
    public static final String MESSYSHARE = H5 + "share/messy.html";
    public static final String SENTENCESHARE = H5 + "share/sentence.html";
    public static final String DUBBSHOWSHARE = H5 + "share/dubbingShow.html";
    public static final String DUBBSHOWSHARE2 = H5 + "share/dubbingShow2.html";
    public static final String SHARE_IMAGE_DUBBING = H5 + "share/imageDubbing.html";

    /*---------------------------------- 文件上传 ----------------------------------*/

    public static final String UPLOAD_FILES_PATH = BASE_URL + "upload/files";
    /**
     * Upload endpoints hang off BASE_URL itself, without the api/ segment the other calls use, so
     * this one is BASE_URL + 'upload/voice'.
     */
    public static final String UPLOAD_VOICE_PATH = BASE_URL + "upload/voice";
    public static final String UPLOAD_STORYDUBBSHOW = BASE_URL + "upload/storyDubbShow";

    /*---------------------------------- 账号、版本 ----------------------------------*/

    //退出登录
    public static final String LOGOUT = API + "user/logout";
    //校验 token
    public static final String CHECK_TOKEN = API + "user/checkToken";
    //推送开关
    public static final String UPLOAD_PUSH = API + "push/updateStatus";
    //版本更新
    public static final String UPDATA_VERSION = API + "version/getNewVersion";
    //客服信息
    public static final String GETCUSTOMERINFO = API + "customer/getCustomerInfo";
    //广告外链
    public static final String GETOPENWEBSITE = API + "homePage/getOpenWebsite";

    /*---------------------------------- 书籍 ----------------------------------*/

    //书籍列表（搜索）
    public static final String GETBOOKLIST = API + "bookForStu/getBookList";
    //SN 码查书
    public static final String STUDENT_SN_GETBOOKS = API + "bookForStu/getBooksBySN";
    //SN 码添加书籍
    public static final String STUDENT_BOOKID_GETBOOK = API + "bookForStu/addBookBySN";
    //书籍查询（解锁换书）
    public static final String GETBOOKSBYBOOKID = API + "bookForStu/getBooksByBookId";
    //SN 码解锁查询
    public static final String UNLOCK_SN_GETBOOKS = API + "area/student/getBooksByCode";
    //解锁换书
    public static final String UNLOCKBOOK_UPDATLIST = API + "area/student/updateUnlockBook";
    //最近阅读
    public static final String UPDATE_LATES_READBOOK = API + "bookForStu/updateLatestReadBook";
    //书籍下单
    public static final String GET_BOOK_ORDERID = API + "order/getBookOrderId";
    //模块数据
    public static final String GET_QUERYDATA = API + "lesson/queryData";
    /**
     * Same lesson/ group as GET_QUERYDATA; only the last path segment differs.
     */
    public static final String QUERYDATAINFO = API + "lesson/queryDataInfo";
    //自然拼读/迪士尼 子模块
    public static final String GET_BOOKPHMCHILDMoudle = API + "bookModule/getChildModule";
    //资源库
    public static final String GET_RESOURCEBASE = API + "lesson/getResourceBase";
    //专题书籍
    public static final String GET_TOPIC_ALLBOOK = API + "topic/getAllBook";

    /*---------------------------------- 课程、练习 ----------------------------------*/

    public static final String GETALLBOOKWORKINFO = API + "homework/getBookWorkInfo";
    /**
     * All homework calls share api/homework/; the plural and Group variants are separate
     * endpoints, not options of GETALLBOOKWORKINFO.
     */
    public static final String GETALLBOOKWORKINFOS = API + "homework/getBookWorkInfos";
    public static final String GETALLBOOKWORKINFOSGRUP = API + "homework/getBookWorkInfosGroup";
    public static final String GETALLHOMEWORKINFO = API + "homework/getHomeWorkInfo";
    public static final String SUBMIT_WORKDETAL = API + "homework/submitWorkDetail";
    public static final String SUBMIT_ERRORWORKDETAL = API + "homework/submitErrorWorkDetail";
    /**
     * From here on the section mixes prefixes: lesson/, picBook/, spark/ and share/ each map to a
     * different path group on the server.
     */
    public static final String GET_GLY_QUESTION = API + "lesson/getGlyQuestion";
    public static final String ACTIVE_NEXT = API + "picBook/activeNext";
    public static final String GET_REPORTREAD = API + "lesson/reportRead";
    public static final String GET_UPLOADLEARN = API + "lesson/uploadLearn";
    public static final String ADDSPARKBOOKSCHEDULEINFO = API + "spark/addBookScheduleInfo";
    public static final String GETMYCLASSLIST = API + "spark/getMyClassList";
    public static final String GETMYOSINTERACTMATERIAL = API + "spark/getMyInteractMaterial";
    public static final String ADDOSINTERACTMATERIAL = API + "spark/addInteractMaterial";
    public static final String ADDOSINTERACTLIKE = API + "spark/addInteractLike";
    /**
     * These are api/share/ calls, distinct from the h5/share/ pages above; the two paths differ
     * only by the api/ versus h5/ segment.
     */
    public static final String UPLOADVIDEOINFO = API + "share/uploadVideoInfo";
    public static final String GET_STORY_INFO = API + "share/addStoryInfo";
    public static final String UPLAODSAVEAUTO = API + "share/saveAuto";
    public static final String UPLAODSAVEAUTO_ONLINE = API + "share/saveAutoOnline";
    public static final String SHARESTUDENTMEDIA = API + "share/shareStudentMedia";
    /**
     * These two live under topic/, the same group as GET_TOPIC_ALLBOOK in the book section.
     */
    public static final String GET_TOPIC_LIST = API + "topic/getWrongList";
    public static final String DELETE_TOPIC_ITEM = API + "topic/deleteWrongItem";

    /*---------------------------------- 测评 ----------------------------------*/

    public static final String OS_EVALUAT = API + "osEvaluating/evaluate";
    /**
     * Every evaluation endpoint shares the api/osEvaluating/ prefix with OS_EVALUAT.
     */
    public static final String OS_CANCLETEST = API + "osEvaluating/cancelTest";
    public static final String PRATEST_BY_PRAENT = API + "osEvaluating/getPraTestByParent";
    public static final String UPLOADPART_EVALUAT = API + "osEvaluating/uploadPartEvaluate";
    public static final String UPLOADPART_ALLEVALUAT = API + "osEvaluating/uploadPartAllEvaluate";
    public static final String UPLOADPART_PRATEST = API + "osEvaluating/uploadPartPraTest";
    public static final String QUESTION_GUID = API + "osEvaluating/getQuestionGuid";
    public static final String UPLOAD_QUESTION_GUID = API + "osEvaluating/uploadQuestionGuid";
    public static final String UPLOAD_RECORD = API + "osEvaluating/uploadRecord";

    /*---------------------------------- 游戏 ----------------------------------*/

    public static final String GET_PLAYGAMEINFO = API + "game/getPlayGameInfo";
    /**
     * The game endpoints all sit under api/game/.
     */
    public static final String QUERYBYLEVEL = API + "game/queryByLevel";
    public static final String UPLOAD_GAMEINFO = API + "game/uploadGameInfo";
    public static final String GETRANK = API + "game/getRank";
    public static final String GETSHOWInfo = API + "game/getShowInfo";

    /*---------------------------------- 订单、优惠券、虚拟币 ----------------------------------*/

    public static final String GET_MY_ORDER = API + "order/getMyOrder";
    /**
     * Three prefixes here: order/ through UPDATE_ORDER_ADDRESS, coupon/ for the next six, and
     * currency/ for the last two.
     */
    public static final String CANCEL_MY_ORDER = API + "order/cancelOrder";
    public static final String SURE_MY_ORDER = API + "order/confirmOrder";
    public static final String SENDMSG = API + "order/getOrderById";
    public static final String GET_LOGISTICSINFOR = API + "order/getLogistics";
    public static final String UPDATE_ORDER_ADDRESS = API + "order/updateAddress";
    public static final String GETCOUPONLIST = API + "coupon/getMyCoupons";
    public static final String GETCOUPONCHOICELIST = API + "coupon/getChoiceCoupons";
    public static final String EXCHANGE_COUPON = API + "coupon/exchange";
    public static final String USER_COUPON = API + "coupon/useCoupon";
    public static final String COUPONISUSED = API + "coupon/isUsed";
    public static final String SIGNCOUPONISUSED = API + "coupon/signUsed";
    public static final String GET_CURRENCY_BY_ORDER = API + "currency/getByOrder";
    public static final String USER_CURRENCY_BY_ORDER = API + "currency/useByOrder";

    /*---------------------------------- 收货地址 ----------------------------------*/

    public static final String GET_MY_HARVESTADDRESS = API + "address/getMyAddress";
    /**
     * Address add, edit and delete plus the province list, all under api/address/.
     */
    public static final String ADDRESS_ADD = API + "address/add";
    public static final String ADDRESS_EDIT = API + "address/edit";
    public static final String ADDRESS_DELETE = API + "address/delete";
    public static final String GET_PROVINCE = API + "address/getProvince";

    /*---------------------------------- 消息 ----------------------------------*/

    public static final String GET_MY_NOTICE = API + "notice/getMyNotice";
    /**
     * Notice calls all share api/notice/ with GET_MY_NOTICE.
     */
    public static final String GET_NEWNOTICELIST_SCHOOL = API + "notice/getNoticeList";
    public static final String GET_NOTICEDETAIL = API + "notice/getNoticeDetail";
    public static final String GET_NOTICEITEM_HAVEREAD = API + "notice/haveRead";
    public static final String GET_NOTICEITEM_ALLHAVEREAD = API + "notice/allHaveRead";
}

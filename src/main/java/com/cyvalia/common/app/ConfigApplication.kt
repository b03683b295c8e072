/*
 * Central Android Application that keeps a process-wide singleton, persisted user and device
 * settings, two lazily built Room databases, and screen-shape helpers. On startup,
 * attachBaseContext records the system language and installs MultiDex. onCreate then decides
 * whether the device is a tablet, configures AutoSize, and registers callbacks that keep
 * mCurrentActivity pointing at the latest active activity. initThrid sets up push, crash reporting
 * and the stored device ids in a separate step. The ratio helpers divide element 0 of the
 * ScreenUtils size array by element 1 and test that quotient against fixed open intervals.
 */
package com.cyvalia.common.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

import androidx.multidex.MultiDex
import androidx.room.Room

import cn.jpush.android.api.JPushInterface

import com.cyvalia.api.entity.home.RecordType
import com.cyvalia.api.entity.lep.AreaInfo
import com.cyvalia.api.entity.lesson.PartEva
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.common.db.AppDatabase
import com.cyvalia.common.db.AppVideoData
import com.cyvalia.common.util.ScreenUtils
import com.cyvalia.common.util.language.MultiLanguageUtil
import com.cyvalia.common.util.sp.ObjectPreference
import com.cyvalia.common.util.sp.Preference
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Locale
import java.util.UUID

import kotlin.math.pow
import kotlin.math.sqrt

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.onAdaptListener
import me.jessyan.autosize.utils.AutoSizeLog

/**
 * @功能-描述: 基本配置类
 */
open class ConfigApplication : BaseApplication() {

    /**
     * instance is assigned in the init block, so it is set once this object is constructed. On the
     * JVM the property already produces a getInstance() getter, so the function is renamed to
     * instanceOf to avoid a signature clash.
     */
    companion object {
        lateinit var instance: ConfigApplication
        @JvmName("instanceOf") fun getInstance() = instance
    }

    //标记是否第一次启动
    var isAppLaunched = false

    //存储点读版本类型
    var recordType: RecordType? = null

    //获取最上层的activity
    var mCurrentActivity: Activity? = null

    //用户token
    var pUserToken: String by Preference(this, "studentToken_v2", "")

    //设备id
    var pDeviceUUID: String by Preference(this, "deviceUUID", "")

    //地区提示
    var pAreaTip: AreaInfo? by ObjectPreference<AreaInfo>(this, "AREA_TIPS")

    //用户信息
    var pUserInfo: StudentInfo? by ObjectPreference<StudentInfo>(this, "studentInformation_v2")

    //测评结果
    var pPartEva: PartEva? by ObjectPreference<PartEva>(this, "testPartEvaData")

    //隐私协议
    var pHasReadPrivacy by Preference(this, "HasReadPrivacy", false)

    //宠物时间
    var pPetStartTime by Preference(this, "PetStartTime", System.currentTimeMillis())

    //划词翻译
    var pHyphenateWordsDoNotShowAgain by Preference(this, "HyphenateWordsDoNotShowAgainA", false)

    //存储当前的录音id
    var pPlayRecord by Preference(this, "playRecord", 0)

    //本地内存信息
    var pLocalStorageInfo by Preference(this, "LocalStorageInfo", "")

    //androidID
    var pAndroidId by Preference(this, "pAndroidId", "")

    /**
     * Stored under a preference key but recomputed and overwritten by getOrientation on every
     * onCreate, so the saved value only matters before onCreate runs.
     */
    var isPad by Preference(this, "XFisPad", false)

    /**
     * Runs during construction, before attachBaseContext and onCreate, which is why getOrientation
     * can safely use instance.
     */
    init {
        instance = this
    }

    /**
     * Built on first access only. fallbackToDestructiveMigration drops and recreates the tables
     * when a version change has no migration, losing stored rows. allowMainThreadQueries lets
     * callers query on the UI thread.
     */
    val dbInstance: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "xiaofan_database1-name.db")
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries().build()
    }

    /**
     * Unlike dbInstance, this database has no destructive fallback, so Room will fail to open it
     * after a schema version change that has no migration.
     */
    val dbVideoInstance: AppVideoData by lazy {
        Room.databaseBuilder(this, AppVideoData::class.java, "xiaofan_data_vicer_base.db")
            .allowMainThreadQueries().build()
    }

    /**
     * The language is read from the raw base context, before anything else can override the
     * locale. MultiDex is installed here so secondary dex classes load before onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiLanguageUtil.getInstance().saveSystemCurrentLanguage(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        isPad = getOrientation()
        initAutoSize();
        // Only activities created after this registration are tracked by addActivity.
        registerActivityLifecycleCallbacks(addActivity)
    }

    /**
     * 初始化第三方
     */
    fun initThrid() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        CrashReport.initCrashReport(applicationContext, "BUGLY_APP_ID", false)
        // Each stored id is set once to a fresh random 32-character hex string and then kept
        // across repeated calls.
        if (pAndroidId.isEmpty()) pAndroidId = UUID.randomUUID().toString().replace("-", "")
        if (pDeviceUUID.isEmpty()) pDeviceUUID = UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * 初始化autoSize框架
     */
    fun initAutoSize() {
        AutoSize.initCompatMultiProcess(this)

        // Excluding font scale makes AutoSize ignore the user's system font size when scaling
        // text. The listener below only logs before and after each adaptation.
        AutoSizeConfig.getInstance()
            .setExcludeFontScale(true)
            .setOnAdaptListener(object : onAdaptListener {
                override fun onAdaptBefore(target: Any, activity: Activity?) {
                    AutoSizeLog.d(
                        String.format(
                            Locale.ENGLISH,
                            "%s onAdaptBefore!",
                            target.javaClass.name
                        )
                    )
                }

                override fun onAdaptAfter(target: Any, activity: Activity?) {
                    AutoSizeLog.d(
                        String.format(
                            Locale.ENGLISH,
                            "%s onAdaptAfter!",
                            target.javaClass.name
                        )
                    )
                }
            })
        customAdaptForExternal()

        // Turns on AutoSize adaptation for fragments as well as activities, after the custom hook
        // has run.
        AutoSizeConfig.getInstance().isCustomFragment = true
    }

    fun customAdaptForExternal() {
    }

    /**
     * Records the language again so that a device locale change made while the app is running is
     * captured.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        MultiLanguageUtil.getInstance().saveSystemCurrentLanguage(applicationContext)

    }

    /**
     * ActivityLifecycleCallbacks
     */
    val addActivity: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                mCurrentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                mCurrentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                mCurrentActivity = activity
            }

            // Pause also assigns the field. When A opens B, A's pause is followed by B's create,
            // start and resume, so the field ends on B.
            override fun onActivityPaused(activity: Activity) {
                mCurrentActivity = activity
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            // Clears the reference on every destroy, whichever activity was destroyed.
            override fun onActivityDestroyed(activity: Activity) {
                mCurrentActivity = null
            }
        }

    /**
     * 判断是否平板
     * @return boolean
     */
    private fun getOrientation(): Boolean {
        // Two tests are combined: the configuration size class must be LARGE or above, and the
        // physical diagonal must be at least 7 inches. A small size class is never promoted to
        // tablet.
        var isPad = false
        // 屏幕尺寸
        val screenSize = resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK
        // 大于等于large，则是为平板设备
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isPad = true
        }
        val wm = instance.getSystemService(WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        // 屏幕尺寸
        val screenInches: Double

            // Diagonal in inches from pixels over dpi. For example, 1200x1920 at 240 dpi gives 5
            // and 8, and sqrt(25+64) ≈ 9.43. By contrast, 720x1280 at 320 dpi gives about 4.59.
            screenInches = sqrt(
                (displayMetrics.widthPixels / displayMetrics.xdpi).toDouble().pow(2.0) +
                        (displayMetrics.heightPixels / displayMetrics.ydpi).toDouble().pow(2.0)
            )
            if (screenInches < 7.0 && isPad) {
                isPad = false
            }
        return isPad
    }

    /**
     * Exact, case-sensitive comparison with the manufacturer brand string.
     */
    fun isSeeWo() = Build.BRAND.equals("seewo")

    /**
     * 16:9屏幕
     */
    fun is16_9Rate(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // Accepts landscape quotients between 1.6 and 2.0, or their portrait reciprocals between
        // 0.5 and 0.625. For example, 1920/1080 ≈ 1.778 passes. Exactly 1.6 (16:10) fails because
        // the bounds are strict.
        if ((rate > 1.6f && rate < 2.0f) || (rate < 0.625f && rate > 0.5f))
            return true
        return false
    }
    /**
     * 4：3屏幕
     */
    fun is4_3Rate(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // The intervals are wide and exclude only exactly 1.0. For example, 1.333 passes, and so
        // do 1.4 and 1.36, which the narrower helpers also match.
        if ((rate > 1.0f && rate < 1.5f) || (rate < 1.0f && rate > 0.6f))
            return true
        return false
    }
    /**
     * 73:50屏幕
     */
    fun isBD_S8Rate(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // 73/50 = 1.46 falls in this window. Portrait quotients below 1 always fail here.
        if (rate > 1.45f && rate < 1.5f)
            return true
        return false
    }
    /**
     * 7:5屏幕
     */
    fun is7_5Rate(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // 7/5 = 1.4 passes. Both ends are strict, so 1.38 matches neither this nor is34_25Rate.
        if (rate > 1.38f && rate < 1.43f)
            return true
        return false
    }

    /**
     * 17:13屏幕
     */
    fun is34_25Rate(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // 34/25 = 1.36 passes, and 4:3 = 1.333 also returns true here.
        if (rate > 1.3f && rate < 1.38f)
            return true
        return false
    }

    /**
     * 19.5:9屏幕
     */
    fun is18_9Rate(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // 19.5/9 ≈ 2.167 passes, while a true 18:9 quotient of 2.0 does not.
        if (rate > 2.15f && rate < 2.21f)
            return true
        return false
    }

    /**
     * 16:10的横屏
     */
    fun is16_10RateLandscape(): Boolean {
        val screenSize = ScreenUtils.getScreenSize(this)
        val rate = screenSize[0].toFloat() / screenSize[1].toFloat()
        // 1.6 passes here. Quotients from 1.6 up to 1.62 also satisfy is16_9Rate.
        if (rate > 1.58f && rate < 1.62f)
            return true
        return false
    }


    fun isWXAppInstalled(): Boolean {
        // A new IWXAPI is created on every call and is used only for the installed-client query.
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false)
        return api.isWXAppInstalled
    }

}

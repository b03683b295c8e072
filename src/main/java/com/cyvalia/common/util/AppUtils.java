/*
 * Static helpers that share no state: a language code from the system locale, dp conversion, MD5
 * hex, an empty-content check for API text, WebView setup, clipboard copy with a toast, string
 * splitting and searching, phone-number extraction and bitmap halving. The three WebView entry
 * points all end in setWebViewAtr.
 */
package com.cyvalia.common.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvalia.common.R;
import com.cyvalia.common.util.language.MultiLanguageUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App 通用工具：语言、尺寸、WebView 设置、剪贴板、md5 等
 */
public class AppUtils {

    /**
     * 系统语言：简体中文 "zh"，繁体中文 "ct"，其他语言 "en"
     */
    public static String getSysTemLalanguage(Context context) {
        // Every non-Chinese locale gives en. Chinese counts as traditional when the script is Hant
        // or the region is TW, HK or MO, so zh-Hant-SG gives ct and zh-CN gives zh.
        Locale locale = MultiLanguageUtil.getInstance().getSystemCurrentLocal();
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "ct";
        }
        return "zh";
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 10 dp
        // at density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * md5 摘要，32 位小写十六进制
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so each byte prints as two hex digits.
                // The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 题目接口返回的数据没有内容（空、null、{}、[]，或不是 json 对象）时为 true
     */
    public static boolean isResultSuess(String result) {
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        String str = result.trim();
        if (str.equals("null") || str.equals("{}") || str.equals("[]")) {
            return true;
        }
        try {
            // Only a parsable JSON object counts as content. A non-empty array such as [1] fails
            // this parse and also returns true.
            new JSONObject(str);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // WebView
    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("SetJavaScriptEnabled")
    private static void setWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Wide viewport with overview mode scales pages laid out for desktop widths down to the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * 普通网页：设置 WebView 并加载 url。主页面加载失败时隐藏 WebView，显示 rlReload（可为 null）
     */
    public static void setWebViewAtr(WebView webView, String url, View rlReload, Context context) {
        setWebSettings(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView from loading the url itself. http and https
                // links stay inside the WebView.
                return openOutside(context, request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures swap the views; a failing image or script keeps the
                // page shown. INVISIBLE keeps the WebView's layout space.
                if (request.isForMainFrame() && rlReload != null) {
                    view.setVisibility(View.INVISIBLE);
                    rlReload.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * 书籍详情页：设置 WebView 并加载 url
     */
    public static void setWebViewBookDetailAtr(Context context, WebView webView, String url) {
        setWebViewAtr(webView, url, null, context);
    }

    /**
     * 支付详情页：同 setWebViewAtr；支付宝、微信等支付链接交给对应的 App 打开
     */
    public static void setWebViewPayDetailAtr(WebView webView, String url, View rlReload, Context context) {
        setWebViewAtr(webView, url, rlReload, context);
    }

    /**
     * http/https 之外的链接（alipays://、weixin:// 等）由系统中的 App 打开
     */
    private static boolean openOutside(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK allows starting from a non-activity context. If no app handles the scheme,
            // the exception is printed and true is still returned, so the WebView stays on the
            // current page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 剪贴板
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 复制文字并提示（可在 JS 回调线程中调用，提示切回主线程）
     */
    public static void copyStr(String str, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", str));
        // The toast is posted to the main looper so it shows even when the caller is not on the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(() ->
                ToastLepUtils.showShort(context, context.getString(R.string.copy_success)));
    }

    public static void copyToClipboard(Context context, String str) {
        copyStr(str, context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 字符串
    ///////////////////////////////////////////////////////////////////////////

    public static ArrayList<String> StringToArrayList(String str, String separator) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }
        // Pattern.quote makes "." or "|" split literally. split drops trailing empty pieces but
        // keeps leading ones: "a,b,," gives [a, b] and ",a" gives ["", a].
        return new ArrayList<>(Arrays.asList(str.split(Pattern.quote(separator))));
    }

    /**
     * symbol 在 text 中每次出现的位置（不重叠）
     */
    public static List<Integer> getIndex(String text, String symbol) {
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(symbol)) {
            return list;
        }
        int index = text.indexOf(symbol);
        while (index >= 0) {
            list.add(index);
            // The search resumes after the whole match, so "aa" in "aaaa" gives 0 and 2, not 0, 1
            // and 2.
            index = text.indexOf(symbol, index + symbol.length());
        }
        return list;
    }

    /**
     * 剩余毫秒数转成 "分:秒"，小于 0 按 0 计
     */
    public static String getGapTime(long time) {
        long second = Math.max(0, time) / 1000;
        // Example: 125999 ms gives 125 s, printed as 02:05. Minutes are not capped, so one hour
        // prints as 60:00.
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 文本中的手机号
     */
    public static List<String> checkCellphone(String str) {
        // Matches 11 digits: 1, then 3 to 9, then nine more. The lookarounds reject numbers inside
        // longer digit runs, so 013812345678 yields nothing.
        return findAll("(?<!\\d)1[3-9]\\d{9}(?!\\d)", str);
    }

    /**
     * 文本中的固定电话（区号可带 "-"）
     */
    public static List<String> checkTelephone(String str) {
        // Example: both 010-12345678 and 075512345678 match as one number each.
        return findAll("(?<!\\d)0\\d{2,3}-?\\d{7,8}(?!\\d)", str);
    }

    private static List<String> findAll(String regex, String str) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        Matcher matcher = Pattern.compile(regex).matcher(str);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 图片
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 取图片的左半边或右半边
     */
    public static Bitmap imageHalfCrop(Bitmap bitmap, boolean isLeft) {
        int half = bitmap.getWidth() / 2;
        // With an odd width the last column is in neither half: width 101 gives half 50, so the
        // left half covers columns 0..49 and the right half 50..99.
        return Bitmap.createBitmap(bitmap, isLeft ? 0 : half, 0, half, bitmap.getHeight());
    }
}

/*
 * Static helpers grouped by concern; the class has no fields, so calls share no state and need no
 * order. Request helpers build the common outer body by running APIktKt.AssembleRequestBady with
 * an empty payload and then stripping "data", so callers can attach their own payload before
 * sending. Two report methods send such bodies and discard the outcome. Cache helpers round-trip
 * Serializable objects through Base64 text in SharedPreferences. File helpers create, copy, delete
 * and list paths, and unpack a resource package before reading its first JSON file. The rest clean
 * strings for file names, format seconds, scale hotspot rectangles, cut bitmaps into tiles and
 * build the permission list.
 */
package com.cyvalia.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.online.JurisdictionEntity;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ZipPathInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.R;
import com.cyvalia.common.constant.PotailEnum;
import com.cyvalia.common.event.ODDayChangeEvent;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.data.RequestCommData;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.imageUtils.ImagePiece;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 字符串、文件、请求公共参数等杂项工具
 */
public class StringTUtils {

    ///////////////////////////////////////////////////////////////////////////
    // 请求
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 处理请求返回的错误：-6006（账号在别处登录）、-8018（token 失效）清除登录信息并回到登录页，
     * 其余内容直接提示给用户
     */
    public static void requestBackLogShow(Context context, String msg) {
        // Only these exact strings match; any other non-empty text, including other numeric codes,
        // is shown as a toast.
        if ("-6006".equals(msg) || "-8018".equals(msg)) {
            // 多个请求同时失败时只处理一次
            if (ExtKt.checkLogin(context)) {
                ExtKt.ClearUserInfo(context);
                // The second argument tells the logout call which code arrived: 0 for "-6006", 1
                // for "-8018".
                ExtKt.LoginOutAndClear(context, "-6006".equals(msg) ? 0 : 1);
            }
            return;
        }
        // Null or empty messages produce no toast, so an empty message silently suppresses
        // feedback.
        if (!TextUtils.isEmpty(msg)) {
            ToastLepUtils.showShort(context, msg);
        }
    }

    /**
     * 请求的外层公共参数（不带 token），业务参数由调用方放在 "data" 中
     */
    public static com.alibaba.fastjson.JSONObject OuterParameters(Context context) throws JSONException {
        // Builds the full body and then removes "token", so the result differs from
        // OuterParametersToken only by that key; if the body has no token, the remove does
        // nothing.
        com.alibaba.fastjson.JSONObject object = OuterParametersTokenFast(context);
        object.remove("token");
        return object;
    }

    /**
     * 请求的外层公共参数（登录后带 token），业务参数由调用方放在 "data" 中
     */
    public static com.alibaba.fastjson.JSONObject OuterParametersToken(Context context) throws JSONException {
        return OuterParametersTokenFast(context);
    }

    /**
     * 同 OuterParametersToken
     */
    public static com.alibaba.fastjson.JSONObject OuterParametersTokenData(Context context) throws JSONException {
        return OuterParametersTokenFast(context);
    }

    /**
     * 外层公共参数与 APIktKt.AssembleRequestBady 完全一致（设备信息、签名、token 等），
     * 只是去掉了其中的 "data"
     */
    public static com.alibaba.fastjson.JSONObject OuterParametersTokenFast(Context context) throws JSONException {
        // An empty org.json payload is passed so the assembled body carries no business fields; a
        // fresh body is assembled on every call.
        JSONObject assembled = APIktKt.AssembleRequestBady(context, new JSONObject());
        // The org.json result becomes a fastjson object by serializing it to text and parsing
        // again, because the two libraries' object types are unrelated.
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(assembled.toString());
        // Removing "data" leaves the slot that callers fill with put("data", ...), as
        // ReportReadInformation does.
        object.remove("data");
        return object;
    }

    /**
     * 外层公共参数装进 RequestCommData，业务参数由调用方 setData
     */
    public static RequestCommData requestCommData(Context context) {
        // Same assembly as OuterParametersTokenFast, but "data" is removed from the org.json
        // object before conversion.
        JSONObject assembled = APIktKt.AssembleRequestBady(context, new JSONObject());
        assembled.remove("data");
        // Gson maps the remaining keys onto RequestCommData by field name; keys with no matching
        // field are ignored, and fields with no key keep their defaults.
        return new Gson().fromJson(assembled.toString(), RequestCommData.class);
    }

    /**
     * 上报阅读（学习）记录；成功后把资源标为已读，并通知单元页刷新
     */
    public static void ReportReadInformation(QueryTemplateOut out, Context context) {
        try {
            com.alibaba.fastjson.JSONObject object = OuterParametersToken(context);
            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
            // Payload keys are moduleCode, lessonCode and bookId; bookId is read from getBoolI().
            data.put("moduleCode", out.getModuleCode());
            data.put("lessonCode", out.getLessonCode());
            data.put("bookId", out.getBoolI());
            object.put("data", data);
            // The request is asynchronous, so the callback runs later and changes `out` after this
            // method has returned.
            lelCommonRequest.getInstance().upLoadData(object.toString(), lelConsts.GET_REPORTREAD, new lelCommonRequestCallback<String>() {
                @Override
                public void onSuccess(String bean) {
                    // Status 1 is set on the passed object only when the request succeeds, so a
                    // failed report leaves the resource unread locally.
                    out.setStaus(1);
                    // The flag persists in preferences, while the event reaches only the
                    // subscribers registered at this moment.
                    SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);
                    EventBus.getDefault().post(new ODDayChangeEvent());
                }

                // Failure, error and UI hooks are empty, so a failed report gives no feedback and
                // is not retried.
                @Override
                public void onFailures(Exception exception) {
                }

                @Override
                public void onRequsetResultUI() {
                }

                @Override
                public void onError(String error) {
                }
            });
        } catch (JSONException e) {
            // Only building the common parameters can throw here; in that case no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * ODF 报告：上报一次口语评测（type "2"）的文本和分数
     */
    public static void addODFReport(Context context, QueryTemplateOut qt, String text, String score) {
        // QueryTemplateOut supplies bookId via getBoolI(). Both public overloads funnel into the
        // private method, so the payload shape is the same for each.
        addODFReport(context, qt.getBoolI(), qt.getModuleCode(), qt.getUnitCode(), qt.getDayCode(), text, score);
    }

    /**
     * 同上，题目来自课时题（Question）
     */
    public static void addODFReport(Context context, Question qt, String text, String score) {
        addODFReport(context, qt.getBookId(), qt.getModeCode(), qt.getUnitCode(), qt.getDayCode(), text, score);
    }

    /**
     * Builds the payload with the fixed type "2". The text goes under "word", and the score is
     * sent as a string rather than a number.
     */
    private static void addODFReport(Context context, long bookId, String moduleCode, String unitCode, String dayCode,
                                     String text, String score) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookId", bookId);
            jsonObject.put("moduleCode", moduleCode);
            jsonObject.put("unitCode", unitCode);
            jsonObject.put("dayCode", dayCode);
            jsonObject.put("word", text);
            jsonObject.put("score", score);
            jsonObject.put("type", "2");
            // Fire-and-forget: every observer callback is empty and the Disposable is not kept, so
            // the call cannot be cancelled and its result is discarded.
            RetrofitManager.getInstance().getCommonService().addODFReport(APIktKt.GetRequestBody(context, jsonObject))
                    .compose(RxAdapter.exceptionTransformer())
                    .compose(RxAdapter.<Object>schedulersTransformer()).subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备标识：由设备的硬件、型号信息生成，同一台设备每次得到的值相同
     */
    public static String getUUID() {
        // Only build constants are concatenated. The same device and system build always yield the
        // same string, and devices sharing all eight values yield the same identifier.
        String devInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.ID;
        // nameUUIDFromBytes produces a name-based (type 3, MD5) UUID, giving a fixed 36-character
        // form of the text.
        return UUID.nameUUIDFromBytes(devInfo.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String urlEnodeUTF8(String str) {
        try {
            // URLEncoder applies form encoding, so a space becomes "+" rather than "%20". UTF-8 is
            // always supported, so the fallback that returns the input unchanged is not reached in
            // practice.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 缓存
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 把可序列化的对象以 Base64 文本存进 SharedPreferences
     */
    public static void putCachePrf(String key, Object object, SharedPreferences preferences) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // writeObject throws NotSerializableException, which is an IOException, if the object
            // or anything it references is not Serializable; the catch then leaves the key
            // untouched.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
            // The serialized bytes are stored as Base64 text because SharedPreferences holds
            // strings, not byte arrays.
            String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // apply updates memory at once and writes to disk in the background, so a following
            // getCachePrf in the same process already sees the value.
            preferences.edit().putString(key, value).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读出 putCachePrf 存的对象；没有存过、被清空或无法读出时为 null
     */
    public static Object getCachePrf(String key, SharedPreferences preferences) {
        // A missing key defaults to an empty string, which the check below turns into null.
        String value = preferences.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // IllegalArgumentException covers text that is not valid Base64, and
            // ClassNotFoundException covers a stored class that cannot be loaded; both return
            // null, like a missing entry.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            // The result is untyped, so callers must cast it to the class they stored.
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 文件
    ///////////////////////////////////////////////////////////////////////////

    public static boolean fileIsExists(String path) {
        // A null or empty path counts as absent instead of throwing; a directory at the path
        // counts as existing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 创建文件夹（含上级目录）
     */
    public static void creatFile(String path) {
        File file = new File(path);
        // mkdirs also creates missing parents. If the path already exists, even as a regular file,
        // nothing happens, and a failure to create is not reported.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 删除单个文件
     */
    public static void delFile(String path) {
        File file = new File(path);
        // Directories and missing paths are skipped; use deleteDirectory for folders.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除文件夹及其中的全部内容
     */
    public static void deleteDirectory(String path) {
        deleteFile(new File(path));
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory. Delete results are ignored, so a partial failure goes unnoticed.
     */
    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, and that is treated as
            // having no children.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 列出 path（name 不为空时为 path/name）下的文件，返回 "目录/文件名" 的完整路径
     */
    public static List<String> fileFind(String path, String name) {
        // Example: path "/a" with name "b" lists "/a/b" and returns entries like "/a/b/x.mp3". A
        // missing or non-directory folder gives an empty list, and paths are not normalized.
        String dir = TextUtils.isEmpty(name) ? path : path + "/" + name;
        List<String> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(dir + "/" + file.getName());
            }
        }
        return list;
    }

    /**
     * 本地资源以 "名称&版本" 命名。删除同一目录下同名资源的其他版本，只保留 path 这一份
     */
    public static void fileDeleteNOComFile(String path) {
        // Example: for ".../Book1&3" the prefix is "Book1&", so "Book1&2" in the same folder is
        // deleted (recursively if it is a directory) and "Book1&3" is kept.
        File file = new File(path);
        File parent = file.getParentFile();
        String name = file.getName();
        // lastIndexOf splits only at the final "&", so "A&B&2" has the prefix "A&B&". A name
        // without "&" deletes nothing.
        int index = name.lastIndexOf("&");
        if (parent == null || index < 0) {
            return;
        }
        String prefix = name.substring(0, index + 1);
        File[] files = parent.listFiles();
        if (files == null) {
            return;
        }
        for (File other : files) {
            if (other.getName().startsWith(prefix) && !other.getName().equals(name)) {
                deleteFile(other);
            }
        }
    }

    /**
     * 把文件复制到 destDir 目录下（文件名不变）
     */
    public static boolean copyFile(String oldPath, String destDir) {
        // Returns false without copying when the path is empty, the source is not a regular file,
        // or the destination folder cannot be created.
        if (TextUtils.isEmpty(oldPath)) {
            return false;
        }
        File src = new File(oldPath);
        if (!src.isFile()) {
            return false;
        }
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(dir, src.getName()))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Success is reported only after every byte is written. An IOException mid-copy
            // returns false and may leave a partial file behind.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开下载好的资源包：filePath 是解压后的目录（若还是 zip 文件，先解压到同名目录），
     * 读取其中的 json 文件。json 为包内的数据文本，path 为 json 所在目录（资源文件相对于它）。
     * 资源包不存在或无法解压时返回 null。
     */
    public static ZipPathInfo OpenZipAndJsonGey(Context context, String filePath) {
        // A null, empty or missing path returns null. A directory is read directly, and a regular
        // file is treated as a zip archive.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        File dir = file;
        if (file.isFile()) {
            String name = file.getName();
            int dot = name.lastIndexOf(".");
            // Folder naming: "book.zip" unpacks to "book". A name with no dot, or only a leading
            // dot such as ".pack", gets "_unzip" appended, so "data" becomes "data_unzip".
            dir = new File(file.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_unzip");
            try {
                // The archive is extracted again on every call, writing over files already in the
                // folder.
                unZip(file, dir);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        ZipPathInfo info = new ZipPathInfo();
        File json = findJsonFile(dir);
        if (json == null) {
            // With no JSON file, json is "" and path is the package root, so callers still receive
            // the folder.
            info.setJson("");
            info.setPath(dir.getAbsolutePath());
            return info;
        }
        try {
            // A read failure returns null, the same as a missing package, rather than an info with
            // empty JSON.
            info.setJson(readText(json));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // path is the JSON file's own folder, which may be a subfolder of the package root.
        info.setPath(json.getParentFile().getAbsolutePath());
        return info;
    }

    /**
     * 按层次查找第一个 .json 文件
     */
    private static File findJsonFile(File dir) {
        // Breadth-first: every file in a folder is checked before its subfolders are queued, so a
        // shallower JSON file wins over a deeper one. Among siblings, the winner depends on
        // listFiles order, which is unspecified.
        LinkedList<File> queue = new LinkedList<>();
        queue.add(dir);
        while (!queue.isEmpty()) {
            File[] files = queue.removeFirst().listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                // The extension check ignores case, so "DATA.JSON" also matches.
                if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".json")) {
                    return f;
                }
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    queue.add(f);
                }
            }
        }
        return null;
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is collected before decoding, so a multi-byte UTF-8 character split
            // across two buffer reads is still decoded correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // 去掉 UTF-8 BOM
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        }
    }

    private static void unZip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Canonical paths resolve ".." and symbolic links, so the check compares the location
            // where each entry would really be written.
            String dirPath = dir.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry resolving outside dir, such as "../x", stops extraction with an
                // IOException, and entries written before it stay on disk. Appending the separator
                // keeps a sibling like "bookOld" from passing as inside "book".
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for file entries too, because an archive may list a file
                // without a separate entry for its folder.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 字符串
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 书名用作文件夹名：只保留英文字母和数字（纯中文书名得到空串）
     */
    public static String replaceBookNameLetter(String bookName) {
        if (bookName == null) {
            return "";
        }
        // Example: "New Concept 1" becomes "NewConcept1". Accented and non-Latin letters are
        // removed as well.
        return bookName.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * 名称用作路径：去掉文件名中不允许出现的字符
     */
    public static String replacePathLetter(String name) {
        if (name == null) {
            return "";
        }
        // Removes only the characters \ / : * ? " < > |, keeping spaces and dots, so "Unit 1: Hi?"
        // becomes "Unit 1 Hi".
        return name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /**
     * 去掉标点，只保留字母、数字和空格（用于数单词）
     */
    public static String replaceLetter(String text) {
        if (text == null) {
            return "";
        }
        // \p{L} and \p{N} keep letters and digits of any script, and the plain space is the only
        // separator kept. "Hello, world!" becomes "Hello world", while tabs and newlines are
        // dropped.
        return text.replaceAll("[^\\p{L}\\p{N} ]", "");
    }

    /**
     * 文本用作录音文件名：字母、数字以外的字符都换成 "_"
     */
    public static String replaceLetter2(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^\\p{L}\\p{N}]", "_");
    }

    /**
     * 评测文本对应的录音文件名：转成文件名可用的字符，最多取前 80 个
     */
    public static String getVoiceName(String text) {
        String name = replaceLetter2(text);
        // The cut happens after replacement, so two texts whose cleaned forms share their first 80
        // characters get the same file name.
        return name.length() > 80 ? name.substring(0, 80) : name;
    }

    /**
     * 空格个数
     */
    public static int getCountBlank(String text) {
        int count = 0;
        if (text == null) {
            return count;
        }
        for (int i = 0; i < text.length(); i++) {
            // Only U+0020 counts; tabs, newlines and non-breaking spaces do not.
            if (text.charAt(i) == ' ') {
                count++;
            }
        }
        return count;
    }

    /**
     * 替换题干中的空格、换行占位符
     */
    public static String ReplaceString(String title) {
        // A null title throws NullPointerException. Space placeholders are replaced before
        // line-feed placeholders, which matters only if one replacement produces the other
        // placeholder.
        String newTitle = title.replace(PotailEnum.SPACE.getOldPatail(), PotailEnum.SPACE.getNewPatail());
        return newTitle.replace(PotailEnum.LINEFEED.getOldPatail(), PotailEnum.LINEFEED.getNewPatail());
    }

    /**
     * 逗号分隔的图片地址拆成列表
     */
    public static List<String> urlList(String urls) {
        // Example: "a.png, ,b.png," yields ["a.png", "b.png"]. Blank pieces are dropped and kept
        // pieces are trimmed.
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(urls)) {
            return list;
        }
        for (String url : urls.split(",")) {
            if (!TextUtils.isEmpty(url.trim())) {
                list.add(url.trim());
            }
        }
        return list;
    }

    /**
     * 限制输入框最多 max 个字符，超出时提示 msg
     */
    public static void lengthFilterUtils(Activity activity, EditText editText, int max, String msg) {
        // setFilters replaces every filter already on the field rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the edit fits unchanged, and a shortened or empty
                // sequence when it must cut. The toast therefore appears exactly when input was
                // truncated or refused.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    ToastLepUtils.showShort(activity, msg);
                }
                return result;
            }
        }});
    }

    /**
     * 剪贴板当前的文字，没有时为空串
     */
    public static String clipboardPaste(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = manager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. coerceToText turns non-text items, such as a URI, into
        // text.
        CharSequence text = clipData.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 时间
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 秒数转成 "分:秒"，例如 75 得到 "01:15"
     */
    public static String TimeToData(int second) {
        // Minutes are not wrapped into hours: 3725 becomes "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 游戏结束：停止计时并显示用时
     */
    public static void setGameResult(Chronometer chronometer, TextView textView) {
        // Stopping only freezes the display; the time shown is computed from base to the moment of
        // this call.
        chronometer.stop();
        textView.setText(setGameResultByMS(chronometer));
    }

    /**
     * 显示用时（秒）
     */
    public static void setGameResult(int second, TextView textView) {
        textView.setText(TimeToData(second));
    }

    /**
     * 计时器从 base 开始已走过的时间，"分:秒"
     */
    public static String setGameResultByMS(Chronometer chronometer) {
        // Chronometer bases are on the elapsedRealtime clock, which keeps counting during deep
        // sleep. Dividing by 1000 truncates, so 1999 ms shows "00:01".
        long ms = SystemClock.elapsedRealtime() - chronometer.getBase();
        return TimeToData((int) (ms / 1000));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 其他
    ///////////////////////////////////////////////////////////////////////////

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        // Flags 0 asks for basic info only. On Android 11 and later, a package outside this app's
        // declared visibility also throws NameNotFoundException and so reads as absent.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 位置字符串（"左,上,宽,高"，图片原始像素，可带括号）按缩放比例换算到屏幕上，
     * 再向四周各放大 expand 像素，便于点中。RectEntity 的 right、bottom 存宽、高。
     */
    public static RectEntity rectDoo(int expand, String position, double scale) {
        List<Double> values = new ArrayList<>();
        // The regex pulls numbers in order, skipping brackets, commas and spaces, and accepts
        // negatives and decimals; any numbers after the fourth are ignored.
        Matcher matcher = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(position);
        while (matcher.find()) {
            values.add(Double.parseDouble(matcher.group()));
        }
        RectEntity rect = new RectEntity();
        // With fewer than four numbers, a RectEntity with its default field values is returned.
        if (values.size() < 4) {
            return rect;
        }
        // Example: "(10,20,100,50)" with scale 2 and expand 5 gives left 15, top 35, width 210 and
        // height 110. Left and top are clamped at 0, and width and height grow by 2*expand so the
        // box extends by expand on every side.
        rect.setLeft((int) Math.max(0, values.get(0) * scale - expand));
        rect.setTop((int) Math.max(0, values.get(1) * scale - expand));
        rect.setRight((int) (values.get(2) * scale + expand * 2));
        rect.setBottom((int) (values.get(3) * scale + expand * 2));
        return rect;
    }

    /**
     * 把图片切成 xPiece 列、yPiece 行，按从左到右、从上到下编号
     */
    public static List<ImagePiece> splitImage(Bitmap bitmap, int xPiece, int yPiece) {
        List<ImagePiece> pieces = new ArrayList<>(xPiece * yPiece);
        // Integer division drops remainders: width 100 with 3 columns gives 33-pixel pieces and
        // leaves out the last pixel column. An xPiece or yPiece of 0 throws ArithmeticException.
        int pieceWidth = bitmap.getWidth() / xPiece;
        int pieceHeight = bitmap.getHeight() / yPiece;
        for (int i = 0; i < yPiece; i++) {
            for (int j = 0; j < xPiece; j++) {
                ImagePiece piece = new ImagePiece();
                // Indexes count row by row: with 3 columns, row 1, column 2 is index 5.
                piece.setIndex(j + i * xPiece);
                piece.setBitmap(Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight, pieceWidth, pieceHeight));
                pieces.add(piece);
            }
        }
        return pieces;
    }

    /**
     * 权限说明页的四行：0 通知、1 存储、2 麦克风、3 媒体音量。0 和 3 由页面自己读取状态
     */
    public static List<JurisdictionEntity> getListData(Context context) {
        String[] titles = {
                context.getString(R.string.jurisdiction_notice_title),
                context.getString(R.string.jurisdiction_storage_title),
                context.getString(R.string.jurisdiction_record_title),
                context.getString(R.string.jurisdiction_volume_title)};
        String[] intros = {
                context.getString(R.string.jurisdiction_notice_intro),
                context.getString(R.string.jurisdiction_storage_intro),
                context.getString(R.string.jurisdiction_record_intro),
                context.getString(R.string.jurisdiction_volume_intro)};
        List<JurisdictionEntity> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            JurisdictionEntity entity = new JurisdictionEntity();
            // The loop index is the row type, matching the order of the title and intro arrays.
            entity.setJurisdictionTyple(i);
            entity.setJsdTitle(titles[i]);
            entity.setJsdInttraductuon(intros[i]);
            list.add(entity);
        }
        // From TIRAMISU on, image access is checked through READ_MEDIA_IMAGES, and before that
        // through READ_EXTERNAL_STORAGE. Rows 0 and 3 keep their default open value.
        list.get(1).setOpen(ContextCompat.checkSelfPermission(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        list.get(2).setOpen(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);
        return list;
    }
}

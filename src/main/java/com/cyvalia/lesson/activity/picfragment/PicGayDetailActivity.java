/*
 * Loads a picture book's page list from a JSON file inside its unpacked download folder and shows
 * one fragment per page in a swipe pager, with an extra closing page at the end. initData picks
 * the folder from one of two intent extras, getZipData finds and parses the JSON, and the pages
 * are then filtered by the "type" extra before fragments are built. The page-change listener locks
 * swiping on unfinished work-title pages using saved progress. Reaching the closing page of a book
 * opened with ApiPicBookOut asks the server to unlock the next book.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.api.entity.studycenter.ApiPicBookOut;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.util.sp.SharedPrefUtils;
import com.cyvalia.common.view.transformer.DepthPageTransformer;
import com.cyvalia.common.view.viewpager.MyLimitViewPage;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.PicGalleryAdapter;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PicGayDetailActivity extends BaseActivity {

    MyLimitViewPage vpPicPage;
    ImageView ivBack;
    /**
     * Pages actually shown; each index matches the pager position and the adapter item.
     */
    private ArrayList<PicGlyInfo> picGlyInfoList = new ArrayList<>();
    private QueryTemplateOut queryTemplateOut;
    /**
     * Full page list parsed from the JSON file; stays null when no data could be read, which
     * initData treats as an error.
     */
    private ArrayList<PicGlyInfo> picGlyInfoArrayList;
    private String picGlyInfoStr;
    private List<PicBaseFragment> fragmentList = new ArrayList<>();
    /**
     * Created in initData and released in onDestroy, so it is null only if initData never ran.
     */
    public MediaPlayer playerCommon;
    private PicGalleryAdapter picGalleryAdapter;
    /**
     * Folder that holds the JSON file, found by getZipData and copied into every page.
     */
    private String filePath;
    private String bookName;
    private String version;
    /**
     * Start page for the pager; nothing shown here changes it from 0.
     */
    private int positions = 0;
    /**
     * Root folder of the unpacked book, whose subfolders getZipData scans.
     */
    private String zipFilePath;
    private Context context;
    private ApiPicBookOut apiPicBookOut;
    private lelCommonRequest commonRequest;

    @Override
    public int onBindLayout() {
        return R.layout.activity_pic_gallery_detail;
    }

    @Override
    public void initView() {
        this.context = this;
        vpPicPage = findViewById(R.id.vpPicPage);
        ivBack = findViewById(R.id.ivBack);
        setListener();
        // The callback is empty, so this call has only the effect of the base method itself.
        clickAudioPermissions(() -> {
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag that activeNextPic's success handler sets to true, so it is true only if
        // an unlock succeeded since this screen last resumed.
        SharedPrefUtils.getInstance(context).putBoolean("UPDATE_NEXT_PIC", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerCommon != null) {
            playerCommon.release();
        }
    }

    private void setListener() {
        ivBack.setOnClickListener(view -> finish());
        vpPicPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPositon;
            int position;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                this.position = i;
            }

            private PicGlyInfo picGlyInfo;
            private ArrayList<PicGlyInfo> picGlyInfoListLocal;
            private String bookPath;
            private String objPath;

            @Override
            public void onPageSelected(int i) {
                // Guards the lookup into picGlyInfoList; any out-of-range position just allows
                // swiping.
                if (i < picGlyInfoList.size()) {
                    picGlyInfo = picGlyInfoList.get(i);
                    picGlyInfoListLocal = new ArrayList<>();
                    bookPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic";
                    // Saved progress is keyed by the book folder path built from the first page's
                    // book name, so every page of one book reads the same entry.
                    objPath = bookPath + "/" + picGlyInfoList.get(0).getBookName();
                    String jsonPath = SharedPrefStuUtils.getInstance(context).getString(objPath);
                    Type userListType = new TypeToken<ArrayList<PicGlyInfo>>() {
                    }.getType();
                    // Gson returns null for a missing (null) entry, which sends control to the
                    // fallback branch below.
                    picGlyInfoListLocal = new Gson().fromJson(jsonPath, userListType);
                    if (picGlyInfoListLocal != null) {
                        // Swiping away is allowed once the page is passed or when it is not a
                        // work-title page. Example: a "PictureBookTypeWorkTitle" page with hasPass
                        // false locks the pager until it is passed.
                        vpPicPage.setScrollble(picGlyInfoListLocal.get(i).isHasPass() || !picGlyInfoListLocal.get(i).getVcState().equals("PictureBookTypeWorkTitle"));
                    } else {
                        // With no saved progress, title pages are always locked, and pages without
                        // a state stay free.
                        if (picGlyInfo.getVcState() != null) {
                            vpPicPage.setScrollble(!picGlyInfo.getVcState().equals("PictureBookTypeWorkTitle"));
                        } else {
                            vpPicPage.setScrollble(true);
                        }
                    }
                } else {
                    vpPicPage.setScrollble(true);
                }
                // The last index is the appended "PicDetailLast" page, and the unlock runs only
                // for books opened through ApiPicBookOut.
                if ((picGlyInfoList.size() - 1 == i) && apiPicBookOut != null) {
                    activeNextPic();
                }
            }

            /**
             * 激活下一本绘本
             */
            private void activeNextPic() {
                // The body is the token parameters plus data {isLockNext: 1, picBookId: bid}. The
                // loading view is shown before sending and hidden in onRequsetResultUI.
                commonRequest = lelCommonRequest.getInstance();
                try {
                    JSONObject jsonObject = StringTUtils.OuterParametersToken(PicGayDetailActivity.this);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("isLockNext", 1);
                    jsonObject1.put("picBookId", apiPicBookOut.getBid());
                    jsonObject.put("data", jsonObject1);
                    showLoading();
                    commonRequest.upLoadData(jsonObject.toString(), lelConsts.ACTIVE_NEXT, new lelCommonRequestCallback<JSONObject>() {
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            if (response != null) {
                                LogUtil.e("PicgayDetail", "激活下一本");
                                // A non-null response marks the unlock as done for whatever reads
                                // this flag after onResume reset it.
                                SharedPrefUtils.getInstance(context).putBoolean("UPDATE_NEXT_PIC", true);
                            }
                        }

                        @Override
                        public void onFailures(Exception t) {
                            StringTUtils.requestBackLogShow(PicGayDetailActivity.this, "请求超时");
                        }

                        @Override
                        public void onError(String code) {
                            StringTUtils.requestBackLogShow(PicGayDetailActivity.this, code);
                        }
                    }, "Common");
                } catch (Exception e) {
                    // Any error while building or sending the request is only printed, and the
                    // page stays as it is.
                    e.printStackTrace();
                }
            }

            // False only while the user is dragging, and set back to true when the scroll settles
            // or stops.
            private boolean isScrolled;

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    /**表示没有滑动*/
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (vpPicPage.getCurrentItem() == vpPicPage.getAdapter().getCount() - 2 && !isScrolled) {

                        }
                        if (vpPicPage.getCurrentItem() == 0 && !isScrolled) {
                        }
                        isScrolled = true;
                        break;
                    /**表示正在拖动或则是没有松开手*/
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolled = false;
                        break;
                    /**表示屏幕正在自动滑动*/
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScrolled = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // Starts from an empty list so pages from an earlier load are not kept.
        picGlyInfoList = new ArrayList<>();
        playerCommon = new MediaPlayer();
        vpPicPage.setScrollble(true);
        String type = getIntent().getStringExtra("type");
        apiPicBookOut = (ApiPicBookOut) getIntent().getSerializableExtra("ApiPicBook");
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // Both extras can set the folder. When ApiPicBookOut is present it is read second and
        // wins.
        if (queryTemplateOut != null) {
            zipFilePath = queryTemplateOut.getDownLoadPtah();
            bookName = queryTemplateOut.getBook().getBookName();
            version = queryTemplateOut.getBook().getVersion();
        }
        if (apiPicBookOut != null) {
            apiPicBookOut.getPicBookImgUrl();
            apiPicBookOut.getBid();
            bookName = apiPicBookOut.getPicBookName();
            version = apiPicBookOut.getVersion();
            String path = bookName + "/" + version;
            // Example: book "A", version "2" gives BOOKDOWNLOAD_PATH + "LELstudentPic/A/2".
            zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic/" + path;
        }
        LogUtil.e("PicGayDetailActivity", "耗时开始：" + System.currentTimeMillis());
        // Fills filePath and picGlyInfoArrayList, or leaves the list null (and may finish the
        // activity) when no data is found.
        getZipData();
        LogUtil.e("PicGayDetailActivity", "耗时开始：2" + System.currentTimeMillis());
        if (picGlyInfoArrayList == null) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_get_data_error));
            return;
        }
        // Page numbers are indices into the full list, so they keep their original values after
        // filtering.
        for (int i = 0; i < picGlyInfoArrayList.size(); i++) {
            picGlyInfoArrayList.get(i).setVersion(version);
            picGlyInfoArrayList.get(i).setBookName(bookName);
            picGlyInfoArrayList.get(i).setFilePath(filePath);
            picGlyInfoArrayList.get(i).setPage(i);
            // READ keeps every page. PONUN keeps only voice-play pages and relabels them as
            // follow-along pages. Example: 5 pages with two voice-play pages give 2 pages plus the
            // closing page.
            if (type.equals("READ")) {
                picGlyInfoList.add(picGlyInfoArrayList.get(i));
            } else if (type.equals("PONUN")) {
                /**跟读类型*/
                if (TextUtils.isEmpty(picGlyInfoArrayList.get(i).getVcState()))
                    continue;
                if (picGlyInfoArrayList.get(i).getVcState().equals("PictureBookTypeVoicePlay")) {
                    picGlyInfoArrayList.get(i).setVcState("PictureBookTypeVoicePonun");
                    picGlyInfoList.add(picGlyInfoArrayList.get(i));
                }
            }
        }
        /**添加最后一页*/
        PicGlyInfo picGlyInfo = new PicGlyInfo();
        picGlyInfo.setVersion(version);
        picGlyInfo.setFilePath(filePath);
        // The closing page is numbered one past the last real page of the full list.
        picGlyInfo.setPage(picGlyInfoArrayList.size());
        picGlyInfo.setBookName(bookName);
        picGlyInfo.setVcState("PicDetailLast");
        picGlyInfoList.add(picGlyInfo);
        LogUtil.e("PicGayDetailActivity", "耗时开始3：" + System.currentTimeMillis());
        // Always true, because the closing page was just added.
        if (picGlyInfoList.size() > 0) {
            for (int i = 0; i < picGlyInfoList.size(); i++) {
                PicBaseFragment fragment = FragmentChoseUtils.getPicFragment(picGlyInfoList.get(i).getVcState());
                // Fragments are skipped when the factory returns null, so fragmentList can be
                // shorter than picGlyInfoList.
                if (fragment != null) fragmentList.add(fragment);
            }
        }
        picGalleryAdapter = new PicGalleryAdapter(getSupportFragmentManager(), fragmentList, picGlyInfoList);
        vpPicPage.setOffscreenPageLimit(0);
        vpPicPage.setAdapter(picGalleryAdapter);
        // Passing false jumps to the page without the scroll animation.
        vpPicPage.setCurrentItem(positions, false);
        vpPicPage.setPageTransformer(true, new DepthPageTransformer());
        LogUtil.e("PicGayDetailActivity", "耗时开始4" + System.currentTimeMillis());
        if (queryTemplateOut != null) {
            // 上报阅读信息
            StringTUtils.ReportReadInformation(queryTemplateOut, context);
        }
    }

    /**
     * A field, not a local, so the value found by getZipData stays set after it returns.
     */
    private String jsonFileName = null;

    /**
     * 获取对应的JSON 数据
     */
    private void getZipData() {
        // With no folder path, picGlyInfoArrayList stays null and initData shows its error toast.
        if (TextUtils.isEmpty(zipFilePath)) return;
        File file = new File(zipFilePath);
        File[] files = file.listFiles();
        try {
            if (files == null || files.length == 0) {
                ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
            return;
        }
        // Each folder whose path lacks "msc" becomes filePath, and the first ".json" entry inside
        // it is taken. A later matching folder overwrites both, so the last one scanned wins.
        for (int i = 0; i < files.length; i++) {
            File zipfile = files[i];
            if (zipfile.isDirectory()) {
                if (!files[i].getAbsolutePath().contains("msc")) {
                    filePath = files[i].getAbsolutePath();
                    File[] zipFiles = new File(filePath).listFiles();
                    for (int j = 0; j < zipFiles.length; j++) {
                        if (zipFiles[j].getAbsolutePath().toString().contains(".json")) {
                            jsonFileName = zipFiles[j].getAbsolutePath();
                            break;
                        }
                    }
                }
            } else {
                LogUtil.e("TAG","本地资源错误");
            }
        }
        // With no JSON file found, the activity finishes. The list is still null, so initData also
        // returns early.
        if (jsonFileName == null || jsonFileName.isEmpty()) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
            return;
        }
        picGlyInfoStr = getJson(jsonFileName);
        Type userListType = new TypeToken<List<PicGlyInfo>>() {
        }.getType();
        Gson gson = new Gson();
        // Cleared here so initData fills a fresh list of fragments.
        fragmentList = new ArrayList<>();
        // Gson returns null for an empty string, which leads to the same error path in initData.
        picGlyInfoArrayList = gson.fromJson(picGlyInfoStr, userListType);
    }

    /**
     * Returns the whole file as one string. On any read error it returns what was read so far,
     * which may be empty.
     */
    private String getJson(String fFile) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(fFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fis, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String line;
            // 分行读取
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped. This is harmless for JSON, whose structure does not
                // depend on them.
                sb.append(line);
            }
            inputStreamReader.close();
            fis.close();
            reader.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader again when reading stopped early. A second close on a closed
            // reader is allowed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}

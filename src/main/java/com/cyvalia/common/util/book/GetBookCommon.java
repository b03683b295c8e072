/*
 * Decides how a book is opened from its apiUrl code. Some codes navigate straight to a dedicated
 * screen. Others post the book id, encoded token and device to a service and hand the result to
 * the caller, which passes it back into IntoCompleteActivity to pick the screen. getCompelete
 * marks the end of an attempt, and getCompeletSuccess delivers fetched data before that end
 * signal. setBookGif picks one random URL from a comma-separated list.
 */
package com.cyvalia.common.util.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.CommonService;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFun;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.R;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Random;

import org.json.JSONObject;

// 获取教材信息，并跳转到教材列表页

public class GetBookCommon {
    /**
     * For request-based books, getCompeletSuccess fires from onNext and getCompelete follows from
     * onComplete. When decoding fails only a toast is shown, and the caller still gets
     * getCompelete.
     */
    public interface OnGetBookInfoCallBack {
        //调用方法成功，结果返回
        void getCompeletSuccess(Object b);
        //请求结束
        void getCompelete();
    }

    /**
     * The apiUrl codes handled here must stay consistent with IntoCompleteActivity. Codes 0, 5 and
     * 8 deliver NewBookFun; codes 1, 2 and 7 deliver NewBookFunOnLine. Every other handled code
     * navigates here and never calls getCompeletSuccess.
     */
    public void getBookDetail(final MyBook book, final Context context, OnGetBookInfoCallBack onGetBookInfoCallBack) {
        try {
            CommonService bookService = RetrofitManager.getInstance().getCommonService();
            long bookid = book.getBookId();
            // The token is read from the "StudentUser" preferences file, the same key
            // BookIntoLimit checks to decide whether the student is logged in.
            SharedPreferences sp = context.getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
            String token=sp.getString("studentToken_v2", "");
            // Only a non-empty token is passed through Des3Util.encode; an empty token is sent as
            // an empty string.
            final String adjustToken=(!TextUtils.isEmpty(token))?Des3Util.encode(token):token;
            // An apiUrl value with no case here falls out of the switch without calling either
            // callback.
            switch (book.getApiUrl()) {
                case 26:
                    ARouter.getInstance().build("/book/od/OxfordDiscoverBookActivity").withSerializable("bookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;

                case 35:
                    ARouter.getInstance().build("/book/rf/ReadingFutureBookActivity").withSerializable("bookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                // These three codes share one request and one response type; IntoCompleteActivity
                // later separates 0 from 5 and 8.
                case 0:
                case 5:
                case 8:
                    JSONObject objectBook = new JSONObject();
                    // JSONObject.put may throw JSONException, which the outer catch reports
                    // through getCompelete.
                    objectBook.put("bookId", bookid);
                    objectBook.put("token", adjustToken);
                    objectBook.put("device", "phone");
                    bookService.postBookModuleAsNew(APIktKt.GetRequestBody(context,objectBook))
                            .compose(RxAdapter.exceptionTransformer())
                            .compose(RxAdapter.schedulersTransformer())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(String response) {
                                    // The endpoint returns a raw String, so it is decoded here; a
                                    // null result is treated as a data error and no data is passed
                                    // on.
                                    NewBookFun data=APIktKt.dataDecode(context,response,NewBookFun.class);
                                    if (data==null){
                                        ToastUtil.showToast(context.getString(R.string.msg_data_error));
                                    }else {
                                        // The original book is attached so the receiver has both
                                        // the book and its fetched content.
                                        data.setBook(book);
                                        onGetBookInfoCallBack.getCompeletSuccess(data);
                                    }
                                }
                                @Override
                                public void onError(Throwable e) {
                                    // Under the Observer contract onError ends the stream without
                                    // onComplete, so getCompelete is called here as well.
                                    StringTUtils.requestBackLogShow(context,e.getMessage());
                                    onGetBookInfoCallBack.getCompelete();

                                }

                                @Override
                                public void onComplete() {
                                    onGetBookInfoCallBack.getCompelete();
                                }
                            });
                    break;
                // Code 1 uses queryBookUnit, whose response already arrives typed as
                // NewBookFunOnLine, so no decoding step is needed.
                case 1:
                    JSONObject objectUnit = new JSONObject();
                    objectUnit.put("bookId", bookid);
                    objectUnit.put("token", adjustToken);
                    objectUnit.put("device", "phone");
                    bookService.queryBookUnit(APIktKt.GetRequestBody(context,objectUnit))
                            .compose(RxAdapter.exceptionTransformer())
                            .compose(RxAdapter.schedulersTransformer())
                            .subscribe(new Observer<NewBookFunOnLine>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(NewBookFunOnLine data) {
                                    if (data==null){
                                        ToastUtil.showToast(context.getString(R.string.msg_data_error));
                                    }else {
                                        data.setBook(book);
                                        // The encoded token is copied onto the result only when
                                        // non-empty, leaving the model's own token otherwise.
                                        if(!TextUtils.isEmpty(adjustToken)) {
                                            data.setToken(adjustToken);
                                        }
                                        onGetBookInfoCallBack.getCompeletSuccess(data);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    StringTUtils.requestBackLogShow(context,e.getMessage());
                                    onGetBookInfoCallBack.getCompelete();

                                }

                                @Override
                                public void onComplete() {
                                    onGetBookInfoCallBack.getCompelete();
                                }
                            });
                    break;
                // Codes 2 and 7 use queryBookUnitList and handle the result exactly like code 1.
                case 2:
                case 7:
                    JSONObject object = new JSONObject();
                    object.put("bookId", bookid);
                    object.put("token", adjustToken);
                    object.put("device", "phone");
                    bookService.queryBookUnitList(APIktKt.GetRequestBody(context,object))
                            .compose(RxAdapter.exceptionTransformer())
                            .compose(RxAdapter.schedulersTransformer())
                            .subscribe(new Observer<NewBookFunOnLine>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(NewBookFunOnLine data) {
                                    if (data==null){
                                        ToastUtil.showToast(context.getString(R.string.msg_data_error));
                                    }else {
                                        data.setBook(book);
                                        if(!TextUtils.isEmpty(adjustToken)) {
                                            data.setToken(adjustToken);
                                        }
                                        onGetBookInfoCallBack.getCompeletSuccess(data);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    StringTUtils.requestBackLogShow(context,e.getMessage());
                                    onGetBookInfoCallBack.getCompelete();

                                }

                                @Override
                                public void onComplete() {
                                    onGetBookInfoCallBack.getCompelete();
                                }
                            });
                    break;
                // These codes need no request: the payload is built locally from the book, with
                // its sellType and token, and passed to the screen.
                case 3:
                case 10:
                case 11:
                    NewBookFunOnLine dataOnLine = new NewBookFunOnLine();
                    dataOnLine.setSellType(book.getSellType());
                    dataOnLine.setBook(book);

                    if(!TextUtils.isEmpty(adjustToken)) {
                        dataOnLine.setToken(adjustToken);
                    }
                    // Code 3 opens the Greenman screen; codes 10 and 11 share the NewThinking
                    // screen.
                    if(book.getApiUrl()==3){
                        ARouter.getInstance().build("/book/GreenmanBookActivity")
                                .withSerializable("BookFunOrNewOnLineData", dataOnLine)
                                .navigation();
                    }else {
                        ARouter.getInstance().build("/book/NewThinkingActivity")
                                .withSerializable("BookFunOrNewOnLineData", dataOnLine)
                                .navigation();
                    }

                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 4://Spark
                    ARouter.getInstance().build("/lesson/SparkEnterActivity")
                            .withSerializable("SparkBookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 6:
                    ARouter.getInstance().build("/book/PicBookActivity").withSerializable("PictBookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 9:
                    ARouter.getInstance().build("/book/BookFunLevelActivity").withSerializable("LevelBookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 17:
                case 20:
                case 21:
                    //根据书封面跳转
                    ARouter.getInstance().build("/book/MultiCoverBookActivity").withSerializable("MultiCoverBookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 23:
                    //根据书封面跳转
                    ARouter.getInstance().build("/book/MultiCoverBook2Activity").withSerializable("MultiCoverBookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 18:
                    ARouter.getInstance().build("/book/OneThousandWordsActivity").withSerializable("BookFunOrNewData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 22:
                    ///每日一个故事
                    ARouter.getInstance().build("/book/OneStoryADayActivity").withSerializable("bookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;
                case 19:
                    ARouter.getInstance().build("/lesson/OpwActivity2").withSerializable("BookFunOrNewData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;

                // Codes 30 to 32 open the same screen as code 35.
                case 30:
                case 31:
                case 32:
                    ARouter.getInstance().build("/book/rf/ReadingFutureBookActivity").withSerializable("bookData", book).navigation();
                    onGetBookInfoCallBack.getCompelete();
                    break;

            }
        } catch (Exception e) {
            // Any exception while preparing the request or navigating is only printed, and the
            // caller is told the attempt ended.
            e.printStackTrace();
            onGetBookInfoCallBack.getCompelete();
        }

    }

    /**
     * A value without a comma, or an empty one, is returned unchanged. "a.gif,b.gif" splits into
     * two entries, and nextInt(2) picks index 0 or 1 with equal chance.
     */
    public static String setBookGif(String bookPicUrl){
        if (!TextUtils.isEmpty(bookPicUrl) && bookPicUrl.contains(",")){
            String[] urls = bookPicUrl.split(",");
            if (urls != null){
                int indexSize = urls.length;
                Random random = new Random();
                int index = random.nextInt(indexSize);
                index = index % indexSize;
                bookPicUrl = urls[index];
            }
        }
        return bookPicUrl;
    }


    /**
     * obj must be the value delivered by getCompeletSuccess for this same book. The casts below
     * assume NewBookFun for codes 0, 5 and 8 and NewBookFunOnLine otherwise, and throw
     * ClassCastException on a mismatch.
     */
    public void IntoCompleteActivity(Context context,
                                     MyBook book,
                                     Object obj) {
        if (context == null) {
            return;
        }
        // A marketingFlag of 1 overwrites the book's own sellType with 1 before it is copied into
        // the payload, so the caller's book object changes too.
        if (book.getMarketingFlag()==1){
            book.setSellType(1);
        }
        if (book.getApiUrl() == 0) {
            NewBookFun bookFunData = (NewBookFun) obj;
            String path = "";
            // haveUnit -1 opens the module screen; any other haveUnit opens the new-style screen.
            if (bookFunData.getHaveUnit() == -1) {
                path = "/book/BookFunModuleActivity";
            } else {
                path = "/book/BookFunNewActivity";
            }
            bookFunData.setSellType(book.getSellType());
            ARouter.getInstance().build(path).withSerializable("BookFunOrNewData", bookFunData).navigation();
        } else if (book.getApiUrl() == 5 || book.getApiUrl() == 8){
            NewBookFun bookFunData = (NewBookFun) obj;
            bookFunData.setSellType(book.getSellType());

            ARouter.getInstance().build("/lesson/OpwActivity")
                    .withSerializable("BookFunOrNewData", bookFunData)
                    .navigation();
        } else {
            NewBookFunOnLine obj1 = (NewBookFunOnLine) obj;
            String path = "";
            // Only codes 1, 2 and 7 have a screen here; any other code returns without navigating.
            if (book.getApiUrl() == 1) {
                path = "/book/BookFunOnLineActivity";
            } else if (book.getApiUrl() == 2) {
                path = "/book/PhonicsMonsterActivity";
            } else if (book.getApiUrl() == 7) {
                path = "/book/DisneyActivity";
            } else {
                return;
            }

            // Copied after the marketingFlag adjustment so the opened screen sees the final
            // sellType.
            obj1.setSellType(book.getSellType());

            ARouter.getInstance().build(path).withSerializable("BookFunOrNewOnLineData", obj1).navigation();
        }
    }
}

/*
 * Declares the HTTP endpoints the client calls, as a Retrofit interface whose implementation
 * Retrofit generates at runtime. Every method is a POST that sends the caller's prebuilt okhttp3
 * RequestBody exactly as given, so the caller picks the content type and encoding and no converter
 * touches the request. Each method returns an RxJava 3 Observable of RespDTOKt around the response
 * payload, which needs the Retrofit instance to carry an RxJava 3 call adapter. Paths with no
 * leading slash resolve beneath the base URL's own path, while the two that start with a slash,
 * /uploadLesson and /lesson/addShare, resolve from the host root and drop that path.
 */
package com.cyvalia.api;

import com.cyvalia.api.dto.RespDTOKt;
import com.cyvalia.api.entity.banner.AdvertisementExhibitionListBean;
import com.cyvalia.api.entity.banner.BannerInfo;
import com.cyvalia.api.entity.book.BookUnitAndModuleBean;
import com.cyvalia.api.entity.book.CalendarReadBean;
import com.cyvalia.api.entity.book.GeneralLessonsBean;
import com.cyvalia.api.entity.book.GetBookRelevanceBean;
import com.cyvalia.api.entity.book.LessonByCodeBean;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBFChildInfo;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.entity.book.ODHomeWorkBean;
import com.cyvalia.api.entity.book.SnBookInfo;
import com.cyvalia.api.entity.book.UnLockBookData;
import com.cyvalia.api.entity.book.lib.LevSer;
import com.cyvalia.api.entity.home.HomeSeriesBean;
import com.cyvalia.api.entity.home.OptimizationTabBean;
import com.cyvalia.api.entity.home.QueryClubPlusBean;
import com.cyvalia.api.entity.home.RecordType;
import com.cyvalia.api.entity.lep.HeadPoraitRes;
import com.cyvalia.api.entity.lesson.ODFReportBean;
import com.cyvalia.api.entity.lesson.QueryBookAudioListBean;
import com.cyvalia.api.entity.lesson.QueryTagsBean;
import com.cyvalia.api.entity.lesson.QueryTagsDataBean;
import com.cyvalia.api.entity.login.CodeBean;
import com.cyvalia.api.entity.login.UserInfo;
import com.cyvalia.api.entity.notice.NoticeCount;
import com.cyvalia.api.entity.online.QueryDataInfoBean;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.practice.ResultQuestion;
import com.cyvalia.api.entity.pt.Comprehensive;
import com.cyvalia.api.entity.pt.PTEvaluatingBean;
import com.cyvalia.api.entity.share.AddImgDubShareBean;
import com.cyvalia.api.entity.share.BackImageUrl;
import com.cyvalia.api.entity.share.ImgDubShareBean;
import com.cyvalia.api.entity.unit.UnitVersion;
import com.cyvalia.api.entity.vip.VipDictionaryListBean;
import com.cyvalia.api.entity.vip.VipLevelListBean;
import com.cyvalia.api.entity.vip.VipSeriesListBean;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The returned Observable is cold: no request goes out until it is subscribed, and each new
 * subscription sends the request again. Where the type argument is String, as in queryVipStatus,
 * postQueryBook, postQueryUnitInfo and queryCalendarBook, the payload reaches the caller as a
 * String and any further parsing is left to the caller. getAllSeriesAndLevelByPublishId and
 * getSeriesAndLevel map to the same path with the same LevSer result, so either can be used.
 * postLoadLesson is the only method with a static header, urlType: load, and that header is added
 * to its requests alone.
 */
public interface CommonService {
    /**
     * 查询各图片资源是否vip
     */
    @POST("api/tagMaterial/queryVipStatus")
    Observable<RespDTOKt<String>> queryVipStatus(@Body RequestBody requestBody);

    /**
     * 验证短信是否正确
     */
    @POST("api/code/validCode")
    Observable<RespDTOKt<UserInfo>> postValidCode(@Body RequestBody requestBody);
    /**
     * 获取短信验证码
     */
    @POST("api/code/sendCode")
    Observable<RespDTOKt<CodeBean>> getCode(@Body RequestBody body);
    /**
     * 录入学生信息
     */
    @POST("api/user/StudentCompleteInfo")
    Observable<RespDTOKt<UserInfo>> postStudentCompleteInfo(@Body RequestBody body);
    /**
     * 切换账号
     */
    @POST("api/user/deleteUser")
    Observable<RespDTOKt<UserInfo>> postDeleteUser(@Body RequestBody body);
    /**
     * 查询个人头像
     */
    @POST("api/user/getMyHeadPortait")
    Observable<RespDTOKt<HeadPoraitRes>> postGetMyHeadPortait(@Body RequestBody body);

    /**
     * 修改个人头像
     */
    @POST("api/user/updateMyHeadPortait")
    Observable<RespDTOKt<UserInfo>> postUpdateMyHeadPortait(@Body RequestBody body);

    /**
     *小凡登录
     */
    @POST("api/xiaoFan/loginForXiaoFan")
    Observable<RespDTOKt<UserInfo>> login(@Body RequestBody body);
    /**
     * 开启/关闭推送
     */
    @POST("api/push/add")
    Observable<RespDTOKt<String>> openPush(@Body RequestBody body);

    /**
     * 微信登录
     */
    @POST("api/user/login/wx")
    Observable<RespDTOKt<UserInfo>> wxLogin(@Body RequestBody body);
    /**
     * 查询所有闯关内容
     */
    @POST("api/lesson/queryBookStructure")
    Observable<RespDTOKt<String>> postQueryBook(@Body RequestBody body);

    /**
     * 获取书籍对应闯关数据（强化）
     */
    @POST("api/lesson/queryBookStructureForXiaoFan")
    Observable<RespDTOKt<String>> postQueryBook2(@Body RequestBody body);

    /**
     * 单元数据
     */
    @POST("api/lesson/queryUnitInfo")
    Observable<RespDTOKt<String>> postQueryUnitInfo(@Body RequestBody body);
    /**
     * 查询全部课程列表
     */
    @POST("api/lesson/queryLessons")
    Observable<RespDTOKt<String>> postQueryLessons(@Body RequestBody body);

    /**
     * 新增ODF报告
     */
    @POST("api/lesson/addODF")
    Observable<RespDTOKt<String>> addODFReport(@Body RequestBody body);

    /**
     * 获取ODF报告
     */
    @POST("api/lesson/getODFReport")
    Observable<RespDTOKt<ODFReportBean>> getODFReport(@Body RequestBody body);
    /**
     * 新增作业
     */
    @POST("api/lesson/addHomeWork")
    Observable<RespDTOKt<String>> addHomeWork(@Body RequestBody body);
    /**
     * 获取作业
     */
    @POST("api/lesson/getHomeWork")
    Observable<RespDTOKt<ODHomeWorkBean>> getHomeWork(@Body RequestBody body);
    /**
     * 查询是否有新的问卷
     */
    @POST("api/lesson/getHomeWorkStatusByModuleCode")
    Observable<RespDTOKt<Integer>> getHomeWorkStatusByModuleCode(@Body RequestBody body);
    /**
     * 公告未读数
     */
    @POST("api/noticeForSchool/getIsReadNoticesCounts")
    Observable<RespDTOKt<NoticeCount>> postNoticesCounts(@Body RequestBody body);

    /**
     * 新增阅读书籍内容
     */
    @POST("api/lesson/addCalendarBookRead")
    Observable<RespDTOKt<CalendarReadBean>> addCalendarBookRead(@Body RequestBody body);
    /**
     * 查询章节闯关
     */
    @POST("api/lesson/queryBookUnitList")
        Observable<RespDTOKt<NewBookFunOnLine>> queryBookUnitList(@Body RequestBody body);

    /**
     * 查询章节闯关课程
     */
    @POST("api/lesson/queryBookUnit")
        Observable<RespDTOKt<NewBookFunOnLine>> queryBookUnit(@Body RequestBody body);

    /**
     * 获取banner
     */
    @POST("api/smart/advertisement/getSmartAdvertisement")
    Observable<RespDTOKt<List<BannerInfo>>> getSmartAdvertisement(@Body RequestBody body);
    /**
     * 查询阅读书籍
     */
    @POST("api/lesson/queryCalendarBook")
    Observable<RespDTOKt<String>> queryCalendarBook(@Body RequestBody body);
    /**
     * 查询所有课程列表
     */
    @POST("api/lesson/queryGeneralLessons")
    Observable<RespDTOKt<GeneralLessonsBean>> queryGeneralLessons(@Body RequestBody body);
    /**
     * 首页、课程、书籍的弹窗广告
     */
    @POST("api/homePage/getRoyalExhibitionAdvertisement")
    Observable<RespDTOKt<AdvertisementExhibitionListBean>> postGetRoyalExhibitionAdvertisement(@Body RequestBody body);
    /**
     * 获取系列和等级
     */
    @POST("api/series/getAllSeriesAndLevelByPublishId")
    Observable<RespDTOKt<LevSer>> getAllSeriesAndLevelByPublishId(@Body RequestBody body);

    /**
     * 根据游戏模板 查询游戏跳转参数
     */
    @POST("api/category/get/game/onCategoryV3")
    Observable<RespDTOKt<QueryTemplateOut>> postGameInformation(@Body RequestBody body);

    /**
     * 查询课程 根据lessonId
     */
    @POST("api/lesson/queryLessonByCode")
    Observable<RespDTOKt<LessonByCodeBean>> queryLessonByCode(@Body RequestBody body);


    /**
     * 查询是否存在错题
     */
    @POST("api/teacherForQuestion/getQuestionOnNumbers")
    Observable<RespDTOKt<ResultQuestion>> getQuestionOnNumbers(@Body RequestBody body);


    /**
     * #题目情景类评测
     * 获取评测参数字段
     */
    @POST("api/osEvaluating/getEvaluatingQuestionForXiaoFan")
    Observable<RespDTOKt<String>> getEvaluatingQuestion(@Body RequestBody body);

    /**
     * #题目情景整试卷评测
     */
    @POST("api/osEvaluating/addQuestionForXiaoFan")
    Observable<RespDTOKt<String>> addQuestionForXiaoFan(@Body RequestBody body);

    /**
     * 获取课程试题
     */
    @POST("api/lesson/queryExercises")
    Observable<RespDTOKt<List<TemplateOutList>>> postQueryExercises(@Body RequestBody body);


    /**
     * 上传资源
     */
    @Headers({"urlType:load"})
    @POST("/uploadLesson")
    Observable<RespDTOKt<BackImageUrl>> postLoadLesson(@Body RequestBody body);


    /**
     * 我的积点收藏列表
     */
    @POST("api/cf/vip/queryList")
    Observable<RespDTOKt<String>> queryVipList(@Body RequestBody body);

    /**
     * 查询收藏的书籍信息
     */
    @POST("api/bookForStu/getBookInfo")
    Observable<RespDTOKt<List<MyBook>>> postGetBookInfo(@Body RequestBody body);

    /**
     * 新增收藏记录
     */
    @POST("/lesson/addShare")
    Observable<RespDTOKt<String>> postAddShare(@Body RequestBody body);

    /**
     * 开启或关闭体验课
     */
    @POST("api/bookModule/get/bookModuleAsNew")
    Observable<RespDTOKt<String>> postBookModuleAsNew(@Body RequestBody body);

    /**
     * 解锁书籍扫码
     */
    @POST("api/user/queryBookSeriesByScanCode")
    Observable<RespDTOKt<SnBookInfo>> postQueryBookSeriesByScanCode(@Body RequestBody body);


    /**
     * 我的积点标签过滤列表
     */
    @POST("api/tagMaterial/queryTags")
    Observable<RespDTOKt<QueryTagsBean>> postQueryTags(@Body RequestBody body);

    /**
     * 获取当前用户下的当前条件下的书籍列表
     */
    @POST("api/tagMaterial/queryTagBooks")
    Observable<RespDTOKt<QueryTagsBean>> postQueryTagsBooks(@Body RequestBody body);

    /**
     * Returns the same QueryTagsBean type as postQueryTags and postQueryTagsBooks, so one response
     * handler can serve all three calls. Only the path and the body the caller builds tell them
     * apart. The caller must fill that body with the fields this endpoint expects, because the
     * interface passes it through unchecked.
     */
    @POST("api/cf/vip/queryBookList")
    Observable<RespDTOKt<QueryTagsBean>> postQueryTagsBookList(@Body RequestBody body);

    /**
     * Shares the cf/vip prefix with the book list call just above but yields a
     * QueryBookAudioListBean. Code written for QueryTagsBean therefore can't read this result. As
     * everywhere in this interface, the request body's fields are whatever the caller put in, with
     * no mapping or checking done here.
     */
    @POST("api/cf/vip/queryBookAudioList")
    Observable<RespDTOKt<QueryBookAudioListBean>> postQueryBookAudioList(@Body RequestBody body);


    /**
     * 我的积点拉取数据
     */
    @POST("api/tagMaterial/queryTagData")
    Observable<RespDTOKt<QueryTagsDataBean>> postQueryTagsData(@Body RequestBody body);


    /**
     * Yields a single RecordType, not a list, from the homePage group. Subscribing to the same
     * Observable twice sends two requests, so a caller that needs the value in several places
     * should share or cache one subscription rather than subscribe again.
     */
    @POST("api/homePage/getEvaluatingType")
    Observable<RespDTOKt<RecordType>> getEvaluatingType(@Body RequestBody body);

    /**
     * The result is typed as String, so the caller gets only a text payload back and no structured
     * status. Because every subscription sends the request again, applying a retry operator to
     * this Observable can post the same log entry more than once, for example three tries giving
     * three entries.
     */
    @POST("api/homePage/addErrorLog")
    Observable<RespDTOKt<String>> addEvaluatingErrorLog(@Body RequestBody body);
    /**
     * 获取精彩专题
     */
    @POST("api/tagMaterial/queryClubPlus")
    Observable<RespDTOKt<QueryClubPlusBean>> postQueryClubPlus(@Body RequestBody body);

    /**
     * 获取评测结果
     */
    @POST("api/osEvaluating/getResultForXiaoFan")
    Observable<RespDTOKt<PTEvaluatingBean>> getResultForXiaoFan(@Body RequestBody body);

    /**
     * 根据系列id和等级id查询词客课数据
     */
    @POST("api/cf/vip/querySeriesList")
    Observable<RespDTOKt<VipSeriesListBean>> queryVipSeriesList(@Body RequestBody body);

    /**
     * 获取用户下当前所有等级
     */
    @POST("api/cf/vip/queryLevelList")
    Observable<RespDTOKt<VipLevelListBean>> queryVipLevelList(@Body RequestBody body);

    /**
     * 获取某系列下所属词汇
     */
    @POST("api/cf/vip/querySeriesDictionaryList")
    Observable<RespDTOKt<VipDictionaryListBean>> querySeriesDictionaryList(@Body RequestBody body);

    /**
     * 图片配音完成新增分享记录
     */
    @POST("api/share/addImgDubShare")
    Observable<RespDTOKt<AddImgDubShareBean>> postAddImgDubShare(@Body RequestBody body);

    /**
     * 根据条件查询配音作品
     */
    @POST("api/share/queryImgDubShare")
    Observable<RespDTOKt<ImgDubShareBean>> postQueryImgDubShare(@Body RequestBody body);


    /**
     * 描述	收约评测，返回数据
     */
    @POST("api/osEvaluating/getEvaluatingForXiaoFan")
    Observable<RespDTOKt<PTEvaluatingBean>> getEvaluatingForXiaoFan(@Body RequestBody body);

    /**
     * 写作评测-收约-包含传参
     */
    @POST("api/osEvaluating/addSkillForXiaoFan")
    Observable<RespDTOKt<Comprehensive>> addSkillForXiaoFan(@Body RequestBody body);

    /**
     * 描述	拉取当前tab的版本
     */
    @POST("api/homePage/getOptimizationTab")
    Observable<RespDTOKt<List<OptimizationTabBean>>> postGetOptimizationTab(@Body RequestBody body);

    /**
     * The whole list arrives in one emission of the Observable, not one emission per series. A
     * caller that wants to handle each HomeSeriesBean on its own has to flatten the list itself,
     * and it must also cope with a list that holds no elements.
     */
    @POST("api/homePage/getIndexSeries")
    Observable<RespDTOKt<List<HomeSeriesBean>>> getIndexSeries(@Body RequestBody body);

    /**
     * 获取系列和等级
     */
    @POST("api/series/getAllSeriesAndLevelByPublishId")
    Observable<RespDTOKt<LevSer>> getSeriesAndLevel(@Body RequestBody body);

    /**
     * 获取书籍所有单元版本
     */
    @POST("api/bookModule/get/getAllBookUnitVersion")
    Observable<RespDTOKt<List<UnitVersion>>> postGetAllBookUnitVersion(@Body RequestBody body);

    /**
     * 根据id查询书籍信息
     */
    @POST("api/bookForStu/getBookInfoById")
    Observable<RespDTOKt<MyBook>> postGetBookById(@Body RequestBody body);

    /**
     * 根据id查询书籍关联信息
     */
    @POST("api/bookForStu/getBookRelevanceById")
    Observable<RespDTOKt<GetBookRelevanceBean>> postGetBookRelevanceById(@Body RequestBody body);

    /**
     * 查询书籍单元和模块
     */
    @POST("api/bookModule/getBookUnitAndModule")
    Observable<RespDTOKt<BookUnitAndModuleBean>> postGetBookUnitAndModule(@Body RequestBody body);

    /**
     * 查询模块详情
     */
    @POST("api/bookModule/get/module/detail")
    Observable<RespDTOKt<NewBFChildInfo>> postGetModuleDetail(@Body RequestBody body);

    /**
     * 查询我的激活码记录
     */
    @POST("api/area/student/getMyCodeRecord")
    Observable<RespDTOKt<UnLockBookData>> postGetMyCodeRecord(@Body RequestBody body);

    /**
     * 查询课程数据
     */
    @POST("api/lesson/queryDataInfo")
    Observable<RespDTOKt<QueryDataInfoBean>> postQueryDataInfo(@Body RequestBody body);

}

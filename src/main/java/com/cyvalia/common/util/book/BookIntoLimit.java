/*
 * Shows a yes/no dialog explaining why a book cannot be opened. On confirmation it sends the user
 * to login, a membership web page, the book detail screen, or verification followed by the
 * scan-add screen. CheckBookLimit picks the message from whether a student token is stored and
 * from the book's intoType. ShowDiog then chooses the button labels and confirm action from those
 * same fields plus sellType and linkType. The context must be an Activity, because it is cast in
 * the constructor and finished after opening book detail.
 */
package com.cyvalia.common.util.book;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.VerificationDialogKt;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;

/**
 * 用户判断进入教材时，会出现的限制
 */
public class BookIntoLimit {

    /**
     * Kept as an Activity rather than a Context so the confirm action can call finish() after
     * navigating to book detail.
     */
    private Activity context;

    public BookIntoLimit(Context context) {
        // The cast throws ClassCastException if a non-Activity Context is passed, so callers must
        // hand in an Activity.
        this.context = (Activity) context;
    }

    public void CheckBookLimit(final MyBook bookData) {
        // A missing or empty token means no logged-in student, and the login prompt then takes
        // precedence over any book restriction.
        if (TextUtils.isEmpty(SharedPrefStuUtils.getInstance(context).getString("studentToken_v2"))) {
            ShowDiog(context.getResources().getString(R.string.login_unlogin_tips), true, bookData);
        } else {
            // intoType 1 shows the membership tip; any other intoType shows the locked-book tip.
            String tips = bookData.getIntoType() == 1 ? context.getResources().getString(R.string.bay_vip) : context.getResources().getString(R.string.book_none_lock);
            ShowDiog(tips, false, bookData);
        }
    }

    private void ShowDiog(String str, boolean isLogin, MyBook bookData) {
        CommomDialogText dialog = new CommomDialogText(context, R.style.dialog, str, (dialog1, confirm) -> {
            dialog1.dismiss();
            // Both buttons dismiss the dialog first; the negative button stops there.
            if (!confirm) {
                return;
            }
            if (isLogin) {
                ExtKt.LoginOutAndClear(context, 1);
            } else {
                if (bookData.getIntoType() == 1) {
                    // Pads get a full-screen web page with extra header and button settings and
                    // append "&Membertype=" to the pad URL constant. Phones append "?Membertype="
                    // instead, so membertype 3 gives HUIYAUN + "?Membertype=3".
                    if (ConfigApplication.instance.isPad()) {
                        ARouter.getInstance().build(ARouterCommonKt.startWebActivity(context))
                                .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=" + bookData.getMembertype())
                                .withInt("immersionHeader", 1) //沉漫式头部显示
                                .withInt("backButtonStyle", 1)
                                .withInt("rightButtonStyle", 1)
                                .withBoolean("canRefresh", false)//是否禁用下拉刷新
                                .navigation();
                    } else {
                        ARouter.getInstance().build(ARouterCommonKt.startWebActivity(context)).withString("url", lelConsts.HUIYAUN + "?Membertype=" + bookData.getMembertype()).navigation();
                    }
                } else {
                    // sellType 1 opens book detail and closes the current screen. Any other
                    // sellType runs verification first and opens the scan-add screen only from its
                    // success callback.
                    if (bookData.getSellType() == 1) {
                        ARouter.getInstance().build(ARouterCommonKt.startBookDetailActivity(context)).withString("bookId", "" + bookData.getBookId()).navigation();
                        context.finish();
                    } else {
                        VerificationDialogKt.startVerification(context, () -> {
                            // 绑定
                            if (bookData.getLinkType() == 2) {
                                ARouter.getInstance()
                                        .build(ARouterCommonKt.startSweepAddActivity(context))
                                        .withBoolean("isReturn", true)
                                        .navigation();
                            } else {
                                ARouter.getInstance().build(ARouterCommonKt.startSweepAddActivity(context)).navigation();
                            }
                        });
                    }
                }
            }
        });
        if (isLogin) {
            dialog.setPositiveButton(context.getResources().getString(R.string.to_login));
        } else {
            if (bookData.getSellType() == 1) {
                dialog.setPositiveButton(context.getResources().getString(R.string.to_buy));
            } else {
                dialog.setPositiveButton(context.getResources().getString(R.string.to_unlock));
            }
        }
        dialog.setNegativeButton(context.getResources().getString(R.string.no));
        // This runs after the label choice above, so for intoType 1 it replaces both labels with
        // yes/no whatever the login state or sellType.
        if (bookData.getIntoType() == 1) {
            dialog.setPositiveButton(context.getResources().getString(R.string.yes));
            dialog.setNegativeButton(context.getResources().getString(R.string.no));
        }
        dialog.show();
    }

    /**
     * Same flow as ShowDiog without book data: confirm either logs out for login or verifies and
     * opens the scan-add screen, and the negative button reads cancel instead of no.
     */
    private void ShowDiogNoBook(String str, boolean isLogin) {
        CommomDialogText dialog = new CommomDialogText(context, R.style.dialog, str, (dialog1, confirm) -> {
            dialog1.dismiss();
            if (!confirm) {
                return;
            }
            if (isLogin) {
                ExtKt.LoginOutAndClear(context, 1);
            } else {
                VerificationDialogKt.startVerification(context, () -> {
                    ARouter.getInstance().build(ARouterCommonKt.startSweepAddActivity(context)).navigation();
                });
            }
        });

        if (isLogin) {
            dialog.setPositiveButton(context.getString(R.string.to_login));
        } else {
            dialog.setPositiveButton(context.getString(R.string.to_unlock));
        }

        dialog.setNegativeButton(context.getString(R.string.cancel));
        dialog.show();
    }
}

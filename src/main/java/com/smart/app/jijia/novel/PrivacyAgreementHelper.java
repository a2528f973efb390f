/*
 * Gates app start on consent to the user agreement and privacy policy. checkUserAuth reads the
 * persisted "user_auth" flag and either reports prior consent at once or shows the consent dialog.
 * The dialog text carries two tappable links that open pages in an activity of this app and log
 * analytics events. Accepting calls the callback and then persists the flag. Choosing exit reports
 * an empty reason and leaves the flag unset, so the next check shows the dialog again, and closing
 * the app is left to the callback.
 */
package com.smart.app.jijia.novel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.ui.CustomDialog;

/**
 * 用户协议和隐私政策.
 */
public class PrivacyAgreementHelper {

    /**
     * 判断用户是否同意过用户协议和隐私政策，没有同意则显示隐私政策弹窗
     *
     * @param context 上下文
     * @param callback 回调
     */
    public static void checkUserAuth(final Activity context, @NonNull final AuthCallback callback) {
        // A missing key reads as false, so the first launch shows the dialog. onAgreed(false)
        // tells the caller that no dialog was shown.
        if (PreferenceUtil.getBoolean("user_auth", false)) {
            callback.onAgreed(false);
        } else {
            showAgreementDialog(context, callback);
        }
    }

    /**
     * 显示用户协议和隐私政策弹窗
     */
    private static void showAgreementDialog(final Activity context, final AuthCallback callback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.agreements_layout, null);
        //设置分段点击文字
        TextView tv = view.findViewById(R.id.tv_des);

        SpannableStringBuilder sp = new SpannableStringBuilder();
        String strShow = context.getString(R.string.tips_agree);
        sp.append(strShow);
        // Logs the "auth" scene with each click, so agreement and policy taps can be told apart by
        // their event names.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(context, "http://docs.example/static/privacy/novelprotocol.html");
                DataMap data = DataMap.create();
                data.putString("scene", "auth");
                EventReporter.onEvent(context, "click_user_agreement", data);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(context, "http://docs.example/static/privacy/novelprivacy.html");
                DataMap data = DataMap.create();
                data.putString("scene", "auth");
                EventReporter.onEvent(context, "click_privacy_policy", data);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // The offsets are character indexes into the tips_agree string, with the end excluded.
        // Characters 31 to 36 form the agreement link, and 38 to 43 form the policy link. Editing
        // that string must keep the link words at these positions. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the spans.
        sp.setSpan(userAgreementSpan, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(privacyPolicySpan, 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(sp);
        //设置可点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setCustomView(view);

        // The weight expressions evaluate to 6 for the accept button and 4 for the exit button.
        builder.setPositiveButtonWeighted("同意并继续", 3 + 3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataMap data = DataMap.create();
                data.putString("ret", "yes");
                EventReporter.onEvent(context, "privacy_policy_dial", data);
                // Runs after the dialog is dismissed and the event is logged. The callback runs
                // before the flag is saved, so if onAgreed throws, the flag stays unset.
                acceptAgreement(callback);
            }
        });

        builder.setNegativeButtonWeighted("退出应用", 2 + 2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes no flag, so consent is asked again on the next checkUserAuth.
                reportResult(callback, "");
                dialog.dismiss();
                DataMap data = DataMap.create();
                data.putString("ret", "no");
                EventReporter.onEvent(context, "privacy_policy_dial", data);
            }
        });

        builder.setCancelable(false);

        builder.create().show();
    }

    private static void acceptAgreement(AuthCallback callback) {
        // Null-tolerant, even though checkUserAuth declares its callback non-null.
        if (null != callback) {
            callback.onAgreed(true);
        }

        PreferenceUtil.putBoolean("user_auth", true);
    }

    private static void reportResult(AuthCallback callback, String reason) {
        if (null != callback) {
            callback.onResult(reason);
        }
    }

    /**
     * 打开指定的链接
     */
    private static void openBrowser(Activity context, String url) {
        // The custom action together with setPackage limits resolution to activities of this app.
        // If none declares the action, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent("com.smart.app.jijia.new.JJFreeNovel.ACTION_START_BROWSER_ACTIVITY");
        intent.setPackage(context.getPackageName());
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface AuthCallback {
        /**
         * 用户已同意授权
         *
         * @param agreed 为 true 表示刚在弹窗中同意，false 表示此前已同意过
         */
        void onAgreed(boolean agreed);

        /**
         * 用户拒绝授权(点击退出应用)
         *
         * @param reason 拒绝原因, 用户点击退出会是 “”
         */
        void onResult(String reason);
    }

}

/*
 * Shows a full-screen, non-cancelable consent dialog built from a caller-supplied layout. Every
 * view id in btnIds sends its clicks to one ClauseListener together with the current state of the
 * agree checkbox, and the checkbox also restyles the agree button. Three phrases in the body text
 * become blue links that open protocolActivity with a title resource and a page url. Consent is
 * kept in the "privacy" SharedPreferences under "isShow": isShowClauseDialog loads it and must run
 * before SavePrivacyInfo, which writes it.
 */
package com.lanmerix.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.tmgp.rome.R;

public class ecClauseDialog extends Dialog implements View.OnClickListener {
    /**
     * Mirrors the check_agree checkbox and starts false, so a click before any toggle reports not
     * agreed.
     */
    private boolean isCheck = false;
    private final Context context;
    private SharedPreferences sharedPreferences;
    private final int layoutId;
    private final int[] btnIds;
    private ClauseListener listener;
    /**
     * Each of these three pages is passed as the url extra to protocolActivity when its phrase in
     * the body text is tapped.
     */
    private static final String thirdParty = "https://www.studio.example/cn/Agreement/ThridParty/?game=rome&store=yyb";
    private static final String privacy = "https://www.studio.example/cn/Agreement/Privacy/?game=rome&store=yyb";
    private static final String userAgree = "https://www.studio.example/cn/Agreement/User/?game=rome&store=yyb";

    public ecClauseDialog(Context context, int layoutResId, int[] ids) {
        super(context, R.style.dialog_full);
        layoutId = layoutResId;
        btnIds = ids;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window the method returns before setContentView, so nothing below is set up.
        if (null == window) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_enter_out);
        setContentView(layoutId);
        // Back press and outside touches can't dismiss the dialog; closing it is left to the
        // ClauseListener, which receives the dialog.
        setCancelable(false);
        // A null btnIds also skips the checkbox and the link setup below.
        if (null == btnIds) return;
        for (int id : btnIds) {
            // Each id must exist in the layout, or findViewById returns null and this line throws.
            findViewById(id).setOnClickListener(this);
        }
        CheckBox checkBox = findViewById(R.id.check_agree);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
                // Unchecked shows the right-hand background with black text; checked switches to
                // the left-hand background with white text.
                if (!isCheck) {
                    findViewById(R.id.agree).setBackgroundResource(R.drawable.game_agreement_btn_right);
                    ((TextView) findViewById(R.id.agree)).setTextColor(Color.BLACK);
                } else {
                    findViewById(R.id.agree).setBackgroundResource(R.drawable.game_agreement_btn_left);
                    ((TextView) findViewById(R.id.agree)).setTextColor(Color.WHITE);
                }
            }
        });

        InitSpannable();
    }

    private void InitSpannable() {
        String content1 = getContext().getString(R.string.dialog_content1);
        String privacyStr = getContext().getString(R.string.dialog_content7);
        // Each phrase must occur inside dialog_content1: indexOf gives -1 otherwise, and setSpan
        // rejects that range. For example, body "Read the Privacy Policy" and phrase "Privacy
        // Policy" give start 9 and end 9 + 14 = 23.
        final int privacyStart = content1.indexOf(privacyStr);
        final int privacyEnd = privacyStart + privacyStr.length();
        String userStr = getContext().getString(R.string.dialog_content9);
        final int userStart = content1.indexOf(userStr);
        final int userEnd = userStart + userStr.length();
        String thirdPartyStr = getContext().getString(R.string.dialog_content10);
        final int thirdPartyStart = content1.indexOf(thirdPartyStr);
        final int thirdPartyEnd = thirdPartyStart + thirdPartyStr.length();

        DataList[] listData = {
                new DataList(privacyStart, privacyEnd, R.string.dialog_content7, privacy),
                new DataList(userStart, userEnd, R.string.dialog_content9, userAgree),
                new DataList(thirdPartyStart, thirdPartyEnd, R.string.dialog_content10, thirdParty),
        };

        SpannableString spannableString = new SpannableString(content1);
        InitSpannable(spannableString, listData);
        TextView tv = findViewById(R.id.content);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpan ranges, so the
        // links would not open.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString);
    }

    /**
     * Puts two spans on each range: a blue colour and a click handler that starts
     * protocolActivity.
     */
    private void InitSpannable(SpannableString spStr, final DataList[] list) {
        for (final DataList data : list) {
            spStr.setSpan(new ForegroundColorSpan(Color.BLUE), data.start, data.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, protocolActivity.class);
                    // The keys "resId" and "url" are the ones protocolActivity reads; its title
                    // falls back to privacyTitle if resId is missing.
                    intent.putExtra("resId", data.resId);
                    intent.putExtra("url", data.url);
                    context.startActivity(intent);
                }
            }, data.start, data.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Holds one link: its character range in the body text, the string id shown as the page title,
     * and the page to load.
     */
    static class DataList {
        public DataList(int start, int end, int resId, String url) {
            this.start = start;
            this.end = end;
            this.resId = resId;
            this.url = url;
        }

        public int start;
        public int end;
        public int resId;
        public String url;
    }

    public boolean isShowClauseDialog() {
        // Also stores the preferences object that SavePrivacyInfo writes through, so this must be
        // called first.
        sharedPreferences = getContext().getSharedPreferences("privacy", Context.MODE_PRIVATE);
        // False until SavePrivacyInfo has stored true, including on first run when the key does
        // not yet exist.
        return sharedPreferences.getBoolean("isShow", false);
    }

    public void SavePrivacyInfo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putBoolean("isShow", true);
        // apply writes to disk in the background, while the new value is readable at once from the
        // in-memory preferences.
        editor.apply();
    }

    public interface ClauseListener {
        void onClickAgree(View v, ecClauseDialog dialog, boolean isCheck);
    }

    @Override
    public void onClick(View v) {
        // Every button from btnIds comes here; the listener tells them apart by the view and
        // decides what to do from isCheck.
        listener.onClickAgree(v, this, isCheck);
    }

    public void setOnClickListener(ClauseListener listener) {
        this.listener = listener;
    }
}

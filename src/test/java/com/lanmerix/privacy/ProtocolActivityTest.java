/*
 * Drives protocolActivity, the page that shows an agreement URL in a WebView. The tests follow it
 * from a link in the consent dialog's text, through the intent extras "resId" and "url", to the
 * page's title, loading, link handling and back icon. open and webView are shared helpers that
 * launch the page with a given intent and find its WebView.
 */
package com.lanmerix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.tmgp.rome.R;
import com.tencent.tmgp.rome.RomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    static protocolActivity open(Intent intent) {
        return Robolectric.buildActivity(protocolActivity.class, intent).setup().get();
    }

    static WebView webView(protocolActivity page) {
        return page.findViewById(R.id.privacy_webView);
    }

    @Test
    public void tappingLinkInConsentDialogOpensThatDocument() {
        RomeActivity activity = Robolectric.buildActivity(RomeActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // The span covering the first character of the dialog_content9 text inside the dialog body
        // is the link for that document.
        int start = text.toString().indexOf(activity.getString(R.string.dialog_content9));
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(content);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(protocolActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the string id under "resId", which the page turns into its title, and
        // the address under "url".
        assertEquals(R.string.dialog_content9, intent.getIntExtra("resId", 0));
        String url = intent.getStringExtra("url");
        assertTrue(url.contains("/Agreement/User/"));

        protocolActivity page = open(intent);
        assertEquals(activity.getString(R.string.dialog_content9),
                ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(webView(page).getSettings().getJavaScriptEnabled());

        // Gaining window focus is what sets the hide-navigation flag, so the flag is checked only
        // after this call.
        page.onWindowFocusChanged(true);
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void noResIdGivesPrivacyTitle() {
        // With no "resId" extra, the title falls back to privacyTitle.
        protocolActivity page = open(new Intent().putExtra("url", "https://agreement.test/"));
        assertEquals(page.getString(R.string.privacyTitle),
                ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anchorTapLeavesAsViewIntentWhileRedirectStays() {
        protocolActivity page = open(new Intent().putExtra("url", "https://agreement.test/"));
        WebView web = webView(page);
        ShadowWebView shadow = shadowOf(web);

        // A hit type other than an anchor, as with a redirect, keeps the load inside the WebView
        // and starts no activity.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://agreement.test/moved"));
        assertEquals("https://agreement.test/moved", shadow.getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // An anchor tap hands the URL to an ACTION_VIEW intent and leaves the WebView on its last
        // page.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.test/"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://outside.test/", view.getDataString());
        assertEquals("https://agreement.test/moved", shadow.getLastLoadedUrl());

        // Makes startActivity fail for an intent that nothing resolves; the client still returns
        // true and the page stays open.
        shadowOf(page.getApplication()).checkActivities(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "nohandler:page"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void backIconClosesPage() {
        protocolActivity page = open(new Intent().putExtra("url", "https://agreement.test/"));
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }
}

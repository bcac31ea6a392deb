/*
 * Drives three pages of the app in Robolectric and checks what each shows or refuses. The feedback
 * test takes one form through its checks in order, message first and phone number second, and
 * reads each outcome from the latest toast. The version test reads one label. The FAQ test checks
 * the URL the web view loaded and also that the asset behind it has content.
 */
package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback, version and FAQ screens. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Test
    public void feedbackChecksMessageAndPhoneNumberInTurn() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText message = (EditText) activity.findViewById(R.id.feedback_msg);
        EditText phone = (EditText) activity.findViewById(R.id.feedback_phone);

        // With both fields empty the message is checked first, so its toast is the one expected.
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.ae_feedback_msg_not_null), ShadowToast.getTextOfLatestToast());

        // This text is 28 characters long, and the counter shows 200 minus the length, so 172
        // remain.
        message.setText("The picture is dark at night");
        assertEquals(activity.getString(R.string.ae_suggestion_fragment_suggestion_hint_tag_2, 172),
                ((TextView) activity.findViewById(R.id.tv_suggestion_hint_tag)).getText().toString());
        // a paste over the selected last word
        message.setSelection(23, 28);
        // Replacing characters 23 to 28, the word "night", with the nine characters of "the night"
        // makes the text 32 long, so 168 remain. The counter has to follow edits made through the
        // Editable, not only setText.
        message.getText().replace(23, 28, "the night");
        assertEquals(activity.getString(R.string.ae_suggestion_fragment_suggestion_hint_tag_2, 168),
                ((TextView) activity.findViewById(R.id.tv_suggestion_hint_tag)).getText().toString());
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.ae_feedback_phone_null), ShadowToast.getTextOfLatestToast());

        // Both numbers below have eleven digits, so the refusal of this one comes from a check on
        // more than length.
        phone.setText("15412345678");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.ae_feedback_phone_not_correct), ShadowToast.getTextOfLatestToast());

        // Clearing the toast record makes the null below mean that the accepted submit showed no
        // toast at all.
        ShadowToast.reset();
        phone.setText("13912345678");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionShowsTheAppsVersionName() {
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.tv_version_date)).getText().toString());
    }

    @Test
    public void faqShowsTheHelpPageFromTheAssets() throws Exception {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.faq_web);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        // The URL alone would pass with no such asset, so the file is opened and must yield at
        // least one byte.
        try (InputStream page = activity.getAssets().open("help.html")) {
            assertTrue(page.read() != -1);
        }
    }
}

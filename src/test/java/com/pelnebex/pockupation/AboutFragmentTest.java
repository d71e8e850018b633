/*
 * Opens the about screen in the main activity, clicks each of its rows and checks the intent that
 * each click starts. Two rows open HtmlActivity on a bundled asset page with a title, seven open a
 * web address with ACTION_VIEW, and two open a mail chooser. Each click's intent is taken from the
 * shadow's started-activity queue right after the click, so clicks and reads must stay paired in
 * order.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelnebex.pockupation.activity.HtmlActivity;
import com.pelnebex.pockupation.data.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutFragmentTest extends AppTestCase {

    @Test
    public void rowsOpenPagesLinksAndMail() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(Constants.FRAGMENT_ID_ABOUT);
        // Runs the pending main-looper tasks so the fragment's views exist before findViewById is
        // called.
        shadowOf(Looper.getMainLooper()).idle();

        int[] pages = {R.id.about_button_terms, R.id.about_button_privacy};
        String[] files = {"terms.html", "privacy.html"};
        String[] titles = {"Terms of use", "Privacy policy"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(pages[i]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra(HtmlActivity.KEY_TITLE));
            // Builds the HTML screen from the captured intent to check the title it shows and the
            // asset URL its WebView loaded.
            HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
            assertEquals(titles[i], html.getTitle().toString());
            assertEquals("file:///android_asset/" + files[i],
                    shadowOf((WebView) html.findViewById(R.id.html_root)).getLastLoadedUrl());
            // Opening the asset proves the file is really packaged, not only named in the URL.
            assertNotNull(html.getAssets().open(files[i]));
        }

        // The text row and the logo row of one sponsor share a URL, so the two arrays line up by
        // index.
        int[] links = {R.id.about_web_pockupation, R.id.about_web_apg, R.id.about_logo_apg, R.id.about_web_barclays,
                R.id.about_logo_barclays, R.id.about_web_fuerte, R.id.about_logo_fuerte};
        String[] urls = {"http://www.example.com/", "http://one.example.com/", "http://one.example.com/",
                "http://two.example.com/", "http://two.example.com/", "http://three.example.com/",
                "http://three.example.com/"};
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }

        int[] mails = {R.id.about_email_pockupation, R.id.about_email_fuerte};
        String[] addresses = {"info@example.com", "three@example.com"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(mails[i]).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real send intent, which carries the address as a one-element
            // array.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("message/rfc822", send.getType());
            assertArrayEquals(new String[]{addresses[i]}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
    }
}

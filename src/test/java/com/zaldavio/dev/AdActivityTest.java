/*
 * Tests the launch ad against the local web service that AppTest starts for each test. showAd
 * builds the activity and waits until the advertiser's link is shown, which means the ad data has
 * arrived. One test checks the link and the loaded image and that closing starts MainActivity; the
 * other checks that tapping the ad opens the link and that the server counts a visit.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash ad at launch. */
public class AdActivityTest extends AppTest {

    private AdActivity showAd() throws Exception {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        TextView url = ad.findViewById(R.id.url);
        // The link text is empty until the ad request has finished.
        waitUntil(() -> url.getText().length() > 0);
        return ad;
    }

    @Test
    public void closeButtonOpensMainActivity() throws Exception {
        AdActivity ad = showAd();
        assertEquals("http://127.0.0.1:8080/anunciante/1", ((TextView) ad.findViewById(R.id.url)).getText().toString());
        ImageView image = ad.findViewById(R.id.ad_image);
        // The image loads on its own, after the text, so it needs a second wait; the served photo
        // is 320 px wide.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ad.findViewById(R.id.close_ad).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adTapRecordsTheVisitAndOpensTheAdvertiser() throws Exception {
        AdActivity ad = showAd();

        ad.findViewById(R.id.ad_image).performClick();

        Intent browser = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8080/anunciante/1", browser.getDataString());
        // The visit is recorded asynchronously, so the test polls the server's data for the first
        // advertiser.
        waitUntil(() -> server.data().getJSONArray("anunciantes").getJSONObject(0).getInt("visitas") == 1);
    }
}

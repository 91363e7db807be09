package ua.raldaria.isadandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.net.URLDecoder;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.StubServerRule;

/**
 * The usage-tracking prompt that the library shows on resume, and what reaches the stub server's
 * analytics endpoint after the user's answer: the app's close and next start.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageAnalyticsTest
{
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void acceptingThePromptSendsTheAppsCloseAndStart() throws Exception
    {
        answerPromptThenLeaveAndReturn(AlertDialog.BUTTON_POSITIVE);

        StubServerRule.idleUntil(() -> decoded().contains("name=App Startup") && decoded().contains("name=App Close"));
        assertTrue(decoded(), decoded().startsWith("[GET /analytics/track?"));
    }

    @Test
    public void decliningThePromptSendsNothing() throws Exception
    {
        answerPromptThenLeaveAndReturn(AlertDialog.BUTTON_NEGATIVE);

        Thread.sleep(1000);
        StubServerRule.idleUntil(() -> true);
        assertEquals(Collections.emptyList(), stub.server.getAnalyticsRequests());
    }

    private static void answerPromptThenLeaveAndReturn(int button)
    {
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        library.pause().stop().restart().resume();
    }

    private String decoded() throws Exception
    {
        return URLDecoder.decode(stub.server.getAnalyticsRequests().toString(), "UTF-8");
    }
}

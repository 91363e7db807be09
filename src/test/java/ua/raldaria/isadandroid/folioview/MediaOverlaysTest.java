/*
 * Robolectric tests of the overlays article's sound and video, driven by taps on a downloaded
 * folio and checked through the shadow media players and video view. Before each test, every media
 * source becomes a ten second clip, and each player shadow is recorded as it is created. The sound
 * test then tears down the activity and hands queued intents to a fresh BackgroundAudioService, so
 * the headset broadcast and the notification's stop button act on the surviving player. The video
 * test turns usage tracking on and polls the stub server's analytics log for the start and stop
 * events.
 */
package ua.raldaria.isadandroid.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.VideoView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.delegates.IPlayable.PlayState;
import ua.raldaria.isadandroid.content.overlays.AudioOverlayView;
import ua.raldaria.isadandroid.content.overlays.BackgroundAudioService;
import ua.raldaria.isadandroid.content.overlays.VideoOverlayView;

/**
 * The "overlays" article's sound and video: taps play and pause them; the sound plays on in the
 * background after the reader leaves, the headset's button pauses it and its notification's stop
 * button stops it; the video's start and stop reach the analytics endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaOverlaysTest
{
    /**
     * Serves the folio and records analytics requests, which decoded reads through stub.server.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Filled in creation order, so index 0 is the first player made, which is the sound's in the
     * sound test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void media()
    {
        // every source plays as a ten second clip, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Registered again in each @Before, so the static listener fills this test instance's list
        // rather than one from an earlier test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void soundPlaysPausesAndPlaysOnInTheBackgroundUntilItsNotificationStopsIt() throws Exception
    {
        // The controller is kept so the test can drive the activity through pause, stop and
        // destroy later.
        ActivityController<FolioActivity> folio = DownloadedFolio.start();
        AudioOverlayView sound = (AudioOverlayView) openOverlay(folio.get(), "sound");
        OverlaysTest.tap(folio.get(), sound);
        assertTrue(players.get(0).isReallyPlaying());
        OverlaysTest.tap(folio.get(), sound);
        assertEquals(PlayState.PAUSED, sound.getPlayDelegate().getPlayState());
        assertFalse(players.get(0).isReallyPlaying());
        // The third tap resumes playback, so the checks after the teardown see sound that outlived
        // the activity.
        OverlaysTest.tap(folio.get(), sound);

        folio.pause().stop().destroy();
        // Started-service intents only queue up under Robolectric, so the commands the teardown
        // sent take effect here.
        runBackgroundAudioService();
        assertTrue(players.get(0).isReallyPlaying());
        // the headset's pause button
        Application app = RuntimeEnvironment.getApplication();
        // The explicit class name delivers the broadcast straight to MediaPlaybackManager, and the
        // key event is an ACTION_UP of KEYCODE_MEDIA_PAUSE.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClassName(app, MediaPlaybackManager.class.getName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        // Lets the broadcast be handled, so any service command it sends is queued before the next
        // drain.
        ShadowLooper.idleMainLooper();
        runBackgroundAudioService();
        assertFalse(players.get(0).isReallyPlaying());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Inflates the notification's RemoteViews into a real view tree, so its stop button can
        // receive a click.
        View controls = notification.contentView.apply(app, new FrameLayout(app));
        controls.findViewById(R.id.audio_notification_stop).performClick();
        runBackgroundAudioService();
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void videoTapsPlayAndPauseAndItsStartAndStopAreTracked() throws Exception
    {
        // what the usage-tracking prompt's enable button sets
        Application app = RuntimeEnvironment.getApplication();
        // Written before the folio opens, so tracking is already on when the video plays.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.usagetracker_sharedpreferences), true).apply();
        FolioActivity activity = DownloadedFolio.open();
        VideoOverlayView clip = (VideoOverlayView) openOverlay(activity, "clip");
        // The overlay's first child is taken as the VideoView.
        ShadowVideoView video = shadowOf((VideoView) clip.getChildAt(0));
        OverlaysTest.tap(activity, clip);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        OverlaysTest.tap(activity, clip);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(PlayState.PAUSED, clip.getPlayDelegate().getPlayState());
        OverlaysTest.tap(activity, clip);
        // Calls the completion listener by hand to end the resumed clip, which leads to the stop
        // events.
        video.getOnCompletionListener().onCompletion(null);

        // Polls until both stop names appear in the decoded request log.
        StubServerRule.idleUntil(() -> decoded().contains("name=Video Stopped") && decoded().contains("name=Overlay Stopped"));
        String sent = decoded();
        // The whole log is the failure message, so a missing name can be seen.
        assertTrue(sent, sent.contains("name=Video Started") && sent.contains("name=Overlay Started") && sent.contains("overlayName=clip"));
    }

    /**
     * Also used by OverlaysTest; it returns once the overlay exists and DownloadedFolio.shown
     * accepts it.
     */
    static View openOverlay(FolioActivity activity, String id) throws Exception
    {
        ListView toc = (ListView) activity.findViewById(R.id.toc_list);
        // The arguments are the row view, position 3 and id 3.
        toc.performItemClick(toc.getChildAt(3), 3, 3);
        View frame = activity.findViewById(R.id.content_frame);
        StubServerRule.idleUntil(() -> OverlaysTest.overlay(frame, id) != null && DownloadedFolio.shown((IContent) OverlaysTest.overlay(frame, id)));
        return OverlaysTest.overlay(frame, id);
    }

    /**
     * Runs the commands the app sent to BackgroundAudioService, as the system does.
     */
    private static void runBackgroundAudioService()
    {
        // create() runs onCreate on a new service instance on each call.
        ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class).create();
        Intent command;
        // getNextStartedService removes each intent as it returns it, so the loop ends once the
        // queue is empty.
        while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            // Flags 0 and start id 1 stand in for the values the system would pass.
            service.get().onStartCommand(command, 0, 1);
        }
    }

    private String decoded() throws Exception
    {
        // URL decoding turns '+' and %20 into spaces, so names such as "Video Started" can be
        // matched as plain text.
        return URLDecoder.decode(stub.server.getAnalyticsRequests().toString(), "UTF-8");
    }
}

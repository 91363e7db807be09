/*
 * Runs as a started, unbound service acting on the background audio that MediaPlaybackManager
 * holds, one command per start intent, and returns START_NOT_STICKY so the system does not restart
 * it with no command. The notification is rebuilt only on the UPDATE command; its two buttons send
 * TOGGLE and STOP back to this service as pending intents carrying the uri. STOP clears the
 * manager's background audio and removes the notification.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.delegates.IPlayable;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.NotificationHelper;

/**
 * Controls the background audio (MediaPlaybackManager's background audio playable) and shows it
 * in a notification with play/pause and stop buttons. Each command (the intent's action) names the
 * playable's uri in the extra "playable_uri"; a command for any other playable, or when there is
 * none, removes the notification and stops the service.
 */
public class BackgroundAudioService extends Service {
	/**
	 * Together these name the service that the command intents target by explicit class name.
	 */
	public static final String PACKAGE_NAME = "ua.raldaria.isadandroid";
	public static final String CLASS_NAME = BackgroundAudioService.class.getName();

	private static final int NOTIFICATION_ID = 0x0a0d10;

	@Inject MediaPlaybackManager _mediaManager;
	@Inject OverlayFactory _overlayFactory;
	@Inject NotificationHelper _notificationHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fields are injected here, before any onStartCommand uses them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent != null ? intent.getAction() : null;
		final AudioPlayable playable = _mediaManager.getBackgroundAudioPlayable();
		// The uri check drops stale commands, e.g. a notification button tapped after another
		// sound became the background audio.
		if (action == null || playable == null
				|| !String.valueOf(playable.getAudioOverlay().uri).equals(intent.getStringExtra("playable_uri"))) {
			stopNotification();
			return START_NOT_STICKY;
		}

		DpsLog.d(DpsLogCategory.AUDIO, "BackgroundAudioService %s %s", action, playable.getAudioOverlay().id);
		final IPlayable playDelegate = playable.getPlayDelegate();
		// An unknown action matches no branch and leaves the notification as it is.
		if (action.equals("UPDATE_BACKGROUND_AUDIO_NOTIFICATION")) {
			showNotification(playable);
		}
		else if (action.equals("TOGGLE_BACKGROUND_AUDIO")) {
			if (playDelegate.getPlayState() == IPlayable.PlayState.PLAYING) {
				playDelegate.pause();
			}
			else {
				playDelegate.play();
			}
		}
		else if (action.equals("PLAY_BACKGROUND_AUDIO")) {
			playDelegate.play();
		}
		else if (action.equals("PAUSE_BACKGROUND_AUDIO")) {
			playDelegate.pause();
		}
		else if (action.equals("STOP_BACKGROUND_AUDIO")) {
			_mediaManager.setBackgroundAudioPlayable(null);
			stopNotification();
		}
		return START_NOT_STICKY;
	}

	/**
	 * The play state changes that the commands cause come back as UPDATE commands.
	 */
	private void showNotification(AudioPlayable playable) {
		final boolean playing = playable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING;
		RemoteViews views = _overlayFactory.getViewForAudioNotification();
		views.setTextViewText(R.id.audio_notification_title, playable.getDisplayTitle());
		views.setTextViewText(R.id.audio_notification_subtext, playable.getDisplaySubtext());
		views.setTextViewText(R.id.audio_notification_play_pause,
				getString(playing ? R.string.audio_notification_pause : R.string.audio_notification_play));
		views.setOnClickPendingIntent(R.id.audio_notification_play_pause, commandIntent(playable, "TOGGLE_BACKGROUND_AUDIO"));
		views.setOnClickPendingIntent(R.id.audio_notification_stop, commandIntent(playable, "STOP_BACKGROUND_AUDIO"));
		// setOngoing(playing) keeps the notification from being swiped away while the sound plays;
		// once paused it can be dismissed.
		_notificationHelper.managerNotify(NOTIFICATION_ID, _overlayFactory.getBuilderForAudioNotification(this)
				.setSmallIcon(R.drawable.audio_notification_icon)
				.setContent(views)
				.setOngoing(playing)
				.build());
	}

	private PendingIntent commandIntent(AudioPlayable playable, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("playable_uri", String.valueOf(playable.getAudioOverlay().uri));
		intent.setClassName(PACKAGE_NAME, CLASS_NAME);
		// Request code 0 with FLAG_UPDATE_CURRENT: intents that differ only in extras share one
		// PendingIntent whose extras the latest call replaces; the two actions differ, so the
		// buttons stay separate.
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void stopNotification() {
		_notificationHelper.managerCancel(NOTIFICATION_ID);
		// stopSelf with no start id stops the service whatever other commands are still pending.
		stopSelf();
	}
}

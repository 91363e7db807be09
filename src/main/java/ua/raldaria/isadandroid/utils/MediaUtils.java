package ua.raldaria.isadandroid.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.overlays.AudioPlayable;
import ua.raldaria.isadandroid.content.overlays.BackgroundAudioService;

/**
 * Wrapper class around AudioManager and MediaPlayer.
 */
@Singleton
public class MediaUtils {
    /**
     * Looked up once when the singleton is built, so the application context must already exist by
     * then.
     */
    private final AudioManager _audioManager =
            (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

    @Inject
    public MediaUtils() {
    }

    /**
     * The component is named after the receiver's runtime class, so that class must be declared in
     * this app's package manifest to get media button broadcasts.
     */
    public void registerMediaButtonEventReceiver(BroadcastReceiver receiver) {
        // Register your remote class as the media button event receiver
        ComponentName compName =
                new ComponentName(MainApplication.getAppContext().getPackageName(),
                        receiver.getClass().getName());
        _audioManager.registerMediaButtonEventReceiver(compName);
    }

    /**
     * Registers the receiver for media buttons first, then a client whose PendingIntent targets
     * the same component, and advertises only play, pause and stop.
     */
    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver receiver) {
        registerMediaButtonEventReceiver(receiver);

        // Build the PendingIntent for the remote control client
        ComponentName compName =
                new ComponentName(MainApplication.getAppContext().getPackageName(),
                        receiver.getClass().getName());

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(compName);

        // Request code 0 and no update flags mean repeated calls for the same receiver reuse one
        // matching PendingIntent; Android 12 and later require it to be marked immutable.
        PendingIntent mediaPendingIntent =
                PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                        mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);

        // create and register the remote control client
        RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        _audioManager.registerRemoteControlClient(remoteControlClient);

        // Flags for the media transport control that this client supports.
        // @see RemoteControlClient#setTransportControlFlags(int)
        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP;
        remoteControlClient.setTransportControlFlags(flags);

        return remoteControlClient;
    }

    /**
     * Pass the same client returned by registerRemoteControlClient.
     */
    public void unregisterRemoteControlClient(RemoteControlClient remoteControlClient) {
        _audioManager.unregisterRemoteControlClient(remoteControlClient);
    }

    public AudioManager getAudioManager() {
        return _audioManager;
    }

    /**
     * Each call returns a new player; the caller owns it and must release it.
     */
    public MediaPlayer getMediaPlayer() {
        return new MediaPlayer();
    }

    /**
     * The overlay URI goes in as a string under "playable_uri"; a null uri becomes the text
     * "null". The service is addressed by explicit package and class name.
     */
    public void startBackgroundAudioService(AudioPlayable playable, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("playable_uri", String.valueOf(playable.getAudioOverlay().uri));
        intent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);
        MainApplication.getAppContext().startService(intent);
    }

}

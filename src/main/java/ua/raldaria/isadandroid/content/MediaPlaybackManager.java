/*
 * Coordinates media playback by holding at most one foreground playable, the focused content, and
 * one background audio playable; replacing either one stops the current one, and a non-null
 * replacement also stops the other. Play-state changes of the background playable feed the
 * background audio service notification and the system RemoteControlClient. As a
 * BroadcastReceiver, the class turns audio-becoming-noisy and media-button intents into pauses or
 * service commands. A handler on the activity-paused signal releases foreground media when a
 * FolioActivity pauses. The background playable field is static, so every instance shares it.
 */
package ua.raldaria.isadandroid.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.delegates.IPlayable;
import ua.raldaria.isadandroid.content.overlays.AudioPlayable;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.AudioOverlay;
import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.MediaUtils;

@Singleton
public class MediaPlaybackManager extends BroadcastReceiver
{
  @Inject ActivityLifecycleService _activityLifecycleService;
  @Inject MediaUtils _mediaUtils;
  
  private IPlayableContent _foregroundPlayable = null;
  /**
   * Static, so one value is shared by every instance; the play-state listener compares against
   * this shared value.
   */
  private static AudioPlayable _backgroundAudioPlayable = null;
  private RemoteControlClient _backgroundAudioRemoteControlClient = null;
  
  private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener()
  {
    @Override
    public void onPlayStateChange(IPlayableContent playable, IPlayable.PlayState playState)
    {
      if (_backgroundAudioPlayable == playable)
      {
        _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
        
        // The client is null until setBackgroundAudioPlayable registers it, so the direct listener
        // call made while attaching a first playable only updates the notification.
        if (_backgroundAudioRemoteControlClient != null)
        {
          _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
        }
      }
    }
  };
  
  private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
  {
    @Override
    public void onDispatch(Activity activity)
    {
      // Pausing a FolioActivity pauses and releases the foreground media, but the reference is
      // kept unless the activity is finishing, so the same focus content stays current after a
      // resume.
      if(activity instanceof FolioActivity && _foregroundPlayable != null)
      {
        _foregroundPlayable.getPlayDelegate().pause();
        _foregroundPlayable.getPlayDelegate().release();
        
        if(activity.isFinishing())
        {
          _foregroundPlayable = null;
        }
      }
    }
  };

  @Inject
  public MediaPlaybackManager()
  {
    // Without an application instance nothing is injected, the service stays null, and the
    // paused-signal handler is never registered.
    if (MainApplication.getApplication() != null)
    {
      MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    if (_activityLifecycleService != null && _activityLifecycleService.getActivityPausedSignal() != null)
    {
      _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
    }
  }
  
  public void setFocusContent(IPlayableContent focusContent)
  {
    // Content has changed. Stop any conflicting media
    if (_foregroundPlayable != focusContent)
    {
      // A non-null new focus also stops background audio, while clearing focus with null only
      // stops the current foreground playable; stopPlayables nulls the field and the next line
      // stores the new focus.
      stopPlayables(focusContent != null, true);
      _foregroundPlayable = focusContent;
    }
  }
  
  public void setBackgroundAudioPlayable(AudioPlayable playable)
  {
    if (_backgroundAudioPlayable != playable)
    {
      final boolean isTakingOverOtherBackgroundAudioPlayable = playable != null;
      // Current background audio is always paused and released; foreground media is stopped only
      // when a non-null playable takes over, so clearing background audio leaves the foreground
      // alone.
      stopPlayables(true, isTakingOverOtherBackgroundAudioPlayable);
      
      if (_backgroundAudioPlayable != null)
      {
        // Detach the listener from the outgoing playable so its later state changes cannot reach
        // the notification.
        _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
      }
      
      _backgroundAudioPlayable = playable;
      
      if (_backgroundAudioPlayable != null)
      {
        _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
        // Invoke the listener once by hand so the notification reflects the new playable's current
        // state without waiting for a change.
        _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
      }
    }
    
    // Runs on every call, even when the playable is unchanged, so the remote control client is
    // registered and its metadata and play state published again.
    if (_backgroundAudioPlayable != null)
    {
      // Register for media button events and publish the metadata of the background audio.
      _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
      
      final String subtext = _backgroundAudioPlayable.getDisplaySubtext();
      // editMetadata(true) starts from empty metadata, so nothing from an earlier playable
      // survives; the one subtext fills author, artist and album.
      _backgroundAudioRemoteControlClient.editMetadata(true)
          .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
          .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, subtext)
          .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, subtext)
          .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, subtext)
          .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration())
          .apply();
          
      _backgroundAudioRemoteControlClient.setPlaybackState(_backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
    }
    else if (_backgroundAudioRemoteControlClient != null)
    {
      // With no background audio left, the client is unregistered and dropped so later play-state
      // callbacks skip it.
      _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
      _backgroundAudioRemoteControlClient = null;
    }
  }
  
  private void stopPlayables(boolean shouldStopBackgroundAudio, boolean shouldStopForegroundAudio)
  {
    // The background field is not cleared here, since callers replace it themselves; only the
    // foreground field is nulled.
    if (_backgroundAudioPlayable != null && shouldStopBackgroundAudio)
    {
      _backgroundAudioPlayable.getPlayDelegate().pause();
      _backgroundAudioPlayable.getPlayDelegate().release();
    }
    
    if (_foregroundPlayable != null && shouldStopForegroundAudio)
    {
      _foregroundPlayable.getPlayDelegate().pause();
      _foregroundPlayable.getPlayDelegate().release();
      _foregroundPlayable = null;
    }
  }
  
  public IPlayableContent getFocusContent()
  {
    return _foregroundPlayable;
  }

  public AudioPlayable getBackgroundAudioPlayable()
  {
    return _backgroundAudioPlayable;
  }
  
  public void onFocusArticleChanged()
  {
    // Always stop the foreground playable if the article changes
    if (_foregroundPlayable != null)
    {
      // Unlike the activity-pause path, this resets the delegate before releasing it and always
      // drops the reference.
      _foregroundPlayable.getPlayDelegate().reset();
      _foregroundPlayable.getPlayDelegate().release();
      _foregroundPlayable = null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    
    // Pauses the foreground audio, only when it is an AudioPlayable, and the background audio,
    // without releasing either delegate.
    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
    {
      if (_foregroundPlayable instanceof AudioPlayable)
      {
        final IPlayable playDelegate = _foregroundPlayable.getPlayDelegate();
        final AudioOverlay audioOverlay = ((AudioPlayable) _foregroundPlayable).getAudioOverlay();
        
        DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", audioOverlay.id);
        
        playDelegate.pause();
      }
      
      if (_backgroundAudioPlayable != null)
      {
        DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
        _backgroundAudioPlayable.getPlayDelegate().pause();
      }
    }
    else if (Intent.ACTION_MEDIA_BUTTON.equals(action) && _backgroundAudioPlayable != null && keyEvent.getAction() == KeyEvent.ACTION_UP)
    {
      // Reached only for media-button intents while background audio exists; short-circuit order
      // means the key event is read only then, and only the key release is handled so one press
      // yields one command.
      String mediaIntentCommand = null;
      
      switch(keyEvent.getKeyCode())
      {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
          mediaIntentCommand = "TOGGLE_BACKGROUND_AUDIO";
          break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
          mediaIntentCommand = "STOP_BACKGROUND_AUDIO";
          break;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
          mediaIntentCommand = "PLAY_BACKGROUND_AUDIO";
          break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
          mediaIntentCommand = "PAUSE_BACKGROUND_AUDIO";
          break;
      }
      
      // Keys outside the mapped set leave the command null and are ignored; recognised keys go to
      // the background audio service rather than acting on the playable directly.
      if (mediaIntentCommand != null)
      {
        _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, mediaIntentCommand);
      }
    }
  }

  public void informOfArchive(Folio folio)
  {
    stopBackgroundAudio(folio);
  }

  public void informOfDownloadCancellation(Folio folio)
  {
    stopBackgroundAudio(folio);
  }
  
  private void stopBackgroundAudio(Folio folio)
  {
    // Folios are compared by reference, so audio whose article belongs to a different Folio
    // instance keeps playing.
    if (_backgroundAudioPlayable != null && _backgroundAudioPlayable.getArticle().getFolio() == folio)
    {
      _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "STOP_BACKGROUND_AUDIO");
    }
  }
}

/*
 * Dagger binding that builds MediaPlaybackManager with its no-argument constructor and then fills
 * its two injected fields. attach must run first to resolve both bindings from the linker, since
 * get and injectMembers read them afterward. Both dependencies are reported as member dependencies
 * because the constructor takes none.
 */
package ua.raldaria.isadandroid.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.MediaUtils;

/**
 * {@link dagger.internal.Binding} for {@link MediaPlaybackManager}.
 */
public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager>
    implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // The true flag registers the binding as a singleton, matching the @Singleton annotation on
    // the class.
    super("ua.raldaria.isadandroid.content.MediaPlaybackManager", "members/ua.raldaria.isadandroid.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /** Used internally to link bindings/providers together at run time
      according to their dependency graph. */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("ua.raldaria.isadandroid.utils.ActivityLifecycleService", MediaPlaybackManager.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.MediaUtils", MediaPlaybackManager.class);
  }

  /** Used internally obtain dependency information, such as for cyclical
      graph detection. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }

  @Override
  public MediaPlaybackManager get() {
    // The constructor may already inject itself through the application graph; injectMembers then
    // assigns the same two fields again from these bindings.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }
}

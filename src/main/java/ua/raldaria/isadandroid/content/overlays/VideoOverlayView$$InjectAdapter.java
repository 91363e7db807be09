/*
 * Dagger member-injection adapter for VideoOverlayView: attach looks up five bindings by key
 * string, getDependencies reports them as members-injection dependencies, and injectMembers copies
 * each binding's value into the matching field of a view. The linker must call attach before
 * injectMembers, since until then the binding fields are null and get() would throw.
 */
package ua.raldaria.isadandroid.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView>
        implements MembersInjector<VideoOverlayView>
{
    private Binding<FolioViewGestureDetector> _gestureDetector;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<ThreadUtils> _threadUtils;

    /**
     * The null provide key makes this a members-only binding that injects into existing views
     * rather than creating them, and false marks it as not a singleton.
     */
    public VideoOverlayView$$InjectAdapter()
    {
        super(null,
                "members/ua.raldaria.isadandroid.content.overlays.VideoOverlayView",
                false,
                VideoOverlayView.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Each key string must equal the key a module registers for that type, or linking fails;
        // VideoOverlayView.class is passed as the class requiring the binding.
        _gestureDetector = (Binding<FolioViewGestureDetector>)
                linker.requestBinding(
                        "ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector",
                        VideoOverlayView.class);

        _folioViewModel = (Binding<FolioViewModel>)
                linker.requestBinding(
                        "ua.raldaria.isadandroid.folioview.model.FolioViewModel",
                        VideoOverlayView.class);

        _executor = (Binding<BackgroundExecutor>)
                linker.requestBinding(
                        "ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor",
                        VideoOverlayView.class);

        _mediaManager = (Binding<MediaPlaybackManager>)
                linker.requestBinding(
                        "ua.raldaria.isadandroid.content.MediaPlaybackManager",
                        VideoOverlayView.class);

        _threadUtils = (Binding<ThreadUtils>)
                linker.requestBinding(
                        "ua.raldaria.isadandroid.utils.concurrent.ThreadUtils",
                        VideoOverlayView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All five go into the members-injection set rather than getBindings, because they feed
        // fields through injectMembers and never a constructor.
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_threadUtils);

    }

    @Override
    public void injectMembers(VideoOverlayView object)
    {
        // Each get() runs on every injection, so whether two views share an instance depends on
        // the scope of that binding; the view's fields must be visible to this package for these
        // assignments.
        object._gestureDetector = _gestureDetector.get();
        object._folioViewModel = _folioViewModel.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._threadUtils = _threadUtils.get();
    }

}

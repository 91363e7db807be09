/*
 * Builds OverlayFactory instances for Dagger's runtime linker and fills their injected fields. The
 * constructor registers the provide key and the "members/" key, and the true flag makes the linker
 * treat the binding as a singleton. attach resolves one binding for each of the 13 dependencies
 * and stores it in a field. getDependencies reports those bindings, and get constructs the factory
 * and hands it to injectMembers, which copies each dependency into the matching package-private
 * field. attach must run before get or injectMembers, because the binding fields stay null until
 * it does.
 */
package ua.raldaria.isadandroid.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.MediaUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Dagger binding that provides and member-injects {@link OverlayFactory}.
 *
 * @see ua.raldaria.isadandroid.content.overlays.OverlayFactory
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
    
    /**
     * One resolved binding per injected field of OverlayFactory, each null until attach assigns
     * it.
     */
    private Binding<RendererFactory> _rendererFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PdfManager> _pdfManager;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<OverlayBindingActionService> _bindingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<MediaUtils> _mediaUtils;
    
    /**
    * Creates a new Binding for the class OverlayFactory and ensures that this Binding is treated
    * as a Singleton.
    */
    public OverlayFactory$$InjectAdapter() {
        // The first key is the plain class name used when OverlayFactory is requested as a
        // dependency, and the "members/" key is used when only field injection is requested.
        super("ua.raldaria.isadandroid.content.overlays.OverlayFactory", 
              "members/ua.raldaria.isadandroid.content.overlays.OverlayFactory", true, 
              OverlayFactory.class);
    }
    
    /**
    * Requests from the injected {@link Linker} the bindings for every dependency needed in
    * {@link #injectMembers}.
    * 
    * @param injectedLinker to use for linking
    */
    @Override
    public void attach(final Linker injectedLinker) {
        // Keys are bare fully qualified class names with no qualifier, so each must match exactly
        // how that dependency is bound elsewhere; OverlayFactory.class is passed as the requesting
        // type.
        this._rendererFactory = (Binding<RendererFactory>) injectedLinker.requestBinding("ua.raldaria.isadandroid.content.RendererFactory", OverlayFactory.class);
        this._folioViewUtils = (Binding<FolioViewUtils>) injectedLinker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", OverlayFactory.class);
        this._bitmapFactory = (Binding<BitmapFactory>) injectedLinker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", OverlayFactory.class);
        this._pdfManager = (Binding<PdfManager>) injectedLinker.requestBinding("ua.raldaria.isadandroid.pdf.PdfManager", OverlayFactory.class);
        this._folioViewModel = (Binding<FolioViewModel>) injectedLinker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", OverlayFactory.class);
        this._threadUtils = (Binding<ThreadUtils>) injectedLinker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", OverlayFactory.class);
        this._signalFactory = (Binding<SignalFactory>) injectedLinker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", OverlayFactory.class);
        this._activityLifecycleService = (Binding<ActivityLifecycleService>) injectedLinker.requestBinding("ua.raldaria.isadandroid.utils.ActivityLifecycleService", OverlayFactory.class);
        this._bindingService = (Binding<OverlayBindingActionService>) injectedLinker.requestBinding("ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
        this._bitmapUtils = (Binding<BitmapUtils>) injectedLinker.requestBinding("ua.raldaria.isadandroid.utils.BitmapUtils", OverlayFactory.class);
        this._executor = (Binding<BackgroundExecutor>) injectedLinker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
        this._mediaManager = (Binding<MediaPlaybackManager>) injectedLinker.requestBinding("ua.raldaria.isadandroid.content.MediaPlaybackManager", OverlayFactory.class);
        this._mediaUtils = (Binding<MediaUtils>) injectedLinker.requestBinding("ua.raldaria.isadandroid.utils.MediaUtils", OverlayFactory.class);
    }
    
    /**
    * Adds all the dependencies that this Binding needs onto the injected collection through
    * {@link Set#add}.
    * @param getBindings a collection to which all dependencies need to be added
    * @param injectMembersBindings a collection to which the member injection dependencies are added
    */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, 
                                final Set<Binding<?>> injectMembersBindings) {
        // All bindings go into injectMembersBindings and getBindings stays untouched, because get
        // uses the no-argument constructor and needs nothing beyond what injectMembers uses.
        injectMembersBindings.add(this._rendererFactory);
        injectMembersBindings.add(this._folioViewUtils);
        injectMembersBindings.add(this._bitmapFactory);
        injectMembersBindings.add(this._pdfManager);
        injectMembersBindings.add(this._folioViewModel);
        injectMembersBindings.add(this._threadUtils);
        injectMembersBindings.add(this._signalFactory);
        injectMembersBindings.add(this._activityLifecycleService);
        injectMembersBindings.add(this._bindingService);
        injectMembersBindings.add(this._bitmapUtils);
        injectMembersBindings.add(this._executor);
        injectMembersBindings.add(this._mediaManager);
        injectMembersBindings.add(this._mediaUtils);
    }
    
    /**
    * Instantiates a new instance of this class and applies injection to it by using
    * {@link #injectMembers}.
    * @return an injected instance that is the object bound to this Binding.
    */
    @Override
    public OverlayFactory get() {
        // Construction takes no arguments, so every dependency arrives only through the field
        // assignments in injectMembers.
        final OverlayFactory result = new OverlayFactory();
        injectMembers(result);
        return result;
    }
    
    /**
    * Injects the dependencies of an OverlayFactory instance.
    * @param object the instance to inject
    */
    @Override
    public void injectMembers(final OverlayFactory object) {
        // Assigns directly to OverlayFactory's package-private fields, which works because this
        // adapter shares its package; each assignment uses only its own binding, so their order
        // here has no effect.
        object._rendererFactory = _rendererFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._pdfManager = _pdfManager.get();
        object._folioViewModel = _folioViewModel.get();
        object._threadUtils = _threadUtils.get();
        object._signalFactory = _signalFactory.get();
        object._activityLifecycleService = _activityLifecycleService.get();
        object._bindingService = _bindingService.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._mediaUtils = _mediaUtils.get();
    }
    
}

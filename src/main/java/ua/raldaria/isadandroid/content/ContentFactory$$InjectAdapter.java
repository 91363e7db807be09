/*
 * Builds and field-injects ContentFactory instances for the Dagger 1 object graph. The constructor
 * registers the provide key, the members key and the singleton flag. attach asks the Linker for
 * one binding per injected dependency, and getDependencies reports every one of them as a
 * members-injection dependency, since the ContentFactory constructor takes no arguments. get
 * creates an instance with the no-argument constructor and fills its fields through injectMembers,
 * so attach must have run before either call or the binding fields are still null.
 */
package ua.raldaria.isadandroid.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;

/**
 * Acts as binding, provider and members injector at once, so the graph can both create a
 * ContentFactory and inject an instance created elsewhere.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Each field holds the linked binding for the ContentFactory field of the same name; all stay
   * null until attach runs.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the Singleton annotation on
    // ContentFactory, so the graph keeps one shared instance.
    super("ua.raldaria.isadandroid.content.ContentFactory", "members/ua.raldaria.isadandroid.content.ContentFactory", true, ContentFactory.class);
  }
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names; ContentFactory.class is passed as the requiring type,
    // which the linker uses when reporting a binding it cannot find.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("ua.raldaria.isadandroid.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("ua.raldaria.isadandroid.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("ua.raldaria.isadandroid.utils.ActivityLifecycleService", ContentFactory.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into getBindings, because these are field
    // dependencies, not constructor arguments.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }
  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(ContentFactory object) {
    // Assigns the fields directly, which works because they are package-private in ContentFactory
    // and this class shares its package.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}

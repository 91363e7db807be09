/*
 * Wires FolioActivity into a Dagger 1 object graph. It can fill the injected fields of an existing
 * instance, and it can also build a new instance. The linker first calls attach to look up one
 * binding per dependency. getDependencies then reports those bindings so the graph can link them.
 * Only after that may get or injectMembers run, because both read through the bindings that attach
 * stored. Injection sets FolioActivity's own nineteen fields first, then passes the same object to
 * the binding for its DpsActivity superclass.
 */
package ua.raldaria.isadandroid.folioview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.content.ContentFactory;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.BitmapPool;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.DpsActivity;
import ua.raldaria.isadandroid.utils.StorageUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity> implements MembersInjector<FolioActivity>, Provider<FolioActivity> {
  /**
   * Each field holds the graph's binding for one dependency, keyed by the type's fully qualified
   * name. All of them stay null until attach runs, so calling injectMembers or get before then
   * fails with a NullPointerException.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<NavigationController> _navigationController;
  private Binding<ContentFactory> _contentFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FolioViewModel> _viewModel;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<PdfManager> _pdfManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewGestureListener> _gestureListener;
  /**
   * Binding for the members of the DpsActivity superclass. It is used to inject the fields
   * declared there, not to create a DpsActivity.
   */
  private Binding<DpsActivity> supertype;

  /**
   * The first key makes FolioActivity providable through get, and the second key names its members
   * injection. The false argument marks the binding as non-singleton, so every get call builds a
   * new activity.
   */
  public FolioActivity$$InjectAdapter() {
    super("ua.raldaria.isadandroid.folioview.FolioActivity", "members/ua.raldaria.isadandroid.folioview.FolioActivity", false, FolioActivity.class);
  }

  /**
   * Resolves each dependency by its key through the linker, and every request names
   * FolioActivity.class as the requester.
   */
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", FolioActivity.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", FolioActivity.class);
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("ua.raldaria.isadandroid.content.ContentFactory", FolioActivity.class);
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader", FolioActivity.class);
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory", FolioActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", FolioActivity.class);
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationFactory", FolioActivity.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", FolioActivity.class);
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", FolioActivity.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("ua.raldaria.isadandroid.content.RendererFactory", FolioActivity.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", FolioActivity.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapPool", FolioActivity.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("ua.raldaria.isadandroid.pdf.PdfManager", FolioActivity.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MediaPlaybackManager", FolioActivity.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("ua.raldaria.isadandroid.persistence.PersistenceManager", FolioActivity.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", FolioActivity.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.StorageUtils", FolioActivity.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
    _gestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
    // Unlike the field requests, this asks for a members-only key and passes false and true for
    // the linker's two extra flags, so the superclass is not required to declare injections of its
    // own.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/ua.raldaria.isadandroid.utils.DpsActivity", FolioActivity.class, false, true);
  }

  /**
   * Every binding goes into injectMembersBindings and none into getBindings. get builds
   * FolioActivity with its no-argument constructor, so nothing is needed before construction, and
   * all dependencies are only used when the fields are set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    injectMembersBindings.add(supertype);
  }

  /**
   * Builds a new activity with the no-argument constructor and injects it in one step. Because the
   * constructor set the non-singleton flag, two calls return two distinct objects, each filled
   * from the graph.
   */
  @Override
  public FolioActivity get() {
    FolioActivity result = new FolioActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns every field directly from its binding's get, in declared order. Whether each call
   * returns a shared object or a new one depends on how that dependency is bound in the graph, not
   * on this adapter.
   */
  @Override
  public void injectMembers(FolioActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._navigationController = _navigationController.get();
    object._contentFactory = _contentFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._controllerFactory = _controllerFactory.get();
    object._libraryModel = _libraryModel.get();
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._viewModel = _viewModel.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._bitmapPool = _bitmapPool.get();
    object._pdfManager = _pdfManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._persistenceManager = _persistenceManager.get();
    object._threadUtils = _threadUtils.get();
    object._storageUtils = _storageUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    // Superclass members are injected last, after the subclass fields, so DpsActivity's injected
    // fields are set by the time this method returns. Without this call they would stay null.
    supertype.injectMembers(object);
  }
}

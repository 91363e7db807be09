package ua.raldaria.isadandroid.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Dagger binding that constructs RendererFactory and sets the values of
 * its fields marked with &#064;Inject annotations.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
    implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<PdfManager> pdfManager;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<FolioViewUtils> folioViewUtils;
  private Binding<ThreadUtils> threadUtils;
  private Binding<FileUtils> fileUtils;
  private Binding<BackgroundExecutor> executor;

  public RendererFactory$$InjectAdapter() {
    // The trailing true marks the binding as a singleton, in line with @Singleton on
    // RendererFactory.
    super("ua.raldaria.isadandroid.content.RendererFactory", "members/ua.raldaria.isadandroid.content.RendererFactory", true, RendererFactory.class);
  }

  /**
   * Requests the bindings needed to construct and inject the instance.
   *
   * @param linker to link the bindings/provider
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names; a type with no binding in the graph makes linking
    // fail.
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", RendererFactory.class);
    pdfManager = (Binding<PdfManager>) linker.requestBinding("ua.raldaria.isadandroid.pdf.PdfManager", RendererFactory.class);
    folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", RendererFactory.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", RendererFactory.class);
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", RendererFactory.class);
    fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", RendererFactory.class);
  }

  /**
   * Returns a fully-injected instance of RendererFactory.
   */
  @Override
  public RendererFactory get() {
    // The constructor runs first and fields are filled afterwards, so RendererFactory's
    // constructor must not use _pdfManager or the other injected fields.
    RendererFactory result = new RendererFactory(executor.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects the &#064;Inject annotated fields in the given instance.
   */
  @Override
  public void injectMembers(RendererFactory object) {
    object._pdfManager = pdfManager.get();
    object._folioViewUtils = folioViewUtils.get();
    object._bitmapFactory = bitmapFactory.get();
    object._threadUtils = threadUtils.get();
    object._fileUtils = fileUtils.get();
  }

  /**
   * Adds the constructor bindings and the field bindings to the given sets.
   *
   * @param getBindings bindings needed by get()
   * @param injectMembersBindings bindings needed by injectMembers()
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the executor is needed to construct the factory; the other bindings are needed only for
    // member injection.
    getBindings.add(executor);
    injectMembersBindings.add(pdfManager);
    injectMembersBindings.add(folioViewUtils);
    injectMembersBindings.add(bitmapFactory);
    injectMembersBindings.add(threadUtils);
    injectMembersBindings.add(fileUtils);
  }

}

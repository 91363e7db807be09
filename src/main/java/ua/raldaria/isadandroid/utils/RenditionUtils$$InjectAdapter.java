package ua.raldaria.isadandroid.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * A {@code dagger.internal.Binding} injects the dependencies of {@code ua.raldaria.isadandroid.utils.RenditionUtils}, and can inject fields and methods of {@code ua.raldaria.isadandroid.utils.RenditionUtils}.
 */
public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils> implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

  public RenditionUtils$$InjectAdapter() {
    // Passing true marks the binding as a singleton, matching @Singleton on the class.
    super("ua.raldaria.isadandroid.utils.RenditionUtils", "members/ua.raldaria.isadandroid.utils.RenditionUtils", true, RenditionUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The keys are fully qualified class names; they must match the keys that the providers are
    // bound under.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", RenditionUtils.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", RenditionUtils.class);
    _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FolioDescriptorUtils", RenditionUtils.class);
  }

  /**
   * Used internally to retrieve a gathered dependency. For a
   * {@code Binding<Foo>} {@code set.add(binding)} should be called.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Dependencies go into the members set because they are injected as fields, not as constructor
    // arguments.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioDescriptorUtils);
  }

  /**
   * Returns a fully injected instance of {@code ua.raldaria.isadandroid.utils.RenditionUtils}.
   * Injects any members annotated with {@code @Inject}.
   */
  @Override
  public RenditionUtils get() {
    // Uses the no-arg @Inject constructor, then fills the fields. The instance is not usable until
    // injectMembers runs.
    RenditionUtils result = new RenditionUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * and otherwise similar to {@link #get()}.
   */
  @Override
  public void injectMembers(RenditionUtils object) {
    // Each field gets whatever its binding returns, so scoping is decided by those bindings.
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._folioDescriptorUtils = _folioDescriptorUtils.get();
  }
}

package ua.raldaria.isadandroid.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} injects the dependencies of {@code ua.raldaria.isadandroid.utils.StorageLocation}, and can inject fields and methods of {@code ua.raldaria.isadandroid.utils.StorageLocation}.
 */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // A null provide key means this binding is only for member injection; StorageLocation cannot
    // be provided through the graph.
    super(null, "members/ua.raldaria.isadandroid.utils.StorageLocation", false, StorageLocation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.StorageUtils", StorageLocation.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", StorageLocation.class);
  }

  /**
   * Used internally to retrieve a gathered dependency. For a
   * {@code Binding<Foo>} {@code set.add(binding)} should be called.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(StorageLocation object) {
    // Called from the constructors through the application graph, before any other field is set.
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}

package ua.raldaria.isadandroid.pdf;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * A binding representing a method to get an instance for a type.
 *
 * Not intended for direct use. Code should instead ask for dependencies using
 * {@literal @}{@link javax.inject.Inject} or {@link dagger.Lazy}.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>, Provider<PdfManager> {
  /**
   * Obtained from the linker in attach and read in get.
   */
  private Binding<BackgroundExecutor> _backgroundExecutor;

  /**
   * Registered as a singleton under both the class key and the "members/" key.
   */
  public PdfManager$$InjectAdapter() {
    super("ua.raldaria.isadandroid.pdf.PdfManager", "members/ua.raldaria.isadandroid.pdf.PdfManager", true, PdfManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", PdfManager.class);
  }

  /**
   * Only the constructor needs the executor; there are no members to inject.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    getBindings.add(_backgroundExecutor);
  }

  /**
   * The executor is passed to the constructor, which builds the scheduler with it.
   */
  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager(_backgroundExecutor.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
  }

}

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
   * Obtained from the linker in attach and read in injectMembers.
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
   * Only members need the executor; the constructor takes no dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * The constructor runs before injectMembers, so during construction the executor field is still
   * null.
   */
  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}

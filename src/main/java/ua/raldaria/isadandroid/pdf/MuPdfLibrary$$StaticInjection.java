package ua.raldaria.isadandroid.pdf;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.image.BitmapPool;

/**
 * A class that injects the static member variables.
 *
 * Not intended for direct use. Code should instead ask for dependencies using
 * {@literal @}{@link javax.inject.Inject} or {@link dagger.Lazy}.
 */
public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  /**
   * Resolved in attach, before inject can run.
   */
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    // Requested with MuPdfLibrary as the requiring class, for error reporting.
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapPool", MuPdfLibrary.class);
  }

  /**
   * Writes the static field shared by all MuPdfLibrary instances. Any document created before this
   * runs gets a null pool.
   */
  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}

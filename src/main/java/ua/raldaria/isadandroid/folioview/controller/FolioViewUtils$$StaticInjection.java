/*
 * Dagger static injection that resolves DeviceUtils in attach and then, in inject, writes it into
 * the static FolioViewUtils._deviceUtils field; inject depends on attach having run first.
 */
package ua.raldaria.isadandroid.folioview.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.utils.DeviceUtils;

public final class FolioViewUtils$$StaticInjection extends StaticInjection {
  @Override
  public void attach(Linker linker) {
    // FolioViewUtils.class is passed as the class that requires DeviceUtils.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", FolioViewUtils.class);
  }

  @Override
  public void inject() {
    // This writes a static field, so it affects every FolioViewUtils instance at once.
    FolioViewUtils._deviceUtils = _deviceUtils.get();
  }

  private Binding<DeviceUtils> _deviceUtils;
}

/*
 * Sets the static DeviceUtils field on BitmapFactory from the object graph; attach() resolves the
 * binding and inject() assigns it.
 */
package ua.raldaria.isadandroid.image;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.utils.DeviceUtils;

/** Injects static fields for ua.raldaria.isadandroid.image.BitmapFactory */
@SuppressWarnings("unused")
public final class BitmapFactory$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", BitmapFactory.class);
  }

  @Override
  public void inject() {
      // Needs attach() to have run first, otherwise the binding is still null.
      BitmapFactory._deviceUtils = _deviceUtils.get();
  }
}

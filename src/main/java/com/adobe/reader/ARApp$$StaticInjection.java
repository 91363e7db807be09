/*
 * Fills ARApp's static DeviceUtils and BitmapPool fields through Dagger: attach asks the linker
 * for each binding by fully qualified type name, and inject copies the bound values into ARApp.
 * This means attach must run before inject.
 */
package com.adobe.reader;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.image.BitmapPool;
import ua.raldaria.isadandroid.utils.DeviceUtils;

public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  public ARApp$$StaticInjection() {
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapPool", ARApp.class);
  }

  @Override
  public void inject() {
    // Until attach has set these bindings, get() here would throw a NullPointerException.
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}

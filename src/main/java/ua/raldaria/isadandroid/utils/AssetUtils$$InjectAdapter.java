/*
 * Builds the singleton AssetUtils by passing it the Android Context resolved from the graph.
 * attach requests the Context, getDependencies reports it, and get creates the object from it.
 */
package ua.raldaria.isadandroid.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code AssetUtils}
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {
  private Binding<Context> context;

  public AssetUtils$$InjectAdapter() {
    // The true flag keeps a single AssetUtils instance for the whole graph.
    super("ua.raldaria.isadandroid.utils.AssetUtils", "members/ua.raldaria.isadandroid.utils.AssetUtils", true, ua.raldaria.isadandroid.utils.AssetUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>)linker.requestBinding("android.content.Context", ua.raldaria.isadandroid.utils.AssetUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    // Added to injectables because the Context is a constructor argument.
    injectables.add(context);
  }

  @Override public AssetUtils get() {
    // The Context is resolved on each call, but the singleton flag means this runs only once.
    return new AssetUtils(context.get());
  }

}

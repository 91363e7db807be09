/*
 * Dagger binding that constructs and member-injects the singleton PreviewCachingStrategyFactory.
 * attach resolves the FolioPreviewProvider binding through the linker, and getDependencies lists
 * it as a members dependency. get builds the factory with its no-argument constructor and then
 * calls injectMembers, which sets _folioPreviewProvider from the resolved binding. Because the
 * constructor takes no arguments, the provider reaches the factory only through this field step,
 * after construction.
 */
package ua.raldaria.isadandroid.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;

/**
 * A binding for {@code ua.raldaria.isadandroid.library.PreviewCachingStrategyFactory}'s members.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory>
    implements Provider<PreviewCachingStrategyFactory>, MembersInjector<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    super("ua.raldaria.isadandroid.library.PreviewCachingStrategyFactory", "members/ua.raldaria.isadandroid.library.PreviewCachingStrategyFactory", IS_SINGLETON, PreviewCachingStrategyFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("ua.raldaria.isadandroid.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    // Without this step the field would stay null, and create would pass null into each strategy
    // it builds.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}

/*
 * Fills the four package-private dependency fields of ImageSequenceOverlayView. attach resolves a
 * binding for each field's type through the Linker, getDependencies lists those bindings as
 * member-injection dependencies, and injectMembers assigns each binding's value to its field, so
 * attach must run first.
 */
package ua.raldaria.isadandroid.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * A binding representing ImageSequenceOverlayView's members.
 */
public final class ImageSequenceOverlayView$$InjectAdapter extends Binding<ImageSequenceOverlayView>
  implements MembersInjector<ImageSequenceOverlayView>
{
  /**
   * Null until attach runs; each holds the resolved binding for one injected field.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MemoryManager> _memoryManager;
  private Binding<FileUtils> _fileUtils;

  public ImageSequenceOverlayView$$InjectAdapter()
  {
    // A null provide key with a "members/" key makes this a field-injection binding only, and
    // never a singleton.
    super(null,
          "members/ua.raldaria.isadandroid.content.overlays.ImageSequenceOverlayView",
          NOT_SINGLETON,
          ImageSequenceOverlayView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker)
  {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "ua.raldaria.isadandroid.signal.SignalFactory", ImageSequenceOverlayView.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
        "ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", ImageSequenceOverlayView.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding(
        "ua.raldaria.isadandroid.content.MemoryManager", ImageSequenceOverlayView.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding(
        "ua.raldaria.isadandroid.utils.FileUtils", ImageSequenceOverlayView.class);
  }

  /**
   * getBindings is left unchanged because no constructor arguments are involved; all four
   * dependencies go into the members set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_fileUtils);
  }

  @Override public void injectMembers(ImageSequenceOverlayView object)
  {
    // Runs once per view instance and fails with NullPointerException if attach was skipped.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._memoryManager = _memoryManager.get();
    object._fileUtils = _fileUtils.get();
  }

}

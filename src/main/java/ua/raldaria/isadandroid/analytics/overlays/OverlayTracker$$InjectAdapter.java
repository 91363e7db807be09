/*
 * Binding that fills the two injected fields of an existing OverlayTracker from the object graph.
 * attach asks the linker for the FolioViewUtils and TrackerService bindings, getDependencies lists
 * them as members-injection dependencies, and injectMembers copies their current values into the
 * fields, so attach must run before injectMembers.
 */
package ua.raldaria.isadandroid.analytics.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;

public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayTracker$$InjectAdapter() {
    // A null provide key with a members key means this binding only injects fields into a tracker
    // built elsewhere; false marks it as not a singleton.
    super(null, "members/ua.raldaria.isadandroid.analytics.overlays.OverlayTracker", false, OverlayTracker.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", OverlayTracker.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService", OverlayTracker.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }
}

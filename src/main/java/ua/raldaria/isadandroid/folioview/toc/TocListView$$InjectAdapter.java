/*
 * Dagger members-injection binding for TocListView's three injected fields: the folio view model,
 * the navigation controller and the folio view helpers. attach looks up each binding through the
 * linker, getDependencies reports all three so the graph can link them, and injectMembers assigns
 * each provided instance to its field. attach has to run before injectMembers, because the
 * bindings it stores are read there.
 */
package ua.raldaria.isadandroid.folioview.toc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;

/**
 * A binding for {@code ua.raldaria.isadandroid.folioview.toc.TocListView}'s members.
 */
public final class TocListView$$InjectAdapter extends Binding<TocListView>
        implements MembersInjector<TocListView> {
    private Binding<FolioViewModel> _viewModel;
    private Binding<NavigationController> _navController;
    private Binding<FolioViewUtils> _folioViewUtils;

    public TocListView$$InjectAdapter() {
        // The null provide key and false singleton flag make this a members-only binding under the
        // members/ key.
        super(null, "members/ua.raldaria.isadandroid.folioview.toc.TocListView", false,
                TocListView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified class-name key, with TocListView
        // recorded as the class that needs it.
        _viewModel = (Binding<FolioViewModel>) linker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", TocListView.class);
        _navController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", TocListView.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", TocListView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // All three go into the members-injection set, as each one is assigned to a field rather
        // than passed to a constructor.
        injectMembersBindings.add(_viewModel);
        injectMembersBindings.add(_navController);
        injectMembersBindings.add(_folioViewUtils);
    }

    @Override
    public void injectMembers(TocListView object) {
        // Each field gets whatever instance its linked binding provides at injection time.
        object._viewModel = _viewModel.get();
        object._navController = _navController.get();
        object._folioViewUtils = _folioViewUtils.get();
    }
}

/*
 * Dagger members-injection binding that fills TocListAdapter's _threadUtils field. attach looks up
 * the ThreadUtils binding through the linker, getDependencies reports it so the graph can link it,
 * and injectMembers copies the provided instance into the adapter, so attach has to run before
 * injectMembers.
 */
package ua.raldaria.isadandroid.folioview.toc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * A binding for {@code ua.raldaria.isadandroid.folioview.toc.TocListAdapter}'s members.
 */
public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter>
        implements MembersInjector<TocListAdapter> {
    private Binding<ThreadUtils> _threadUtils;

    public TocListAdapter$$InjectAdapter() {
        // The null provide key and false singleton flag make this a members-only binding, keyed by
        // the members/ prefix.
        super(null, "members/ua.raldaria.isadandroid.folioview.toc.TocListAdapter", false,
                TocListAdapter.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", TocListAdapter.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(TocListAdapter object) {
        object._threadUtils = _threadUtils.get();
    }
}

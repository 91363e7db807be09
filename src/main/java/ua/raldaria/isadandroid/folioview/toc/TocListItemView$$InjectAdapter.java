/*
 * Dagger members-injection binding that fills TocListItemView's _bitmapFactory field. attach looks
 * up the BitmapFactory binding through the linker, getDependencies reports it so the graph can
 * link it, and injectMembers assigns the provided instance, so attach has to run before any row is
 * injected.
 */
package ua.raldaria.isadandroid.folioview.toc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.image.BitmapFactory;

/**
 * A binding for {@code ua.raldaria.isadandroid.folioview.toc.TocListItemView}'s members.
 */
public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView>
        implements MembersInjector<TocListItemView> {
    private Binding<BitmapFactory> _bitmapFactory;

    public TocListItemView$$InjectAdapter() {
        // The null provide key and false singleton flag make this a members-only binding under the
        // members/ key.
        super(null, "members/ua.raldaria.isadandroid.folioview.toc.TocListItemView", false,
                TocListItemView.class);
    }

    @Override
    public void attach(Linker linker) {
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", TocListItemView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_bitmapFactory);
    }

    @Override
    public void injectMembers(TocListItemView object) {
        object._bitmapFactory = _bitmapFactory.get();
    }
}

/*
 * Lets a Dagger 1 object graph build and fill a StorageSelectorFragment. The linker calls attach
 * first, which resolves one binding for each of the four injected services. getDependencies then
 * reports those bindings. After that, get builds a fragment and injectMembers copies one instance
 * from each binding into the fragment's package-private fields.
 */
package ua.raldaria.isadandroid.library.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.StorageUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

public final class StorageSelectorFragment$$InjectAdapter
        extends Binding<StorageSelectorFragment>
        implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<PreferencesService> _preferencesService;

    public StorageSelectorFragment$$InjectAdapter() {
        // The second key carries the "members/" prefix Dagger uses for members injection. Passing
        // false marks the binding as not a singleton, so every get() returns a new fragment.
        super("ua.raldaria.isadandroid.library.settings.StorageSelectorFragment", "members/ua.raldaria.isadandroid.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified class name of the wanted type. The casts are unchecked
        // because requestBinding hands back a wildcard binding.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.StorageUtils", StorageSelectorFragment.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", StorageSelectorFragment.class);
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("ua.raldaria.isadandroid.utils.PreferencesService", StorageSelectorFragment.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings count as members-injection dependencies. getBindings stays untouched
        // because the fragment's constructor takes no arguments.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_preferencesService);
    }

    @Override
    public StorageSelectorFragment get() {
        // Uses the no-argument constructor first, then fills the fields through the same path a
        // direct injectMembers call would take.
        StorageSelectorFragment result = new StorageSelectorFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StorageSelectorFragment object) {
        // Relies on attach having run, since the binding fields are null until then.
        object._executor = _executor.get();
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
        object._preferencesService = _preferencesService.get();
    }

}

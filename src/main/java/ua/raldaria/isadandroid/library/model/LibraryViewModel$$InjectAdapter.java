/*
 * A Dagger binding that creates and fills LibraryViewModel. attach looks up each dependency in the
 * Linker by its key. getDependencies reports the SignalFactory and LibraryModel constructor
 * arguments as get-bindings, and the five fields as inject-bindings. get() builds the object
 * through its two-argument constructor and then calls injectMembers to assign the fields. attach
 * has to run before get or injectMembers, because until then every binding field is null.
 */
package ua.raldaria.isadandroid.library.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.operation.OperationManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.RenditionUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * A binding for {@link LibraryViewModel LibraryViewModel} objects.
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel>
    implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel>
{
    /**
     * Resolved in attach and read in get to supply the constructor's first argument.
     */
    private Binding<SignalFactory> signalFactoryBinding;
    /**
     * Feeds the constructor's LibraryModel argument; the field-injected model is tracked
     * separately in libraryModelBinding.
     */
    private Binding<LibraryModel> constructorLibraryModelBinding;

    /**
     * Same key as constructorLibraryModelBinding, but registered as an inject-binding so it fills
     * the _libraryModel field.
     */
    private Binding<LibraryModel> libraryModelBinding;
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<RenditionUtils> renditionUtilsBinding;
    private Binding<SettingsService> settingsServiceBinding;
    private Binding<OperationManager> operationManagerBinding;
    public LibraryViewModel$$InjectAdapter()
    {
        // Arguments are the provide key, the members key, the singleton flag (true, matching
        // @Singleton on the class) and the class that requires the binding.
        super("ua.raldaria.isadandroid.library.model.LibraryViewModel",
            "members/ua.raldaria.isadandroid.library.model.LibraryViewModel",
            true, LibraryViewModel.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        signalFactoryBinding = (Binding<SignalFactory>)linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", LibraryViewModel.class);
        constructorLibraryModelBinding = (Binding<LibraryModel>)linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", LibraryViewModel.class);
        // Requests the LibraryModel key a second time; both fields resolve through the linker by
        // that same key.
        libraryModelBinding = (Binding<LibraryModel>)linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", LibraryViewModel.class);
        executorBinding = (Binding<BackgroundExecutor>)linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
        renditionUtilsBinding = (Binding<RenditionUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.RenditionUtils", LibraryViewModel.class);
        settingsServiceBinding = (Binding<SettingsService>)linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", LibraryViewModel.class);
        operationManagerBinding = (Binding<OperationManager>)linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationManager", LibraryViewModel.class);
    }

    /**
     * Used internally to collect dependencies of this provider/injector
     * instance at run time after linking is complete.
     */
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings)
    {
        // Only the two constructor arguments count as get-bindings; everything else is injected
        // after construction.
        getBindings.add(signalFactoryBinding);
        getBindings.add(constructorLibraryModelBinding);
        injectBindings.add(libraryModelBinding);
        injectBindings.add(executorBinding);
        injectBindings.add(renditionUtilsBinding);
        injectBindings.add(settingsServiceBinding);
        injectBindings.add(operationManagerBinding);
    }

    @Override
    public LibraryViewModel get()
    {
        // The LibraryViewModel constructor itself injects from the application graph, so the
        // injectMembers call below assigns the five fields a second time.
        LibraryViewModel result = new LibraryViewModel(signalFactoryBinding.get(), constructorLibraryModelBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LibraryViewModel object)
    {
        // Writes package-private fields directly, which only works because this adapter is in the
        // same package as LibraryViewModel.
        object._libraryModel = libraryModelBinding.get();
        object._executor = executorBinding.get();
        object._renditionUtils = renditionUtilsBinding.get();
        object._settingsService = settingsServiceBinding.get();
        object._operationManager = operationManagerBinding.get();
    }
}

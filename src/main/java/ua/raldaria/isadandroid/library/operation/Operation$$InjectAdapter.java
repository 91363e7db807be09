/*
 * Lets Dagger both create an Operation and fill the three injected fields of any Operation.
 * Subclasses such as LoadPreview reach it through the members key. attach resolves the operation
 * manager, signal factory and executor bindings, and getDependencies reports them to the graph.
 * injectMembers, which get also uses, copies the three values into the object.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * A {@link Binding} that injects the members of types that subclass
 * {@link Operation}. This binding is necessary for injecting the
 * members declared in supertypes of these classes. Typically, applications
 * need not inject these types directly.
 */
public final class Operation$$InjectAdapter extends Binding<Operation> implements MembersInjector<Operation>, Provider<Operation>{
    private Binding<OperationManager> _operationManager;
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;

    @SuppressWarnings("unchecked")
    public Operation$$InjectAdapter() {
        // The provide key serves get(), while the members-prefixed key serves injection into
        // objects that already exist, such as a LoadPreview.
        super("ua.raldaria.isadandroid.library.operation.Operation<T>", "members/ua.raldaria.isadandroid.library.operation.Operation", NOT_SINGLETON, Operation.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(final Linker linker) {
        _operationManager = (Binding<OperationManager>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationManager", Operation.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", Operation.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", Operation.class);
    }
    @SuppressWarnings("unchecked")
    @Override public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
    }
    @SuppressWarnings("unchecked")
	@Override public void injectMembers(final Operation object) {
        object._operationManager = _operationManager.get();
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
    }

    @Override
    public Operation get() {  
         // Uses the public constructor, which calls the protected one with isStateChanging set to
         // false. get() does not call postConstruct. postConstruct must run after injection,
         // because it uses the signal factory and the operation manager set here.
         Operation result = new Operation();  
         injectMembers(result); 
         return result;  
    }  
}

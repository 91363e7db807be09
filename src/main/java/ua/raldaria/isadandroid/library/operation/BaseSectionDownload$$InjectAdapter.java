package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Members injector for {@link BaseSectionDownload}. It injects the {@link javax.inject.Inject}-annotated fields
 * without constructing the target instance.
 */
public final class BaseSectionDownload$$InjectAdapter extends Binding<BaseSectionDownload> implements MembersInjector<BaseSectionDownload> {
	private Binding<PersistenceUtils> _persistenceUtils;
	private Binding<OperationFactory> _operationFactory;
	private Binding<BackgroundExecutor> _executor;
	private Binding<SignalFactory> _signalFactory;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<Operation> supertype;

	/**
	 * Creates a new binding to inject members into {@link BaseSectionDownload}.
	 */
	public BaseSectionDownload$$InjectAdapter () {
		// Members-only binding: no provide key, so instances come from elsewhere and are only
		// filled here.
		super(null, "members/ua.raldaria.isadandroid.library.operation.BaseSectionDownload", false,
			BaseSectionDownload.class);
	}

	/**
	 * Initializes this {@code Binding} with information for linking. Bindings for each of the fields requested by this
	 * instance are {@linkplain Linker#requestBinding requested} from the specified {@code Linker}.
	 *
	 * @param linker the linker to use to fulfill this binding.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach (Linker linker) {
		_persistenceUtils = (Binding<PersistenceUtils>)linker.requestBinding("ua.raldaria.isadandroid.library.operation.PersistenceUtils",
			BaseSectionDownload.class);
		_operationFactory = (Binding<OperationFactory>)linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationFactory",
			BaseSectionDownload.class);
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding(
			"ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", BaseSectionDownload.class);
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory",
			BaseSectionDownload.class);
		_folioViewModel = (Binding<FolioViewModel>)linker.requestBinding(
			"ua.raldaria.isadandroid.folioview.model.FolioViewModel", BaseSectionDownload.class);
		// Requested by members key with mustHaveInjections false so Operation links even without
		// its own injected fields.
		supertype = (Binding<Operation>)linker.requestBinding(
			"members/ua.raldaria.isadandroid.library.operation.Operation", BaseSectionDownload.class, false, true);
	}

	/**
	 * Adds the dependencies of this type, and of its supertype, to {@code injectMembersBindings}.
	 *
	 * @param getBindings bindings needed by {@code get}; unused here.
	 * @param injectMembersBindings the set to which the bindings for the injected members and the supertype are added.
	 */
	@Override
	public void getDependencies (Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_persistenceUtils);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_folioViewModel);
		// Must mirror the bindings requested in attach so validation sees the full dependency set,
		// supertype included.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects the {@code @Inject} annotated fields in the given instance, then lets the supertype binding inject its members.
	 *
	 * @param object the instance on which to inject members.
	 */
	@Override
	public void injectMembers (BaseSectionDownload object) {
		object._persistenceUtils = _persistenceUtils.get();
		object._operationFactory = _operationFactory.get();
		object._executor = _executor.get();
		object._signalFactory = _signalFactory.get();
		object._folioViewModel = _folioViewModel.get();
		// Subclass fields are assigned before Operation's own members are injected.
		supertype.injectMembers(object);
	}

}

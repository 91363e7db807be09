package ua.raldaria.isadandroid.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.persistence.PersistenceManager;

/**
 * Statically injected adapter for {@link FolioArchive}.
 */
public final class FolioArchive$$StaticInjection extends StaticInjection {
	/**
	 * Binding for the static PersistenceManager used by getDao.
	 */
	private Binding<PersistenceManager> _persistenceManager;

	/**
	 * Requests the binding for the static field from the specified {@code Linker}.
	 *
	 * @param linker the linker to use to fulfill this binding.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach (Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>)linker.requestBinding(
			"ua.raldaria.isadandroid.persistence.PersistenceManager", FolioArchive.class);
	}

	/**
	 * Injects any {@code static} {@code @Inject} annotated fields.
	 */
	@Override
	public void inject () {
		// Must run before the first getDao call, which dereferences this static field.
		FolioArchive._persistenceManager = _persistenceManager.get();
	}
}

package ua.raldaria.isadandroid.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.persistence.PersistenceManager;

/**
 * Statically injected adapter for {@link BaseFolioDownload}.
 */
public final class BaseFolioDownload$$StaticInjection extends StaticInjection {
	/**
	 * Only the static PersistenceManager field is handled here; instance fields go through the
	 * inject adapter.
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
			"ua.raldaria.isadandroid.persistence.PersistenceManager", BaseFolioDownload.class);
	}

	/**
	 * Injects any {@code static} {@code @Inject} annotated fields.
	 */
	@Override
	public void inject () {
		// This writes a static field shared by every BaseFolioDownload, so calling inject again
		// replaces the value for all instances.
		BaseFolioDownload._persistenceManager = _persistenceManager.get();
	}
}

package ua.raldaria.isadandroid.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.persistence.PersistenceManager;

/**
 * Statically injected adapter for {@link BaseSectionDownload}.
 */
public final class BaseSectionDownload$$StaticInjection extends StaticInjection {
	/**
	 * Holds the binding for the single static field of BaseSectionDownload.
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
			"ua.raldaria.isadandroid.persistence.PersistenceManager", BaseSectionDownload.class);
	}

	/**
	 * Injects any {@code static} {@code @Inject} annotated fields.
	 */
	@Override
	public void inject () {
		// Static assignment shared by all BaseSectionDownload instances; a later inject overwrites
		// it.
		BaseSectionDownload._persistenceManager = _persistenceManager.get();
	}
}

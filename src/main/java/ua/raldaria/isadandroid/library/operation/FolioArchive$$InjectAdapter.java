package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Binding that provides and injects {@link FolioArchive} instances.
 */
public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive> {
	/**
	 * Holds a binding for each injected instance field of FolioArchive.
	 */
	private Binding<FileUtils> _fileUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<LibraryModel> _libraryModel;
	private Binding<BackgroundExecutor> _executor;
	private Binding<DownloadManager> _downloadManager;
	private Binding<MediaPlaybackManager> _mediaPlaybackManager;
	private Binding<Operation> supertype;

	/**
	 * Creates a new binding to provide and inject {@link FolioArchive}.
	 */
	public FolioArchive$$InjectAdapter () {
		// Both a provide key and a members key, so this binding can create FolioArchive instances
		// as well as inject them.
		super("ua.raldaria.isadandroid.library.operation.FolioArchive",
			"members/ua.raldaria.isadandroid.library.operation.FolioArchive", false, FolioArchive.class);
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
		_fileUtils = (Binding<FileUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils",
			FolioArchive.class);
		_settingsService = (Binding<SettingsService>)linker.requestBinding(
			"ua.raldaria.isadandroid.configuration.SettingsService", FolioArchive.class);
		_authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding(
			"ua.raldaria.isadandroid.auth.AuthenticationProvider", FolioArchive.class);
		_libraryModel = (Binding<LibraryModel>)linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel",
			FolioArchive.class);
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding(
			"ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", FolioArchive.class);
		_downloadManager = (Binding<DownloadManager>)linker.requestBinding(
			"ua.raldaria.isadandroid.library.operation.DownloadManager", FolioArchive.class);
		_mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding(
			"ua.raldaria.isadandroid.content.MediaPlaybackManager", FolioArchive.class);
		// Operation members are requested by members key with mustHaveInjections false, letting it
		// link without injected fields of its own.
		supertype = (Binding<Operation>)linker.requestBinding(
			"members/ua.raldaria.isadandroid.library.operation.Operation", FolioArchive.class, false, true);
	}

	/**
	 * Adds the dependencies of this type, and of its supertype, to {@code injectMembersBindings}.
	 *
	 * @param getBindings bindings needed by {@code get}; unused here.
	 * @param injectMembersBindings the set to which the bindings for the injected members and the supertype are added.
	 */
	@Override
	public void getDependencies (Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_downloadManager);
		injectMembersBindings.add(_mediaPlaybackManager);
		// Lists every requested binding so graph validation covers FolioArchive and its Operation
		// fields.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns a new, fully injected instance.
	 */
	@Override
	public FolioArchive get () {
		// Uses the protected no-argument constructor, which puts the operation in persistable mode
		// via super(true).
		final FolioArchive result = new FolioArchive();
		// The instance is fully injected before it is returned, so callers never see null
		// dependencies.
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the {@code @Inject} annotated fields in the given instance, then lets the supertype binding inject its members.
	 *
	 * @param object the instance on which to inject members.
	 */
	@Override
	public void injectMembers (FolioArchive object) {
		object._fileUtils = _fileUtils.get();
		object._settingsService = _settingsService.get();
		object._authenticationProvider = _authenticationProvider.get();
		object._libraryModel = _libraryModel.get();
		object._executor = _executor.get();
		object._downloadManager = _downloadManager.get();
		object._mediaPlaybackManager = _mediaPlaybackManager.get();
		// FolioArchive fields are set first, then the Operation fields.
		supertype.injectMembers(object);
	}

}

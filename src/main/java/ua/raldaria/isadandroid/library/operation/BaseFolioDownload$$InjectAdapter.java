/*
 * Dagger members-injection binding for BaseFolioDownload: it fills the injected fields of an
 * already constructed instance but never creates one. The linker first calls attach, which looks
 * up one binding per field by fully qualified type name, plus the Operation members binding.
 * getDependencies then reports all of them so the graph can validate and link them. injectMembers
 * copies each binding's value into the matching package-visible field and hands the object on to
 * the Operation binding. attach must run before the other two methods, because until then every
 * binding field is null; the static persistence manager is set separately by the static injection
 * class.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.NotificationHelper;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.StorageUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

/**
 * Members injector for {@link BaseFolioDownload}. It injects the {@link javax.inject.Inject}-annotated fields
 * without constructing the target instance.
 */
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload> implements MembersInjector<BaseFolioDownload> {
	/**
	 * One binding per injected field of BaseFolioDownload, 18 in all, each null until attach
	 * assigns it and read by getDependencies and injectMembers. A field added to BaseFolioDownload
	 * needs a new binding here plus matching lines in all three methods, or it stays unset.
	 */
	private Binding<PersistenceUtils> _persistenceUtils;
	private Binding<OperationFactory> _operationFactory;
	private Binding<DownloadManager> _downloadManager;
	private Binding<DistributionService> _distributionService;
	private Binding<NotificationHelper> _notificationHelper;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<TrackerService> _trackerService;
	private Binding<BackgroundExecutor> _executor;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<AlertUtils> _alertUtils;
	private Binding<FileUtils> _fileUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<StreamFactory> _streamFactory;
	private Binding<FolioXmlReader> _folioXmlReader;
	private Binding<StorageUtils> _storageUtils;
	private Binding<LoggingService> _loggingService;
	private Binding<PreferencesService> _preferencesService;
	private Binding<FolioPreviewProvider> _folioPreviewProvider;
	/**
	 * Binding for the members of the Operation superclass, so the fields Operation itself declares
	 * are injected after this class's own.
	 */
	private Binding<Operation> supertype;

	/**
	 * Creates a new binding to inject members into {@link BaseFolioDownload}.
	 */
	public BaseFolioDownload$$InjectAdapter () {
		// A null provide key means the graph can ask this binding only to inject members, never to
		// supply new instances; the members/ prefix marks that key, false means no singleton
		// scope, and the class is recorded as the requester.
		super(null, "members/ua.raldaria.isadandroid.library.operation.BaseFolioDownload", false,
			BaseFolioDownload.class);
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
		// Keys are fully qualified type names and must equal the key under which the graph binds
		// each type; the requesting class is passed so an unresolved key can be traced back to
		// BaseFolioDownload.
		_persistenceUtils = (Binding<PersistenceUtils>)linker.requestBinding("ua.raldaria.isadandroid.library.operation.PersistenceUtils",
			BaseFolioDownload.class);
		_operationFactory = (Binding<OperationFactory>)linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationFactory",
			BaseFolioDownload.class);
		_downloadManager = (Binding<DownloadManager>)linker.requestBinding("ua.raldaria.isadandroid.library.operation.DownloadManager",
			BaseFolioDownload.class);
		_distributionService = (Binding<DistributionService>)linker.requestBinding(
			"ua.raldaria.isadandroid.distribution.DistributionService", BaseFolioDownload.class);
		_notificationHelper = (Binding<NotificationHelper>)linker.requestBinding("ua.raldaria.isadandroid.utils.NotificationHelper",
			BaseFolioDownload.class);
		_bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory",
			BaseFolioDownload.class);
		_trackerService = (Binding<TrackerService>)linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService",
			BaseFolioDownload.class);
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding(
			"ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", BaseFolioDownload.class);
		_networkUtils = (Binding<NetworkUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils",
			BaseFolioDownload.class);
		_alertUtils = (Binding<AlertUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.AlertUtils",
			BaseFolioDownload.class);
		_fileUtils = (Binding<FileUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils",
			BaseFolioDownload.class);
		_settingsService = (Binding<SettingsService>)linker.requestBinding(
			"ua.raldaria.isadandroid.configuration.SettingsService", BaseFolioDownload.class);
		_streamFactory = (Binding<StreamFactory>)linker.requestBinding("ua.raldaria.isadandroid.utils.factories.StreamFactory",
			BaseFolioDownload.class);
		_folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding("ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader",
			BaseFolioDownload.class);
		_storageUtils = (Binding<StorageUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.StorageUtils",
			BaseFolioDownload.class);
		_loggingService = (Binding<LoggingService>)linker.requestBinding("ua.raldaria.isadandroid.logging.LoggingService",
			BaseFolioDownload.class);
		_preferencesService = (Binding<PreferencesService>)linker.requestBinding(
			"ua.raldaria.isadandroid.utils.PreferencesService", BaseFolioDownload.class);
		_folioPreviewProvider = (Binding<FolioPreviewProvider>)linker.requestBinding(
			"ua.raldaria.isadandroid.library.preview.FolioPreviewProvider", BaseFolioDownload.class);
		// The members/ key asks for Operation's field injector rather than a provider of Operation
		// instances; the false flag lets the lookup succeed even if Operation declares no
		// injectable fields.
		supertype = (Binding<Operation>)linker.requestBinding(
			"members/ua.raldaria.isadandroid.library.operation.Operation", BaseFolioDownload.class, false, true);
	}

	/**
	 * Adds the dependencies of this type, and of its supertype, to {@code injectMembersBindings}.
	 *
	 * @param getBindings bindings needed by {@code get}; unused here.
	 * @param injectMembersBindings the set to which the bindings for the injected members and the supertype are added.
	 */
	@Override
	public void getDependencies (Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings, 19 entries counting the supertype, and
		// none into getBindings, because this binding supplies no instances of its own; the graph
		// links these before injectMembers is called.
		injectMembersBindings.add(_persistenceUtils);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_downloadManager);
		injectMembersBindings.add(_distributionService);
		injectMembersBindings.add(_notificationHelper);
		injectMembersBindings.add(_bitmapFactory);
		injectMembersBindings.add(_trackerService);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_alertUtils);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_streamFactory);
		injectMembersBindings.add(_folioXmlReader);
		injectMembersBindings.add(_storageUtils);
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_folioPreviewProvider);
		// Listing the supertype makes graph validation also cover the bindings Operation needs.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects the {@code @Inject} annotated fields in the given instance, then lets the supertype binding inject its members.
	 *
	 * @param object the instance on which to inject members.
	 */
	@Override
	public void injectMembers (BaseFolioDownload object) {
		// Each get() yields whatever that binding supplies: a shared instance for a singleton
		// binding, otherwise a fresh one. Two downloads may therefore share a collaborator or not,
		// depending on how that type is bound.
		object._persistenceUtils = _persistenceUtils.get();
		object._operationFactory = _operationFactory.get();
		object._downloadManager = _downloadManager.get();
		object._distributionService = _distributionService.get();
		object._notificationHelper = _notificationHelper.get();
		object._bitmapFactory = _bitmapFactory.get();
		object._trackerService = _trackerService.get();
		object._executor = _executor.get();
		object._networkUtils = _networkUtils.get();
		object._alertUtils = _alertUtils.get();
		object._fileUtils = _fileUtils.get();
		object._settingsService = _settingsService.get();
		object._streamFactory = _streamFactory.get();
		object._folioXmlReader = _folioXmlReader.get();
		object._storageUtils = _storageUtils.get();
		object._loggingService = _loggingService.get();
		object._preferencesService = _preferencesService.get();
		object._folioPreviewProvider = _folioPreviewProvider.get();
		// The superclass fields are filled last, so nothing Operation receives is set while the
		// lines above run; an exception from any get() leaves the object only partly injected.
		supertype.injectMembers(object);
	}

}

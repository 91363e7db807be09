/*
 * doWork drives the whole download on the operation's own thread: queueing, manifest, storage
 * choice, byte totals, the section and loose-part children, then the parse. runChild is the only
 * place a child runs. It sets _child, which pause, resume and cancel forward to, and it folds the
 * child's progress into this one through reportProgress. reportProgress also posts a notification
 * whenever the whole-number percentage changes. triggerCompletion closes the cycle by cancelling
 * that notification, tracking the end state and removing the stored row, while persist and
 * unpersist share a lock and a one-way flag so a deleted row is not written again.
 */
package ua.raldaria.isadandroid.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.analytics.AnalyticsFolioDownloadErrorType;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.library.operation.exceptions.FolioDownloadException;
import ua.raldaria.isadandroid.library.operation.exceptions.OperationException;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.FolioPart;
import ua.raldaria.isadandroid.model.Section;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.persistence.Persistable;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.NotificationHelper;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.StorageLocation;
import ua.raldaria.isadandroid.utils.StorageUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

/**
 * Brings a folio's content to the server's version: waits its turn in the DownloadManager's
 * queue, fetches the folio manifest, updates the folio's parts from it, downloads every part that
 * is missing or outdated (section by section, through SectionDownload/SectionUpdate and
 * PartDownload, run on this thread), then parses the folio (FolioParse), which marks it installed.
 * It is the folio's state-changing operation, so it holds the folio's key and hands it on.
 * Pausing and cancelling reach the part being downloaded; the progress counts the bytes of all
 * parts. The operation is stored while it runs (FolioDownload and FolioUpdate tables).
 */
public abstract class BaseFolioDownload<T extends FolioDownloadProgress> extends Operation<T> implements Persistable {

	/**
	 * Stored as the folio's id in the folioId column; setFolio must set it before the operation
	 * runs, since doWork reads it from its first steps.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio;

	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;
	@Inject DownloadManager _downloadManager;
	@Inject DistributionService _distributionService;
	@Inject NotificationHelper _notificationHelper;
	@Inject BitmapFactory _bitmapFactory;
	@Inject TrackerService _trackerService;
	@Inject BackgroundExecutor _executor;
	@Inject NetworkUtils _networkUtils;
	@Inject AlertUtils _alertUtils;
	@Inject FileUtils _fileUtils;
	@Inject SettingsService _settingsService;
	@Inject StreamFactory _streamFactory;
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StorageUtils _storageUtils;
	@Inject LoggingService _loggingService;
	@Inject PreferencesService _preferencesService;
	@Inject FolioPreviewProvider _folioPreviewProvider;

	/**
	 * Static, so the subclasses' static getDao methods can reach it without an instance.
	 */
	@Inject
	static PersistenceManager _persistenceManager;

	private final Object _persistenceLock = new Object();
	/**
	 * Turns true on the first unpersist and never back, so later persist calls write nothing
	 * instead of re-creating the deleted row.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	/**
	 * The part or section download running on this thread, so that pause, resume and cancel reach
	 * it.
	 */
	private volatile Operation<Long> _child = null;
	/**
	 * Bytes of the children that have completed, counted by their planned sizes rather than by
	 * what they reported.
	 */
	private long _bytesDone = 0;
	/**
	 * Last percentage shown in the notification; -1 lies outside 0..100, so the first report
	 * always posts one.
	 */
	private int _notifiedPercent = -1;

	/**
	 * Cancelable, pausable and determinate, so callers can pause or cancel it and read a
	 * byte-based progress.
	 */
	protected BaseFolioDownload () {
		super(true);
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	/**
	 * The table of the concrete class.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract Dao getOperationDao () throws SQLException;

	/**
	 * Makes the folio the operation's owner as well, so the two always refer to the same object.
	 */
	public void setFolio (Folio folio) {
		_folio = folio;
		setOwner(folio);
	}

	public Folio getFolio () {
		return _folio;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void persist () throws SQLException {
		if(!_unpersisted.get()) {
			// The lock keeps a createOrUpdate and a delete of this row from running at the same
			// time.
			synchronized (_persistenceLock) {
				getOperationDao().createOrUpdate(this);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void unpersist () throws SQLException {
		// getAndSet lets the delete happen at most once, even when completion is reached more than
		// once.
		if(!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getOperationDao().delete(this);
			}
		}
	}

	@Override
	protected void doWork () throws Throwable {
		// Stored before anything else, so the download is on record while it waits in the queue.
		persist();

		// Waits here while another download is ahead in the queue.
		_downloadManager.monitor(this);
		checkForInterruption();

		_loggingService.createLogBuilder().setIssueId(_folio.getId())
			.setClientEvent(LoggingService.ClientEvent.ISSUE_DOWNLOAD_STARTED).send();
		_trackerService.trackFolioDownloadStart(_folio);

		final FolioDescriptor manifest = _distributionService.getFolioManifest(_folio);
		checkForInterruption();

		// Only a folio without a root gets a new directory and a free-space check; an installed
		// folio keeps its root, and the check below is skipped.
		StorageLocation location = null;
		if(_folio.getRoot() == null) {
			location = getStorageLocation();
			// The folio's directory is named by its id inside the chosen location and is set on
			// the manifest, so updateWith passes it to the folio.
			manifest.root = _fileUtils.createFile(location.getFile(), _folio.getId());
		}
		_folio.updateWith(_key, manifest);

		final List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>();
		long totalBytes = 0;
		// Only parts that are missing or can be updated are fetched. A negative size counts as
		// zero, so pending sizes 500, -1 and 300 give a total of 800.
		for(FolioPart<?> part : _folio.getPartsMap().values()) {
			if(!part.isInstalled() || part.canUpdate()) {
				parts.add(part);
				totalBytes += Math.max(part.getDownloadSize(), 0);
			}
		}
		if(location != null && location.getFreeBytes() < totalBytes) {
			throw new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD,
				"Folio " + _folio.getId() + " needs " + totalBytes + " bytes");
		}
		// The first progress carries the full total and no bytes done, before any child runs.
		updateProgress(castProgress(new FolioDownloadProgress(totalBytes)));

		// Sections first, then the parts outside any section, the most urgent first.
		for(Section section : _folio.getSections()) {
			// Sums only the pending parts of this section; parts are matched to the section by
			// identity.
			long sectionBytes = 0;
			for(FolioPart<?> part : parts) {
				if(part.getSection() == section) {
					sectionBytes += Math.max(part.getDownloadSize(), 0);
				}
			}
			// An installed section with nothing pending is skipped, while an uninstalled one runs
			// even at zero bytes. Installed sections get a SectionUpdate, the others a
			// SectionDownload.
			if(sectionBytes > 0 || !section.isInstalled()) {
				runChild(section.isInstalled() ? _operationFactory.createSectionUpdate(section)
					: _operationFactory.createSectionDownload(section), sectionBytes);
			}
		}
		// Sorting only orders the loose parts below; the section loop above already ran in the
		// folio's section order.
		Collections.sort(parts);
		for(FolioPart<?> part : parts) {
			if(part.getSection() == null) {
				final PartDownload partDownload = _operationFactory.createPartDownload(part);
				partDownload.provideKey(_key);
				runChild(partDownload, Math.max(part.getDownloadSize(), 0));
			}
		}
		checkForInterruption();

		// A manifest without a server version is parsed as version 0.
		final FolioParse parse = _operationFactory.createFolioParse(_folio,
			manifest.serverVersion != null ? manifest.serverVersion : 0);
		parse.provideKey(_key);
		// The parse runs synchronously here, and its throwable, if any, becomes this download's
		// failure.
		parse.run();
		if(parse.getThrowable() != null) {
			throw parse.getThrowable();
		}
		// The folio is saved only after the parse has succeeded.
		_folio.persist();
	}

	/**
	 * Runs a part or section download on this thread and counts its bytes towards this download.
	 */
	private void runChild (final Operation<Long> child, long bytes) throws Throwable {
		// Signals hold their handlers weakly: this one is kept until the child has run.
		final Signal.Handler<Operation<Long>> handler = new Signal.Handler<Operation<Long>>() {
			@Override
			public void onDispatch (Operation<Long> operation) {
				// A null child progress counts as zero, so the shown total never falls below the
				// bytes already done.
				final Long childBytes = operation.getProgress();
				reportProgress(_bytesDone + (childBytes != null ? childBytes : 0));
			}
		};
		child.getProgressSignal().add(handler);
		// Published before run so a pause or cancel that arrives during the child reaches it; the
		// finally clears it even when run throws.
		_child = child;
		try {
			checkForInterruption();
			child.run();
		} finally {
			_child = null;
			child.getProgressSignal().remove(handler);
		}
		// A failed child fails the folio with its throwable. Any other end state that is not
		// COMPLETED lets checkForInterruption throw first, otherwise it stops the download with a
		// CancellationException.
		if(child.getState() == OperationState.FAILED) {
			throw child.getThrowable();
		} else if(child.getState() != OperationState.COMPLETED) {
			checkForInterruption();
			throw new CancellationException();
		}
		// The planned size is added, not the child's last report. Example: with 3,000 done, a
		// 1,000-byte part reporting 400 shows 3,400, then 4,000 once it completes.
		_bytesDone += bytes;
		reportProgress(_bytesDone);
	}

	private void reportProgress (long bytesDownloaded) {
		final FolioDownloadProgress progress = getProgress().withBytesDownloaded(bytesDownloaded);
		updateProgress(castProgress(progress));

		// A zero total shows 0 instead of dividing by zero. Example: 500,000 of 2,000,000 bytes
		// gives 25, and the notification is posted only when that differs from _notifiedPercent.
		final int percent = progress.getTotalBytes() > 0 ? (int)(100 * bytesDownloaded / progress.getTotalBytes()) : 0;
		if(percent != _notifiedPercent) {
			_notifiedPercent = percent;
			_notificationHelper.managerNotify(getNotificationId(), _notificationHelper.getNewBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(_folio.getMagazineTitle())
				.setContentText(_folio.getFolioNumber())
				.setProgress(100, percent, false)
				.setOngoing(true)
				.build());
		}
	}

	@SuppressWarnings("unchecked")
	private T castProgress (FolioDownloadProgress progress) {
		return (T)progress;
	}

	private int getNotificationId () {
		// Derived from the folio id, so triggerCompletion cancels the same notification that
		// reportProgress posted.
		return _folio.getId().hashCode();
	}

	/**
	 * The storage location the user selected, else the internal one.
	 */
	private StorageLocation getStorageLocation () throws FolioDownloadException {
		// A location with a file whose volume matches the selected one replaces any earlier pick;
		// an internal one is taken only while nothing is picked. Both [internal, selected card]
		// and [selected card, internal] end on the card.
		StorageLocation result = null;
		for(StorageLocation location : _storageUtils.getLocations()) {
			if(location.getFile() != null && (Objects.equal(location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId())
				|| (result == null && location.isInternal()))) {
				result = location;
			}
		}
		// No candidate, or one that cannot be written, fails the download as a storage error.
		if(result == null || !result.canWrite()) {
			throw new FolioDownloadException(ViewerExceptionCode.EXTERNAL_STORAGE_ERROR, "No writable storage location");
		}
		return result;
	}

	@Override
	public boolean pause () {
		// The child is paused only when this operation accepted the pause and the child has not
		// finished.
		final boolean paused = super.pause();
		final Operation<Long> child = _child;
		if(paused && child != null && !child.isDone()) {
			child.pause();
		}
		return paused;
	}

	@Override
	public boolean resume () {
		// The child resumes before this operation does, the reverse of the order in pause.
		final Operation<Long> child = _child;
		if(child != null && child.isPaused()) {
			child.resume();
		}
		return super.resume();
	}

	@Override
	public boolean cancel () {
		final boolean cancelled = super.cancel();
		final Operation<Long> child = _child;
		if(cancelled && child != null && !child.isDone()) {
			child.cancel();
		}
		return cancelled;
	}

	/**
	 * Reports the outcome (analytics, an alert on failure), drops the progress notification and
	 * the stored row.
	 */
	@Override
	protected void triggerCompletion (boolean forceRemoval) throws OperationException {
		// The notification is dropped whatever the end state.
		super.triggerCompletion(forceRemoval);
		_notificationHelper.managerCancel(getNotificationId());

		switch(getState()) {
		case COMPLETED:
			_trackerService.trackFolioDownloadComplete(_folio);
			break;
		case CANCELLED:
			_trackerService.trackFolioDownloadCancel(_folio);
			break;
		case FAILED:
			_trackerService.trackFolioDownloadFail(_folio, getErrorType(getThrowable()));
			alertFailure(getThrowable());
			break;
		default:
			break;
		}

		// A failure that is not terminal keeps its row stored. A forced removal, a success, a
		// cancel or a terminal failure deletes it, and a deletion error is only logged so
		// completion still finishes.
		if(forceRemoval || getState() != OperationState.FAILED || isFailureTerminal()) {
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}

	private static AnalyticsFolioDownloadErrorType getErrorType (Throwable throwable) {
		// A throwable that is not a ViewerException, or one whose code is not listed, is reported
		// as a viewer error.
		if(throwable instanceof ViewerException) {
			switch(((ViewerException)throwable).getErrorCode()) {
			case NETWORK_UNAVAILABLE:
				return AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
			case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
			case SD_FILESYSTEM_ERROR:
			case EXTERNAL_STORAGE_ERROR:
				return AnalyticsFolioDownloadErrorType.DISK_ERROR;
			case ENTITLEMENT_VERIFICATION_FAILED:
			case BAD_RESPONSE:
			case NOT_FOUND:
			case PARSE_ERROR:
				return AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
			default:
				break;
			}
		}
		return AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
	}

	private void alertFailure (Throwable throwable) {
		// The exception's own user-facing message is preferred, and the generic download-failed
		// string is the fallback.
		final String ownMessage = throwable instanceof ViewerException ? ((ViewerException)throwable).getUserFacingErrorMessage() : null;
		final String message = ownMessage != null ? ownMessage : MainApplication.getResourceString(R.string.error_download_failed);
		final Activity activity = MainApplication.getCurrentActivity();
		// With no current activity no alert is shown. The dialog is built on the UI thread, and a
		// null builder shows nothing.
		if(message != null && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					final AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
					if(builder != null) {
						builder.setMessage(message).setNegativeButton(R.string.alert_option_ok, null).show();
					}
				}
			});
		}
	}
}

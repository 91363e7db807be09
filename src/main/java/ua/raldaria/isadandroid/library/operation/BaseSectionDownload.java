/*
 * doWork collects the section's missing or updatable parts, sorts them and runs each through a
 * PartDownload that holds this operation's key. It folds each part's progress into a running byte
 * count. _child exposes the running part to pause, resume and cancel, which forward to it in the
 * same way as the folio download does. Once every part has completed, the section's installation
 * record is set to installed at its current server version, and triggerCompletion removes the
 * stored row except after a non-terminal failure.
 */
package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.library.operation.exceptions.OperationException;
import ua.raldaria.isadandroid.model.FolioPart;
import ua.raldaria.isadandroid.model.Section;
import ua.raldaria.isadandroid.model.vo.SectionInstallationDescriptor;
import ua.raldaria.isadandroid.persistence.Persistable;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Downloads the parts of one section that are missing or outdated (PartDownload, one after the
 * other on this thread, the most urgent first) and marks the section installed. It is the section's
 * state-changing operation; the section's key lets its part downloads change the parts. The
 * progress is the count of bytes received. The operation is stored while it runs (SectionDownload
 * and SectionUpdate tables).
 */
public abstract class BaseSectionDownload extends Operation<Long> implements Persistable {

	/**
	 * Stored as the section's id in the sectionId column; setSection must run before the operation
	 * does.
	 */
	@DatabaseField(columnName = "sectionId", foreign = true)
	protected Section _section;

	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject SignalFactory _signalFactory;
	@Inject FolioViewModel _folioViewModel;

	@Inject
	static PersistenceManager _persistenceManager;

	private final Object _persistenceLock = new Object();
	/**
	 * Once true, persist writes nothing, so a late save cannot re-create the deleted row, and
	 * getAndSet lets the delete run at most once.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	/**
	 * The part download running on this thread, so that pause, resume and cancel reach it.
	 */
	private volatile PartDownload _child = null;
	/**
	 * Sum of the planned sizes of the completed parts, with negative sizes counted as zero.
	 */
	private long _bytesDone = 0;

	protected BaseSectionDownload () {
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

	public void setSection (Section section) {
		_section = section;
		// Makes the section the owner as well, so the two stay the same object.
		setOwner(section);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void persist () throws SQLException {
		if(!_unpersisted.get()) {
			synchronized (_persistenceLock) {
				getOperationDao().createOrUpdate(this);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void unpersist () throws SQLException {
		if(!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getOperationDao().delete(this);
			}
		}
	}

	@Override
	protected void doWork () throws Throwable {
		// Stored before any part is fetched, so the section download is on record while it runs.
		persist();

		final List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>();
		for(FolioPart<?> part : _section.getPartsMap().values()) {
			if(!part.isInstalled() || part.canUpdate()) {
				parts.add(part);
			}
		}
		// Parts run one by one in their natural ordering.
		Collections.sort(parts);

		for(FolioPart<?> part : parts) {
			final PartDownload partDownload = _operationFactory.createPartDownload(part);
			partDownload.provideKey(_key);
			// Signals hold their handlers weakly: this one is kept until the part has run.
			final Signal.Handler<Operation<Long>> handler = new Signal.Handler<Operation<Long>>() {
				@Override
				public void onDispatch (Operation<Long> operation) {
					final Long bytes = operation.getProgress();
					// Example: with 2,000 bytes done and the part reporting 300, progress is
					// 2,300; a null report counts as zero.
					updateProgress(_bytesDone + (bytes != null ? bytes : 0));
				}
			};
			partDownload.getProgressSignal().add(handler);
			// Set before run and cleared in finally, so a pause or cancel during the part reaches
			// it and never a finished one.
			_child = partDownload;
			try {
				checkForInterruption();
				partDownload.run();
			} finally {
				_child = null;
				partDownload.getProgressSignal().remove(handler);
			}
			// A failed part fails the section with its throwable; any other end state that is not
			// COMPLETED stops with a CancellationException unless checkForInterruption throws
			// first.
			if(partDownload.getState() == OperationState.FAILED) {
				throw partDownload.getThrowable();
			} else if(partDownload.getState() != OperationState.COMPLETED) {
				checkForInterruption();
				throw new CancellationException();
			}
			// The planned size is added, not the part's last report, so the count lands on each
			// part's full share.
			_bytesDone += Math.max(part.getDownloadSize(), 0);
			updateProgress(_bytesDone);
		}
		checkForInterruption();

		// Reached only when every pending part has completed; the section is marked installed at
		// the server version it holds now.
		final SectionInstallationDescriptor descriptor = new SectionInstallationDescriptor();
		descriptor.isInstalled = true;
		descriptor.installedVersion = _section.getCurrentServerVersion();
		_section.updateInstallationWith(_key, descriptor);
	}

	@Override
	public boolean pause () {
		final boolean paused = super.pause();
		final PartDownload child = _child;
		// Forwarded only when this pause was accepted and the part is still running.
		if(paused && child != null && !child.isDone()) {
			child.pause();
		}
		return paused;
	}

	@Override
	public boolean resume () {
		final PartDownload child = _child;
		if(child != null && child.isPaused()) {
			child.resume();
		}
		return super.resume();
	}

	@Override
	public boolean cancel () {
		final boolean cancelled = super.cancel();
		final PartDownload child = _child;
		if(cancelled && child != null && !child.isDone()) {
			child.cancel();
		}
		return cancelled;
	}

	@Override
	protected void triggerCompletion (boolean forceRemoval) throws OperationException {
		super.triggerCompletion(forceRemoval);
		// A non-terminal failure keeps the row stored, and a delete error is only logged so
		// completion still finishes.
		if(forceRemoval || getState() != OperationState.FAILED || isFailureTerminal()) {
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}
}

package ua.raldaria.isadandroid.library.operation;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * The app's download queue: one folio download runs at a time, in the order they were monitored;
 * the others wait paused until the ones ahead of them are removed.
 */
@Singleton
public class FolioDownloadManager implements DownloadManager {

	private final LinkedList<BaseFolioDownload<?>> _queue = new LinkedList<BaseFolioDownload<?>>();

	@Inject
	public FolioDownloadManager () {
	}

	/**
	 * Queues the download once, pausing it while another is ahead of it.
	 */
	@Override
	public synchronized void monitor (BaseFolioDownload<?> operation) {
		// A download already queued or already done is ignored, so monitoring it twice does not
		// add it twice.
		if(_queue.contains(operation) || operation.isDone()) {
			return;
		}
		_queue.add(operation);
		watch(operation);
		// Only the head of the queue runs; every later download starts out paused.
		if(_queue.getFirst() != operation) {
			operation.pause();
		}
	}

	/**
	 * Kept here for every queued download, as signals hold their handlers weakly.
	 */
	@SuppressWarnings("rawtypes")
	private final Signal.Handler _removedHandler = new Signal.Handler() {
		@Override
		public void onDispatch (Object removed) {
			remove((BaseFolioDownload<?>)removed);
		}
	};

	@SuppressWarnings("unchecked")
	private <T extends FolioDownloadProgress> void watch (final BaseFolioDownload<T> operation) {
		// addOnce: each queued download removes itself once, when it signals removal.
		operation.getRemovedSignal().addOnce(_removedHandler);
	}

	/**
	 * Cancels every waiting download; the one running goes on.
	 */
	@Override
	public synchronized void clearDownloadQueueExceptTop () {
		while(_queue.size() > 1) {
			// Each download is taken out before it is cancelled, so its removal signal then finds
			// nothing to remove.
			_queue.removeLast().cancel();
		}
	}

	@Override
	public synchronized void informOfArchive (Folio folio) {
		// A copy is walked because remove changes the queue. Folios are compared by identity.
		for(BaseFolioDownload<?> operation : new ArrayList<BaseFolioDownload<?>>(_queue)) {
			if(operation.getFolio() == folio) {
				remove(operation);
			}
		}
	}

	/**
	 * Takes the download out of the queue and lets the next one run when it was the first.
	 */
	private synchronized void remove (BaseFolioDownload<?> operation) {
		// Checked before removal; the next download resumes only when the head leaves.
		final boolean wasFirst = !_queue.isEmpty() && _queue.getFirst() == operation;
		_queue.remove(operation);
		if(wasFirst && !_queue.isEmpty()) {
			_queue.getFirst().resume();
		}
	}
}

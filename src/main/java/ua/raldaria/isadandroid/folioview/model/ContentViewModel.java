/*
 * Base for view models that pair a non-null model object with its article; the constructor stores
 * both and injects _signalFactory from the application graph before any subclass field initializer
 * runs.
 */
package ua.raldaria.isadandroid.folioview.model;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.signal.SignalFactory;

public abstract class ContentViewModel<T> {
	
	/**
	 * Shared by subclasses to guard their mutable state, allowing many concurrent readers or one
	 * writer.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Lock _readLock = _lock.readLock();
	
	@Inject
	SignalFactory _signalFactory;
	
	public enum DispatchChange {
		YES, NO
	}
	
	public final T model;
	public final Article article;

	public ContentViewModel(T model, Article article) {
		if (model == null) {
			throw new IllegalArgumentException("Overlay must not be null");
		}
		this.model = model;
		this.article = article;
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
}

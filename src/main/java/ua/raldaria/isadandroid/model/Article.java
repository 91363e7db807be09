/*
 * Stores one folio article through ORMLite and guards its properties with the read and write locks
 * that FolioPart supplies. applyOwnFields copies an ArticleDescriptor into the fields and records
 * each change. The tiles, layout policies, smooth-scrolling flags and target dimensions are not
 * columns, so they are absent after the row is reloaded. Scroll position and named anchor are
 * navigation state: their setters change them under the write lock and dispatch signals only after
 * releasing it. Changing the scroll position or the viewed pages marks the row as no longer
 * persisted.
 */
package ua.raldaria.isadandroid.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.foliomodel.Tile;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * One article of a folio. The table of contents fields are stored; the pages, tiles and layout come
 * from the article's Folio.xml (ArticleParse) and are not, so an article read from the database
 * has no manifest loaded until it is parsed again.
 */
@DatabaseTable
public class Article extends FolioPart<Article> {
	/**
	 * Lazily created dao.
	 */
	private static Dao<Article, String> _dao = null;

	/**
	 * -1 until a descriptor supplies the index.
	 */
	@DatabaseField(columnName = "index")
	protected int _index = -1;
	@DatabaseField(columnName = "title")
	protected String _title = null;
	@DatabaseField(columnName = "description")
	protected String _description = null;
	@DatabaseField(columnName = "kicker")
	protected String _kicker = null;
	/**
	 * A path, relative to the article root unless absolute.
	 */
	@DatabaseField(columnName = "tocThumbnail")
	protected String _tocThumbnail = null;
	@DatabaseField(columnName = "isAdvertisement")
	protected boolean _isAdvertisement = false;
	@DatabaseField(columnName = "hideFromToc")
	protected boolean _hideFromToc = false;
	@DatabaseField(columnName = "isTrustedContent")
	protected boolean _isTrustedContent = false;
	/**
	 * -1 when the manifest gave no count.
	 */
	@DatabaseField(columnName = "portraitPages")
	protected int _portraitPages = -1;
	/**
	 * -1 likewise when the manifest gave no landscape count.
	 */
	@DatabaseField(columnName = "landscapePages")
	protected int _landscapePages = -1;
	/**
	 * The pages the reader has seen, for analytics.
	 */
	@DatabaseField(columnName = "pagesViewed", dataType = DataType.SERIALIZABLE)
	protected BitSet _pagesViewed = new BitSet();

	/**
	 * These fields up to _isArticleManifestLoaded have no DatabaseField. They live only in memory
	 * and return only when a descriptor carrying them is applied.
	 */
	private List<Tile> _portraitTiles = null;
	private List<Tile> _landscapeTiles = null;
	private LayoutType _portraitLayoutPolicy = null;
	private LayoutType _landscapeLayoutPolicy = null;
	private boolean _isPortraitSmoothscrolling = false;
	private boolean _isLandscapeSmoothscrolling = false;
	private TargetDimension _targetDimensions = null;
	/**
	 * Set only by applyOwnFields, when a descriptor brings tiles, and never cleared in this class.
	 */
	private boolean _isArticleManifestLoaded = false;

	/**
	 * Stored serialized; a new article starts at BEGINNING.
	 */
	@DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
	protected ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	/**
	 * Not stored; getAndResetNamedAnchor consumes it.
	 */
	private String _namedAnchor = null;
	/**
	 * Null until postConstruct creates it, and setScrollPosition checks for that.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal = null;

	/**
	 * ORMLite builds articles read from the database through this no-argument constructor, which
	 * leaves every field at its default.
	 */
	Article() {
	}

	/**
	 * The folio adds the new article to its parts.
	 */
	Article(ArticleDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE_KEY);
		_folio = folio;
		// Fills the fields from the descriptor, passing a new change list that this constructor
		// does not read afterwards.
		applyDescriptor(new ArrayList<PropertyChange<Article>>(), descriptor);
	}

	/**
	 * @return - the Dao for the Article class.
	 */
	public static Dao<Article, String> getDao() throws SQLException {
		// Created on first use and kept in a static, so every Article shares one dao.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Article.class);
		}
		return _dao;
	}

	@Override
	protected Dao<Article, String> getInstanceDao() throws SQLException {
		return getDao();
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// Until this runs, getScrollPositionChangedSignal returns null.
		_scrollPositionChangedSignal = _signalFactory.<ChangeSignalMessage<ScrollPosition>> createSignal();
	}

	/**
	 * A descriptor with tiles is the article's manifest, which marks the manifest as loaded.
	 */
	@Override
	protected void applyOwnFields(List<PropertyChange<Article>> changes, ArticleDescriptor d) {
		_index = updateValue(changes, "index", _index, d.index);
		_title = updateValue(changes, "title", _title, d.title);
		_description = updateValue(changes, "description", _description, d.description);
		_kicker = updateValue(changes, "kicker", _kicker, d.kicker);
		_tocThumbnail = updateValue(changes, "tocThumbnail", _tocThumbnail, d.tocThumbnail);
		_isAdvertisement = updateValue(changes, "isAdvertisement", _isAdvertisement, d.isAdvertisement);
		_hideFromToc = updateValue(changes, "hideFromToc", _hideFromToc, d.hideFromToc);
		_isTrustedContent = updateValue(changes, "isTrustedContent", _isTrustedContent, d.isTrustedContent);
		_portraitPages = updateValue(changes, "portraitPages", _portraitPages, d.portraitPages);
		_landscapePages = updateValue(changes, "landscapePages", _landscapePages, d.landscapePages);
		_portraitTiles = updateValue(changes, "portraitTiles", _portraitTiles, d.portraitTiles);
		_landscapeTiles = updateValue(changes, "landscapeTiles", _landscapeTiles, d.landscapeTiles);
		_portraitLayoutPolicy = updateValue(changes, "portraitLayoutPolicy", _portraitLayoutPolicy, d.portraitLayoutPolicy);
		_landscapeLayoutPolicy = updateValue(changes, "landscapeLayoutPolicy", _landscapeLayoutPolicy, d.landscapeLayoutPolicy);
		_isPortraitSmoothscrolling = updateValue(changes, "isPortraitSmoothscrolling", _isPortraitSmoothscrolling,
				d.isPortraitSmoothscrolling);
		_isLandscapeSmoothscrolling = updateValue(changes, "isLandscapeSmoothscrolling", _isLandscapeSmoothscrolling,
				d.isLandscapeSmoothscrolling);
		_targetDimensions = updateValue(changes, "targetDimensions", _targetDimensions, d.targetDimensions);

		// Tiles for either orientation count as a manifest. The flag goes from false to true at
		// most once, and that step is recorded in changes like any other field.
		if ((d.portraitTiles != null || d.landscapeTiles != null) && !_isArticleManifestLoaded) {
			_isArticleManifestLoaded = updateValue(changes, "isArticleManifestLoaded", false, true);
		}
	}

	/**
	 * Marks the stored row as outdated after a bit of getPagesViewed was set.
	 */
	public void pagesViewedWasModified() {
		_persisted.set(false);
	}

	public BitSet getPagesViewed() {
		// The live set, not a copy; a bit set through it reaches the database only after
		// pagesViewedWasModified.
		return _pagesViewed;
	}

	// ********************//
	// NAVIGATION //
	// ********************//

	/**
	 * The anchor to show when the article's content is next created; a set anchor is dispatched
	 * as a change, so content already created is created again at it.
	 */
	public void setNamedAnchor(String namedAnchor) {
		List<PropertyChange<Article>> changes = null;
		_writeLock.lock();
		try {
			// A null anchor only clears the field and dispatches nothing; a non-null anchor builds
			// a change from the old value to the new.
			if (namedAnchor != null) {
				changes = PropertyChange.createList(this, "namedAnchor", _namedAnchor, namedAnchor);
			}
			_namedAnchor = namedAnchor;
		} finally {
			_writeLock.unlock();
		}
		// Dispatched after the lock is released, so handlers can read this article; changes is
		// null when the anchor was cleared.
		dispatchChanges(changes);
	}

	/**
	 * An anchor is handed out once.
	 */
	public String getAndResetNamedAnchor() {
		_writeLock.lock();
		try {
			String namedAnchor = _namedAnchor;
			// Read and cleared under one write lock, so two callers cannot both receive the same
			// anchor.
			_namedAnchor = null;
			return namedAnchor;
		} finally {
			_writeLock.unlock();
		}
	}

	public ScrollPosition getScrollPosition() {
		_readLock.lock();
		try {
			return _scrollPosition;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The position in the article's pages.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition) {
		ChangeSignalMessage<ScrollPosition> message = null;
		_writeLock.lock();
		try {
			// Equal positions dispatch nothing and leave the row's persisted flag alone. A null
			// argument throws here, since equals is called on it.
			if (!scrollPosition.equals(_scrollPosition)) {
				message = new ChangeSignalMessage<ScrollPosition>(_scrollPosition, scrollPosition, this);
				_scrollPosition = scrollPosition;
				// The row no longer matches the database until it is stored again.
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		// Dispatched outside the lock, and skipped when postConstruct has not yet created the
		// signal.
		if (message != null && _scrollPositionChangedSignal != null) {
			_scrollPositionChangedSignal.dispatch(message);
		}
	}

	public SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	// ********************//
	// PROPERTIES //
	// ********************//

	public int getIndex() {
		_readLock.lock();
		try {
			return _index;
		} finally {
			_readLock.unlock();
		}
	}

	public String getTitle() {
		_readLock.lock();
		try {
			return _title;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDescription() {
		_readLock.lock();
		try {
			return _description;
		} finally {
			_readLock.unlock();
		}
	}

	public String getKicker() {
		_readLock.lock();
		try {
			return _kicker;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Null when the article has no thumbnail.
	 */
	public Uri getTocThumbnail() {
		_readLock.lock();
		try {
			if (_tocThumbnail == null) {
				return null;
			}
			// A relative path is resolved against _root when one is set, and otherwise stays
			// relative. For example, thumb.png under root /a/b gives the file /a/b/thumb.png.
			File file = new File(_tocThumbnail);
			if (!file.isAbsolute() && _root != null) {
				file = new File(_root, _tocThumbnail);
			}
			return Uri.fromFile(file);
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isAdvertisement() {
		_readLock.lock();
		try {
			return _isAdvertisement;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean hideFromToc() {
		_readLock.lock();
		try {
			return _hideFromToc;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isTrustedContent() {
		_readLock.lock();
		try {
			return _isTrustedContent;
		} finally {
			_readLock.unlock();
		}
	}

	public int getPortraitPages() {
		_readLock.lock();
		try {
			return _portraitPages;
		} finally {
			_readLock.unlock();
		}
	}

	public int getLandscapePages() {
		_readLock.lock();
		try {
			return _landscapePages;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isArticleManifestLoaded() {
		_readLock.lock();
		try {
			return _isArticleManifestLoaded;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Null when no manifest has been applied since the article was built or loaded.
	 */
	public List<Tile> getPortraitTiles() {
		_readLock.lock();
		try {
			return _portraitTiles;
		} finally {
			_readLock.unlock();
		}
	}

	public List<Tile> getLandscapeTiles() {
		_readLock.lock();
		try {
			return _landscapeTiles;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Null when no manifest is loaded.
	 */
	public LayoutType getPortraitLayoutPolicy() {
		_readLock.lock();
		try {
			return _portraitLayoutPolicy;
		} finally {
			_readLock.unlock();
		}
	}

	public LayoutType getLandscapeLayoutPolicy() {
		_readLock.lock();
		try {
			return _landscapeLayoutPolicy;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * False both when the manifest says so and when no manifest is loaded, so callers cannot tell
	 * the two apart.
	 */
	public boolean isPortraitSmoothscrolling() {
		_readLock.lock();
		try {
			return _isPortraitSmoothscrolling;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isLandscapeSmoothscrolling() {
		_readLock.lock();
		try {
			return _isLandscapeSmoothscrolling;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Null until a manifest descriptor supplies it.
	 */
	public TargetDimension getTargetDimensions() {
		_readLock.lock();
		try {
			return _targetDimensions;
		} finally {
			_readLock.unlock();
		}
	}
}

package ua.raldaria.isadandroid.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;

/**
 * A downloadable part of a folio that is not an article, such as shared resources. It has only the
 * fields that FolioPart stores.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart> {
	/**
	 * Lazily created dao.
	 */
	private static Dao<OtherFolioPart, String> _dao = null;

	/**
	 * ORMLite builds rows read from the database through this no-argument constructor.
	 */
	OtherFolioPart() {
	}

	/**
	 * Whoever creates the part adds it to the folio (associateFolio).
	 */
	OtherFolioPart(ArticleDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE_KEY);
		_folio = folio;
		// The change list is discarded: a part under construction dispatches no changes.
		applyDescriptor(new ArrayList<PropertyChange<OtherFolioPart>>(), descriptor);
	}

	/**
	 * @return - the Dao for the OtherFolioPart class.
	 */
	public static Dao<OtherFolioPart, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	@Override
	protected Dao<OtherFolioPart, String> getInstanceDao() throws SQLException {
		return getDao();
	}
}

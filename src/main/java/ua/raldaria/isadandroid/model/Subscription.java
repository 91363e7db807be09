package ua.raldaria.isadandroid.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.purchasing.Receipt;
import ua.raldaria.isadandroid.utils.ModificationKey;

/**
 * One subscription period bought in a store, made from its receipt. A null end date means the
 * subscription is running. The library model's key is valid for subscriptions.
 */
@DatabaseTable
public class Subscription extends ContentImpl<Subscription> {

	/**
	 * Identifies a subscription by product and start date, so a later receipt of the same period
	 * updates it instead of adding another.
	 */
	public static class SubscriptionHashKey {
		private final String _productId;
		private final Date _startDate;

		public SubscriptionHashKey(String productId, Date startDate) {
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof SubscriptionHashKey)) {
				return false;
			}
			SubscriptionHashKey other = (SubscriptionHashKey) o;
			// Objects.equal treats two nulls as equal, so keys with a null product or start date
			// still match each other.
			return Objects.equal(_productId, other._productId) && Objects.equal(_startDate, other._startDate);
		}

		@Override
		public int hashCode() {
			// The hash covers the same two fields as equals.
			return Objects.hashCode(_productId, _startDate);
		}
	}

	/**
	 * Until injection, validateParentKey rejects every key.
	 */
	@Inject
	LibraryModel _libraryModel;

	/**
	 * Lazily created dao.
	 */
	private static Dao<Subscription, String> _dao = null;

	@DatabaseField(columnName = "productId")
	protected String _productId = null;
	@DatabaseField(columnName = "startDate")
	protected Date _startDate = null;
	@DatabaseField(columnName = "endDate")
	protected Date _endDate = null;

	Subscription() {
	}

	/**
	 * A receipt without an end date makes a running subscription.
	 */
	Subscription(Receipt receipt) {
		super(NEW_INSTANCE_KEY);
		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;
	}

	/**
	 * @return - the Dao for the Subscription class.
	 */
	public static Dao<Subscription, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Subscription.class);
		}
		return _dao;
	}

	@Override
	protected Dao<Subscription, String> getInstanceDao() throws SQLException {
		return getDao();
	}

	@Override
	protected boolean validateParentKey(ModificationKey key) {
		return _libraryModel != null && _libraryModel.validateKey(key);
	}

	/**
	 * Takes the end date of the receipt, a null one included. Returns true if it changed.
	 */
	public boolean updateWith(ModificationKey key, Receipt receipt) {
		// The key is checked first. A null receipt then throws NullPointerException when its end
		// date is read.
		checkKey(key);
		// null means nothing changed; the return value tests it.
		List<PropertyChange<Subscription>> changes = null;
		_writeLock.lock();
		try {
			// Two null dates are equal, so a running subscription that stays running signals no
			// change. Product and start date are never updated, since they identify the
			// subscription.
			if (!Objects.equal(_endDate, receipt.subscriptionEndDate)) {
				changes = PropertyChange.createList(this, "endDate", _endDate, receipt.subscriptionEndDate);
				_endDate = receipt.subscriptionEndDate;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		dispatchChanges(changes);
		return changes != null;
	}

	public SubscriptionHashKey getHashKey() {
		_readLock.lock();
		try {
			return new SubscriptionHashKey(_productId, _startDate);
		} finally {
			_readLock.unlock();
		}
	}

	public Date getEndDate() {
		_readLock.lock();
		try {
			return _endDate;
		} finally {
			_readLock.unlock();
		}
	}
}

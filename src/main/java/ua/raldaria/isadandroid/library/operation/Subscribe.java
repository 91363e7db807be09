/*
 * Turns the store's answer to a subscription purchase into library state. On success, doWork
 * builds a Subscription from the receipt; a new one is registered with the entitlement service,
 * added to the LibraryModel and persisted, while a known one is updated and persisted only if the
 * update reports a change. Already-owned, unavailable and failed purchases are only logged. A
 * missing response or receipt, a failed registration or an unrecognised response code ends the
 * operation with a PurchasingException.
 */
package ua.raldaria.isadandroid.library.operation;

import java.util.Arrays;

import javax.inject.Inject;

import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.exceptions.PurchasingException;
import ua.raldaria.isadandroid.model.FolioFactory;
import ua.raldaria.isadandroid.model.Subscription;
import ua.raldaria.isadandroid.purchasing.PurchasingService.PurchaseResponse;
import ua.raldaria.isadandroid.purchasing.PurchasingService.Response;
import ua.raldaria.isadandroid.purchasing.Receipt;

public class Subscribe extends Operation<Void>
{
	@Inject EntitlementService _entitlementService;
	@Inject FolioFactory _folioFactory;
	private LibraryModel _libraryModel;
	private PurchaseResponse _response;
	private String _productId;

	protected Subscribe(LibraryModel libraryModel, String productId, PurchaseResponse response)
	{
		super(true);
		_libraryModel = libraryModel;
		_response = response;
		_productId = productId;

	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// The library model that receives the subscriptions becomes the operation's owner.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable
	{
		if (null == _response)
		{
			throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
		}

		if (_response.response == Response.OK)
		{
			DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");
			if (null == _response.receipt)
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
				throw new PurchasingException("No receipt found");
			}

			Subscription subscription = _folioFactory.createSubscription(_response.receipt);
			// Subscriptions are keyed by hash key, so a receipt for a known subscription updates
			// that entry instead of adding a duplicate.
			if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey()))
			{
				// Registration runs first so that a receipt the entitlement service rejects throws
				// before the model is changed or anything is persisted.
				registerSubscriptionReceipt(_response.receipt);
				_libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
				subscription.persist();
			}
			else if(_libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, _response.receipt))
			{
				subscription.persist();
			}
		}
		else if (_response.response == Response.ITEM_ALREADY_OWNED)
		{
			// This branch, like the unavailable and error branches after it, only logs and lets
			// the operation complete without throwing.
			DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
		}
		else if (_response.response == Response.ITEM_UNAVAILABLE)
		{
			DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
		}
		else if (_response.response == Response.ERROR)
		{
			DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
		}
		else
		{
			DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
			throw new PurchasingException("Reponse: " + _response);
		}
	}

	/**
	 * Registers the receipt and turns any failure into a PurchasingException; the original
	 * exception is only logged. INVALID_PURCHASE and PUBLICATION_CONFIGURATION pass a null message
	 * plus a numeric alert-message id, so their text becomes PurchasingException's default.
	 * NOT_FOUND and all other failures carry a text message and alert id 0.
	 */
	private void registerSubscriptionReceipt(final Receipt receipt) throws PurchasingException
	{
		try
		{
			_entitlementService.registerSubscriptionReceipt(receipt);
		}
		catch (Exception e)
		{

			if ((e instanceof ViewerException) && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE))
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
				throw new PurchasingException(null, 2131296357);
			}
			else if ((e instanceof ViewerException) && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION))
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
				throw new PurchasingException(null, 2131296360);
			}
			else if ((e instanceof ViewerException) && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND))
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
				throw new PurchasingException("Account ID not found");
			}
			else
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
				throw new PurchasingException("Subscription receipt validation failed.");
			}
		}
	}
}

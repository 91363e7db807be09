/*
 * Runs one library refresh as an operation owned by the library model. It asks the distribution
 * service for the folio list since the model's stored last-modified date and stops at
 * checkResponse on a failed answer. It then builds one descriptor per folio, registers store
 * receipts and fills in entitlements and prices on those descriptors. Last, it merges them into
 * the model under the operation's _key and persists it. Model changes go through _key, which is
 * given to the model's and folios' setters.
 */
package ua.raldaria.isadandroid.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.entitlement.Entitlement;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.entitlement.exceptions.EntitlementException;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.exceptions.DistributionException;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.FolioFactory;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.purchasing.Product;
import ua.raldaria.isadandroid.purchasing.PurchasingService;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.purchasing.Receipt;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.RenditionUtils;

/**
 * Fills the LibraryModel from the distribution server's folio list: new folios are added, known
 * ones updated, and folios the server no longer offers are dropped unless installed or
 * downloading. As GetFolioInfo does for one folio, the store's receipts are registered first
 * (restoring purchases and subscriptions), then each folio takes the signed-in account's
 * entitlement and, when priced, the store's price; an unchanged list (304) still refreshes those.
 */
public class LibraryUpdate extends Operation<Void>
{
	@Inject DistributionService _distributionService;
	@Inject EntitlementService _entitlementService;
	@Inject RenditionUtils _renditionUtils;
	@Inject FolioFactory _folioFactory;
	@Inject PurchasingServiceFactory _purchasingServiceFactory;
	@Inject LoggingService _loggingService;

	private final LibraryModel _libraryModel;

	protected LibraryUpdate(LibraryModel libraryModel)
	{
		super(true);
		_libraryModel = libraryModel;
		// Being cancelable lets each checkForInterruption between stages end the run; no check
		// follows the one after pricing, so once the merge starts it runs through to persist.
		_isCancelable = true;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable
	{
		final DistributionService.GetFoliosResponse result = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate());
		// Throws before any folio or date is touched, so a failed request leaves the model as it
		// was.
		checkResponse(result);
		checkForInterruption();

		final List<FolioDescriptor> descriptors;
		// A 304 carries no list, so descriptors are rebuilt from the known folios with only id,
		// product id and free flag, enough for the entitlement and price loops below.
		if (result.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
		{
			// The list is unchanged, the account's entitlements and the prices may not be.
			descriptors = new ArrayList<FolioDescriptor>();
			for (Folio folio : _libraryModel.getFolios().values())
			{
				final FolioDescriptor descriptor = new FolioDescriptor();
				descriptor.id = folio.getId();
				descriptor.productId = folio.getProductId();
				descriptor.isFree = folio.isFree();
				descriptors.add(descriptor);
			}
		}
		else
		{
			// Only descriptors that pass the rendition filter reach the merge; a known folio the
			// filter drops is handled below like one the server stopped offering.
			descriptors = _renditionUtils.filterFolioByRenditions(result.descriptors);
		}

		final List<Receipt> receipts = GetFolioInfo.getReceipts(_purchasingServiceFactory);
		// A null receipt list skips both registration and storing subscriptions.
		if (receipts != null)
		{
			for (FolioDescriptor descriptor : descriptors)
			{
				// For a folio not yet in the model the lookup gives null.
				GetFolioInfo.registerReceipts(_entitlementService, _libraryModel.getFolios().get(descriptor.id), descriptor, receipts);
			}
			GetFolioInfo.storeSubscriptions(_key, _libraryModel, _entitlementService, _folioFactory, receipts);
			checkForInterruption();
		}

		// null when the entitlements are unknown, which leaves the folios' entitlements as they are
		Map<String, Entitlement> entitlements = new HashMap<String, Entitlement>();
		try
		{
			for (Entitlement entitlement : _entitlementService.getEntitlements())
			{
				// Keyed by product id, so if two entitlements share one, the later one wins.
				entitlements.put(entitlement.productId, entitlement);
			}
		}
		catch (EntitlementException e)
		{
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Entitlements unavailable; folio entitlements left as they are");
			entitlements = null;
		}

		for (FolioDescriptor descriptor : descriptors)
		{
			// Folios without a product id get neither entitlement fields nor a store price.
			if (Strings.isNullOrEmpty(descriptor.productId))
			{
				continue;
			}
			if (entitlements != null)
			{
				final Entitlement entitlement = entitlements.get(descriptor.productId);
				// A product with no entitlement gets empty strings, while a failed lookup
				// (entitlements null) leaves these fields as the descriptor brought them.
				descriptor.entitlementType = entitlement != null ? Strings.nullToEmpty(entitlement.type) : "";
				descriptor.subscriberId = entitlement != null ? Strings.nullToEmpty(entitlement.subscriberId) : "";
				descriptor.subscriberType = entitlement != null ? Strings.nullToEmpty(entitlement.subscriberType) : "";
			}
			// isFree is a Boolean, so null counts as priced: a descriptor with isFree null still
			// asks the store.
			if (!Boolean.TRUE.equals(descriptor.isFree))
			{
				updateProductInfo(descriptor);
			}
		}
		checkForInterruption();

		// Works on a copy, so removing matched ids leaves the model's map intact and whatever is
		// left afterwards is the set the server no longer lists.
		final Map<String, Folio> knownFolios = _libraryModel.getFolios().clone();
		final List<Folio> newFolios = new ArrayList<Folio>();
		for (FolioDescriptor descriptor : descriptors)
		{
			final Folio folio = knownFolios.remove(descriptor.id);
			if (folio != null)
			{
				folio.updateWith(_key, descriptor);
			}
			else
			{
				newFolios.add(_folioFactory.createFolio(descriptor));
			}
		}
		// New folios are added in one batch after every known one has been updated.
		_libraryModel.addFolios(_key, newFolios);

		final List<Folio> goneFolios = new ArrayList<Folio>();
		for (Folio folio : knownFolios.values())
		{
			// An installed or downloading folio stays even when the server dropped it.
			if (!folio.isInstalled() && !folio.isDownloading())
			{
				goneFolios.add(folio);
			}
		}
		if (!goneFolios.isEmpty())
		{
			_libraryModel.removeFolios(_key, goneFolios);
			for (Folio folio : goneFolios)
			{
				folio.unpersist();
			}
		}

		// Only a date the server sent replaces the stored one; otherwise the next request asks
		// with the previous date again.
		if (result.lastModified != null)
		{
			_libraryModel.setServerLastModifiedDate(_key, result.lastModified);
		}
		// Persisted on every successful run, including a 304 where only entitlements or prices
		// changed.
		_libraryModel.persist();
	}

	/**
	 * The store's price and description of a priced folio; without a store the descriptor keeps
	 * none.
	 */
	private void updateProductInfo(FolioDescriptor descriptor)
	{
		// One store request per priced folio; an answer that is null or holds other than exactly
		// one product leaves the descriptor's price and description untouched.
		final PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
		if (purchasingService != null)
		{
			try
			{
				final List<Product> products = purchasingService.getProducts(Lists.newArrayList(descriptor.productId));
				if (products != null && products.size() == 1)
				{
					descriptor.price = Strings.nullToEmpty(products.get(0).price);
					descriptor.storeDescription = Strings.nullToEmpty(products.get(0).description);
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt here is logged and only this folio goes without a price; the loop
				// in doWork goes on with the next descriptor.
				DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Interrupted while retrieving products from the purchasing store.");
			}
		}
	}

	/**
	 * Throws for an expired ticket, no answer, or an error answer; a 304 passes.
	 */
	private void checkResponse(DistributionService.GetFoliosResponse result) throws DistributionException
	{
		DistributionException exception = null;
		// Checked first, so an expired ticket is reported as INVALID_TICKET even on a successful
		// status code.
		if (result != null && result.ticketIsExpired)
		{
			exception = new DistributionException(ViewerExceptionCode.INVALID_TICKET, "LibraryUpdate failed due to expired ticket", null, null, result.responseCode);
		}
		else if (result == null || (HttpUtils.isHttpSuccessful(result.responseCode) && result.descriptors == null))
		{
			// A null result, or a successful code without descriptors, gives UNKNOWN_ERROR with
			// status 0.
			exception = new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "LibraryUpdate failed due to null response", null, null, 0);
		}
		else if (!HttpUtils.isHttpSuccessful(result.responseCode) && result.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)
		{
			exception = new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "LibraryUpdate failed due to bad distribution response", null, null, result.responseCode);
		}

		if (exception != null)
		{
			final LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
			// The status is left null when there was no result at all.
			payload.httpStatusCode = result != null ? Integer.toString(result.responseCode) : null;
			_loggingService.createLogBuilder()
				.setClientEvent(LoggingService.ClientEvent.VIEWER_LIBRARYUPDATE_FAILED)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
				.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
				.setPayload(payload).send();
			// Thrown only after the failure event has been sent.
			throw exception;
		}
	}
}

/*
 * Authenticates with the given credentials and device name, then fetches the account's
 * entitlements once and copies them onto the library's folios through updateWith under the
 * operation's key. The model is persisted only when some folio reported a change.
 */
package ua.raldaria.isadandroid.library.operation;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.Entitlement;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.entitlement.exceptions.EntitlementException;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;

/**
 * Signs the reader in and gives the library's folios the entitlements of the account. Refused
 * credentials end the operation without a throwable and leave the reader signed out; a server
 * that cannot be asked fails it with a temporary exception.
 */
public class SignIn extends Operation<Void>
{
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject EntitlementService _entitlementService;
	@Inject LibraryModel _libraryModel;

	private final String _emailAddress;
	private final String _password;
	private final String _deviceName;

	protected SignIn(String emailAddress, String password, String deviceName)
	{
		super(true);
		_emailAddress = emailAddress;
		_password = password;
		_deviceName = deviceName;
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
		// A refusal returns normally, so the operation ends without a throwable and no entitlement
		// is fetched.
		if (!_authenticationProvider.authenticate(_emailAddress, _password, _deviceName))
		{
			DpsLog.i(DpsLogCategory.AUTHENTICATION, "Sign in of %s refused", _emailAddress);
			return;
		}
		// A cancel between authentication and the entitlement fetch leaves the reader signed in
		// with the folios unchanged.
		checkForInterruption();

		try
		{
			final Map<String, Entitlement> entitlements = new HashMap<String, Entitlement>();
			for (Entitlement entitlement : _entitlementService.getEntitlements())
			{
				// Keyed by product id; a later entitlement for the same product replaces an
				// earlier one.
				entitlements.put(entitlement.productId, entitlement);
			}

			boolean libraryModelDirty = false;
			for (Folio folio : _libraryModel.getFolios().values())
			{
				// Folios with no product id or no matching entitlement keep their current
				// entitlement fields, unlike a library update, which clears them to empty strings.
				final Entitlement entitlement = folio.getProductId() != null ? entitlements.get(folio.getProductId()) : null;
				if (entitlement != null)
				{
					final FolioDescriptor update = new FolioDescriptor();
					update.id = folio.getId();
					update.entitlementType = Strings.nullToEmpty(entitlement.type);
					update.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
					update.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
					// updateWith comes first so it runs for every folio; with the operands
					// swapped, the first change would short-circuit the updates after it.
					libraryModelDirty = folio.updateWith(_key, update) || libraryModelDirty;
				}
			}
			if (libraryModelDirty)
			{
				// Persisted only when some updateWith returned true.
				_libraryModel.persist();
			}
		}
		catch (EntitlementException e)
		{
			// A failed fetch is only logged: the reader stays signed in and the operation still
			// ends without a throwable.
			DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "Signed in, but the entitlements could not be fetched.");
		}
	}
}

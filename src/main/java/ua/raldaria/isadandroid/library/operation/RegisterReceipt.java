/*
 * Registers a purchase receipt with the entitlement service, marks the folio with the matching
 * entitlement type, then persists the folio. postConstruct makes the folio this operation's owner,
 * and doWork branches on whether the receipt is for a subscription.
 */
package ua.raldaria.isadandroid.library.operation;

import java.sql.SQLException;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.purchasing.Product;
import ua.raldaria.isadandroid.purchasing.Receipt;

public class RegisterReceipt extends Operation<Void>
{
	private Folio _folio;
	private Receipt _receipt;
	@Inject EntitlementService _entitlementService;
	
	protected RegisterReceipt(Folio folio, Receipt receipt)
	{
		super(true);
		_folio = folio;
		_receipt = receipt;
	}
	
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		
		setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable
	{
		
		// Subscription receipts are registered without a folio id; every other receipt type is
		// tied to this folio's id.
		if (_receipt.type == Product.Type.SUBSCRIPTION)
		{
			_entitlementService.registerSubscriptionReceipt(_receipt);
		}
		else
		{
			_entitlementService.registerReceipt(_folio.getId(), _receipt);
		}
		
		FolioDescriptor folioVO = new FolioDescriptor();
		folioVO.id = _folio.getId();
		folioVO.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";
		_folio.updateWith(_key, folioVO);
		
		// A database failure here is only logged, so doWork still returns normally and the receipt
		// stays registered.
		try {
			_folio.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
	}
}

/*
 * Opens a folio as a library operation: the folio becomes the operation's owner after
 * construction, and doWork hands it to the injected FolioOpenController.
 */
package ua.raldaria.isadandroid.library.operation;

import javax.inject.Inject;

import ua.raldaria.isadandroid.library.FolioOpenController;
import ua.raldaria.isadandroid.model.Folio;

public class ViewFolio extends Operation<Void>
{
	@Inject FolioOpenController _folioOpenController;
	Folio _folio;

	protected ViewFolio(Folio folio)
	{
		super(false);
		_folio = folio;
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
		_folioOpenController.openFolio(_folio);
	}
}

/*
 * Builds each kind of library operation in one fixed order: construct it, usually assign an id,
 * let the application ObjectGraph fill its injected fields, and call postConstruct. Some types
 * receive their folio or section only after that. Overloads without an id pass null on to the full
 * version. Every create method depends on _applicationGraph already being injected. Operations
 * come back unstarted, and running them is left to the caller.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.FolioPart;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.model.Section;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.purchasing.PurchasingService;
import ua.raldaria.isadandroid.purchasing.Receipt;

@Singleton
public class OperationFactory
{
	/**
	 * Filled by the adapter's injectMembers. On a factory built with plain new it stays null, and
	 * every create method would then throw NullPointerException.
	 */
	@Inject ObjectGraph _applicationGraph;

	@Inject
	public OperationFactory()
	{}
	
	public LibraryUpdate createUpdate(String operationId, LibraryModel model)
	{
		LibraryUpdate operation = new LibraryUpdate(model);
		operation.setId(operationId);
		// Injection always comes before postConstruct, so the injected services are already
		// present when postConstruct runs.
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public GetFolioInfo createGetFolioInfo(String operationId, String productId, LibraryModel model)
	{
		GetFolioInfo operation = new GetFolioInfo(model, productId);
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * The null id is kept as is here. OperationManager.registerOperation replaces a null id with a
	 * generated one if the operation is later registered there.
	 */
	public LibraryUpdate createUpdate(LibraryModel model)
	{
		return createUpdate(null, model);
	}
	
	public SignIn createSignIn(String operationId, String emailAddress, String password, String deviceName)
	{
		SignIn operation = new SignIn(emailAddress, password, deviceName);
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * Same as the full version, with a null id.
	 */
	public SignIn createSignIn(String emailAddress, String password, String deviceName)
	{
		return createSignIn(null, emailAddress, password, deviceName);
	}
	
	public SignOut createSignOut(String operationId)
	{
		SignOut operation = new SignOut();
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * Same as the full version, with a null id.
	 */
	public SignOut createSignOut()
	{
		return createSignOut(null);
	}
	
	public Subscribe createSubscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse response) {
		// The product id goes to the constructor here, and setId is not called.
		Subscribe operation = new Subscribe(libraryModel, productId, response);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * The folio is not a constructor argument here, unlike FolioPurchase or ViewFolio.
	 */
	public FolioDownload createFolioDownload(String id, Folio folio) {
		FolioDownload operation = new FolioDownload();
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		// The folio is handed over only after postConstruct has run, so postConstruct works
		// without it. The same order holds for FolioUpdate and FolioArchive.
		operation.setFolio(folio);
		return operation;
	}
	
	public FolioDownload createFolioDownload(Folio folio) {
		return createFolioDownload(null, folio);
	}
	
	/**
	 * Delegates with a null id.
	 */
	public FolioUpdate createFolioUpdate(Folio folio)
	{
		return createFolioUpdate(null, folio);
	}
	
	public FolioUpdate createFolioUpdate(String operationId, Folio folio)
	{
		FolioUpdate operation = new FolioUpdate();
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setFolio(folio);
		return operation;
	}
	
	/**
	 * Creates a FolioPurchase operation.
	 * 
	 * @param folio Folio that is being purchased.
	 * @param purchasingActivity PurchasingActivity that will be launched.
	 * @return FolioPurchase ready to run.
	 */
	public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity purchasingActivity)
	{
		// Delegates with a null id.
		return createFolioPurchase(null, folio, purchasingActivity);
	}
	
	/**
	 * Creates a FolioPurchase operation.
	 * 
	 * @param operationId Unique identifier for this operation.
	 * @param folio Folio that is being purchased.
	 * @param purchasingActivity PurchasingActivity that will be launched.
	 * @return FolioPurchase ready to run.
	 */
	public FolioPurchase createFolioPurchase(String operationId, Folio folio, PurchasingActivity purchasingActivity)
	{
		FolioPurchase operation = new FolioPurchase(folio, purchasingActivity);
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * Creates a RegisterReceipt operation.
	 * 
	 * @param folio Folio that the receipt applies to.
	 * @param receipt Folio receipt.
	 * @return RegisterReceipt ready to run.
	 */
	public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt)
	{
		// No setId call here, so the operation keeps whatever id it starts with.
		RegisterReceipt operation = new RegisterReceipt(folio, receipt);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public FolioArchive createFolioArchive(Folio folio) {
		// Delegates with a null id.
		return createFolioArchive(null, folio);
	}
	
	public FolioArchive createFolioArchive(String id, Folio folio) {
		FolioArchive operation = new FolioArchive();
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setFolio(folio);
		return operation;
	}

	/**
	 * Creates a Preview download operation.
	 * @param operationId
	 * @param folio
	 * @param orientation
	 * @param widthHint
	 * @param heightHint
	 * @return LoadPreview operation ready to run.
	 */
	public LoadPreview createLoadPreview(String operationId, Folio folio, Orientation orientation, int widthHint, int heightHint)
	{
		// The orientation and the size hints go to the constructor unchanged, so they are present
		// before injection and postConstruct.
		LoadPreview operation = new LoadPreview(folio, orientation, widthHint, heightHint);
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public ViewFolio createViewFolio(String operationId, Folio folio)
	{
		ViewFolio operation = new ViewFolio(folio);
		operation.setId(operationId);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * Section operations take no id parameter. As with the folio download, update and archive
	 * creators, the section is set only after postConstruct.
	 */
	public SectionDownload createSectionDownload(Section section)
	{
		SectionDownload operation = new SectionDownload();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setSection(section);
		return operation;
	}
	
	public SectionUpdate createSectionUpdate(Section section)
	{
		SectionUpdate operation = new SectionUpdate();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setSection(section);
		return operation;
	}
	
	public PartDownload createPartDownload(FolioPart<?> folioPart)
	{
		// The part is a constructor argument, so it is already set when postConstruct runs. No id
		// is assigned.
		PartDownload partDownload = new PartDownload(folioPart);
		_applicationGraph.inject(partDownload);
		partDownload.postConstruct();
		return partDownload;
	}

	/**
	 * Parse operations are created without an id. The folio and serverVersion reach the
	 * constructor unchanged.
	 */
	public FolioParse createFolioParse(Folio folio, int serverVersion)
	{
		FolioParse operation = new FolioParse(folio, serverVersion);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public ArticleParse createArticleParse(Article article, boolean isRightBinding)
	{
		// isRightBinding passes straight to the constructor and is not checked here.
		ArticleParse operation = new ArticleParse(article, isRightBinding);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
}

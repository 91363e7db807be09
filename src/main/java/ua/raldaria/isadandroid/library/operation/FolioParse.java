package ua.raldaria.isadandroid.library.operation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.FolioReaderException;
import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.model.vo.FolioInstallationDescriptor;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.FolioDescriptorUtils;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

/**
 * Reads the Folio.xml of every article of a downloaded folio, applies it to the article and marks
 * the folio installed at the given server version, with the orientations and target dimensions
 * its articles give. An article that cannot be read is reported and left unread (the reader shows
 * its info view) while the others go on. It runs inside a folio download, which hands it the
 * folio's key.
 */
public class FolioParse extends Operation<Void>
{
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StreamFactory _streamFactory;
	@Inject FileUtils _fileUtils;
	@Inject FolioDescriptorUtils _folioDescriptorUtils;
	@Inject LoggingService _loggingService;

	private final Folio _folio;
	private final int _serverVersion;

	protected FolioParse(Folio folio, int serverVersion)
	{
		super(false);
		_folio = folio;
		_serverVersion = serverVersion;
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
		// Only used to work out the folio's orientations; the articles are matched to their parts
		// here, not through the folio's descriptor.
		final FolioDescriptor parsed = new FolioDescriptor();
		for (Article article : _folio.getArticles())
		{
			// A cancel stops the parse between articles.
			checkForInterruption();
			final File articleFolder = article.getRoot();
			try
			{
				// Each article's manifest is the Folio.xml inside its root folder.
				final InputStream manifest = _streamFactory.createFileInputStream(_fileUtils.createFile(articleFolder, "Folio.xml"));
				try
				{
					final ArticleDescriptor descriptor = _folioXmlReader.readArticleFolioXml(manifest, articleFolder, _folio.isRightBinding());
					article.updateWith(_key, descriptor);
					parsed.articleDescriptors.add(descriptor);
				}
				finally
				{
					// Closed whether reading succeeds or throws.
					manifest.close();
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing manifest or a reader error only skips this article; any other
				// throwable fails the parse.
				logError(article, LoggingService.ClientEventErrorType.MISSING_DATA);
				DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", articleFolder);
			}
			catch (FolioReaderException e)
			{
				logError(article, LoggingService.ClientEventErrorType.XML_PARSE);
				DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
			}
		}

		final FolioInstallationDescriptor installation = new FolioInstallationDescriptor();
		installation.id = _folio.getId();
		// Orientations come only from the articles that were read.
		installation.orientation = _folioDescriptorUtils.evaluateSupportedOrientations(parsed);
		if (!parsed.articleDescriptors.isEmpty())
		{
			// The target dimensions are those of the first article read; when none was read, they
			// are left unset.
			installation.targetDimensions = parsed.articleDescriptors.get(0).targetDimensions;
		}
		// The folio is marked installed even when every article failed.
		installation.isInstalled = true;
		installation.installedVersion = _serverVersion;
		_folio.updateInstallationWith(_key, installation);
	}

	private void logError(Article article, LoggingService.ClientEventErrorType errorType)
	{
		_loggingService.createLogBuilder()
			.setIssueId(_folio.getId())
			.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
			.setClientEventErrorType(errorType)
			.setArticleId(article.getId())
			.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE).send();
	}
}

/*
 * An Operation that loads one article's structure by reading the Folio.xml manifest in the
 * article's root folder, parsing it with FolioXmlReader, and applying the resulting descriptor to
 * the Article. A missing manifest or a parse failure is reported to the logging service with an
 * error type, written to the debug log, and rethrown. Any other exception from doWork propagates
 * without that reporting. The injected fields are null until members are injected, so doWork
 * relies on injection having happened first.
 */
package ua.raldaria.isadandroid.library.operation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.FolioReaderException;
import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

public class ArticleParse extends Operation<Void>
{
    @Inject FolioXmlReader _folioXmlReader;
    @Inject StreamFactory _streamFactory;
    @Inject FileUtils _fileUtils;
	@Inject PersistenceManager _persistenceManager;
	@Inject LoggingService _loggingService;

    /**
     * Passed unchanged to the XML reader on each parse.
     */
    boolean _isRightBinding = false;
    private Article _article;

	public ArticleParse(Article article, boolean isRightBinding)
	{
		super(true);

		_article = article;
        _isRightBinding = isRightBinding;

		setOwner(_article);
    }

	@Override
	public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
    {
		// Declared outside the try so the FileNotFoundException handler can include the folder in
		// its log message.
		File articleFolder = null;
		try
		{
			articleFolder = _article.getRoot();
			// Builds the path as the root's absolute path, a separator, then "Folio.xml"; for
			// example, root /data/a1 gives /data/a1/Folio.xml.
			final File articleManifest = _fileUtils.createFile(articleFolder.getAbsolutePath() + File.separatorChar + "Folio.xml");
			final InputStream articleManifestStream = _streamFactory.createFileInputStream(articleManifest);

			final ArticleDescriptor articleDescriptor = _folioXmlReader.readArticleFolioXml(articleManifestStream, articleFolder, _isRightBinding);

			// _key is inherited from Operation and passed along with the parsed descriptor.
			_article.updateWith(_key, articleDescriptor);
		}
		catch (FileNotFoundException e)
		{
            // Reports the failure as missing data, tagged with the folio id and the article id.
            _loggingService.createLogBuilder()
                .setIssueId(_article.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
                .setArticleId(_article.getId())
                .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE).send();
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", articleFolder);
			// Rethrows after logging so the failure still reaches doWork's caller.
			throw e;
		}
		catch (FolioReaderException e)
		{
            // Reports the failure as an XML parse error; URISyntaxException and other throwables
            // skip this reporting and propagate directly.
            _loggingService.createLogBuilder()
                .setIssueId(_article.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
                .setArticleId(_article.getId())
                .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE).send();
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
			throw e;
		}
	}
}

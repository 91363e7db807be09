package ua.raldaria.isadandroid.library.operation;

import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.library.operation.exceptions.PartDownloadException;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.model.FolioPart;
import ua.raldaria.isadandroid.model.vo.ArticleInstallationDescriptor;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

/**
 * Downloads one folio part (an article or other part) as a zip into the folio's root, checks its
 * md5, extracts it into <folio root>/<part id>/ and marks the part installed. The progress is the
 * count of bytes received. It runs inside a folio or section download, which hands it the key
 * that lets it change the part (provideKey). A pause closes the connection; resuming asks the
 * server for the rest of the zip.
 */
public class PartDownload extends Operation<Long>
{
	@Inject NavigationController _navigationController;
	@Inject BackgroundExecutor _executor;
	@Inject LoggingService _loggingService;
	@Inject DistributionService _distributionService;
	@Inject StreamFactory _streamFactory;
	@Inject FileUtils _fileUtils;

	private final FolioPart<?> _part;

	protected PartDownload(FolioPart<?> part)
	{
		super(false);
		_part = part;
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_part);
	}

	@Override
	protected void doWork() throws Throwable
	{
		// ensureDirExists returns null when the folder cannot be made.
		final File folioRoot = _fileUtils.ensureDirExists(_part.getFolio().getRoot());
		if (folioRoot == null)
		{
			throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + _part.getFolio().getRoot());
		}
		final File zip = getZipFile();

		// Each pass ends with the whole zip or with an interruption, after which the next pass
		// resumes from the bytes already on disk.
		while (!download(zip))
		{
			// Only a pass that stopped early gets here. If checkForInterruption does not throw,
			// the loop runs another pass from the bytes on disk.
			checkForInterruption();
		}

		final String md5 = _part.getMd5();
		// With no md5 on the part, the check is skipped. The comparison ignores case, so upper-
		// and lowercase hex both match.
		if (md5 != null && !md5.equalsIgnoreCase(Files.hash(zip, Hashing.md5()).toString()))
		{
			// Deleting the bad zip makes the next attempt start from byte 0 instead of resuming
			// corrupt data.
			zip.delete();
			logError(LoggingService.ClientEventErrorType.VALIDATE, LoggingService.ClientEventUnderlyingReason.MD5_MISMATCH);
			throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "MD5 mismatch for part " + _part.getId());
		}
		checkForInterruption();

		final File partRoot = _fileUtils.createFile(folioRoot, _part.getId());
		try
		{
			extract(zip, partRoot);
		}
		catch (IOException e)
		{
			logError(LoggingService.ClientEventErrorType.EXTRACTION, LoggingService.ClientEventUnderlyingReason.ARCHIVE_UNPACKING_FAILED);
			throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Cannot extract part " + _part.getId(), e);
		}
		// The zip is deleted only after a successful extraction; on failure cleanUp removes it.
		zip.delete();

		// The install is recorded last, so any failure above leaves the part not installed.
		final ArticleInstallationDescriptor descriptor = _part.createArticleInstallationDescriptor(true);
		descriptor.root = partRoot;
		_part.updateInstallationWith(_key, descriptor);
	}

	/**
	 * @return true once the zip is complete, false when a pause or cancel stopped the transfer
	 */
	private boolean download(File zip) throws PartDownloadException
	{
		// The resume offset is the zip's size on disk, e.g. 40000 bytes there asks for the zip
		// from byte 40000.
		long bytes = zip.exists() ? zip.length() : 0;
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			connection = _distributionService.createPartConnection(_part, bytes);
			if (connection == null)
			{
				throw new IOException("No connection for part " + _part.getId());
			}
			final int code = connection.getResponseCode();
			// Nothing lies past the bytes on disk: a pause came after the last of them arrived.
			if (code == 416 && bytes > 0)
			{
				return true;
			}
			// A refusal is reported as an entitlement failure, not as a network one.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
			{
				logError(LoggingService.ClientEventErrorType.ENTITLEMENT, LoggingService.ClientEventUnderlyingReason.ARTICLE_DOWNLOAD_FAILED);
				throw new PartDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, "Part " + _part.getId() + " refused");
			}
			if (!HttpUtils.isHttpSuccessful(code))
			{
				logError(LoggingService.ClientEventErrorType.FAILURE_RESPONSE, LoggingService.ClientEventUnderlyingReason.ARTICLE_DOWNLOAD_FAILED);
				throw new PartDownloadException(ViewerExceptionCode.BAD_RESPONSE, "Part " + _part.getId() + " answered " + code);
			}
			// Anything but 206 is the whole zip, so it replaces what is on disk.
			final boolean append = HttpUtils.canSupportRange(code);
			if (!append)
			{
				bytes = 0;
			}
			// The progress drops back to 0 when a full zip replaces a partial one.
			updateProgress(bytes);

			in = connection.getInputStream();
			out = _streamFactory.createFileOutputStream(zip, append);
			// Interruption is checked after each read of up to 16 KB. The bytes already written
			// stay on disk for the next pass.
			final byte[] buffer = new byte[16 * 1024];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
				bytes += count;
				updateProgress(bytes);
				if (wasInterrupted())
				{
					return false;
				}
			}
			return true;
		}
		catch (IOException e)
		{
			// A missing connection ends here too and is reported as network unavailable.
			logError(LoggingService.ClientEventErrorType.UNAVAILABLE, LoggingService.ClientEventUnderlyingReason.ARTICLE_DOWNLOAD_FAILED);
			throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Download of part " + _part.getId() + " failed", e);
		}
		finally
		{
			try
			{
				// The output is closed before the next pass reads the zip's length from disk.
				Closeables.close(out, true);
			}
			catch (IOException e)
			{
				// swallowed by Closeables
			}
			Closeables.closeQuietly(in);
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Replaces the part's folder with the zip's entries.
	 */
	private void extract(File zip, File partRoot) throws IOException
	{
		// Clearing the old folder first keeps files of an earlier version from staying beside the
		// new ones.
		if (partRoot.exists())
		{
			_fileUtils.recursiveDelete(partRoot, null);
		}
		final ZipInputStream in = new ZipInputStream(_streamFactory.createFileInputStream(zip));
		try
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
			{
				final File file = _fileUtils.createFile(partRoot, entry.getName());
				if (entry.isDirectory())
				{
					_fileUtils.ensureDirExists(file);
					continue;
				}
				// Parent folders are made for every file, since a zip need not hold entries for
				// its directories.
				_fileUtils.ensureDirExists(file.getParentFile());
				final OutputStream out = _streamFactory.createFileOutputStream(file, false);
				try
				{
					// The copy stops at the end of the current entry. Closing out does not close
					// the zip stream.
					ByteStreams.copy(in, out);
				}
				finally
				{
					out.close();
				}
			}
		}
		finally
		{
			in.close();
		}
	}

	private File getZipFile()
	{
		return _fileUtils.createFile(_part.getFolio().getRoot(), _part.getId() + ".zip");
	}

	private void logError(LoggingService.ClientEventErrorType type, LoggingService.ClientEventUnderlyingReason reason)
	{
		DpsLog.e(DpsLogCategory.DOWNLOAD, "Part %s of folio %s: %s", _part.getId(), _part.getFolio().getId(), reason);
		_loggingService.createLogBuilder()
				.setIssueId(_part.getFolio().getId())
				.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
				.setClientEventErrorType(type)
				.setArticleId(_part.getId())
				.setClientEventUnderlyingReason(reason).send();
	}

	/**
	 * A cancelled or failed download leaves no zip behind.
	 */
	@Override
	protected void cleanUp()
	{
		// The folio or its root can be null here, and then there is no zip path to delete.
		if (_part.getFolio() != null && _part.getFolio().getRoot() != null)
		{
			getZipFile().delete();
		}
	}
}

package ua.raldaria.isadandroid.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.Normalizer.Form;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

@Singleton
public class FileUtils {

	/**
	 * The index into this array is the power of 1024 that getReadableFileSize computes; TB is the
	 * largest unit listed.
	 */
	private static final String[] FILE_SIZE_UNITS = {
			MainApplication.getResourceString(R.string.TEMP_B),
			MainApplication.getResourceString(R.string.TEMP_KB),
			MainApplication.getResourceString(R.string.TEMP_MB),
			MainApplication.getResourceString(R.string.TEMP_GB),
			MainApplication.getResourceString(R.string.TEMP_TB),
	};

	private static final Form[] UNICODE_NORMALIZATION_FORMS = {
			Form.NFD, Form.NFC
	};

	@Inject
	public FileUtils() {
	}

	/**
	 * Recursively delete directory contents and the directory itself, subject
	 * to the supplied {@code FileFilter}.
	 *
	 * @param fileOrDirectory
	 * @param fileFilter      if non-null, only files/directories for which the filter's accept returns true will be deleted.
	 * @return true if it was able to delete the file or directory, false otherwise.
	 */
	public boolean recursiveDelete(final File fileOrDirectory, final FileFilter fileFilter) {
		if (fileOrDirectory == null) {
			throw new NullPointerException();
		}

		boolean deleteSucceeded = true;
		// Recurse into directories
		if (fileOrDirectory.isDirectory()) {
			final File[] files = fileOrDirectory.listFiles();
			if (files != null) {
				for (File child : files) {
					// Every child is attempted even after a failure, and any failure stays
					// recorded.
					deleteSucceeded = recursiveDelete(child, fileFilter)
							&& deleteSucceeded;
				}
			}
		}

		// Files will always fall through to the delete.
		if (deleteSucceeded && (fileFilter == null || fileFilter.accept(fileOrDirectory))) {
			deleteSucceeded = fileOrDirectory.delete();
		}

		return deleteSucceeded;
	}

	// ///////////////////////////////////////////////////////////
	// Convenience methods
	// ///////////////////////////////////////////////////////////

	/**
	 * @throws IOException if file cannot be created
	 * @see File#createTempFile(java.lang.String, java.lang.String, java.io.File)
	 */
	public File createTempFile(String prefix, String suffix, File directory) throws IOException {
		return File.createTempFile(prefix, suffix, directory);
	}

	/**
	 * @see File#File(String)
	 */
	public File createFile(String path) {
		return new File(path);
	}

	/**
	 * @see File#File(File, String)
	 */
	public File createFile(File dir, String name) {
		return new File(dir, name);
	}

	/**
	 * Creates a {@code File} object that represents the path of the original
	 * file with the specified directories and filename appended.
	 *
	 * @see File#File(File, String)
	 */
	public File appendPathToFile(File baseFile, String pathAndFile) {
		return createFile(baseFile.getAbsolutePath() + File.separatorChar + pathAndFile);
	}

	/**
	 * Create StatFs object
	 *
	 * @param path the path to the file in file system
	 * @see android.os.StatFs
	 */
	public StatFs createStatFs(final String path) {
		return new StatFs(path);
	}

	/**
	 * Determine if the given path exists.
	 *
	 * @param path
	 * @return {@code true} if the path exists, {@code false} otherwise
	 */
	public boolean pathExists(final String path) {
		return new File(path).exists();
	}

	public String normalizeUnicodeInFilePath(final String path) {
		String normalizedPath = path;
		// The path is returned unchanged if it exists, or if no normalized form exists either.
		if (!pathExists(normalizedPath)) {
			// Only try other unicode normalization forms when the path
			// doesn't already exist as-is.
			for (final Form form : UNICODE_NORMALIZATION_FORMS) {
				// NFD is tried before NFC, and the first normalized form that exists wins.
				if (!Normalizer.isNormalized(normalizedPath, form)) {
					final String explicitUnicodeFormSpecifiedPath = Normalizer.normalize(normalizedPath, form);
					if (pathExists(explicitUnicodeFormSpecifiedPath)) {
						normalizedPath = explicitUnicodeFormSpecifiedPath;
						break;
					}
				}
			}
		}

		return normalizedPath;
	}

	/**
	 * Returns a human-readable version of the file size, where the size is a
	 * pair containing of the file size and units in B, KB, MB, etc.
	 *
	 * @param size
	 * @return {@link Pair} object containing the formatted file size and units
	 */
	public Pair<String, String> getReadableFileSize(final long size) {
		// Zero and negative sizes give "0" with an empty unit.
		if (size <= 0)
			return new Pair<String, String>("0", "");

		// Gives the power of 1024 to divide by. Example: 1536 gives 1, then 1.5 KB.
		final int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
		final DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");

		return new Pair<String, String>(
				decimalFormat.format(size / Math.pow(1024, unitIndex)),
				FILE_SIZE_UNITS[unitIndex]);
	}

	/**
	 * Tells whether the storage holding the given path is mounted, or its
	 * state is unknown and the path is writable.
	 */
	public boolean canWriteCompat(final File path) {
		if (path != null) {
			final String state = EnvironmentCompat.getStorageState(path);
			if (Environment.MEDIA_MOUNTED.equals(state) ||
					(Environment.MEDIA_UNKNOWN.equals(state) && path.canWrite())) {
				// either the storage is mounted or its state is unknown and we
				// have write permission for the path, so let's try it
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a file path by cascading a series of file path fragments on an
	 * optional base {@link File} object.
	 *
	 * Same as File(File, String) constructor, but uses same set of args as
	 * File(String, String).
	 *
	 * @param fileObject
	 * @param progressivePathSegments
	 * @return
	 */
	public File buildPath(File fileObject, final String... progressivePathSegments) {
		// A null base makes the first segment the root of the path; with no segments the base
		// comes back unchanged.
		for (String pathSegment : progressivePathSegments) {
			if (fileObject == null)
				fileObject = new File(pathSegment);
			else
				fileObject = new File(fileObject, pathSegment);
		}
		return fileObject;
	}

	/**
	 * Ensures existence of the given path and returns the {@link File} object
	 * representing the dir path, else returns {@code null} if path ensure is
	 * not possible.
	 *
	 * @param dirPathToEnsure
	 * @return
	 */
	public File ensureDirExists(File dirPathToEnsure) {
		if (!dirPathToEnsure.exists()) {
			final boolean dirPathCreated = dirPathToEnsure.mkdirs();
			// A false from mkdirs alone is not treated as failure, because the directory may have
			// been created by another caller in the meantime.
			if (!dirPathCreated && !dirPathToEnsure.exists()) {
				DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", dirPathToEnsure);
				dirPathToEnsure = null;
			}
		}
		return dirPathToEnsure;
	}

	public String readFirstLine(final File file, final Charset charset) throws IOException {
		return Files.readFirstLine(file, charset);
	}

	public void write(final byte[] from, final File to) throws IOException {
		Files.write(from, to);
	}

	public void touch(final File file) throws IOException {
		Files.touch(file);
	}
}

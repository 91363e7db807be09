/*
 * Describes one storage volume, either as a directory on disk or only as a volume id with a known
 * total size. The directory constructor injects its helpers, ensures the directory exists and,
 * unless it equals the app's external files directory, reads or creates a .volumeid file holding a
 * random UUID plus a .nomedia marker. The app's external files directory instead gets the fixed id
 * "internal". Equality and hashing use the file and volume id together, and size queries return 0
 * when no file is held.
 */
package ua.raldaria.isadandroid.utils;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

public class StorageLocation {
    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;

    private final File _file;
    private String _volumeId = null;
    private final boolean _isInternal;
    private Long _totalBytes = null;


    /**
     * Throws IOException only when writing .volumeid or creating .nomedia fails; a failed read of
     * .volumeid just leads to a new id.
     */
    StorageLocation(File file) throws IOException {
        // Injection must run before anything else, because _fileUtils is used a few lines below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (file == null) {
            throw new NullPointerException("file must not be null");
        }
        _file = file;
        _isInternal = _file.equals(MainApplication.getAppContext()
                                                  .getExternalFilesDir(null));
        // The directory has to exist before the marker files are placed inside it.
        _fileUtils.ensureDirExists(_file);

        if (!_isInternal) {
            File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
            boolean success = volumeIdFile.exists();

            if (success) {
                try {
                    String volumeId = _fileUtils.readFirstLine(volumeIdFile,
                                                              Charsets.UTF_8);

                    // A null first line, as from an empty file, is treated like a missing file and
                    // triggers a new id.
                    if (volumeId == null) {
                        success = false;
                    } else {
                        _volumeId = volumeId;
                    }
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS,
                             "Can't read volume id file");
                    success = false;
                }
            }

            // Persisting the new UUID lets later constructions on the same directory report the
            // same volume id.
            if (!success) {
                String volumeId = UUID.randomUUID().toString();

                try {
                    _fileUtils.write(volumeId.getBytes(Charsets.UTF_8),
                                    volumeIdFile);
                    _volumeId = volumeId;
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    throw e;
                }

            }

            File nomediaFile = _fileUtils.createFile(_file, ".nomedia");

            // The .nomedia file is only touched when absent, so an existing marker is left alone.
            if (!nomediaFile.exists()) {
                try {
                    _fileUtils.touch(nomediaFile);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        } else {
            _volumeId = "internal";
        }
    }

    /**
     * Used for a volume without a directory: _file stays null, so getFreeBytes always returns 0
     * and getTotalBytes returns the given total.
     */
    StorageLocation(String volumeId,
                    long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _volumeId = volumeId;
        _totalBytes = totalBytes;
        _isInternal = false;
        _file = null;
    }

    public boolean canWrite() {
        return _fileUtils.canWriteCompat(_file);
    }

    public String getVolumeId() {
        return _volumeId;
    }

    /**
     * Cached after the first call, so later changes to the volume's total size are not seen.
     */
    public long getTotalBytes() {
        if (_totalBytes == null) {
            _totalBytes = _file == null ? 0 : _file.getTotalSpace();
        }

        return _totalBytes;
    }

    /**
     * Unlike the total, usable space is queried anew on each call.
     */
    public long getFreeBytes() {
        return _file == null ? 0 : _file.getUsableSpace();
    }

    public File getFile() {
        return _file;
    }

    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_file, _volumeId);
    }

    /**
     * Two id-only locations with the same volume id are equal even when their totals differ, since
     * the total is not compared.
     */
    @Override
    public boolean equals(Object object) {
        boolean eq = false;

        if (object instanceof StorageLocation) {
            StorageLocation other = (StorageLocation)object;
            eq = Objects.equal(_file, other._file) &&
                 Objects.equal(_volumeId, other._volumeId);
        }

        return eq;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                      .add("file", _file)
                      .add("volumeId", _volumeId)
                      .toString();
    }
}

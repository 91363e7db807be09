/*
 * Stores folio previews on disk for reuse. cachePreview compresses a bitmap to JPEG, writes it to
 * a new temp file and points the matching database row at it. getPreview decodes the file a row
 * names, and trimCache deletes other folios' rows and files on the executor. Rows are matched on
 * folio id, orientation, width and height, and version is checked after the lookup, so an outdated
 * version is removed when read rather than stored beside the new one. Each RecordManager call
 * locks on the manager itself, and cachePreview and trimCache hold that same lock across their
 * read-then-write steps.
 */
package ua.raldaria.isadandroid.library.preview;

import android.graphics.Bitmap;

import com.google.common.io.ByteStreams;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.persistence.ApplicationOpenHelper;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

/**
 * Keeps previews as JPEG files in its directory, one FolioPreviewRecord row per file.
 */
public class DiskPreviewCache implements PreviewCache
{
    /**
     * The FolioPreviewRecord table; its table is created on first use.
     */
    public static class RecordManager
    {
        private final ApplicationOpenHelper _helper;
        /**
         * Created on first getDao call and reused afterwards.
         */
        private Dao<FolioPreviewRecord, Integer> _dao = null;

        public RecordManager(ApplicationOpenHelper helper)
        {
            _helper = helper;
        }

        synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException
        {
            if (_dao == null)
            {
                // Creating the table before asking for the DAO lets the first query work on a
                // fresh database.
                TableUtils.createTableIfNotExists(_helper.getConnectionSource(), FolioPreviewRecord.class);
                _dao = _helper.getDao(FolioPreviewRecord.class);
            }
            return _dao;
        }

        synchronized FolioPreviewRecord find(PreviewDescriptor descriptor) throws SQLException
        {
            // Version is not part of the match; queryForFirst gives null when no row matches and
            // the first row when several do.
            return getDao().queryBuilder().where()
                    .eq("folioId", new SelectArg(descriptor.folio.getId())).and()
                    .eq("orientation", new SelectArg(descriptor.orientation)).and()
                    .eq("width", new SelectArg(descriptor.dimensions.width)).and()
                    .eq("height", new SelectArg(descriptor.dimensions.height))
                    .queryForFirst();
        }

        synchronized List<FolioPreviewRecord> findAll() throws SQLException
        {
            return getDao().queryForAll();
        }

        synchronized void save(FolioPreviewRecord record) throws SQLException
        {
            // A new record without an id is inserted, while one loaded by find is updated in
            // place.
            getDao().createOrUpdate(record);
        }

        synchronized void delete(FolioPreviewRecord record) throws SQLException
        {
            getDao().delete(record);
        }
    }

    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;

    public DiskPreviewCache(File directory,
                            RecordManager recordManager,
                            FileUtils fileUtils,
                            StreamFactory streamFactory,
                            BitmapFactory bitmapFactory,
                            BackgroundExecutor executor)
    {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
    }

    /**
     * A record whose file has gone, or that holds another version of the folio, is dropped.
     */
    private FolioPreviewRecord findRecord(PreviewDescriptor descriptor) throws SQLException
    {
        FolioPreviewRecord record = _recordManager.find(descriptor);
        // For example a row saved for version 3 asked for with version 4 loses its file and its
        // row, and the caller sees a miss.
        if (record != null && (record.cachedImageFile == null || !record.cachedImageFile.exists() || record.version != descriptor.version))
        {
            if (record.cachedImageFile != null)
            {
                record.cachedImageFile.delete();
            }
            _recordManager.delete(record);
            record = null;
        }
        return record;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception
    {
        // A null return tells the caller to render the preview itself.
        FolioPreviewRecord record = findRecord(descriptor);
        if (record == null)
        {
            return null;
        }
        byte[] data;
        InputStream in = _streamFactory.createFileInputStream(record.cachedImageFile);
        try
        {
            // The whole file is read into memory before decoding.
            data = ByteStreams.toByteArray(in);
        }
        finally
        {
            in.close();
        }
        return _bitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public boolean hasPreview(PreviewDescriptor descriptor)
    {
        try
        {
            // Can delete an outdated row as a side effect, the same as getPreview; a database
            // error reads as no preview.
            return findRecord(descriptor) != null;
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Preview records could not be read");
            return false;
        }
    }

    @Override
    public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, which drops any transparency the bitmap had.
        bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);

        _fileUtils.ensureDirExists(_directory);
        // A fresh temp name means the new image never overwrites the file a row still points at
        // before the row is switched over.
        File file = _fileUtils.createTempFile("preview", ".jpg", _directory);
        _fileUtils.write(out.toByteArray(), file);

        // Same monitor as RecordManager's synchronized methods, so find and save happen without a
        // trim running between them.
        synchronized (_recordManager)
        {
            FolioPreviewRecord record = _recordManager.find(descriptor);
            if (record == null)
            {
                record = new FolioPreviewRecord();
                record.folioId = descriptor.folio.getId();
                record.orientation = descriptor.orientation;
                record.width = descriptor.dimensions.width;
                record.height = descriptor.dimensions.height;
            }
            else if (record.cachedImageFile != null)
            {
                // The replaced image is deleted before the row is pointed at the new file.
                record.cachedImageFile.delete();
            }
            record.version = descriptor.version;
            record.cachedImageFile = file;
            _recordManager.save(record);
        }
    }

    /**
     * Deletes, on a background thread, the files and records of folios not in the list.
     */
    @Override
    public void trimCache(List<Folio> foliosToKeep)
    {
        final Set<String> idsToKeep = new HashSet<String>();
        // The ids are copied under the list's monitor, so the background task never reads the
        // caller's list.
        synchronized (foliosToKeep)
        {
            for (Folio folio : foliosToKeep)
            {
                idsToKeep.add(folio.getId());
            }
        }
        // Returns before anything is deleted; the trim runs later on the executor.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    synchronized (_recordManager)
                    {
                        for (FolioPreviewRecord record : _recordManager.findAll())
                        {
                            // Rows are matched by folio id, and every version and size of a
                            // dropped folio goes.
                            if (!idsToKeep.contains(record.folioId))
                            {
                                if (record.cachedImageFile != null)
                                {
                                    record.cachedImageFile.delete();
                                }
                                _recordManager.delete(record);
                            }
                        }
                    }
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Preview records could not be trimmed");
                }
            }
        });
    }
}

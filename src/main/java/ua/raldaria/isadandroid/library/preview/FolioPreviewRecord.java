/*
 * Describes one cached preview image as an ORMLite row: its folio, orientation, size, version and
 * image file.
 */
package ua.raldaria.isadandroid.library.preview;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

import ua.raldaria.isadandroid.model.Orientation;

@DatabaseTable
public class FolioPreviewRecord
{
    @DatabaseField(generatedId = true)
    protected int _id;

    /**
     * Width, height, folioId and orientation form one unique combination, so a duplicate preview
     * row is rejected; version is not part of it.
     */
    @DatabaseField(columnName = "width", uniqueCombo = true)
    protected int width = 0;

    @DatabaseField(columnName = "height", uniqueCombo = true)
    protected int height = 0;

    @DatabaseField(columnName = "folioId", uniqueCombo = true)
    protected String folioId = null;

    @DatabaseField(columnName = "orientation", uniqueCombo = true)
    protected Orientation orientation = null;

    @DatabaseField(columnName = "version")
    protected int version =0;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected File cachedImageFile = null;

    /**
     * ORMLite uses this no-argument constructor to build instances when reading rows.
     */
    FolioPreviewRecord()
    {

    }
}

package ua.raldaria.isadandroid.library.preview;

import com.google.common.base.Objects;

import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;

/**
 * Names one preview image: a folio's cover, in the folio's server version at the time, in one
 * orientation, scaled to a width. A height of 0 keeps the image's own aspect ratio. Descriptors are
 * equal when folio id, version, orientation and size match, so they can key the provider's map of
 * running requests.
 */
public class PreviewDescriptor
{
    public final Folio folio;
    public final int version;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, Dimension dimensions)
    {
        this.folio = folio;
        // The version is read once, here. When the server version changes, new descriptors stop
        // matching entries cached under the old one.
        this.version = folio.getCurrentServerVersion();
        this.orientation = orientation;
        this.dimensions = dimensions;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PreviewDescriptor))
        {
            return false;
        }
        PreviewDescriptor other = (PreviewDescriptor) o;
        // The folio is compared by id, not by instance. Two Folio objects with the same id,
        // version, orientation and size name the same preview.
        return Objects.equal(folio.getId(), other.folio.getId()) && version == other.version && orientation == other.orientation
                && dimensions.width == other.dimensions.width && dimensions.height == other.dimensions.height;
    }

    @Override
    public int hashCode()
    {
        // Must hash exactly the fields equals compares, or equal descriptors land in different map
        // buckets.
        return Objects.hashCode(folio.getId(), version, orientation, dimensions.width, dimensions.height);
    }

    @Override
    public String toString()
    {
        return folio.getId() + " " + orientation + " " + dimensions.width + "x" + dimensions.height;
    }
}

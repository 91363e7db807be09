package ua.raldaria.isadandroid.analytics;

/**
 * An enumerated list of the different viewer types. [Development|Distribution]
 */
public enum ViewerType
{
    DEVELOPMENT("Development"), DISTRIBUTION("Distribution");

    String _type;

    /**
     * The viewer types.
     *
     * @param type
     *            The stringified enumeration.
     */
    ViewerType(String type)
    {
        this._type = type;
    }

    /**
     * Returns the string representation of the enumeration.
     *
     * @return String.
     */
    @Override
    public String toString()
    {
        // Returns the capitalised form, "Development" or "Distribution", not the constant name.
        return this._type;
    }
}

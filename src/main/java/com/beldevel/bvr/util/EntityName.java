package com.beldevel.bvr.util;

/**
 * An entity name represents the name that a person may provide for a
 * program alias, class, object, or tuple field.  If they don't provide
 * one, it generates one.  The name can be compared for lexical
 * equivalence.
 */
public class EntityName implements Comparable <EntityName>
    {
    /**
     * Obtain an EntityName from a provided text.
     * @param str An identifying name, or null when generated.
     */
    public EntityName( String str)
        {
        // An empty string is treated like null and yields a generated name.
        if (str != null && str.length() > 0) text = str;
        else synchronized( EntityName.class)
            {
            // Read and increment happen under the class lock, so concurrent constructors get
            // distinct numbers.
            generated = nextGenerated;
            nextGenerated++;
            }
        }

    /**
     * Obtain a generated EntityName.
     */
    public EntityName()
        {
        this( null);
        }

    /**
     * Obtains a specific EntityName object given a string --- if
     * specified.
     * @param text The name assigned to the object.
     * @return The object, or null if not text.
     */
    public static EntityName newInstance( String text)
        {
        // Unlike the constructor, empty or null text yields null rather than a generated name.
        if (text == null || text.length() <= 0) return null;
        return new EntityName( text);
        }

    /**
     * Obtain the unique generated value assigned to this EntityName.
     * If a specific name was assigned, this value is 0.
     * @return The unique EntityName, or 0.
     */
    public int getGeneratedName()
        {
        return generated;
        }

    /**
     * Obtain the unique name assigned to this EntityName.
     * If a generated name was assigned, this value is null.
     * @return The unique EntityName, or null.
     */
    public String getSpecifiedName()
        {
        return text;
        }

    /**
     * Obtain a string representing the EntityName.  This could be
     * the specific name or an ID assigned by this class.
     * @return A representative string.
     */
    @Override public String toString()
        {
        if (text != null) return text;
        return "<" + generated + ">";
        }

    /**
     * Compare the internal representation to another object.  Only
     * when the other object is an EntityName will it be considered
     * equal.  The case of the internal representation of a name
     * is not ignored.
     * @param other The other object to compare to this one.
     * @return true unless the objects differ.
     */
    @Override public boolean equals( Object other)
        {
        if (other == null) return false;
        if (!(other instanceof EntityName)) return false;
        EntityName otherName = (EntityName) other;
        // A specified name never equals a generated one, since the other's text is null there.
        // Between generated names, a specified name's 0 never matches a number that starts at 1.
        if (text != null) return text.equals( otherName.text);
        return generated == otherName.generated;
        }

    @Override public int hashCode()
        {
        // Hashing follows equals: by text when specified, by number when generated.
        if (text != null) return text.hashCode();
        return generated * 1499531078;
        }

    /**
     * Likely usage is in alphabetizing sets of names.  The
     * case of the internal representation of a name is not
     * ignored.  The comparison is as follows:
     * 1) A generated name is greater than a specified name.
     * 2) Two generated names compare by their generated values.
     * 3) Two text values compare lexically.
     * 4) return 0 when equal, -1 when less, or +1 when greater
     * @param other The other object to compare.
     * @return -1, 0, or +1 for less, equal, or greater.
     */
    @Override public int compareTo( EntityName other)
        {
        // Generated names sort after all specified names and among themselves by number.
        if (text == null)
            {
            if (other.text == null)
                {
                if (generated < other.generated) return -1;
                if (generated > other.generated) return 1;
                return 0;
                }
            return 1;
            }
        if (other.text == null) return -1;
        return text.compareTo( other.text);
        }

    private String text = null;
    /**
     * 0 marks a specified name. Generated numbers start at 1.
     */
    private int generated = 0;
    /**
     * Shared counter, guarded by the class lock in the constructor.
     */
    private static int nextGenerated = 1;
    }

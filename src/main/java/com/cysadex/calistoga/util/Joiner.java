package com.cysadex.calistoga.util;

// Very basic joiner class, useful for writing collections of objects that have
// a sensible toString() method.
public final class Joiner {
    /**
     * Private constructor
     */
    private Joiner() {
    }

    /**
     * Join together a set of objects to a string buffer, separated by a given
     * separator.  The objects required to have a valid toString() method.
     *
     * @param builder String buffer to which to add data.
     * @param objects Collection of objects to add (for example, a List).
     * @param separator Separator to use between each object.
     */
    public static void join(StringBuilder builder,
                            Iterable objects,
                            String separator)
    {
        // An empty iterable appends nothing, and a single item gets no separator. E.g. [1, 2, 3]
        // with ", " appends "1, 2, 3".
        boolean firstItem = true;
        for (Object object : objects)
        {
            if (firstItem)
            {
                // First item - ignore the separator
                firstItem = false;
            }
            else
            {
                // Add the separator before every later item.
                builder.append(separator);
            }

            // A null element is appended as "null".
            builder.append(object);
        }
    }
}

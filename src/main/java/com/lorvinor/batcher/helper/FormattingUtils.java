/*
 * Renders a collection as a parenthesised, comma-separated list with each element wrapped in
 * double quotes.
 */
package com.lorvinor.batcher.helper;

import java.util.Collection;
import java.util.Iterator;

public final class FormattingUtils {
    public static <E> String toString(Collection<E> collection) {

        Iterator<E> iter = collection.iterator();
        if (!iter.hasNext())
            return "()";

        StringBuilder sb = new StringBuilder("(");
        for (; ; ) {
            E e = iter.next();
            sb.append("\"");
            sb.append(e);
            sb.append("\"");
            // The loop checks for a next element before appending the separator, so there is no
            // trailing comma: elements a and b give ("a","b").
            if (!iter.hasNext())
                break;
            sb.append(",");
        }
        return sb.append(")").toString();

    }
}

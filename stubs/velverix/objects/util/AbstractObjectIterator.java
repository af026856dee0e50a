/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import java.util.Iterator;

/** An iterator over objects. */
public abstract class AbstractObjectIterator<E> implements Iterator<E> {
}

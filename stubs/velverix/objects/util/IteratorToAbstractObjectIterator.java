/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import java.util.Iterator;

/** Adapts a plain iterator. */
public class IteratorToAbstractObjectIterator<E> extends AbstractObjectIterator<E> {
    private final Iterator<? extends E> it;

    public IteratorToAbstractObjectIterator(Iterator<? extends E> it) {
        this.it = it;
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public E next() {
        return it.next();
    }
}

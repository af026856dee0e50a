/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/** A list of objects, filled from an iterator. */
public class AbstractObjectList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;
    private static final Random RANDOM = new Random();

    public AbstractObjectList() {
    }

    public AbstractObjectList(int initialCapacity) {
        super(initialCapacity);
    }

    public AbstractObjectList(Iterator<? extends E> it) {
        this(it, -1);
    }

    /** Reads at most {@code count} objects from the iterator (all of them if count is negative). */
    public AbstractObjectList(Iterator<? extends E> it, int count) {
        while (it.hasNext() && (count < 0 || size() < count)) {
            add(it.next());
        }
    }

    @Override
    public AbstractObjectIterator<E> iterator() {
        return new IteratorToAbstractObjectIterator<>(super.iterator());
    }

    public E randomObject() {
        return isEmpty() ? null : get(RANDOM.nextInt(size()));
    }

    /** Adds {@code count} random objects (distinct ones if unique, as far as the list has them) to the list and returns it. */
    public <L extends List<? super E>> L randomList(int count, boolean unique, L list) {
        List<E> pool = new ArrayList<>(this);
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            int idx = RANDOM.nextInt(pool.size());
            list.add(unique ? pool.remove(idx) : pool.get(idx));
        }
        return list;
    }
}

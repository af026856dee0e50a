/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import velverix.objects.AbstractObject;
import velverix.operations.AnswerType;

/** The objects with the smallest distances, at most maximalCapacity of them, kept in ascending order of distance. */
public class RankedSortedCollection implements Serializable, Cloneable, Iterable<RankedAbstractObject> {
    private static final long serialVersionUID = 1L;

    private ArrayList<RankedAbstractObject> items;
    private int maximalCapacity;

    public RankedSortedCollection(int initialCapacity, int maximalCapacity) {
        this.items = new ArrayList<>(Math.max(0, Math.min(initialCapacity, 10000)));
        this.maximalCapacity = maximalCapacity;
    }

    public RankedSortedCollection() {
        this(16, Integer.MAX_VALUE);
    }

    /** Ranks the object: by the given distance here, subclasses may rank otherwise. */
    protected float rank(AbstractObject object, float distance) {
        return distance;
    }

    /** Whether the rank needs the original distance of the object (else it is not computed). */
    public boolean usesOriginalDistance() {
        return true;
    }

    /** Adds the object if it is among the maximalCapacity nearest; returns it ranked, or null. */
    public synchronized RankedAbstractObject add(AnswerType answerType, AbstractObject object, float distance, float[] objectDistances) {
        float d = rank(object, distance);
        if (isFull() && d >= getLastDistance()) {
            return null;
        }
        int lo = 0;
        int hi = items.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (items.get(mid).getDistance() <= d) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        RankedAbstractObject ranked = new RankedAbstractObject(object, d);
        items.add(lo, ranked);
        if (items.size() > maximalCapacity) {
            items.remove(items.size() - 1);
        }
        return ranked;
    }

    public synchronized boolean isFull() {
        return items.size() >= maximalCapacity;
    }

    /** The largest kept distance, Float.MAX_VALUE when empty. */
    public synchronized float getLastDistance() {
        return items.isEmpty() ? Float.MAX_VALUE : items.get(items.size() - 1).getDistance();
    }

    public synchronized int size() {
        return items.size();
    }

    /** Limits the capacity (a kNN query limits its answer collection to k). */
    public synchronized void setMaximalCapacity(int maximalCapacity) {
        this.maximalCapacity = maximalCapacity;
        while (items.size() > maximalCapacity) {
            items.remove(items.size() - 1);
        }
    }

    @Override
    public synchronized Iterator<RankedAbstractObject> iterator() {
        return new ArrayList<>(items).iterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized RankedSortedCollection clone() throws CloneNotSupportedException {
        RankedSortedCollection ret = (RankedSortedCollection) super.clone();
        ret.items = (ArrayList<RankedAbstractObject>) items.clone();
        return ret;
    }
}

/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.objects.util.AbstractObjectList;
import velverix.operations.AbstractOperation;

/**
 * A similarity self-join: the pairs of objects within distance mu. Each evaluated batch is joined within itself;
 * the answer maps the pair {@code "locatorA;locatorB"} (A before B) to its distance.
 */
public class JoinQueryOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final float mu;
    private final SortedMap<String, Float> answer = new TreeMap<>();

    public JoinQueryOperation(float mu) {
        this.mu = mu;
    }

    /** Joins the objects with each other; returns the number of pairs added. */
    public int evaluate(AbstractObjectIterator<? extends LocalAbstractObject> objects) {
        List<LocalAbstractObject> list = new AbstractObjectList<>(objects);
        int added = 0;
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                float distance = list.get(i).getDistance(list.get(j));
                if (distance <= mu && addToAnswer(list.get(i).getLocatorURI(), list.get(j).getLocatorURI(), distance)) {
                    added++;
                }
            }
        }
        return added;
    }

    private synchronized boolean addToAnswer(String a, String b, float distance) {
        String key = a.compareTo(b) < 0 ? a + ";" + b : b + ";" + a;
        return answer.put(key, distance) == null;
    }

    public synchronized SortedMap<String, Float> getAnswer() {
        return Collections.unmodifiableSortedMap(new TreeMap<>(answer));
    }
}

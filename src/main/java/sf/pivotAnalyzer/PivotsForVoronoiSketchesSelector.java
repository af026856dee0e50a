/*
 * Recursively splits a set of objects in two by which of two pivots each object is closer to,
 * choosing the pair from a candidate pool so that about half the objects fall on each side. Each
 * chosen pivot is stored under a binary prefix such as "0", "01" or "011" that records the path of
 * splits leading to it. analysePivots starts the recursion, splitObjects searches random candidate
 * pairs with evaluateRatioOfGHP, splits with ghp and recurses through addResultsAndCont depth
 * first. Object-to-pivot distances are cached in one map shared by the whole run.
 */
package sf.pivotAnalyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

public class PivotsForVoronoiSketchesSelector {
    /**
     * Target fraction of objects strictly closer to the first pivot; a pair is scored by how far
     * its fraction lies from this value.
     */
    private final float balanceToFind = 0.5f;

    /**
     * Keyed by the ordered pair of locator URIs, so (a, b) and (b, a) are separate entries; shared
     * across every level of the recursion.
     */
    private Map<List<String>, Float> evaluatedDistances;

    private final LocalAbstractObject[] objects;
    private final LocalAbstractObject[] pivots;

    /**
     * Drives the order in which candidate pivot indices are tried, so results can differ between
     * runs.
     */
    private final Random r = new Random();

    public PivotsForVoronoiSketchesSelector(List<LocalAbstractObject> objects, List<LocalAbstractObject> setOfPivots) {
        this(objects.toArray(new LocalAbstractObject[objects.size()]), setOfPivots.toArray(new LocalAbstractObject[setOfPivots.size()]));
    }

    public PivotsForVoronoiSketchesSelector(LocalAbstractObject[] objects, LocalAbstractObject[] setOfPivots) {
        evaluatedDistances = new HashMap<>();

        this.objects = objects;
        this.pivots = setOfPivots;
    }

    /**
     * The root prefix "" never gets a pivot, so the first split keeps its pair in the order found
     * and its pivots are stored under "0" and "1".
     */
    public Map<String, LocalAbstractObject> analysePivots() {
        Map<String, LocalAbstractObject> ret = new HashMap<>();
        Map<LocalAbstractObject, LocalAbstractObject[]> pivotsWithObjects = new HashMap<>();
        splitObjects(objects, pivotsWithObjects, ret, "");
        return ret;
    }

    /**
     * Returns at once for zero or one object, which also guarantees evaluateRatioOfGHP never
     * divides by zero.
     */
    private void splitObjects(LocalAbstractObject[] objects, Map<LocalAbstractObject, LocalAbstractObject[]> pivotsWithObjects, Map<String, LocalAbstractObject> pivotsWithPrefix, String curPreffix) {
        if(objects.length <= 1) {
            return;
        }
        
        LocalAbstractObject pivot1Best = null;
        LocalAbstractObject pivot2Best = null;

        // Starts above the largest possible deviation of 0.5, so the first evaluated pair always
        // becomes the best.
        float bestDev = 1f;
        boolean isBreaked = false;
        
        Set<Integer> checkedI = new HashSet<>();
        CHECKING_I:
        while(checkedI.size() != pivots.length - 1) {
            int i = selectRandomIndex(checkedI, 0, pivots.length - 1);

            // TODO: vyzkouset jiny (mensi?) prah!!!
            if(bestDev < 0.002 || bestDev * objects.length < 1) {
                break CHECKING_I;
            }

            System.err.println("\nPicked new i: " + i);

            LocalAbstractObject pivot1 = pivots[i];
            Set<Integer> checkedJ = new HashSet<>();
            CHECKING_J:
            while(checkedJ.size() < pivots.length - i - 1) {
                int j = selectRandomIndex(checkedJ, i + 1, pivots.length);
                LocalAbstractObject pivot2 = pivots[j];

                float splitRatio = evaluateRatioOfGHP(objects, pivot1, pivot2);
                float found = Math.abs(splitRatio - balanceToFind);

                // Only a strictly smaller deviation replaces the best pair, so on ties the
                // earliest pair found wins.
                if(found < bestDev) {
                    Logger.getLogger(PivotsForVoronoiSketchesSelector.class.getName()).log(Level.INFO, "Found balance {0}, pivots: {1}, i: {2}, j: {3}", new Object[]{Float.toString(found), pivots.length, i, j});

                    bestDev = found;
                    pivot1Best = pivot1;
                    pivot2Best = pivot2;

                    // TODO: vyzkouset jiny (mensi?) prah!!!
                    if((bestDev < 0.002) || (bestDev * objects.length < 1)) {
                        // Leaves only the inner loop; the outer loop then draws one more i and
                        // stops at the threshold check.
                        isBreaked = true;
                        break CHECKING_J;
                    }
                }
            }
        }

        // The best pair found is still used when the threshold was never reached.
        if(!isBreaked) {
            Logger.getLogger(PivotsForVoronoiSketchesSelector.class.getName()).log(Level.WARNING, "Proper balancing not found.");
        }

        // The pivot of the parent region is looked up by this prefix; the child pivot nearer to it
        // goes first and gets suffix "0", e.g. d1 = 5 and d2 = 3 swap the pair.
        LocalAbstractObject prevPivot = pivotsWithPrefix.get(curPreffix);
        if(prevPivot != null) {
            float d1 = prevPivot.getDistance(pivot1Best);
            float d2 = prevPivot.getDistance(pivot2Best);
            if(d2 < d1) {
                LocalAbstractObject tmp = pivot1Best;
                pivot1Best = pivot2Best;
                pivot2Best = tmp;
            }
        }

        List<LocalAbstractObject>[] splittedObjects = ghp(objects, pivot1Best, pivot2Best);
        LocalAbstractObject[] toArray1 = splittedObjects[0].toArray(new LocalAbstractObject[0]);
        LocalAbstractObject[] toArray2 = splittedObjects[1].toArray(new LocalAbstractObject[0]);
        Logger.getLogger(PivotsForVoronoiSketchesSelector.class.getName()).log(Level.INFO, "Found pivots: {0}0, {0}1. Lists sizes: {1} and {2}", new Object[]{curPreffix, toArray1.length, toArray2.length});

        // The "0" side is split completely before the "1" side is started.
        addResultsAndCont(objects.length, toArray1, pivot1Best, pivotsWithObjects, pivotsWithPrefix, curPreffix + "0");
        addResultsAndCont(objects.length, toArray2, pivot2Best, pivotsWithObjects, pivotsWithPrefix, curPreffix + "1");

        Logger.getLogger(PivotsForVoronoiSketchesSelector.class.getName()).log(Level.INFO, "Finished splitting lists of sizes {1} and {2}, preffix: {0}", new Object[]{curPreffix, toArray1.length, toArray2.length});
    }

    /**
     * Counts objects strictly closer to pivot1 and divides by the total, e.g. 4 of 10 gives 0.4;
     * ties count toward pivot2.
     */
    private float evaluateRatioOfGHP(LocalAbstractObject[] objects, LocalAbstractObject pivot1, LocalAbstractObject pivot2) {
        int sum = 0;
        for(LocalAbstractObject object : objects) {
            float d1 = getDistance(object, pivot1);
            float d2 = getDistance(object, pivot2);

            if(d1 < d2) {
                sum++;
            }
        }

        return ((float) sum) / objects.length;
    }

    /**
     * Index 0 holds objects strictly closer to pivot1 and index 1 the rest, ties included,
     * matching the count in evaluateRatioOfGHP.
     */
    private List<LocalAbstractObject>[] ghp(LocalAbstractObject[] objects, LocalAbstractObject pivot1, LocalAbstractObject pivot2) {
        List<LocalAbstractObject> p1 = new ArrayList<>();
        List<LocalAbstractObject> p2 = new ArrayList<>();
        for(LocalAbstractObject object : objects) {
            float d1 = getDistance(object, pivot1);
            float d2 = getDistance(object, pivot2);

            if(d1 < d2) {
                p1.add(object);
            } else {
                p2.add(object);
            }
        }

        return new List[]{p1, p2};
    }

    private float getDistance(LocalAbstractObject o1, LocalAbstractObject o2) {
        // Callers pass the data object first and the pivot second, so the same ordering always
        // hits the cache.
        List<String> key = Arrays.asList(o1.getLocatorURI(), o2.getLocatorURI());
        if(evaluatedDistances.containsKey(key)) {
            return evaluatedDistances.get(key);
        }

        float dist = o1.getDistance(o2);
        // Once the cache holds 40,000,000 entries, new distances are computed on every call and
        // not stored.
        if(evaluatedDistances.size() < 40000000) {
            evaluatedDistances.put(key, dist);
        }
        return dist;
    }

    public static void printPivots(Map<String, LocalAbstractObject> map) {
        Iterator<String> it = map.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            LocalAbstractObject pivot = map.get(key);
            // Prints one "prefix;locator" line per entry, in the map's iteration order.
            System.out.println(key + ";" + pivot.getLocatorURI());
        }
    }

    private void addResultsAndCont(int lengthOrig, LocalAbstractObject[] foundArray, LocalAbstractObject pivot, Map<LocalAbstractObject, LocalAbstractObject[]> pivotsWithObjects, Map<String, LocalAbstractObject> pivotsWithPrefix, String curKey) {
        // Records and recurses only when the part is strictly smaller than its parent; a part
        // holding every object would repeat the same split forever. An empty part is still
        // recorded and ends at once in splitObjects.
        if(foundArray.length < lengthOrig) {
            pivotsWithObjects.put(pivot, foundArray);
            pivotsWithPrefix.put(curKey, pivot);
            splitObjects(foundArray, pivotsWithObjects, pivotsWithPrefix, curKey);
        } else {
            Logger.getLogger(PivotsForVoronoiSketchesSelector.class.getName()).log(Level.WARNING, "Not possible to split array of length {0}", lengthOrig);
        }
    }

    /**
     * Draws uniformly from lower to upper - 1 until an index not in banned appears, then adds it
     * to banned; upper must exceed lower and a free index must remain, or the loop never ends.
     */
    private int selectRandomIndex(Set<Integer> banned, int lower, int upper) {
        Integer ret;
        int dif = upper - lower;
        do {
            ret = lower + r.nextInt(dif);
        } while(banned.contains(ret));

        banned.add(ret);

        return ret;
    }
}

/*
 * Per-query evaluation strategy: given the query, each object's sketch and the pivot data, it
 * returns the results as a sorted set.
 */
package sf.deprecated.vykryvaniProstoru;

import java.util.Map;
import java.util.SortedSet;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.PivotsDistanceList;
import sf.objects.impl.Sketch;

public interface Experiment {
    public SortedSet<ResultHolder> evaluateQuery(LocalAbstractObject queryObject,  Map<LocalAbstractObject, Sketch> signatureFiles, PivotsDistanceList pivotDistanceList);
}

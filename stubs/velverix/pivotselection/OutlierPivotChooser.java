/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.pivotselection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import velverix.objects.LocalAbstractObject;

/**
 * Farthest-first choice of mutually distant objects: the first pivot is the sample object farthest from the first
 * sample object (when no pivot was chosen before), each next one is the sample object whose distance to its nearest
 * pivot is the largest.
 */
public class OutlierPivotChooser extends AbstractPivotChooser {

    @Override
    public void selectPivot(int count) {
        List<LocalAbstractObject> sample = new ArrayList<>();
        while (sampleProvider.hasNext()) {
            sample.add(sampleProvider.next());
        }
        if (sample.isEmpty()) {
            return;
        }
        float[] minDist = new float[sample.size()];
        Arrays.fill(minDist, Float.MAX_VALUE);
        List<LocalAbstractObject> reference = new ArrayList<>(pivots);
        if (reference.isEmpty()) {
            reference.add(sample.get(0));
        }
        for (LocalAbstractObject pivot : reference) {
            updateMinDistances(sample, minDist, pivot);
        }
        for (int chosen = 0; chosen < count; chosen++) {
            int best = 0;
            for (int i = 1; i < minDist.length; i++) {
                if (minDist[i] > minDist[best]) {
                    best = i;
                }
            }
            if (minDist[best] <= 0) {
                return; // every sample object is a pivot already
            }
            pivots.add(sample.get(best));
            updateMinDistances(sample, minDist, sample.get(best));
        }
    }

    private static void updateMinDistances(List<LocalAbstractObject> sample, float[] minDist, LocalAbstractObject pivot) {
        for (int i = 0; i < minDist.length; i++) {
            minDist[i] = Math.min(minDist[i], pivot.getDistance(sample.get(i)));
        }
    }
}

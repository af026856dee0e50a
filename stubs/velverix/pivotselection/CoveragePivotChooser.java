/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.pivotselection;

import velverix.objects.LocalAbstractObject;

/**
 * Greedy coverage: a sample object becomes a pivot when it is farther than the radius from every pivot chosen so far,
 * so the balls of the pivots cover the sample. Fewer pivots than asked are chosen when the sample is covered sooner.
 */
public class CoveragePivotChooser extends AbstractPivotChooser {

    private final float radius;

    public CoveragePivotChooser(float radius) {
        this.radius = radius;
    }

    @Override
    public void selectPivot(int count) {
        int chosen = 0;
        while (chosen < count && sampleProvider.hasNext()) {
            LocalAbstractObject object = sampleProvider.next();
            if (!isCovered(object)) {
                pivots.add(object);
                chosen++;
            }
        }
    }

    private boolean isCovered(LocalAbstractObject object) {
        for (LocalAbstractObject pivot : pivots) {
            if (pivot.getDistance(object) <= radius) {
                return true;
            }
        }
        return false;
    }
}

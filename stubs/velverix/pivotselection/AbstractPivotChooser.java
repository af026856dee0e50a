/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.pivotselection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import velverix.objects.LocalAbstractObject;

/**
 * Chooses pivots from a sample of objects. Each {@link #selectPivot} call reads the registered sample (from where it
 * stands) and adds the pivots it chooses to those chosen before; {@link #iterator} returns all of them.
 */
public abstract class AbstractPivotChooser {

    protected final List<LocalAbstractObject> pivots = new ArrayList<>();

    protected Iterator<? extends LocalAbstractObject> sampleProvider;

    public void registerSampleProvider(Iterator<? extends LocalAbstractObject> sample) {
        this.sampleProvider = sample;
    }

    /** Chooses at most count more pivots from the sample. */
    public abstract void selectPivot(int count);

    /** All pivots chosen so far, in the order of their choice. */
    public Iterator<LocalAbstractObject> iterator() {
        return new ArrayList<>(pivots).iterator();
    }
}

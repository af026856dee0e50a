/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/**
 * Deletes the given objects: at most deleteLimit copies of each (0 = all), found by locator if checkLocator,
 * else by equal data.
 */
public class DeleteOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final List<LocalAbstractObject> objects;
    private final int deleteLimit;
    private final boolean checkLocator;

    public DeleteOperation(Collection<? extends LocalAbstractObject> objects, int deleteLimit, boolean checkLocator) {
        this.objects = new ArrayList<>(objects);
        this.deleteLimit = deleteLimit;
        this.checkLocator = checkLocator;
    }

    public List<LocalAbstractObject> getObjects() {
        return objects;
    }

    public int getDeleteLimit() {
        return deleteLimit;
    }

    public boolean isCheckLocator() {
        return checkLocator;
    }
}

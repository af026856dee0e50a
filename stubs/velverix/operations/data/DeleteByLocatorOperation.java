/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** Deletes the objects with the given locators; collects the objects deleted. */
public class DeleteByLocatorOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final Collection<String> locators;
    private final List<LocalAbstractObject> objects = Collections.synchronizedList(new ArrayList<>());

    public DeleteByLocatorOperation(Collection<String> locators) {
        this.locators = Collections.unmodifiableList(new ArrayList<>(locators));
    }

    public Collection<String> getLocators() {
        return locators;
    }

    /** The objects deleted so far. */
    public List<LocalAbstractObject> getObjects() {
        return objects;
    }

    public void addDeletedObject(LocalAbstractObject object) {
        objects.add(object);
    }
}

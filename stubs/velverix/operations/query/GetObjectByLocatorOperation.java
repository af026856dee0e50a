/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** The object with the given locator. */
public class GetObjectByLocatorOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final String locator;
    private volatile LocalAbstractObject answer;

    public GetObjectByLocatorOperation(String locator) {
        this.locator = locator;
    }

    public String getLocator() {
        return locator;
    }

    public void addToAnswer(LocalAbstractObject object) {
        this.answer = object;
    }

    /** The object found, or null. */
    public LocalAbstractObject getAnswerObject() {
        return answer;
    }
}

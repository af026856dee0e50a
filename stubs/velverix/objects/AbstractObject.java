/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

import java.io.Serializable;

/** An object identified by its locator. */
public abstract class AbstractObject implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String locatorURI;

    protected AbstractObject() {
    }

    protected AbstractObject(String locatorURI) {
        this.locatorURI = locatorURI;
    }

    public String getLocatorURI() {
        return locatorURI;
    }
}

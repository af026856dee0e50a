/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.keys;

import java.io.Serializable;

/** The key of an object: its locator. */
public class AbstractObjectKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String locatorURI;

    public AbstractObjectKey(String locatorURI) {
        this.locatorURI = locatorURI;
    }

    public String getLocatorURI() {
        return locatorURI;
    }
}

/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.utility;

import java.io.Serializable;
import java.util.Map;

/** Something that carries named parameters. */
public interface Parametric {
    Map<String, ? extends Serializable> getParameterMap();
}

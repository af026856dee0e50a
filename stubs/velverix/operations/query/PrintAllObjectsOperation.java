/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** Writes stored objects, in their text form, to the given stream. */
public class PrintAllObjectsOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final transient OutputStream output;

    public PrintAllObjectsOperation(OutputStream output) {
        this.output = output;
    }

    public void printAll(Iterator<? extends LocalAbstractObject> objects) throws IOException {
        while (objects.hasNext()) {
            print(objects.next());
        }
    }

    public synchronized void print(LocalAbstractObject object) throws IOException {
        object.write(output);
        output.flush();
    }
}

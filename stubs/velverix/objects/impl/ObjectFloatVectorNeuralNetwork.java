/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;

/** A float vector produced by a neural network. */
public abstract class ObjectFloatVectorNeuralNetwork extends ObjectFloatVector {
    private static final long serialVersionUID = 1L;

    protected ObjectFloatVectorNeuralNetwork(String locatorURI, float[] data) {
        super(locatorURI, data);
    }

    protected ObjectFloatVectorNeuralNetwork(BufferedReader stream) throws IOException {
        super(stream);
    }
}

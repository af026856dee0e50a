/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import velverix.objects.LocalAbstractObject;

/** A float vector compared by the Euclidean (L2) distance. */
public class ObjectFloatVectorNeuralNetworkL2 extends ObjectFloatVectorNeuralNetwork {
    private static final long serialVersionUID = 1L;

    public ObjectFloatVectorNeuralNetworkL2(String locatorURI, float[] data) {
        super(locatorURI, data);
    }

    public ObjectFloatVectorNeuralNetworkL2(BufferedReader stream) throws IOException {
        super(stream);
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        return l2(data, ((ObjectFloatVector) obj).data);
    }
}

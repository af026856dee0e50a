/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import velverix.objects.LocalAbstractObject;

/**
 * A feature signature (weighted centroids) compared by the signature quadratic form distance; plainest working form.
 * Data line: the centroids separated by {@code ;}, each {@code weight:x1,x2,...}.
 * Distance: sqrt of (w, -v) A (w, -v)^T over the centroids of both signatures, A[i][j] = 1 / (ALPHA + L2(c_i, c_j)).
 */
public class ObjectSignatureSQFD extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    /** The constant of the similarity function 1 / (ALPHA + L2). */
    private static final float ALPHA = 1f;

    protected final float[] weights;
    protected final float[][] centroids;

    public ObjectSignatureSQFD(BufferedReader stream) throws IOException {
        String[] parts = readObjectComments(stream).split(";");
        weights = new float[parts.length];
        centroids = new float[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            String[] weightAndCentroid = parts[i].split(":");
            if (weightAndCentroid.length != 2) {
                throw new IOException("SQFD centroid needs weight:x1,x2,...: " + parts[i]);
            }
            weights[i] = Float.parseFloat(weightAndCentroid[0].trim());
            String[] coords = weightAndCentroid[1].trim().split("[,\\s]+");
            centroids[i] = new float[coords.length];
            for (int j = 0; j < coords.length; j++) {
                centroids[i][j] = Float.parseFloat(coords[j]);
            }
        }
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        ObjectSignatureSQFD o = (ObjectSignatureSQFD) obj;
        int n = weights.length;
        float[] w = Arrays.copyOf(weights, n + o.weights.length);
        float[][] c = Arrays.copyOf(centroids, n + o.centroids.length);
        for (int i = 0; i < o.weights.length; i++) {
            w[n + i] = -o.weights[i];
            c[n + i] = o.centroids[i];
        }
        double sum = 0;
        for (int i = 0; i < w.length; i++) {
            for (int j = 0; j < w.length; j++) {
                sum += w[i] * w[j] / (ALPHA + ObjectFloatVector.l2(c[i], c[j]));
            }
        }
        return (float) Math.sqrt(Math.max(0, sum));
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weights.length; i++) {
            sb.append(i == 0 ? "" : ";").append(weights[i]).append(':');
            for (int j = 0; j < centroids[i].length; j++) {
                sb.append(j == 0 ? "" : ",").append(centroids[i][j]);
            }
        }
        stream.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
    }
}

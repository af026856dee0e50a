/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import velverix.objects.LocalAbstractObject;

/**
 * MPEG-7 homogeneous texture; plainest working form: data line {@code avg;sigma;energy;esigma}, avg and sigma
 * ints, energy and esigma int lists separated by commas; distance = L1 over all the values.
 */
public class ObjectHomogeneousTexture extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    protected final int avg;
    protected final int sigma;
    protected final int[] energy;
    protected final int[] esigma;

    public ObjectHomogeneousTexture(BufferedReader stream) throws IOException {
        String[] fields = readObjectComments(stream).split(";", -1);
        if (fields.length != 4) {
            throw new IOException("Homogeneous texture needs avg;sigma;energy;esigma: " + String.join(";", fields));
        }
        avg = Integer.parseInt(fields[0].trim());
        sigma = Integer.parseInt(fields[1].trim());
        energy = IntegerVector.parseInts(fields[2]);
        esigma = IntegerVector.parseInts(fields[3]);
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        ObjectHomogeneousTexture o = (ObjectHomogeneousTexture) obj;
        return Math.abs(avg - o.avg) + Math.abs(sigma - o.sigma) + IntegerVector.l1(energy, o.energy) + IntegerVector.l1(esigma, o.esigma);
    }

    @Override
    public void writeData(OutputStream stream) throws IOException {
        String line = avg + ";" + sigma + ";" + IntegerVector.join(energy) + ";" + IntegerVector.join(esigma) + "\n";
        stream.write(line.getBytes(StandardCharsets.UTF_8));
    }
}

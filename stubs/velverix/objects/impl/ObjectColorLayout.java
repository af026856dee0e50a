/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import velverix.objects.LocalAbstractObject;

/**
 * MPEG-7 colour layout; plainest working form: data line {@code YCoeff;CbCoeff;CrCoeff}, each coefficient list
 * separated by commas; distance = sum over the three channels of the Euclidean distance of the coefficients.
 */
public class ObjectColorLayout extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    /** Coefficients of the Y, Cb and Cr channels. */
    protected final int[][] coeffs = new int[3][];

    public ObjectColorLayout(BufferedReader stream) throws IOException {
        String[] channels = readObjectComments(stream).split(";", -1);
        if (channels.length != coeffs.length) {
            throw new IOException("Colour layout needs YCoeff;CbCoeff;CrCoeff: " + String.join(";", channels));
        }
        for (int i = 0; i < coeffs.length; i++) {
            coeffs[i] = IntegerVector.parseInts(channels[i]);
        }
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        float sum = 0;
        for (int c = 0; c < coeffs.length; c++) {
            double channel = 0;
            for (int i = 0; i < coeffs[c].length; i++) {
                double d = coeffs[c][i] - ((ObjectColorLayout) obj).coeffs[c][i];
                channel += d * d;
            }
            sum += Math.sqrt(channel);
        }
        return sum;
    }

    @Override
    public void writeData(OutputStream stream) throws IOException {
        String line = IntegerVector.join(coeffs[0]) + ";" + IntegerVector.join(coeffs[1]) + ";" + IntegerVector.join(coeffs[2]) + "\n";
        stream.write(line.getBytes(StandardCharsets.UTF_8));
    }
}

/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import velverix.objects.LocalAbstractObject;

/**
 * A GPS position; plainest working form: data line {@code latitude,longitude} (degrees),
 * distance = Euclidean distance of the two degree pairs.
 */
public class ObjectGPSCoordinate extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    protected final double latitude;
    protected final double longitude;

    public ObjectGPSCoordinate(BufferedReader stream) throws IOException {
        String[] values = readObjectComments(stream).trim().split("[,\\s]+");
        if (values.length != 2) {
            throw new IOException("GPS coordinate needs latitude,longitude: " + String.join(",", values));
        }
        latitude = Double.parseDouble(values[0]);
        longitude = Double.parseDouble(values[1]);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        ObjectGPSCoordinate o = (ObjectGPSCoordinate) obj;
        return (float) Math.hypot(latitude - o.latitude, longitude - o.longitude);
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        stream.write((latitude + "," + longitude + "\n").getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Converts one descriptor object into a value that org.json can store. Int, short and byte vectors
 * return their primitive data arrays. Homogeneous texture and color layout objects are written to
 * an in-memory stream, and their semicolon-separated text is parsed into a JSONObject. A GPS
 * coordinate becomes a two-element JSONArray of latitude and longitude, and any other type falls
 * back to toString.
 */
package main.tools.velverix3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectByteVector;
import velverix.objects.impl.ObjectColorLayout;
import velverix.objects.impl.ObjectGPSCoordinate;
import velverix.objects.impl.ObjectHomogeneousTexture;
import velverix.objects.impl.ObjectIntVector;
import velverix.objects.impl.ObjectShortVector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    
    /**
     * The instanceof checks run in order, and the first match decides the returned form.
     */
    public static Object tranformLAOforJSON(LocalAbstractObject lao) throws IOException, JSONException {
        if(lao instanceof ObjectIntVector) {
            ObjectIntVector obj = (ObjectIntVector) lao;
            return obj.getVectorData();
        }
        if(lao instanceof ObjectShortVector) {
            ObjectShortVector obj = (ObjectShortVector) lao;
            return obj.getVectorData();
        }
        if(lao instanceof ObjectByteVector) {
            ObjectByteVector obj = (ObjectByteVector) lao;
            return obj.getVectorData();
        }
        if(lao instanceof ObjectHomogeneousTexture) {
            ObjectHomogeneousTexture obj = (ObjectHomogeneousTexture) lao;
            // ByteArrayOutputStream.toString decodes the bytes using the platform default charset.
            OutputStream os = new ByteArrayOutputStream();
            obj.writeData(os);
            String string = os.toString();
            // parse the ';' separated textual form of the object
            string = string.replace("\n", "");
            String[] splitValues = string.split(";");
            JSONObject ret = new JSONObject();
            // Fields 0 and 1 are single integers, and fields 2 and 3 are arrays converted by
            // main.tools.Tools.stringToIntArray. Fewer than four fields throws
            // ArrayIndexOutOfBoundsException.
            ret.put("avg", Integer.parseInt(splitValues[0]));
            ret.put("sigma", Integer.parseInt(splitValues[1]));
            ret.put("energy_int", main.tools.Tools.stringToIntArray(splitValues[2]));
            ret.put("esigma_int", main.tools.Tools.stringToIntArray(splitValues[3]));
            return ret;
        }
        if(lao instanceof ObjectGPSCoordinate) {
            ObjectGPSCoordinate obj = (ObjectGPSCoordinate) lao;
            JSONArray ret = new JSONArray();
            ret.put(obj.getLatitude());
            ret.put(obj.getLongitude());
            return ret;
        }
        if(lao instanceof ObjectColorLayout) {
            ObjectColorLayout obj = (ObjectColorLayout) lao;
            OutputStream os = new ByteArrayOutputStream();
            obj.writeData(os);
            String string = os.toString();
            // parse the ';' separated textual form of the object
            string = string.replace("\n", "");
            String[] splitValues = string.split(";");
            JSONObject ret = new JSONObject();
            // The three coefficient arrays get the "_byte" suffix, the same naming the muxer gives
            // these keys.
            ret.put("YCoeff_byte", main.tools.Tools.stringToIntArray(splitValues[0]));
            ret.put("CbCoeff_byte", main.tools.Tools.stringToIntArray(splitValues[1]));
            ret.put("CrCoeff_byte", main.tools.Tools.stringToIntArray(splitValues[2]));
            return ret;
        }
        // Any other type is stored as its toString text.
        return lao.toString();
    }
}

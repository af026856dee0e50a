/*
 * Builds a histogram of distances from one chosen query object to the first million objects of a
 * sample file. findQuery scans the query file for the object with the given locator. The distance
 * from that object to each sample object is then rounded down to a multiple of DIST_INTERVAL and
 * counted, and the map of bucket to count, sorted by bucket, is printed.
 */
package main.tools;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

public class DistanceDistributionToGivenObject {
    
    public static final String className = ObjectFloatVectorNeuralNetworkL2.class.getName();
    public static final String queriesFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data";
    public static final String sampleFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1M.data.gz";
    
    public static final String locatorOfObject = "0000702763";
    
    public static final Integer NUMBER_OF_OBJECT = 1000000;
    public static final Float DIST_INTERVAL = 2f;
    
    public static void main(String[] args) {
        LocalAbstractObject query = findQuery(className, queriesFile, locatorOfObject);
        Map<Float, Integer> ret = new TreeMap<>();
        StreamGenericAbstractObjectIterator dataIt = Tools.getIterator(className, sampleFile);
        // If the file holds fewer objects, the remaining iterations do nothing, so the loop always
        // runs NUMBER_OF_OBJECT times.
        for (int i = 0; i < NUMBER_OF_OBJECT; i++) {
            if (dataIt.hasNext()) {
                LocalAbstractObject obj = dataIt.next();
                float dist = query.getDistance(obj);
                // Example: a distance of 7.3 with interval 2 gives (int) 3.65 = 3, so the key is
                // 6.0 and the bucket covers 6 up to but not including 8.
                Float key = ((int)(dist/DIST_INTERVAL)) * DIST_INTERVAL;
                if (!ret.containsKey(key)) {
                    ret.put(key, 0);
                }
                Integer val = ret.get(key);
                ret.put(key, val+1);
                if (i%50_000 == 0) {
                    Logger.getLogger(DistanceDistributionToGivenObject.class.getName()).log(Level.INFO, "Processed {0} objects.", i);
                }
            }
        }
        Tools.printMap(ret);
    }

    private static LocalAbstractObject findQuery(String className, String queriesFile, String locatorOfObject) {
        StreamGenericAbstractObjectIterator<LocalAbstractObject> it = Tools.getIterator(className, queriesFile);
        while (it.hasNext()) {
            LocalAbstractObject nextObj = it.next();
            String locatorURI = nextObj.getLocatorURI();
            if (locatorURI.equals(locatorOfObject)) {
                // The iterator is closed once the match is found; if no object matches, the loop
                // ends and null is returned.
                it.close();
                return nextObj;
            }
        }
        return null;
    }
    
}

/*
 * Loads one object from the query file and one from the data file by hard-coded locators, both as
 * MetaObjectSAPIRWeightedDist3, and prints their distance to check a single pair.
 */
package sf.deprecated;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.MetaObjectSAPIRWeightedDist3;

public class MPEG7DistanceChecker {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        String dataPath = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\1M\\metaobject.data.gz";
        String queryPath = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\queryset-cophir-1000.data";
        LocalAbstractObject o1 = Tools.getObject(queryPath, "126531769", MetaObjectSAPIRWeightedDist3.class.getName());
        LocalAbstractObject  o2 = Tools.getObject(dataPath, "276738143", MetaObjectSAPIRWeightedDist3.class.getName());
        float d = o1.getDistance(o2);
        System.out.println(d);
    }
    
}

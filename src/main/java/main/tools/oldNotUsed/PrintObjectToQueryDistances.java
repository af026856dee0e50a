/*
 * Takes the first query vector from a fixed query file and loads 100 objects from a fixed sample
 * file. It prints each object's locator and its distance from that query, one per line.
 */
package main.tools.oldNotUsed;

import java.util.List;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

/**
 * Class PrintObjectToQueryDistances 
 */
public class PrintObjectToQueryDistances {

    public static final String queriesFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data";
    public static final String sampleFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz";
    
    public static void main(String[] args) {
        
        Class clazz = ObjectFloatVectorL2.class; 
        
        // Only the first object the iterator returns is used as the query.
        LocalAbstractObject query = Tools.getIterator(clazz, queriesFile).next();
        List<LocalAbstractObject> objects = Tools.getObjects(clazz.getName(), sampleFile, 100);
        for (int i = 0; i < objects.size(); i++) {
            LocalAbstractObject obj = objects.get(i);
            float distance = query.getDistance(obj);
            // Each line has the form "locator;distance", and the float prints with a dot.
            System.out.println(obj.getLocatorURI() + ";" + distance);
        }
    }
    
}

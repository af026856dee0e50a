/*
 * Loads objects of a class named by the second argument from the file in the first argument,
 * taking as many as the third argument gives, plus 128 pivots of the same class from a fixed file.
 * It passes both lists to a distance-distribution experiment that writes CSV to a fixed output
 * path. The two static helpers turn values into text bytes, writing floats with a decimal comma.
 */
package main.tools.oldNotUsed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.util.AbstractObjectList;

import sf.hyperplaneDistanceDistribution.DistanceDistibutionToDividingLineToCsv;
import sf.hyperplaneDistanceDistribution.impl.DistanceDistributionToRandomPivotsCouplesBestHyperplaneDistanceValues;

/**
 * Class DistanceDistributionToHyperplanesExperiment 
 */
public class DistanceDistributionToHyperplanesExperiment {

    // +++++++++++++++++++++++++++++++++++   
    // +++++++++++++++ METHODS +++++++++++++
    // +++++++++++++++++++++++++++++++++++  
    
    public static void main(String[] args) throws IOException {
        // Too few arguments throw ArrayIndexOutOfBoundsException, and a non-numeric count throws
        // NumberFormatException.
        int numObjects = Integer.parseInt(args[2]);
        AbstractObjectList objects = Tools.getObjects(args[1], args[0], numObjects);
        // The pivots reuse the object class name from args[1], so the pivot file must hold objects
        // of that class.
        AbstractObjectList pivots = Tools.getObjects(args[1], "c:\\Data\\2015_Doktorske\\Desc\\pivots-random-512.data", 128);

        DistanceDistibutionToDividingLineToCsv experiment = new DistanceDistributionToRandomPivotsCouplesBestHyperplaneDistanceValues(pivots, objects);
        String outputFileName = "c:\\Data\\2015_Doktorske\\2015_Sketches\\Pokusy\\Hyperplane\\DistToHyperplane\\DistanceDistribution.csv";
        
        OutputStream os = null;
        try
        {
            // An IOException from opening or writing is logged, not rethrown. An exception from
            // flush or close in the finally block escapes main, which declares IOException.
            os = new FileOutputStream(outputFileName);
            experiment.writeDistanceDistribution(os);
        } catch(IOException ex) {
            Logger.getLogger(DistanceDistributionToHyperplanesExperiment.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }
    
    public static byte[] floatToByteArrayForPrint(float f)
    {
        // For example, 1.5f becomes "1,5" and is encoded in the platform default charset.
        return Float.toString(f).replace(".", ",").getBytes();
    }
    
    /**
     * Writes the object's text to the stream; floats get a decimal comma.
     */
    public final static void writeToOS(OutputStream os, Object o, boolean newline) throws IOException
    {
        // A null object throws NullPointerException here.
        String s = o.toString();               
        if(o instanceof Float)
            {
                s = s.replace(".", ",");
            }
        os.write(s.getBytes());
        // Byte 10 is a single line feed, with no carriage return.
        if(newline)
            os.write(10);
    }
}

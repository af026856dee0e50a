/*
 * Joins each object from a data file with the sketches of several bit lengths that share its
 * locator, and writes each object as one JSON object per line followed by a comma. Each sketch
 * file is loaded completely into a locator-keyed map before anything is written. The maps are kept
 * in an array whose indices match the array of sketch lengths. Data objects are then streamed in
 * batches of 10,000, and each batch is written and flushed. Matched sketches are removed from
 * their maps, so the maps shrink as the run proceeds, and that shrinking decides when a missing
 * sketch counts as an error.
 */
package main.tools.velverix3;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;
import velverix.objects.impl.MetaObjectSAPIRWeightedDist2;
import velverix.objects.impl.ObjectFloatVector;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.objects.util.AbstractObjectList;

import org.json.JSONException;
import org.json.JSONObject;

import sf.objects.impl.Sketch;

/**
 * Reads data and metaobject velverix 3 data and add additionally sketches.
 *
 */
public class SketchIntoObjectsMuxerForVelverix3 {

    /**
     * Only the float-vector path runs from main; processMetaObjects uses fixed paths instead of
     * arguments.
     */
    public static void main(String[] args) throws JSONException, IOException {
        processFloatVectors(args);
    }

    private static void processMetaObjects() throws IOException, JSONException {
        String laoFile = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\pivots-2560-random.data";
        String sketchesFolder = "";
        int[] sketchesLength = new int[]{32, 48, 64, 160, 256};

        // Java cannot create generic arrays, so a raw HashMap array is used. Slot i holds the
        // sketches of length sketchesLength[i].
        Map<String, LocalAbstractObject>[] sketches = new HashMap[sketchesLength.length];
        for (int i = 0; i < sketchesLength.length; i++) {
            int length = sketchesLength[i];
            sketches[i] = main.tools.Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchesFolder + length + "b.data", -1);
        }
        try (Writer writer = new FileWriter("c:\\Data\\2017\\Secondary_filtering\\Journal_experiments\\Cophir\\JSON_pivots_2560.data")) {
            Iterator<MetaObject> laos = main.tools.Tools.getIterator(MetaObjectSAPIRWeightedDist2.class, laoFile);
            while (laos.hasNext()) {
                // Each pass takes up to 10,000 objects from the shared iterator, and the outer
                // loop repeats until the iterator is exhausted.
                AbstractObjectList<MetaObject> batch = new AbstractObjectList<>(laos, 10000);
                enhanceMetaObjectsWithSketchesAndPrint(batch.iterator(), sketches, sketchesLength, writer);
                writer.flush();
            }
        }
    }

    /**
     * The arguments are the data file, the folder holding the sketch files and the output file.
     */
    private static void processFloatVectors(String[] args) throws IOException, JSONException {
        String laoFile = args[0];
        String sketchesFolder = args[1];
        String output = args[2];
        // The lengths select the files folder + "205b.data" and folder + "256b.data". The folder
        // string is joined directly, so it must end with a path separator.
        int[] sketchesLength = new int[]{205, 256};

        Map<String, LocalAbstractObject>[] sketches = new HashMap[sketchesLength.length];
        for (int i = 0; i < sketchesLength.length; i++) {
            int length = sketchesLength[i];
            sketches[i] = main.tools.Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchesFolder + length + "b.data", -1);
        }

        // try-with-resources closes the writer even if a mismatch exception ends the run.
        try (Writer writer = new FileWriter(output)) {
            Iterator<ObjectFloatVector> laos = main.tools.Tools.getIterator(ObjectFloatVectorL2.class, laoFile);
            while (laos.hasNext()) {
                AbstractObjectList<ObjectFloatVector> batch = new AbstractObjectList<>(laos, 10000);
                enhanceFloatObjectsWithSketchesAndPrint(batch.iterator(), sketches, sketchesLength, writer);
                writer.flush();
            }
        }
    }

    /**
     * Writes the vector under "decaf_float" and each matching sketch as a long array under a key
     * built from its length, e.g. "sk256_long".
     */
    private static void enhanceFloatObjectsWithSketchesAndPrint(Iterator<ObjectFloatVector> laos, Map<String, LocalAbstractObject>[] sketches, int[] sketchesLengths, Writer writer) throws JSONException, IOException {
        // iterate over both and join the objects together
        while (laos.hasNext()) {
            ObjectFloatVector lao = laos.next();

            // get original locator
            String locatorURI = lao.getLocatorURI();

            // Transform locator into int, then back as a string to remove leading zeros
            String locatorWithoutZeros = Integer.toString(Integer.parseInt(locatorURI));
            JSONObject json = new JSONObject();
            json.put("_id", locatorWithoutZeros);
            float[] data = lao.getVectorData();
            json.put("decaf_float", data);

            // Iterate over all sketches
            for (int i = 0; i < sketchesLengths.length; i++) {
                int length = sketchesLengths[i];
                // The lookup uses the original locator with its leading zeros, not the stripped
                // _id value.
                Sketch sketch = (Sketch) sketches[i].remove(locatorURI);
                // A missing sketch is an error only while its map still holds entries. Once a map
                // is empty, later objects are written without that sketch key.
                if ((sketch == null) && (!sketches[i].isEmpty())) { // check if there is a sketch with the same id. If not then the objects do not correspond
                    throw new IllegalArgumentException("Objects do not correspond. Locator of LAO: " + locatorURI);
                }
                if (sketch != null) {
                    long[] asLongArray = sketch.getAsLongArray();
                    json.put("sk" + length + "_long", asLongArray);
                }
            }

            // Each record is followed by ",\n", including the last one, so the output is one JSON
            // object per line.
            json.write(writer);
            writer.write(',');
            writer.write('\n');

        }

        // This message is logged once per call, whatever the batch's actual size.
        Logger.getLogger(SketchIntoObjectsMuxerForVelverix3.class.getName()).log(Level.INFO, "Processed another 10,000 objects.");
        writer.flush();
    }

    /**
     * Works like the float variant, but the inner descriptors of the metaobject are nested under
     * "sapir" instead of a single vector field.
     */
    private static void enhanceMetaObjectsWithSketchesAndPrint(Iterator<MetaObject> laos, Map<String, LocalAbstractObject>[] sketches, int[] sketchesLengths, Writer writer) throws JSONException, IOException {
        // iterate over both and join the objects together
        while (laos.hasNext()) {
            MetaObject lao = laos.next();

            // get original locator
            String locatorURI = lao.getLocatorURI();

            // Transform locator into int, then back as a string to remove leading zeros
            String locatorWithoutZeros = Integer.toString(Integer.parseInt(locatorURI));
            JSONObject json = new JSONObject();
            json.put("_id", locatorWithoutZeros);
            Map<String, ? extends LocalAbstractObject> objectMap = lao.getObjectMap();
            JSONObject metaObjectJSON = new JSONObject();
            for (Map.Entry<String, ? extends LocalAbstractObject> innerObj : objectMap.entrySet()) {
                String innerObjKey = innerObj.getKey();
                // A type suffix is appended to selected keys. Keys that match none of the listed
                // names keep their name unchanged.
                if (innerObjKey.equals("YCoeff") || innerObjKey.equals("CrCoeff")
                        || innerObjKey.equals("CbCoeff") || innerObjKey.equals("EdgeHistogramType")) {
                    innerObjKey += "_byte";
                } else if (innerObjKey.equals("energy") || innerObjKey.equals("ColorStructureType")) {
                    innerObjKey += "_short";
                } else if (innerObjKey.equals("energy") || innerObjKey.equals("esigma") || innerObjKey.equals("ScalableColorType")) {
                    innerObjKey += "_int";
                }
                // Each inner object is converted by velverix3 Tools into an array, JSON value or
                // string.
                Object innerLAO = Tools.tranformLAOforJSON(innerObj.getValue());
                metaObjectJSON.put(innerObjKey, innerLAO);
            }
            json.put("sapir", metaObjectJSON);

            // Iterate over all sketches
            for (int i = 0; i < sketchesLengths.length; i++) {
                int length = sketchesLengths[i];
                Sketch sketch = (Sketch) sketches[i].remove(locatorURI);
                if ((sketch == null) && (!sketches[i].isEmpty())) { // check if there is a sketch with the same id. If not then the objects do not correspond
                    throw new IllegalArgumentException("Objects do not correspond. Locator of LAO: " + locatorURI);
                }
                if (sketch != null) {
                    long[] asLongArray = sketch.getAsLongArray();
                    json.put("sk" + length + "_long", asLongArray);
                }
            }

            json.write(writer);
            writer.write(',');
            writer.write('\n');

        }

        Logger.getLogger(SketchIntoObjectsMuxerForVelverix3.class.getName()).log(Level.INFO, "Processed another 10,000 objects.");
        writer.flush();
    }
}

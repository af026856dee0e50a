/*
 * Answers range and k-nearest-neighbour queries over sketches bucketed by their single cardinality
 * value. insertObjects fills the buckets. rangeSearch and knnSearch visit buckets at a growing
 * offset d from the query's cardinality, reading the bucket at cardinality + d and, for d above
 * zero, the one at cardinality - d, and they hand every sketch found to the operation. Range
 * search stops after offset radius; k-NN search stops once the offset reaches the current answer
 * distance or passes the highest stored cardinality. Each search adds a per-query figure to a
 * static list that main prints, and getQueries builds query sketches from raw vectors through a
 * hyperplane transform.
 */
package sf.algorithm.myHWT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;
import velverix.operations.query.RangeQueryOperation;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class SketchPreciseAlgorithm extends Algorithm {

    /**
     * Cardinality to sketches with that cardinality; boxed Integer keys compare by value, so keys
     * built from queryCard ± d find existing buckets.
     */
    private final Map<Integer, List<Sketch>> sketches;

    /**
     * Loads sketches, runs a 10-NN query for each query sketch, and prints the collected per-query
     * values; only k-NN search is run here.
     */
    public static void main(String[] args) {
        try {
            int sketchLength = 256;
            SketchPreciseAlgorithm alg = new SketchPreciseAlgorithm("MyAlgorithm");
            
            Iterator dataIt = Tools.getIterator(Sketch.class, "c:\\Data\\2016_orientedSketches\\DeCAF_Profiset\\1M_"+sketchLength+"_bits.txt");
            List<Sketch> queries = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016_orientedSketches\\DeCAF_Profiset\\Queries-1000_"+sketchLength+"_bits.txt", -1);
            
            
            BulkInsertOperation insert = new BulkInsertOperation(dataIt);
            alg.executeOperation(insert);
            
            int k = 10;
            
            for (Sketch query : queries) {
                KNNQueryOperation op = new KNNQueryOperation(query, k);
                op.setParameter("sketchLength", sketchLength);
                alg.executeOperation(op);
            }
            System.out.println("Saved: ");
            for (Float saved : savedDistanceComputations) {
                System.out.println(saved);
            }
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            Logger.getLogger(SketchPreciseAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A GenHyperplane transform is built from a pivot file and a pivot-pair CSV for sketchLength
     * bits. When oriented is true, its pivots are first reordered by one object read from a data
     * file. The transform is then applied to every query vector in file order.
     */
    public static List<Sketch> getQueries(boolean oriented, int sketchLength) {
        String clazz = ObjectFloatVectorL2.class.getName();
        //Creation of hyperplane transformation
        String pivots = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-2560.data";
        String csv = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots_filtered_hyperplane\\2560_random\\UncorrelatedPivots_033_256_pairs.csv";

        GenHyperplane tr = new GenHyperplane(pivots, clazz, sketchLength, csv, false);
        // The reordering happens before the loop, so every query is transformed with the same
        // pivot order.
        if (oriented) {
            String dataForOutlier = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1M.data.gz";
            LocalAbstractObject outlier = Tools.getObject(dataForOutlier, "0000028271", clazz);
            tr.reorderPivotsByOutlier(outlier);
        }

        Iterator<LocalAbstractObject> it = Tools.getIterator(clazz, "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data");
        List<Sketch> ret = new ArrayList<>();
        while (it.hasNext()) {
            LocalAbstractObject next = it.next();
            ret.add(tr.transform(next));
        }
        return ret;
    }

    public SketchPreciseAlgorithm(String algorithmName) throws IllegalArgumentException {
        super(algorithmName);
        sketches = new HashMap<>();
    }

    /**
     * Buckets by getCardinality; the first sketch of a cardinality creates the list and later ones
     * append in insertion order.
     */
    public void insertObjects(BulkInsertOperation op) {
        Iterator<Sketch> insertedObjects = (Iterator<Sketch>) op.getInsertedObjects().iterator();
        
        Sketch s;
        while (insertedObjects.hasNext()) {
            s = insertedObjects.next();
            Integer card = s.getCardinality();
            if (!sketches.containsKey(card)) {
                List<Sketch> list = new ArrayList<>();
                sketches.put(card, list);
            }
            sketches.get(card).add(s);
        }
        op.endOperation();
    }

    /**
     * Static, so values from every instance and every search pile up in one list: 100 minus
     * objects examined divided by 10000, per call.
     */
    private static final List<Float> savedDistanceComputations = new ArrayList<>();
    
    public RangeQueryOperation rangeSearch(RangeQueryOperation op) {
        
        int counter = 0;
        // The radius is truncated to int, so a radius of 3.7 visits offsets 0 to 3 and passes 3 as
        // the radius to addToAnswer.
        int radius = (int) op.getRadius();
        Sketch querySketch = (Sketch) op.getQueryObject();
        int queryCard = querySketch.getCardinality();
        
        
        for (int minimalDistanceOfCurList = 0; minimalDistanceOfCurList <= radius; minimalDistanceOfCurList++) {
            Integer key = queryCard+minimalDistanceOfCurList;
            if (sketches.containsKey(key)) {
                List<Sketch> sublist = sketches.get(key);
                for (Sketch dataObject : sublist) {
                    op.addToAnswer(dataObject, radius);
                    counter++;
                }
            }
            key = queryCard-minimalDistanceOfCurList;
            // Offset 0 is skipped on this side because queryCard - 0 is the bucket already read
            // above; without the check, its sketches would be added twice.
            if (minimalDistanceOfCurList != 0 && minimalDistanceOfCurList <= radius) {
                if (sketches.containsKey(key)) {
                    List<Sketch> sublist = sketches.get(key);
                    for (Sketch dataObject : sublist) {
                        op.addToAnswer(dataObject, radius);
                        counter++;
                    }
                }
            }
            
        }
        op.endOperation();
        savedDistanceComputations.add(100 - counter / 10000f);
        return op;
    }

    /**
     * Walks outward from the query's cardinality; counter counts objects handed to addToAnswer.
     */
    public KNNQueryOperation knnSearch(KNNQueryOperation op) {
        int counter = 0;
        Sketch querySketch = (Sketch) op.getQueryObject();
        int queryCard = querySketch.getCardinality();
        float answerDistance = Float.MAX_VALUE;
        // Past max(queryCard, maxCard), the upper key lies above every stored key and the lower
        // key lies below zero. Example: queryCard 100 and maxCard 180 allow offsets up to 180.
        int maxCard = sketches.isEmpty() ? 0 : Collections.max(sketches.keySet());

        for (int minimalDistanceOfCurList = 0; minimalDistanceOfCurList < answerDistance && minimalDistanceOfCurList <= Math.max(queryCard, maxCard); minimalDistanceOfCurList++) {
            Integer key = queryCard+minimalDistanceOfCurList;
            if (sketches.containsKey(key)) {
                List<Sketch> sublist = sketches.get(key);
                for (Sketch dataObject : sublist) {
                    op.addToAnswer(dataObject);
                    counter++;
                }
            }
            // Refreshed after the upper bucket, so the lower bucket at the same offset is read
            // only while the offset has not passed the answer distance.
            answerDistance = op.getAnswerDistance();
            key = queryCard-minimalDistanceOfCurList;
            // Uses <= where the loop uses <, so the lower bucket at an offset equal to the answer
            // distance is still read; d != 0 keeps the query's own bucket from being read twice.
            if (minimalDistanceOfCurList != 0 && minimalDistanceOfCurList <= answerDistance) {
                if (sketches.containsKey(key)) {
                    List<Sketch> sublist = sketches.get(key);
                    for (Sketch dataObject : sublist) {
                        op.addToAnswer(dataObject);
                        counter++;
                    }
                    answerDistance = op.getAnswerDistance();
                }
            }
            
        }
        op.endOperation();
        // Example: 4,000 objects examined record 100 - 0.4 = 99.6.
        savedDistanceComputations.add(100 - counter / 10000f);
        return op;
    }
}

package sf.deprecated;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;
import main.tools.oldNotUsed.DistanceDistributionToHyperplanesExperiment;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.objects.util.AbstractObjectList;

import sf.deprecated.vykryvaniProstoru.Evaluator;
import sf.deprecated.vykryvaniProstoru.Experiment;
import sf.deprecated.vykryvaniProstoru.ballPartitioning.PivotSelector;
import sf.deprecated.vykryvaniProstoru.ballPartitioning.ballSketches.Experiment03;
import sf.objects.impl.PivotsDistanceList;
import sf.objects.impl.Sketch;

/**
 * Class that runs an experiment with pivots on the objects
 * from the given file. All objects are transformed to signature files which are
 * evaluated on k-nn queries by the Evaluator.
 * 
 */
public class ExperimentKNNEvaluation {
    /**
     * Runs the evaluation.
     * 
     * @param args data file path, object class name and maximal number of objects to read
     */
    public static void evaluate(String[] args) {
        // number of pivots used for this apllication
        int pivotsCount = 60;
        
        // TODO: read by VELVERIX wrapper, not manually
        AbstractObjectList objects = Tools.getObjects(args[1], args[0], Integer.parseInt(args[2]));
        // Queries are read with the same object class as the data, given in args[1].
        AbstractObjectList queries = Tools.getObjects(args[1], "c:\\Data\\2015_Sketches\\Pokusy\\Queries_random_10.txt", -1);
        // Only the first pivotsCount (60) pivots of the file are read.
        AbstractObjectList pivots = Tools.getObjects(args[1], "c:\\Data\\2015_Sketches\\Pokusy\\Jiný range\\03\\Pivots_160.txt", pivotsCount);
        
        
        // precount needed ranges
        float[] ranges = PivotSelector.countCover(3, objects, pivots);
        // localtion of text file for per query results
        String outputFileName = "c:\\Data\\2015_Sketches\\Pokusy\\Jiný range\\03\\Deviations.csv";
        // create PivotsDistanceList object for easy manipulation
        PivotsDistanceList pivotDistanceList = new PivotsDistanceList(pivots, ranges);
        // create signature files
        Map<LocalAbstractObject, Sketch> signatureFiles = createSketches(objects.iterator(), pivotDistanceList);
        
        // create java evaluator
        Evaluator evaluator = new Evaluator(queries, pivotDistanceList, signatureFiles, outputFileName);
        
        // select experiment
        Experiment experiment = new Experiment03();
        
        // run the evaluation over the data
        evaluator.evaluateExperiment(experiment);
    }

    /**
     * Create signature files for given list of objects. We expect list of
     * pivots and corresponding ranges and we encode all objects as bit
     * signature.
     * 
     * @param objectIterator iterator over objects in the dataset
     * @param pivotDistanceList object that encapsulates needed data about pivots and their ranges
     * @return map of objects to their signatures
     */
    private static Map<LocalAbstractObject, Sketch> createSketches(AbstractObjectIterator<LocalAbstractObject> objectIterator, PivotsDistanceList pivotDistanceList) {
        // get all pivots and their ranges
        List<LocalAbstractObject> pivots = pivotDistanceList.getPivots();
        // The ranges array must have at least one entry per pivot, because bit i is tested against
        // ranges[i].
        float[] ranges = pivotDistanceList.getRanges();
        
        // Objects that are equal as map keys keep only the sketch of the last one read.
        Map<LocalAbstractObject, Sketch> ret = new HashMap<>();
        
        // for each object from the original input create the correct bit-signature
        while(objectIterator.hasNext()) {
            // get the next object
            LocalAbstractObject next = objectIterator.next();
            // create the signature file
            Sketch sf = new Sketch(pivots.size());
            // set the bits for given object
            for (int i = 0; i < pivots.size(); i++) {
                // get distance to the ith pivot
                float dist = next.getDistance(pivots.get(i));
                // if the distance is less or equal to range, set bit positive
                // TODO: implement more sophisticated bit selection!
                if (dist <= ranges[i]) {
                    // Bit i is set exactly when the object lies inside the ball of pivot i,
                    // distance included, so an object at distance equal to the range counts as
                    // inside.
                    sf.setBitValuePositive(i);
                }
            }
            ret.put(next, sf);
        }
        
        // An empty iterator gives an empty map.
        return ret;
    }
    /**
     * Method writes down some statistics to an output stream.
     * @param type describes which statistics should be written
     * @param fileName path to some file, or null for standard output
     * @param pivotDistanceList object that encapsulates needed data about pivots and their ranges
     * @param signatureFiles object that encapsulates needed data about objects and their signatures
     * @param pivotsCount number of pivots
     */
    private static void writeDownStats(int type, String fileName, PivotsDistanceList pivotDistanceList, Map<LocalAbstractObject, Sketch> signatureFiles, int pivotsCount) {
        // A null file name means standard output, which is flushed at the end but never closed; a
        // named file is created or truncated before the type is checked.
        PrintStream os = null;
        try {
            if(fileName == null) {
                os = System.out;
            } else {
                os = new PrintStream(fileName);
            }
            switch(type) {
            // Type values outside 0 to 4 write nothing, but a named output file is still created
            // empty.
            case 0:
                // print generated pivots
                pivotDistanceList.writeDownPivots(os);
                break;
            case 1:
                // print distances
                pivotDistanceList.writeDownDistances(os);
                break;
            case 2: // print size of signature files
                for(Map.Entry<LocalAbstractObject, Sketch>  e : signatureFiles.entrySet()) {
                    Sketch sf = e.getValue();
                    // Locators are encoded with the platform default charset.
                    os.write(e.getKey().getLocatorURI().getBytes());
                    os.write(';');
                    os.write(Integer.toString(sf.getCardinality()).getBytes());
                    os.write('\n');
                }
                break;
            case 3:// print number of elements of bulk under each pivot
                // pivotsCount must not exceed the sketch length or the number of pivots, since
                // both are indexed up to it.
                int numberOfObjectsInBulks[] = new int[pivotsCount];
                Arrays.fill(numberOfObjectsInBulks, 0);
                for(Map.Entry<LocalAbstractObject, Sketch>  e : signatureFiles.entrySet()) {
                    Sketch sf = e.getValue();
                    // for each bit thats set
                    for (int i = 0; i < pivotsCount; i++) {
                        if(sf.getBitValue(i)) {
                            numberOfObjectsInBulks[i]++;
                        }
                    }
                }
                // Each line holds the pivot locator, its range and how many objects have that
                // pivot's bit set.
                for (int i = 0; i < pivotsCount; i++) {
                    os.write(pivotDistanceList.getPivot(i).getLocatorURI().getBytes());
                    os.write(';');
                    os.write(DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint(pivotDistanceList.getRanges()[i]));
                    os.write(';');
                    os.write(Integer.toString(numberOfObjectsInBulks[i]).getBytes());
                    os.write('\n');
                }
                break;
            case 4: // print number of the same signature files found in signature files list
                // The sketches are compared pairwise, so this step is quadratic in the number of
                // entries.
                List<Map.Entry<LocalAbstractObject, Sketch>> entryList = new ArrayList<>(signatureFiles.entrySet());
                int[] numberOfSameSF = new int[entryList.size()];
                // Starting at -1 cancels the match of each entry with itself, so the value counts
                // only the other entries with an equal sketch; three identical sketches print 2
                // each.
                Arrays.fill(numberOfSameSF, -1);
                for (int i = 0; i < entryList.size(); i++) {
                    Sketch sf1 = entryList.get(i).getValue();
                    for (int j = 0; j < entryList.size(); j++) {
                        Sketch sf2 = entryList.get(j).getValue();
                        if (sf1.equals(sf2)) {
                            numberOfSameSF[i]++;
                        }
                    }
                }
                // print the output
                for (int i = 0; i < entryList.size(); i++) {
                    os.write(Integer.toString(numberOfSameSF[i]).getBytes());
                    os.write('\n');
                }
                break;
            }
        } catch (IOException ex) {
            // This also covers a file that cannot be opened for writing; then nothing is written.
            Logger.getLogger(ExperimentKNNEvaluation.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (os != null) {
                os.flush();
                if (os != System.out) {
                    os.close();
                }
            }
        }
    }
}

/*
 * Measures how closely cardinality-based lower bounds approach the real distance between sketches.
 * For each sketch size and each listed sketch file, main loads all sketches keyed by locator.
 * evaluate then draws 50000 random pairs and prints a header on standard error, which is
 * redirected to one CSV file per size, followed by one row per pair. The first value in a row is
 * the real distance, and each later value is the real distance minus a lower bound: the divisions
 * entry 1 uses whole-sketch cardinalities, and later entries use per-block cardinalities. The
 * order of divisions therefore fixes the column layout.
 */
package main.tools;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;

public class CheckTightnessOfCardLowerBound {

    /**
     * Sketches keyed by locator URI; evaluate draws pairs from the values and reads them back
     * through these keys.
     */
    private final Map<String, LocalAbstractObject> sketches;
    private final int sketchLength;
    /**
     * The value computed for index 0 is the base that every other column is subtracted from, so
     * divisions[0] must be 0 for that base to be the real distance.
     */
    private final int[] divisions;

    public static void main(String[] args) throws FileNotFoundException {
        String[] sizes = new String[] {"064","128", "192"};
        int[] divisions = new int[] {0, 1, 2, 4, 8, 16};
        for (String size : sizes) {
            
            String[] skPaths = new String[] {
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\50_50_" + size + "b.data.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\80_20_" + size + "b.data.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\50_50_" + size + "b.data_1.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\80_20_" + size + "b.data_1.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\50_50_" + size + "b.data_2.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\80_20_" + size + "b.data_2.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\50_50_" + size + "b.data_4.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\80_20_" + size + "b.data_4.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\50_50_" + size + "b.data_8.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\80_20_" + size + "b.data_8.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\50_50_" + size + "b.data_16.gz",
                "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\80_20_" + size + "b.data_16.gz"
            };
            String output = "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\MPEG7_10M\\Lower_bounds_" + size + "b.csv";
            // Standard error is reopened on a new CSV file for each size and closed once that
            // size's files are done, so each size gets its own output.
            System.setErr(new PrintStream(output));
            
            for (int i = 0; i < skPaths.length; i++) {
                System.err.println("\nFile path: " + skPaths[i]);
                
                Map<String, LocalAbstractObject> sketches = Tools.getObjectsAsLocatorMap(Sketch.class.getName(), skPaths[i], -1);
                // The size strings parse as decimal, so "064" gives 64.
                CheckTightnessOfCardLowerBound evaluator = new CheckTightnessOfCardLowerBound(sketches, Integer.parseInt(size), divisions);
                evaluator.evaluate(50000);
                System.err.flush();
            }
            System.err.close();
        }
    }
    
    public CheckTightnessOfCardLowerBound(Map<String, LocalAbstractObject> sketches, int sketchLength, int[] divisions) {
        this.sketches = sketches;
        this.sketchLength = sketchLength;
        this.divisions = divisions;
    }

    public void evaluate(int numberOfPairs) {
        Object[] sketchObjects;
        
        Random random;
        random = new Random();
        sketchObjects = sketches.values().toArray();

        System.err.print("Real dist;Lower bound by cards;");
        // The header loop starts at 2 because columns 0 and 1 have their own fixed titles.
        for (int k = 2; k < divisions.length; k++) {
            System.err.print("Splitted to " + divisions[k] + ";");
        }
        System.err.println();
        
        for (int i = 0; i < numberOfPairs; i++) { 

            Float[] distsDiff = new Float[divisions.length];

            // Pairs are drawn with replacement, so the same sketch can be picked for both sides.
            LocalAbstractObject s1 = getRandomObject(sketchObjects, random);
            LocalAbstractObject s2 = getRandomObject(sketchObjects, random);

            s1 = sketches.get(s1.getLocatorURI());
            s2 = sketches.get(s2.getLocatorURI());

            for (int k = 0; k < divisions.length; k++) {
                int division = divisions[k];
                float lowerBoundDistance = getLowerBoundDistance(s1, s2, division);
                if (k == 0) {
                    distsDiff[k] = lowerBoundDistance;
                } else {
                    // Example: a real distance of 10 and a bound of 7 store 3, the amount by which
                    // that bound falls short of the real distance.
                    distsDiff[k] = distsDiff[0] - lowerBoundDistance;
                }
            }

            Tools.printCollection(Arrays.asList(distsDiff));
            System.err.println();
        }
    }
    
    // d ~ what part of sketch we want to examine
    // 0 - real distance, 1 - lower bound based on cardinalities, otherwise - lower bound based on cardinalities in d blocks
    private float getLowerBoundDistance(LocalAbstractObject o1, LocalAbstractObject o2, int d) {
        if (d == 0) {
            return o1.getDistance(o2);
        }
        
        Sketch s1 = (Sketch) o1;
        Sketch s2 = (Sketch) o2;

        if (d == 1) {
            // Example: cardinalities 30 and 22 give a bound of 8; the difference is taken in int
            // and widened to float on return.
            return Math.abs(s1.getCardinality() - s2.getCardinality());
        }

        // The per-block cardinality arrays are compared entry by entry over the first d entries;
        // for example, blocks (5,3) and (2,4) give 3 + 1 = 4.
        int[] s1Cards = s1.getCardinalitiesInBlocks(d, sketchLength);
        int[] s2Cards = s2.getCardinalitiesInBlocks(d, sketchLength);
        int ret = 0;
        
        for (int i = 0; i < d; i++) {
            ret += Math.abs(s1Cards[i] - s2Cards[i]);
        }
        
        return ret;
    }

    private LocalAbstractObject getRandomObject(Object[] sketches, Random r) {
        // nextInt throws on an empty array, so a sketch file with no objects fails at the first
        // draw.
        int index = r.nextInt(sketches.length);
        return (LocalAbstractObject) sketches[index];
    }
}

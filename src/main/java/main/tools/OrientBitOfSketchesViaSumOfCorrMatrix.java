/*
 * Orients sketch files by flipping selected bits so they suit later HWT-style processing. main
 * takes every "*b.data" file in the folder except names starting with "Uncorrelated" or "queries",
 * and writes the oriented copy into the "oriented_for_HWT" subfolder. orientSketches chooses the
 * bits to flip from a sample of the data file. It then applies the same choice to the data file
 * and to its "queries_" companion, so queries and data stay comparable.
 */
package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.algorithm.myHWT.OrientBitsForHWTGlobalSum;
import sf.objects.impl.Sketch;

public class OrientBitOfSketchesViaSumOfCorrMatrix {
    
    public static void main(String[] args) throws FileNotFoundException {
        String folderPath = "c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\sketches\\50_50\\";
        File folder = new File(folderPath);
        File[] listFiles = folder.listFiles((File dir, String name) -> name.endsWith("b.data") && (!name.startsWith("Uncorrelated")) && !name.startsWith("queries"));
        for (File sketchesFile : listFiles) {
            String outputPath = folderPath+"oriented_for_HWT\\"+sketchesFile.getName();
            orientSketches(sketchesFile.getAbsolutePath(), outputPath);
        }
    }
    
    /**
     * Counts, over at most sampleCount sketches, how many have each bit set, and returns the
     * indexes where ones are the minority. Example: with 10 sketches read and a bit set in 3 of
     * them, 3 < 7, so that index is returned; a tie of 5 and 5 is not. Bits never set in any
     * sketch are absent from the map and so are never returned.
     */
    private static List<Integer> getIndexesToSwitchByNumberOfOnes(StreamGenericAbstractObjectIterator<Sketch> it, int sampleCount) {
        Map <Integer, Integer> bitSetsToOneCounts = new HashMap<>();
        int realCount = 0;
        for (int counter = 0; counter < sampleCount && it.hasNext(); counter++) {
            realCount++;
            Sketch sk = it.next();
            int card = 0;
            // The scan stops as soon as all set bits of the sketch have been found, so bits past
            // the last set one are never examined.
            for (int i = 0; card < sk.getCardinality(); i++) {
                if (sk.getBitValue(i)) {
                    card ++;
                    if (!bitSetsToOneCounts.containsKey(i)) {
                        bitSetsToOneCounts.put(i, 0);
                    }
                    bitSetsToOneCounts.put(i, bitSetsToOneCounts.get(i) + 1);
                }
            }
        }
        List<Integer> ret = new ArrayList<>();
        Iterator<Map.Entry<Integer, Integer>> bitsSetToOne = bitSetsToOneCounts.entrySet().iterator();
        while (bitsSetToOne.hasNext()) {
            Map.Entry<Integer, Integer> next = bitsSetToOne.next();
            if (next.getValue() < (realCount - next.getValue())) {
                ret.add(next.getKey());
            }
        }
        // The iterator is rewound so a caller can read the same sketches again; a failed reset is
        // only logged.
        try {
            it.reset();
        } catch (IOException ex) {
            Logger.getLogger(OrientBitOfSketchesViaSumOfCorrMatrix.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }
    
    private static BitSet getIndexesToSwitchForHWT(StreamGenericAbstractObjectIterator<Sketch> it, int sampleCount) {
        // Up to sampleCount sketches are loaded into memory, and the orientation is computed from
        // that list alone.
        OrientBitsForHWTGlobalSum o = new OrientBitsForHWTGlobalSum(new AbstractObjectList(it, sampleCount));
        
        return o.evaluateIndexesOfBitsToSwitch();
    }
    
    public static void orientSketches(String sketchesPath, String outputPath) throws FileNotFoundException {
        StreamGenericAbstractObjectIterator<Sketch> it = Tools.getIterator(Sketch.class, sketchesPath);
        BitSet indexesToSwitch = getIndexesToSwitchForHWT(it, 10000000);
        Tools.orientSketches(sketchesPath, outputPath, indexesToSwitch);
        File skFile = new File(sketchesPath);
        // Output for the queries file goes into the output folder under the same "queries_"
        // prefix.
        if (!skFile.getName().startsWith("queries")) {
            String queriesFileName = new File(skFile.getParentFile(), "queries_"+skFile.getName()).getAbsolutePath();
            File o = new File(outputPath);
            String output =  new File(o.getParentFile(), "queries_"+skFile.getName()).getAbsolutePath();
            Tools.orientSketches(queriesFileName, output, indexesToSwitch);
        }
    }
    
}

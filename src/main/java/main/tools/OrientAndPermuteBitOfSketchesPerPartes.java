/*
 * Reorients sketch files of several lengths and writes the results next to the compressed inputs.
 * main takes each length in 64, 128, 192 and 256 and picks the files whose name contains
 * "<length>b.data.gz". It passes each one to orientSketches, with the ".gz" suffix removed to form
 * the output path. orientSketches derives a set of bits to flip and a bit permutation from a
 * sample of the data sketches. It then applies that same pair to the data file and to its
 * counterpart in the sibling "Queries" folder, so both sides are transformed identically.
 */
package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.BitSet;

import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.algorithm.myHWT.OrientAndShuffleBitsForHWTDynamicLength;
import sf.objects.impl.Sketch;

public class OrientAndPermuteBitOfSketchesPerPartes{
    
    public static void main(String[] args) throws FileNotFoundException {
        String folderPath = "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\Decaf20M\\";
        int[] sketchLengths = new int[]{64, 128, 192, 256};
        for (int sketchLength : sketchLengths) {
            File folder = new File(folderPath);
            // listFiles returns null if the folder is missing or unreadable, which makes the
            // following loop throw.
            File[] listFiles = folder.listFiles((File dir, String name) -> name.contains(sketchLength+"b.data.gz"));
            for (File sketchesFile : listFiles) {
                String outputPath = sketchesFile.getAbsolutePath();
                outputPath = outputPath.replace(".gz", "");
                orientSketches(sketchesFile.getAbsolutePath(), outputPath, sketchLength);
            }
        }
       
    }
    
    public static void orientSketches(String sketchesPath, String outputPath, int sketchLength) throws FileNotFoundException {
        StreamGenericAbstractObjectIterator<Sketch> it = Tools.getIterator(Sketch.class, sketchesPath);
        
        // At most 1,000,000 sketches are read into memory as the sample; the iterator is closed
        // right after because the later passes reopen the file by path.
        OrientAndShuffleBitsForHWTDynamicLength o = new OrientAndShuffleBitsForHWTDynamicLength(new AbstractObjectList(it, 1000000), sketchLength);
        it.close();
        BitSet indexesToSwitch = o.evaluateIndexesOfBitsToSwitch();
        // The cluster sizes are written to a text file beside the output by pointing standard
        // output at it.
        System.setOut(new PrintStream(outputPath+"_block sizes.txt"));
        System.out.println("Sizes of blocks:");
        Tools.printArray(o.getClusterSizes(), ", ");
        System.out.close();
        int[] permutation = o.getOldBitsPermutation(); 
        Tools.orientSketches(sketchesPath, outputPath, indexesToSwitch, permutation);
        File skFile = new File(sketchesPath);
        // Query files are skipped here, so only data files trigger the extra pass; its input is
        // the uncompressed file of the same name inside "Queries".
        if (!skFile.getAbsolutePath().toLowerCase().contains("queries")){
            File queriesFolder = new File(skFile.getParentFile(), "Queries");
            String queriesFileName = new File(queriesFolder, skFile.getName().replaceAll(".gz", "")).getAbsolutePath();
            String queriesOutput = new File(queriesFolder, skFile.getName()).getAbsolutePath();
            queriesOutput = queriesOutput.replace(".gz", "");
            Tools.orientSketches(queriesFileName, queriesOutput, indexesToSwitch, permutation);
        }
    }
    
}

package sf.recallEstimation.hamThresholdEstimation;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.SortedMap;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;
import sf.recallEstimation.pxEvaluator.PxEvaluator;

public class CreateMapDistDToHamDistThreshold {
    
    public static void main(String args[]) throws FileNotFoundException {
        
        double maxDistance = 6;
        
        // Load probabilities pX that two sketches' bits differ, where the probability is based on their distance based on original distance X
        String csvProbBitsDifferFolder = "c:\\Data\\2016\\2016_Recall_Estimation\\Cophir_MPEG7\\Probabilities_that_bit_differs\\sapir3_hladke\\";
        // Each iDims[i] belongs to lengths[i]; the two arrays are paired by position.
        int[] lengths = {32,48,64,160,256};
        double[] iDims = {10.89, 12.8, 14.53,16.73, 16.53};
        // Every pair of sketch length and thresholdPcum writes its own table file.
        double[] thresholdPcums = {0.5,0.55,0.6};
        
        // Iterate for all combinations of parameters
        for(int i = 0; i < lengths.length; i++){
            int length = lengths[i];
            for(double thresholdPcum : thresholdPcums){
                
                // Set output stream for the mapping rule 
                PrintStream fileOut = new PrintStream(
                    "c:\\Data\\2017\\Secondary_filtering\\Journal_experiments\\Cophir\\Threshold_tables\\" + length + "b_" + thresholdPcum + "pcum.csv");
                // This must come before the first println of the combination, or its rows would
                // land in the previous, already closed stream.
                System.setOut(fileOut);

                // Load px that two sketches' bits differ
                SortedMap<Float, Float> plotXY = PxEvaluator.parse(
                        csvProbBitsDifferFolder + "res_" + length + "b_10K_objects.csv");
                ProbabilitySketchBitDiffers pxProbabilitySketchBitsDiffer = new ProbabilitySketchBitDiffers(plotXY);

                Double sketchesIDim = iDims[i];

                // Create a mapper of distance D to Hamming threshold T
                MapperDistDToHammingThresholdT mapperDistDToHammingThresholdT = 
                        new MapperDistDToHammingThresholdT(maxDistance, sketchesIDim, length, 
                                pxProbabilitySketchBitsDiffer, thresholdPcum);

                // Iterate through all possible Hamming thresholds and find a corresponding distance D for every    
                // one. All found D form the mapping rules. 
                for(int t = 0; t <= length; t++){
                   double xMappedToT = mapperDistDToHammingThresholdT.findXMappedToT(t);
                   System.out.println(xMappedToT + ";" + t);
                   // Rows stop at the first threshold whose mapped distance equals maxDistance.
                   // Larger t are not written.
                   if(xMappedToT == maxDistance) break;
                }
                System.out.flush();
                // Closing System.out also closes fileOut. The next combination installs a new
                // stream, and after the last one System.out stays closed.
                System.out.close();
            }
        }
        
    }
    
}

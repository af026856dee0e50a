package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;

import velverix.objects.util.AbstractObjectList;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.HeuristicCorrelationSubsetSearch;

/**
 * This class is intended for checking correlations in output sketches.
 */
public class PrintSketchesCorrelations{
    
    public static void main(String[] args) throws FileNotFoundException {
        File[] paths = new File("c:\\Data\\2017\\2017_Separability\\Experiments\\DeCAF\\Sketches\\").listFiles((dir, name) -> name.endsWith(".data"));
        for (File file : paths) {
            String filePathWithSketches = file.getAbsolutePath();
            // Standard output is pointed at a fresh report for each file and closed at the end of
            // that iteration.
            System.setOut(new PrintStream(filePathWithSketches+"_corrInfo"));
            AbstractObjectList<Sketch> sketches = Tools.getObjects(Sketch.class.getName(), filePathWithSketches, -1);
            // The count goes to standard error because standard output is now the report file.
            System.err.println("Found "+sketches.size()+" sketches");
            List<Sketch> invertedSketches = ObjectToSketchTransformator.tranformSketchesToInvertedSketches(sketches);
            InvertedSketchesCorrelationCounter correlationsCounter = new HeuristicCorrelationSubsetSearch(invertedSketches, sketches.size(), 0f);

            float[][] sketchesCorrelations = correlationsCounter.getSketchesCorrelations(true, false);
            float corrSum = 0;
            int numberOfNegative = 0;
            int numberOfPositive = 0;
            // Min starts at 1 and max at -1, the bounds of a correlation coefficient, so the first
            // pair replaces both.
            float min = 1f;
            float max = -1f;
            // Only pairs with j > i are visited, so each unordered pair counts once and the
            // diagonal is skipped; the last row has no such pair.
            for (int i = 0; i < sketchesCorrelations.length-1; i++) {
                float[] corrLine = sketchesCorrelations[i];
                for (int j = i+1; j < corrLine.length; j++) {
                    float cor = corrLine[j];
                    // A correlation of exactly 0 counts as neither negative nor positive.
                    if (cor < 0) {
                        numberOfNegative++;
                    } else if (cor > 0 ){
                        numberOfPositive++;
                    }
                    if (cor < min) {
                        min = cor;
                    }
                    if (cor > max) {
                        max = cor;
                    }
                    corrSum += cor;
                }
            }
            
            int parts = 1;
            // With parts = 1 this is n(n-1)/2, the number of pairs visited: for a 64-row matrix,
            // 64*63/2 = 2016. The multiplication happens before the division, and n(n-1) is always
            // even, so the result is exact.
            int counter = (sketchesCorrelations.length/ parts)*(((sketchesCorrelations.length / parts))-1)/2*parts;
            System.out.println("Average correlation is "+corrSum/counter);
            System.out.println("Min: "+min);
            System.out.println("Max: "+max);
            System.out.println("Number of negative pairwise correlations: "+numberOfNegative);
            System.out.println("Number of positive pairwise correlations: "+numberOfPositive);
            System.out.println("\n\n\n\n");
            System.out.close();
        }

    }   
    
    /**
     * Prints the first 32 bits of a sketch as 0; or 1; values on one line.
     */
    private static void printSk(Sketch sk) {
        for (int i = 0; i < 32; i++) {
            if (sk.getBitValue(i)) {
                System.out.print("1;");
            } else {
                System.out.print("0;");
            }
        }
        System.out.println();
    } 
    
}

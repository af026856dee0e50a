/*
 * Runs EvaluateRecallOfSketchFiltering over a selected set of sketch files and collects all of its
 * printed output in one CSV file. Each data file is matched with a query-sketch file of the same
 * name. That file's per-query recalls are written after a line naming the data file.
 */
package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

/**
 * A class to support the EvaluateRecallOfSketchFiltering. Prepares the files et.c.
 */
public class EvaluateRecallOfSketchFilteringMain {

    public static void main(String[] args) throws FileNotFoundException {
        // stdout is redirected once for the whole run. The data path lines and the ";"-separated
        // recalls printed inside the evaluator all go to this file.
        System.setOut(new PrintStream("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\Plotly_data_100, 500, 1000, 2000, 4000, 5000.csv"));

        String groundTruthPath = "c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\groundtruth-profineural-1M-q1000.txt";
        File folderWithSketchesData = new File("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\Sketches\\");

        // Only ".data" files whose names contain one of the listed size tokens and one of the
        // listed method tokens are kept.
        File[] sketchesData = folderWithSketchesData.listFiles((File dir, String name) -> name.endsWith(".data") 
                && (name.contains("64") || name.contains("128") || name.contains("192") || name.contains("256"))
                && (name.contains("GHP_50") || name.contains("GHP_80") || name.contains("BP_50") 
                    || name.contains("THRR_50") || name.contains("NSP_50"))
        );

        // One candidate set size gives one recall column per query. With k = 100 and 100
        // candidates, the recall is the share of the 100 true neighbours found among the first 100
        // sketch candidates.
        int[] candSetSizes = new int[]{100};
        int k = 100;

        for (File sketches : sketchesData) {
            System.gc();
            // Query sketches are looked up in a "Queries_sketches" folder beside the sketch
            // folder, under the same file name.
            String sketchesQueries = sketches.getParentFile().getParent() + "\\Queries_sketches\\" + sketches.getName();
            if (!(new File(sketchesQueries)).exists()) {
                System.err.println("File does not exist: " + sketchesQueries);
            } else {
                EvaluateRecallOfSketchFiltering evaluator = new EvaluateRecallOfSketchFiltering(groundTruthPath, sketches.getAbsolutePath(), sketchesQueries);
                System.out.println(sketches.getAbsolutePath() + ";");
                // The returned averages are not used here. Only the per-query values printed by
                // the evaluator end up in the CSV.
                evaluator.evaluateAverageRecall(k, candSetSizes);
                System.out.println();
            }
        }

    }

}

/*
 * Command-line entry point that builds an HWTOPAlgorithm from a sketch file and saves it, plus a
 * batch routine that restores saved trees and measures k-NN search on them. Building takes a data
 * file, a sketch length, a level count and an output path, and uses the whole data set both as the
 * learning sample and as the inserted objects. The evaluation routine resets the shared static
 * timers t1 to t6 and HWTOPAlgorithm.distCounts before each configuration, because Node and
 * HWTOPAlgorithm add to them during every search. It writes per-query and summary figures to a CSV
 * file by redirecting System.out.
 */
package sf.algorithm.HWTOP;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.buckets.CapacityFullException;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;
import velverix.statistics.StatisticTimer;

import sf.objects.impl.Sketch;

public class Main {

  /**
   * Sum of answer distances over the queries of one configuration, reset before each
   * configuration.
   */
  static Float sum = 0F;
  /**
   * Millisecond totals added by the search code: t1 for query keys in adjustChildren, t2 for leaf
   * distance loops, t3 for rebuilding children sets, t4 for child set updates in knnSearch and t6
   * for per-level sketch transforms. t5 is copied from the operation timer.
   */
  public static long t1 = 0, t2 = 0, t3 = 0, t4 = 0, t5 =0, t6 = 0;

  public static void main(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException, CapacityFullException, InstantiationException, IOException, NullPointerException, ClassNotFoundException {
    createAlg(args);
  }

  /**
   * Builds a tree for one data split name s and one level count, bulk-inserts the data and
   * serialises the tree under a name made of both.
   */
  private static HWTOPAlgorithm createAlg(List<Sketch> data, int sketchLength, int levels, String s) throws AlgorithmMethodException, NoSuchMethodException, IOException {
    HWTOPAlgorithm alg = new HWTOPAlgorithm(data, levels, sketchLength);
    BulkInsertOperation insert = new BulkInsertOperation(data);
    alg.executeOperation(insert);
    alg.storeToFile("c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\Saved_dist_comps_HWTOP\\HWTOP_"+s+"_"+levels+".alg");
System.exit(0);
    return alg;

  }

  private static void onLocalHost() throws FileNotFoundException, IOException, NullPointerException, ClassNotFoundException, AlgorithmMethodException, NoSuchMethodException {

    // Runs every combination of k, data split and level count from 2 to 5. Each combination needs
    // a tree saved earlier under the matching split and level name.
    for (int k: new int[]{10,1}) {
    for (String s : new String[]{"50_50", "75_25", "80_20"}) {

      int sketchLength = 256;
      List<Sketch> queries;
      if (!s.equals("50_50")) {
        Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\" + s + "\\sketches\\" + sketchLength + "b.data");
        queries = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\" + s + "\\sketches\\queries_" + sketchLength + "b.data");
      } else {
        Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\sketches\\50_50\\" + sketchLength + "b.data");
        queries = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\sketches\\50_50\\queries_" + sketchLength + "b.data");
      }

      for (int levels = 2; levels <=5; levels++) {
        // The file name carries 2^(levels-1), the block count at the leaf level, e.g. 8 for levels
        // 4.
        System.setOut(new PrintStream("c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\Saved_dist_comps_HWTOP\\k"+k+"\\Results_" + s + "_" + (int) Math.pow(2, levels - 1) + "_k"+k+"inf.csv"));
        int counter = 0;
        HWTOPAlgorithm alg = (HWTOPAlgorithm) Algorithm.restoreFromFile("c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\Saved_dist_comps_HWTOP\\HWTOP_"+s+"_"+levels+".alg");
        // Resetting the timer and the static counters keeps the figures of one configuration apart
        // from those of the previous one.
        alg.getOperationStatistics().getStatistics("OperationTime", StatisticTimer.class).reset();
        t1 = 0;
        t2 = 0;
        t3 = 0;
        t4 = 0;
        t5 = 0;
        t6 = 0;
        sum = 0F;

        for (Sketch query : queries) {
          KNNQueryOperation op = new KNNQueryOperation(query, k);
          alg.executeOperation(op);
          Iterator<RankedAbstractObject> answer = op.getAnswer();
          while (answer.hasNext()) {
            RankedAbstractObject object = answer.next();
          }
          sum += op.getAnswerDistance();
          // Prints a figure derived from this query's distance count, then zeroes the count so the
          // next query starts from zero.
          System.out.println(100 - HWTOPAlgorithm.distCounts / 10000F);
          HWTOPAlgorithm.distCounts = 0;
          ++counter;
        }
        // With no queries this is 0F / 0 in float arithmetic, which prints NaN.
        System.out.println("Average range: " + sum / counter);
        t5 = alg.getOperationStatistics().getStatistics("OperationTime", StatisticTimer.class).get();
        System.out.println("");
        System.out.println(t1);
        System.out.println(t2);
        System.out.println(t3);
        System.out.println(t4);
        System.out.println(t5);
        System.out.println(t6);
        System.out.close();
      }

    }
    }
  }

  /**
   * Expects, in order, a data file, the sketch length, the number of levels (maxDepth) and an
   * output file. A missing or non-numeric argument throws out of main, while errors during
   * building and saving are only logged.
   */
  private static void createAlg(String[] args) {
    try {
      List<Sketch> data = Tools.getObjects(Sketch.class.getName(), args[0]);
      int sketchLength = Integer.parseInt(args[1]);
      int levels = Integer.parseInt(args[2]);
      // The loaded data serves both as the sample for learning orientations and as the objects
      // inserted.
      HWTOPAlgorithm alg = new HWTOPAlgorithm(data, levels, sketchLength);

      BulkInsertOperation insert = new BulkInsertOperation(data);
      alg.executeOperation(insert);
      alg.storeToFile(args[3]);

    } catch (AlgorithmMethodException | NoSuchMethodException | IOException ex) {
      Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

}

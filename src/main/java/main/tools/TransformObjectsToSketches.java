/*
 * Turns a file of data objects into a file of sketches, written one sketch per object, by pairing
 * an object iterator from Tools.getIterator with an ObjectToSketchTransformator. Each public entry
 * routine reads positional string arguments. main runs only withAnalysedPivots, which streams
 * objects straight to the output file. The other two routines first draw a sample of objects from
 * the same iterator and then reset it, so that the full pass starts again from the first object.
 * They also redirect System.out to a CSV file before the transformator runs.
 */
package main.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.oldNotUsed.SketchFromAlgorithmToFile;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.BalancedBitsBySomePositionsComparing;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class TransformObjectsToSketches {

    /**
     * Hands every argument to withAnalysedPivots; the other routines run only when code calls them
     * directly.
     */
    public static void main(String[] args) throws IOException {
        withAnalysedPivots(args);
    }

    /**
     * Tranforms the given data files into sketches. The pivots input file must already
     * include some sampling from the data and the balancing must be already done.
     */
    public static void withAnalysedPivots(String[] args) throws IOException {
        // Arguments are positional: data file, CSV file, output path, sketch length, pivot file
        // and object class name. Fewer than six arguments throw ArrayIndexOutOfBoundsException,
        // and a non-integer length throws NumberFormatException, before any file is opened.
        String dataToTransform = args[0];
        String csvFile = args[1];
        String destPath = args[2];
        int sketchSize = Integer.parseInt(args[3]);
        String pivotFile = args[4];
        String className = args[5];

        // Acquire the transformator
        ObjectToSketchTransformator tr = new GenHyperplane(pivotFile, className, sketchSize, csvFile, false);

        // Transform all objects
        StreamGenericAbstractObjectIterator dataIt = Tools.getIterator(className, dataToTransform);

        // ps starts as null so the finally block closes it only when the PrintStream constructor
        // has succeeded.
        PrintStream ps = null;
        try {
            ps = new PrintStream(destPath);
            int counter = 0;
            // Each sketch is written as soon as it is made, so only one sketch is held at a time;
            // directly instead collects the whole result list before saving it.
            while (dataIt.hasNext()) {
                LocalAbstractObject lao = dataIt.next();
                Sketch sketch = tr.transform(lao);
                sketch.write(ps);
                counter++;
                // Runs after every 10,000th object, e.g. at counts 10000 and 20000. A final
                // partial block, such as the last 3,500 objects of 23,500, gets no log line.
                if (counter % 10000 == 0) {
                    System.gc();
                    Logger.getLogger(TransformObjectsToSketches.class.getName()).log(Level.INFO, "Tranformed {0} objects.", counter);
                }
            }
        } catch (IOException ex) {
            // The exception is logged and then rethrown, so the caller still sees the failure
            // while the finally block closes the stream.
            Logger.getLogger(SketchFromAlgorithmToFile.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Analyses the pivots on a sample of the data and transforms the given data file
     * into sketches. The CSV results are printed into the given result file.
     */
    public static void completeWithPivotAnalysis(String[] args) throws IOException {
        // Seven positional arguments are read; the sixth is the balance, parsed as a float such as
        // "0.5". It passes through to the transformator unchanged.
        String dataFilePath = args[0];
        String csvResultPath = args[1];
        String destPath = args[2];
        int finalSketchSize = Integer.parseInt(args[3]);
        String pivotFile = args[4];
        float balance = Float.parseFloat(args[5]);
        String className = args[6];
        completeWithPivotAnalysis(pivotFile, csvResultPath, dataFilePath, destPath, finalSketchSize, balance, className);
    }

    /**
     * @see #completeWithPivotAnalysis(String[])
     */
    private static void completeWithPivotAnalysis(String pivotFile, String csvResultPath, String dataFilePath, String destPath, int finalSketchSize, float balance, String className) throws FileNotFoundException, IOException {
        // Both sizes are fixed here rather than read from arguments. The sample size limits how
        // many objects are read for the pivot analysis, and the balanced count is passed on to the
        // transformator.
        int sampleSetSize = 20000; // Size of the sample object set
        int numberOfBalanced = 15000; // Size of the balance count
        // Setup csv result print
        System.setOut(new PrintStream(csvResultPath));

        // Acquire Objects
        StreamGenericAbstractObjectIterator dataIt = Tools.getIterator(className, dataFilePath);
        // Reading the sample consumes objects from the data stream, up to sampleSetSize of them.
        List<LocalAbstractObject> sampleObjects = new AbstractObjectList<>(dataIt, sampleSetSize);
        // Without the reset, the full transformation would begin after the sampled objects and
        // leave them out of the output.
        dataIt.reset(); // Reseting the iterator

        // Acquire the transformator
        ObjectToSketchTransformator tr = new GenHyperplane(pivotFile, className, 256, true);
        // The constructor above receives a fixed length of 256, while the requested
        // finalSketchSize, the sample and the balance go in here. Sketches are written to
        // destPath.
        tr.transformAllObjectsToSketchesComplete(dataIt, sampleObjects, balance, finalSketchSize, numberOfBalanced, destPath);
        // Flush prints
        System.out.flush();
    }

    /**
     * Analyses and transforms the given data files into sketches.
     */
    @Deprecated
    private static void directly(String[] args) throws IOException {
        // Every input of this routine is fixed in code, including the paths and the object class.
        int finalSketchSize = 256;
        String dataFilePath = "c:\\Data\\2016_Sample\\NoRelu_SeZapornymiHodnotami\\Desc_orig\\Data_INRIAHolidays_hybridCNN_gmean_noReLu_fc6.velverix.txt";
        String destPath = "c:\\Data\\2016_Sample\\NoRelu_SeZapornymiHodnotami\\Desc_sketches\\RawComparingPairsWithMaxMean_" + finalSketchSize + "_INRIAHolidays_hybridCNN_gmean_noReLu_fc6.velverix.txt";
        String className = ObjectFloatVectorNeuralNetworkL2.class.getName();

        // Setup csv result print
        System.setOut(new PrintStream("c:\\Data\\2016_Sample\\NoRelu_SeZapornymiHodnotami\\Pivots\\UncorrelatedPivots_" + finalSketchSize + "_pairs.csv"));

        // The 512 positions are handed to BalancedBitsBySomePositionsComparing as its only
        // configuration.
        int[] vectorPositions = makeVectorPositions();
        // transform objects
        ObjectToSketchTransformator tr = new BalancedBitsBySomePositionsComparing(vectorPositions);
        // Transform all objects
        StreamGenericAbstractObjectIterator dataIt = Tools.getIterator(className, dataFilePath);
        // No size limit is given here, so the sample is built from the iterator over the whole
        // data file, not from 20,000 objects.
        List<LocalAbstractObject> sampleObjects = new AbstractObjectList<>(dataIt);
        dataIt.reset(); // Reseting the iterator

        // A null destination path is passed, and the returned list of sketches is saved separately
        // with Tools.save.
        List<Sketch> ret = tr.transformAllObjectsToSketchesComplete(dataIt, sampleObjects, 0.45f, finalSketchSize, 20000, null);
        // Store the sketches
        Tools.save(ret.iterator(), destPath);
    }

    /**
     * Parses the fixed semicolon-separated list of float-formatted numbers into 512 ints.
     */
    @Deprecated
    private static int[] makeVectorPositions() {
        String s = "3628.0;2287.0;497.0;488.0;464.0;788.0;261.0;3605.0;2566.0;3798.0;87.0;304.0;2504.0;2172.0;2070.0;499.0;3041.0;2381.0;828.0;1488.0;3964.0;1535.0;3420.0;55.0;2094.0;588.0;2151.0;3760.0;3238.0;3389.0;878.0;3998.0;182.0;711.0;3222.0;819.0;3526.0;774.0;3111.0;3627.0;2258.0;3069.0;2707.0;226.0;3513.0;2333.0;2922.0;1623.0;583.0;3885.0;1963.0;2564.0;241.0;3475.0;3082.0;2215.0;1698.0;1486.0;2345.0;1052.0;3027.0;2240.0;581.0;1633.0;3030.0;1367.0;1270.0;465.0;3164.0;1236.0;1926.0;2494.0;2975.0;1745.0;1340.0;3925.0;1558.0;4052.0;1938.0;870.0;2388.0;3538.0;2946.0;1787.0;1004.0;3536.0;4044.0;3333.0;894.0;4028.0;3713.0;3749.0;1883.0;3183.0;1097.0;1438.0;3428.0;344.0;1675.0;436.0;3424.0;2251.0;3840.0;4022.0;280.0;17.0;1856.0;3596.0;2663.0;1144.0;1936.0;1499.0;3899.0;1380.0;3003.0;2016.0;2409.0;3656.0;1529.0;2516.0;1906.0;1036.0;1584.0;298.0;471.0;3432.0;764.0;2936.0;784.0;3155.0;3700.0;2245.0;2020.0;90.0;2018.0;1192.0;3930.0;1074.0;2450.0;1072.0;476.0;3500.0;3670.0;1206.0;2097.0;2891.0;637.0;2029.0;1813.0;2982.0;1770.0;427.0;1615.0;240.0;435.0;1571.0;1872.0;882.0;1196.0;4027.0;3821.0;1040.0;1400.0;467.0;814.0;42.0;1113.0;1690.0;3383.0;59.0;2474.0;3517.0;2536.0;3989.0;146.0;1547.0;3084.0;1838.0;1209.0;2249.0;1139.0;4033.0;1029.0;3823.0;328.0;1768.0;1148.0;3578.0;1673.0;3833.0;29.0;3520.0;3742.0;3508.0;560.0;3983.0;2646.0;1301.0;3417.0;3282.0;2338.0;2637.0;988.0;3638.0;2604.0;3297.0;1145.0;3904.0;2966.0;2447.0;578.0;308.0;1793.0;553.0;3195.0;656.0;78.0;2212.0;2876.0;1864.0;840.0;1241.0;2576.0;2025.0;3456.0;664.0;2001.0;811.0;2734.0;2791.0;1761.0;2438.0;3763.0;83.0;1991.0;3099.0;67.0;2757.0;207.0;785.0;879.0;3810.0;116.0;2778.0;4012.0;2553.0;2961.0;3699.0;2218.0;1971.0;3309.0;2597.0;152.0;132.0;3676.0;1731.0;3528.0;21.0;1227.0;1614.0;4066.0;1812.0;1909.0;402.0;3211.0;170.0;1538.0;2113.0;3435.0;306.0;2993.0;3051.0;3032.0;3666.0;2517.0;3259.0;3851.0;1455.0;3837.0;1390.0;1028.0;1683.0;407.0;2163.0;2047.0;3950.0;1980.0;2606.0;30.0;2178.0;4080.0;759.0;3059.0;3963.0;444.0;2853.0;2241.0;2186.0;1473.0;3477.0;3491.0;1125.0;1363.0;500.0;150.0;1509.0;2660.0;1041.0;1069.0;545.0;2354.0;2037.0;1092.0;3251.0;1103.0;31.0;1141.0;2952.0;2930.0;2317.0;1915.0;3101.0;3524.0;2848.0;479.0;3250.0;4095.0;1803.0;252.0;1457.0;421.0;862.0;3953.0;1184.0;605.0;537.0;2373.0;2132.0;390.0;3868.0;3305.0;2926.0;3552.0;2591.0;2154.0;2811.0;990.0;2977.0;1154.0;1773.0;3371.0;3128.0;921.0;4005.0;726.0;369.0;1026.0;419.0;3618.0;3223.0;342.0;4046.0;1210.0;3860.0;1450.0;3269.0;2171.0;1213.0;3338.0;4000.0;2394.0;3654.0;2361.0;3037.0;3490.0;2007.0;2006.0;4.0;775.0;1597.0;1466.0;3310.0;237.0;635.0;2735.0;2507.0;292.0;2103.0;1616.0;3018.0;3876.0;3732.0;2402.0;1379.0;2061.0;1310.0;3312.0;571.0;1799.0;115.0;1709.0;3019.0;1967.0;1174.0;558.0;2890.0;2304.0;3217.0;3955.0;3484.0;2974.0;4004.0;2074.0;3882.0;462.0;2385.0;3862.0;3181.0;2549.0;2720.0;3911.0;3707.0;1778.0;3496.0;3881.0;778.0;3942.0;2860.0;1981.0;2146.0;2822.0;9.0;511.0;2526.0;1896.0;3157.0;3040.0;1517.0;3448.0;1344.0;2306.0;3382.0;959.0;2112.0;3202.0;178.0;3102.0;2752.0;1902.0;1121.0;2301.0;504.0;584.0;557.0;2627.0;906.0;1687.0;3255.0;3247.0;2589.0;2607.0;3891.0;3896.0;1370.0;228.0;1161.0;2155.0;2872.0;395.0;2395.0;1491.0;56.0;1533.0;1522.0;3004.0;63.0;1374.0;1949.0;4083.0;1095.0;3770.0;2469.0;846.0;548.0;3118.0;2943.0;1934.0;3784.0;3439.0;2164.0;3717.0;1347.0;2500.0;387.0;2117.0;1604.0;2446.0;288.0;3401.0;2582.0;3129.0;875.0;2107.0;2234.0;2226.0;299.0;2672.0;823.0;3816.0;3719.0;246.0;4065.0;";
        int length = 512;
        // String.split takes a regular expression, and this pattern removes the ".0" suffix
        // together with each separator. Java drops the trailing empty string after the final ";",
        // so no empty entry is parsed.
        String[] split = s.split(".0;"); // split in way that it removes the ".0"
        int[] ret = new int[length];
        for (int i = 0; i < length; i++) {
            // Only the first 512 entries are read. A list with fewer entries would throw
            // ArrayIndexOutOfBoundsException, and later entries would be ignored.
            ret[i] = Integer.parseInt(split[i]);
        }

        return ret;
    }

}

/*
 * Reads a pivot CSV whose rows hold one text column followed by two numbers, writing them into the
 * two caller-supplied arrays at the row's index and returning the first column to the superclass.
 */
package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import java.util.Arrays;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

public class CsvFileBandRanges extends CsvPivotInfoFileProcessor {
    private float[] ranges1;
    private float[] ranges2;

    public CsvFileBandRanges(String csvFilePath, LocalAbstractObject[] pivots, float[] ranges1, float[] ranges2, String delimiter) {
        super(csvFilePath, false, pivots, delimiter);

        this.ranges1 = ranges1;
        this.ranges2 = ranges2;

        // Both caller arrays are overwritten with -1 here, so any index no row writes keeps -1.
        Arrays.fill(ranges1, -1f);
        Arrays.fill(ranges2, -1f);
    }

    public CsvFileBandRanges(String csvFilePath, LocalAbstractObject[] pivots, float[] ranges1, float[] ranges2) {
        this(csvFilePath, pivots, ranges1, ranges2, ";");
    }

    @Override
    protected String[] processSplitLine(String[] split, int index) {
        ranges1[index] = Float.parseFloat(removeQutes(split[1]));
        ranges2[index] = Float.parseFloat(removeQutes(split[2]));

        return new String[]{
            split[0]
        };
    }

}

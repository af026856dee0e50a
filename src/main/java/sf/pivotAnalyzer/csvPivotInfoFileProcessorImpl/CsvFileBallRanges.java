/*
 * Reads a pivot CSV whose rows hold one text column and one number, storing the number in the
 * caller's ranges array at the row's index.
 */
package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

public class CsvFileBallRanges extends CsvPivotInfoFileProcessor {
    private float[] ranges;

    public CsvFileBallRanges(String csvFilePath, LocalAbstractObject[] pivots, float[] ranges, String delimiter) {
        super(csvFilePath, false, pivots, delimiter);
        this.ranges = ranges;
    }

    public CsvFileBallRanges(String csvFilePath, LocalAbstractObject[] pivots, float[] ranges) {
        this(csvFilePath, pivots, ranges, ";");
    }

    @Override
    protected String[] processSplitLine(String[] split, int index) {
        // The second column is unquoted and parsed, and only the first column is returned to the
        // superclass.
        ranges[index] = Float.parseFloat(removeQutes(split[1]));

        return new String[]{
            split[0]
        };
    }

}

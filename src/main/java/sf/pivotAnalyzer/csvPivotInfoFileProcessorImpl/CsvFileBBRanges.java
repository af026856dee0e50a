/*
 * Reads a pivot CSV whose rows hold two text columns followed by three numbers, writing the
 * numbers into the three caller-supplied arrays at the row's index and handing the first two
 * columns back to the superclass; each array must be long enough for every index passed.
 */
package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

public class CsvFileBBRanges extends CsvPivotInfoFileProcessor {
    private final float[] bb25;
    private final float[] bb50;
    private final float[] bb75;

    public CsvFileBBRanges(String csvFilePath, LocalAbstractObject[] pivots, float[] bb25, float[] bb50, float[] bb75, String delimiter) {
        super(csvFilePath, false, pivots, delimiter);
        this.bb25 = bb25;
        this.bb50 = bb50;
        this.bb75 = bb75;
    }

    public CsvFileBBRanges(String csvFilePath, LocalAbstractObject[] pivots, float[] bb25, float[] bb50, float[] bb75) {
        this(csvFilePath, pivots, bb25, bb50, bb75, ";");
    }

    @Override
    protected String[] processSplitLine(String[] split, int index) {
        // Quotes are stripped before parsing, and a non-numeric value throws
        // NumberFormatException.
        bb25[index] = Float.parseFloat(removeQutes(split[2]));
        bb50[index] = Float.parseFloat(removeQutes(split[3]));
        bb75[index] = Float.parseFloat(removeQutes(split[4]));

        return new String[]{
            split[0],
            split[1]
        };
    }

}

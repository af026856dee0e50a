/*
 * Hands the first two columns of each pivot CSV row to the superclass and reads no other values,
 * offering one constructor per superclass constructor overload.
 */
package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

public class CsvFileHyperplanePairs extends CsvPivotInfoFileProcessor {
    public CsvFileHyperplanePairs(String csvFilePath, boolean uniquePivots, LocalAbstractObject[] pivots, String delimiter) {
        super(csvFilePath, uniquePivots, pivots, delimiter);
    }

    public CsvFileHyperplanePairs(String csvFilePath, boolean uniquePivots, LocalAbstractObject[] pivots) {
        super(csvFilePath, uniquePivots, pivots);
    }

    public CsvFileHyperplanePairs(String csvFilePath, LocalAbstractObject[] pivots) {
        super(csvFilePath, pivots);
    }

    @Override
    protected String[] processSplitLine(String[] split, int index) {
        // Columns beyond the second are ignored; a row with fewer than two columns throws
        // ArrayIndexOutOfBoundsException.
        return new String[]{
            split[0],
            split[1]
        };
    }

}

/*
 * Builds a mapping from each key in a pivot CSV to the pivot object whose locator appears next to
 * it, exposed through getPivotsMapping. The file is parsed a second time through
 * Tools.parseCsvMapStrings into a sorted key-to-locator map, and each locator is resolved with
 * getPivotByLocator from the superclass. Row processing through processSplitLine is not supported.
 */
package sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;

public class CsvFileVoronoiPivots extends CsvPivotInfoFileProcessor {
    private Map<String, LocalAbstractObject> pivotsMapping;

    public Map<String, LocalAbstractObject> getPivotsMapping() {
        return pivotsMapping;
    }

    public CsvFileVoronoiPivots(String csvFilePath, boolean uniquePivots, LocalAbstractObject[] pivots, String delimiter) {
        super(csvFilePath, uniquePivots, pivots, delimiter);

        // The sorted map is walked in key order, and each key gets exactly one entry in
        // pivotsMapping.
        SortedMap<String, String> csvMap = Tools.parseCsvMapStrings(csvFilePath);
        pivotsMapping = new HashMap<>();
        for(Map.Entry<String, String> csvLine : csvMap.entrySet()) {
            LocalAbstractObject pivot = getPivotByLocator(csvLine.getValue());
            pivotsMapping.put(csvLine.getKey(), pivot);
        }
    }

    public CsvFileVoronoiPivots(String csvFilePath, boolean uniquePivots, LocalAbstractObject[] pivots) {
        this(csvFilePath, uniquePivots, pivots, ";");
    }

    public CsvFileVoronoiPivots(String csvFilePath, LocalAbstractObject[] pivots) {
        // Defaults to false for the uniquePivots flag and ";" as the delimiter.
        this(csvFilePath, false, pivots);
    }

    @Override
    protected String[] processSplitLine(String[] split, int index) {
        // Throws UnsupportedOperationException for any row passed to it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

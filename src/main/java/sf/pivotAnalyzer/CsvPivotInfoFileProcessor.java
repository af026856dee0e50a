package sf.pivotAnalyzer;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

/**
 * Reads a csv file whose rows a subclass turns into pivot locators. Resolves them to pivot objects
 * in row order.
 */
public abstract class CsvPivotInfoFileProcessor {
    private final String csvFilePath;
    private final Map<String, LocalAbstractObject> pivots;
    private final LocalAbstractObject[] pivotsArray;
    private final String delimiter;
    /**
     * If it is true then only pivot pairs that doesn't share same pivot are used.
     */
    private final boolean uniquePivots;

    public CsvPivotInfoFileProcessor(String csvFilePath, boolean uniquePivots, LocalAbstractObject[] pivots, String delimiter) {
        this.csvFilePath = csvFilePath;
        this.delimiter = delimiter;
        this.pivotsArray = pivots;

        this.uniquePivots = uniquePivots;

        // Keyed by locator URI. A repeated locator keeps the last pivot with that URI.
        this.pivots = new HashMap<>();
        for (int i = 0; i < pivots.length; i++) {
            this.pivots.put(pivots[i].getLocatorURI(), pivots[i]);
        
        }
    }
    
    public CsvPivotInfoFileProcessor(String csvFilePath, boolean uniquePivots, LocalAbstractObject[] pivots) {
        this(csvFilePath, uniquePivots, pivots, ";");
    }
    
    public CsvPivotInfoFileProcessor(String csvFilePath, LocalAbstractObject[] pivots) {
        this(csvFilePath, false, pivots);
    }
    
    /**
     * Get pivots in a order according csv file.
     * If there are more than numberOfPivots pivot pairs in csv file, only these
     * pivot pairs are returned.
     * If number of pivots pairs in csv file is lower than number of pivots,
     * then only pivot pairs from csv file are returned.
     * @param numberOfPivots pivots wants to return
     * @return 
     */
    public LocalAbstractObject[] getPivotsAccordingCsvLocators(int numberOfPivots) {
        // Without a usable file, the first numberOfPivots pivots are returned in array order.
        if(csvFilePath == null || !new File(csvFilePath).exists()){
            Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.WARNING, "Csv file with pivot locators pairs is not provided or doesn''t exists. Pivots in a native order is used. File path:\n{0}", csvFilePath);
            LocalAbstractObject[] ret = new LocalAbstractObject[numberOfPivots];
            System.arraycopy(pivotsArray, 0, ret, 0, numberOfPivots);
            return ret;
        }
        
        BufferedReader br = null;
        if(numberOfPivots < 0){
            // A negative limit means all pairs, n(n-1)/2. For example, 100 pivots give 4950.
            numberOfPivots = pivotsArray.length * (pivotsArray.length - 1) / 2; //number of all pairs of pivots
        }
        
        try {
            br = new BufferedReader(new FileReader(csvFilePath));

            List<LocalAbstractObject> ret = new ArrayList<>();
            int rowCounter = 0;
            try {

                // The limit counts pivot objects, and a row adds all its locators at once. With
                // two locators per row and a limit of 5, the result holds 6.
                while (ret.size() < numberOfPivots) {
                    String line = br.readLine();
                    if (line == null) {
                        Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.WARNING, "Found only {0} pivot pairs.", ret.size());
                        break;
                    }
                    // String.split treats the delimiter as a regular expression.
                    String[] split = line.split(delimiter);

                    //process split line to get pivots locators
                    String[] locators = processSplitLine(split, rowCounter);
                    // Counts every row read, including rows rejected below, and is passed as
                    // previousLinesCount.
                    rowCounter++;

                    boolean add = true;
                    List<LocalAbstractObject> added = new ArrayList<>();
                    for (int i = 0; i < locators.length; i++) {
                        // getPivotByLocator returns null for a locator not in the map, after
                        // logging it.
                        LocalAbstractObject cand = getPivotByLocator(removeQutes(locators[i]));
                        
                        //if uniquePivots is true, check if this pivot is already used
                        if (uniquePivots && ret.contains(cand)) {
                            add = false;
                            break;
                        }
                        
                        //saves this pivot
                        added.add(cand);
                    }
                    if (add) {
                        ret.addAll(added);
                    }

                }

            } catch (EOFException ex) {
                Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.WARNING, null, ex);
            }

            Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.INFO, "Csv file {0} used to make pivot pairs. Returned {1} pivots.", new Object[]{csvFilePath, ret.size()});

            return ret.toArray(new LocalAbstractObject[0]);

        } catch (IOException ex) {
            Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.SEVERE, null, ex);
            // An I/O error yields null rather than the partial list.
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
    }
    
    /**
     * Taks locator string and removes quotes if exists on the begin and end of the string.
     * @param string
     * @return 
     */
    protected String removeQutes(String string) {
        // Strips only when both ends are quoted. "\"a1\"" becomes a1, while "\"a1" stays as it is.
        if(string.startsWith("\"") && string.endsWith("\"")){
            return string.substring(1, string.length()-1);
        }
        return string;
    }
    
    /**
     * Process and find pivot accoding its locator.
     * @param locator
     * @return 
     */
    protected LocalAbstractObject getPivotByLocator(String locator){
        // The lookup still returns null for an unknown locator, after the log entry.
        if(!pivots.containsKey(locator)){
            Logger.getLogger(CsvPivotInfoFileProcessor.class.getName()).log(Level.SEVERE, "Map of pivots doesn''t contain locator {0}. Map size: {1}. First: {2}", new Object[]{locator , pivots.size(), pivots.keySet().iterator().next()});
        }
        return pivots.get(locator);
    }
    
    /**
     * Process line from pivot info csv file.
     * @param split
     * @param previousLinesCount how many lines were processed before
     * @return array of pivots' locators
     */
    protected abstract String[] processSplitLine(String[] split, int previousLinesCount);
}

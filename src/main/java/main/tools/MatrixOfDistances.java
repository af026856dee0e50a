/*
 * Writes a CSV matrix of distances between two object sets. Objects streamed from the first file
 * form the rows. Objects loaded from the second file form the columns, and a header line lists the
 * column locators. Each cell is the distance from the row object to the column object.
 */
package main.tools;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectSignatureSQFD;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

/**
 * Outputs matrix of distances between provided iterator of data and concrete objects given in file.
 */
public class MatrixOfDistances {

    /**
     * Every cell, including the last one in a line, is followed by the delimiter, so each line
     * ends with ";".
     */
    public static final String DELIMITER = ";";

    /**
     * The cap on the number of rows read from the first file. A shorter file ends the loop
     * earlier.
     */
    public static final Integer ROWS = 100000000;

    public static void main(String[] args) throws FileNotFoundException {
        String preffix = "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\SQFD\\";
        String suffix1 = "queryset-sqfd-1000";
        String suffix2 = "pivots-reallyrandom-65536";

        String file1 = preffix + suffix1 + ".data";
        String file2 = preffix + suffix2 + ".data";

        System.setOut(new PrintStream("c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\SQFD\\Dists_" + suffix1 + "_" + suffix2 + ".csv"));

        StreamGenericAbstractObjectIterator it1 = Tools.getIterator(ObjectSignatureSQFD.class.getName(), file1);
        // The columns are loaded into a list because they are iterated once per row. The rows are
        // streamed one object at a time.
        AbstractObjectList list2 = Tools.getObjects(ObjectSignatureSQFD.class.getName(), file2, 512);

        // The top-left cell names which file forms the columns and which forms the rows.
        System.out.print("Columns: " + suffix2 + ", Rows: " + suffix1 + DELIMITER);

        for (Iterator<LocalAbstractObject> it2 = list2.iterator(); it2.hasNext();) {
            LocalAbstractObject e2 = it2.next();
            String locator2 = e2.getLocatorURI();
            System.out.print(locator2 + DELIMITER);
        }
        System.out.println();

        // The loop stops at ROWS or when the row stream is exhausted, whichever comes first.
        for (int counter = 0; counter < ROWS && it1.hasNext(); counter++) {
            LocalAbstractObject obj1 = it1.next();
            String locator1 = obj1.getLocatorURI();
            System.out.print(locator1 + DELIMITER);
            for (Iterator<LocalAbstractObject> it2 = list2.iterator(); it2.hasNext();) {
                LocalAbstractObject e2 = it2.next();
                // One distance is computed per cell. For example, 1000 rows and 512 columns need
                // 512,000 distance computations.
                System.out.print(obj1.getDistance(e2) + DELIMITER);
            }
            // Progress is logged on rows 0, 1000, 2000 and so on. The log goes through the logger,
            // not the redirected stdout, so it stays out of the CSV.
            if (counter % 1000 == 0) {
                Logger.getLogger(MatrixOfDistances.class.getName()).log(Level.INFO, "Processed {0} rows", counter);
            }
            System.out.println();
        }
    }
}

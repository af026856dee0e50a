/*
 * Selects pivots from a sample set with VELVERIX pivot choosers and writes them to data files
 * under storagePrefix. main reads the sample file using the object class given as the second
 * command-line argument and runs the coverage-based selection. Each chooser reads its sample
 * through the registered iterator. The written pivots go wherever standard output has been
 * redirected.
 */
package main.tools;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.StreamGenericAbstractObjectIterator;
import velverix.pivotselection.AbstractPivotChooser;
import velverix.pivotselection.CoveragePivotChooser;
import velverix.pivotselection.OutlierPivotChooser;

/**
 * The goal of this class is to prepare files which contains pivots selected by algorithms in VELVERIX
 */
public class PivotsSelectorFileMaker {
    public final static String storagePrefix = "c:\\Data\\2015_Doktorske\\Desc\\";
    
    public static void main(String args[]) throws IOException {
        String sampleSetFile = storagePrefix + "profi-neuralnet-100K.data.gz"; 
        // args[1] is read, so at least two command-line arguments are needed.
        StreamGenericAbstractObjectIterator<LocalAbstractObject> sampleSetIt = Tools.getIterator(args[1], sampleSetFile);
        selectCoveragePivots(sampleSetIt);
    }

    private static void selectCoveragePivots(StreamGenericAbstractObjectIterator<LocalAbstractObject> sampleSetIt) throws IOException {
        AbstractPivotChooser pivotChooser = new CoveragePivotChooser(30.0f);
        pivotChooser.registerSampleProvider(sampleSetIt);
        System.setOut(new PrintStream(storagePrefix+"pivots_ball_partitioning\\Pivots_CoveragePivotChooser30.data"));
        int retSize = 0;
        // Rounds repeat until the running count of written pivots reaches 2560. Each round writes
        // every pivot the chooser then holds, so the file can end with more than 2560 objects.
        while (retSize < 2560) {
            pivotChooser.selectPivot(2560);
            Iterator<LocalAbstractObject> pivots = pivotChooser.iterator();
            while (pivots.hasNext()) {
                LocalAbstractObject next = pivots.next();
                next.write(System.out);
                retSize++;
            }
            // Rewinding lets the chooser scan the full sample again in the next round.
            sampleSetIt.reset();
        }
    }

    private static void selectExactNumberOfPivots(StreamGenericAbstractObjectIterator<LocalAbstractObject> sampleSetIt) throws IOException {
        // Only one selection round is run, and whatever the chooser returns for 2560 is written as
        // is.
        AbstractPivotChooser pivotChooser = new OutlierPivotChooser();
        pivotChooser.registerSampleProvider(sampleSetIt);
        System.setOut(new PrintStream(storagePrefix+"pivots_ball_partitioning\\Pivots_KMeans.data"));
        pivotChooser.selectPivot(2560);
        Iterator<LocalAbstractObject> pivots = pivotChooser.iterator();
        while (pivots.hasNext()) {
            LocalAbstractObject next = pivots.next();
            next.write(System.out);
        }
    }
    
}

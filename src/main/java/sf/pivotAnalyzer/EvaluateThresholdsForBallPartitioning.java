/*
 * Command-line tool that, for each pivot read from a pivot file, computes its distances to a
 * sample of vectors loaded from a data file, sorts them and takes the median. Each result is
 * written as a "locator;median" line to a CSV file, by replacing System.out with a file stream,
 * while progress goes to standard error.
 */
package sf.pivotAnalyzer;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

public class EvaluateThresholdsForBallPartitioning {
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws FileNotFoundException {
        String pivotsPath = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-p2000-random_1.data";
        String dataFile = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-1M.data";
        
        List<LocalAbstractObject> sampleSet = Tools.getObjects(ObjectFloatVectorL2.class.getName(), dataFile, 100000);
        
        Iterator<LocalAbstractObject> pivots = Tools.getIterator(ObjectFloatVectorL2.class, pivotsPath);
        
        //prepare print stream
        System.setOut(new PrintStream("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\pivots_BP\\Partitioning.csv"));
        
        // Counts processed pivots for the progress message only.
        int i = 0;
        while(pivots.hasNext()){
            LocalAbstractObject pivot = pivots.next();
            
            List<Float> dists = new ArrayList<>();
            
            for(LocalAbstractObject obj : sampleSet){
                // Distances are computed from the pivot to each sample object; the whole sample
                // stays in memory and is reused for every pivot.
                dists.add(pivot.getDistance(obj));
            }
            
            Collections.sort(dists);
            
            // Index size/2 gives the upper middle value for even sizes, e.g. 100000 distances give
            // sorted index 50000 and 5 give index 2; an empty sample would make this throw.
            Float median = dists.get(dists.size() / 2);
            
            //print the pivot and the median
            System.out.println(pivot.getLocatorURI() + ";" +  median);
            System.err.println("Processed pivot " + i);
            i++;
        }
        
    }
    
}

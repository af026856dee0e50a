package sf.objects.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import main.tools.oldNotUsed.DistanceDistributionToHyperplanesExperiment;

import velverix.objects.LocalAbstractObject;

/**
 * A class holding the given list of pivots together with their inter-distance.
 * Also stores ranges for the distances to the pivots.
 * 
 */
public class PivotsDistanceList {
    /**
     * The list is kept as given, so later changes to the caller's list show here.
     */
    private final List<LocalAbstractObject> pivots;
    /**
     * Distances between pivots.
     */
    private final float[][] distances;
    /**
     * Range of original objects distances to the "pivot".
     */
    private final float[] ranges;

    /**
     * Constructs new list of pivots, all of them sharing the same {@code range}.
     * @param pivots Pivots to be stored.
     * @param range Range used for every pivot.
     */
    public PivotsDistanceList(List<LocalAbstractObject> pivots, float range) {
        this.pivots = pivots;
        int size = pivots.size();
        this.ranges = new float[size];
        Arrays.fill(ranges, range);
        this.distances = new float[size][size];
        
        for(int i = 0; i < size; i++) {
            this.distances[i][i] = 0;
        }
        
        // Only the upper triangle is measured and then mirrored, which assumes a symmetric
        // distance. Four pivots take 6 distance calls.
        for(int i = 0; i < size-1; i++) {
            for(int j = i+1; j < size; j++) {
                float dist = pivots.get(i).getDistance(pivots.get(j));
                this.distances[i][j] = dist;
                this.distances[j][i] = dist;
            }
        }
    }

    /**
     * Constructs new list of pivots and their distances for the sketches.
     * @param pivots Pivots to be stored.
     * @param ranges Ranges of the pivots.
     */
    public PivotsDistanceList(List<LocalAbstractObject> pivots, float[] ranges) {
        this.pivots = pivots;
        int size = pivots.size();
        // The array is kept as given and may be null, because SketchWithPivotsDistanceList passes
        // null. getRanges then returns null.
        this.ranges = ranges;
        this.distances = new float[size][size];
        
        for(int i = 0; i < size; i++) {
            this.distances[i][i] = 0;
        }
        
        for(int i = 0; i < size-1; i++) {
            for(int j = i+1; j < size; j++) {
                float dist = pivots.get(i).getDistance(pivots.get(j));
                this.distances[i][j] = dist;
                this.distances[j][i] = dist;
            }
        }
    }

    public PivotsDistanceList(LocalAbstractObject[] pivots, float[] ranges) {
        // Arrays.asList gives a fixed-size view backed by the array, so writes to the array show
        // through.
        this(Arrays.asList(pivots), ranges);
    }

    public float[] getRanges() {
        return ranges;
    }

    public float getDistance(int i1, int i2) {
        return distances[i1][i2];
    }
    
    public LocalAbstractObject getPivot(int index) {
        return pivots.get(index);
    }

    public List<LocalAbstractObject> getPivots() {
        // The view is read-only, but it still follows changes to the list stored at construction.
        return Collections.unmodifiableList(pivots);
    }
    
    /**
     * Method for writing down all the distances among pivots.
     * @param os Output stream for distances to be written.
     */
    public void writeDownDistances(OutputStream os) {
        //save all the distances to one list and sort the list
        List<Float> dists = new ArrayList<>();
        
        // Each unordered pair is listed once, so n pivots give n(n-1)/2 values. They are sorted
        // ascending, with no pivot indices kept.
        for(int i = 0; i < pivots.size()-1; i++) {
            for(int j = i+1; j < pivots.size(); j++) {
                dists.add(getDistance(i, j));
            }
        }
        Collections.sort(dists);
        
        //for each distance in the list write it down
        try {
            for(int i = 0; i < dists.size(); i++) {
                byte[] bytes = DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint(dists.get(i));
                os.write(bytes);
                os.write('\n');
            }
        } catch (IOException ex) {
            // The IOException is wrapped unchecked. The stream is neither flushed nor closed here.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Method for writing down pivots to the given stream.
     * @param os Output stream for pivots to be written.
     */
    public void writeDownPivots(OutputStream os) {
        try {
            for(int i = 0; i < pivots.size(); i++) {
                // Pivots are written back to back in list order, each in its own write format,
                // with no count or separator added here.
                pivots.get(i).write(os);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        
    }
}

package sf.deprecated.vykryvaniProstoru;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import main.tools.oldNotUsed.DistanceDistributionToHyperplanesExperiment;

import sf.deprecated.vykryvaniProstoru.ballPartitioning.variableRanges.Experiment02;

/**
 * Result representation as used by several Experiments.
 */
public class ResultHolder implements Comparable<ResultHolder> {
    /** locator of query object */
    private final String queryLocator;
    /** locator of object for which we had computed the distance for query object. */
    private final String objectLocator;
    /** real distance between these two objects. */
    private final float distance;
    /** deviation or range overlap or other estimated measure */
    private final Comparable deviation;

    /**
     * The deviation is compared raw with other holders' deviations, so all holders that are sorted
     * together need deviations of the same comparable type.
     */
    public ResultHolder(String queryLocator, String objectLocator, float distance, Comparable minQueryDeviation) {
        this.queryLocator = queryLocator;
        this.objectLocator = objectLocator;
        this.distance = distance;
        this.deviation = minQueryDeviation;
    }

    /**
     * Only the two locators are hashed, matching equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.queryLocator);
        hash = 17 * hash + Objects.hashCode(this.objectLocator);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ResultHolder other = (ResultHolder) obj;
        if (!Objects.equals(this.queryLocator, other.queryLocator)) {
            return false;
        }
        return Objects.equals(this.objectLocator, other.objectLocator);
    }

    /**
     * Orders by deviation, then by real distance, then by query locator and object locator.
     * Equality looks only at the locators, so a sorted set can keep two holders for the same pair
     * when their deviation or distance differs.
     */
    @Override
    public int compareTo(ResultHolder o) {
        int ret = deviation.compareTo(o.deviation);
        if (ret != 0) {
            return ret;
        }
        if (distance != o.distance) {
            return Float.compare(distance, o.distance);
        }
        if (!queryLocator.equals(o.queryLocator)) {
            return queryLocator.compareTo(o.queryLocator);
        }
            return objectLocator.compareTo(o.objectLocator);
    }

    /**
     * Writes down all relevant information to output stream.
     * 
     * @param os output stream
     * @throws IOException if same error occurs
     */
    public void write(final OutputStream os) throws IOException {
        os.write(DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint(distance));
        os.write(';');

        // A Float deviation adds one column; any deviation that is neither a Float nor an
        // Experiment02.Result adds none.
        if(deviation instanceof Float) {
            os.write(DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint((float)deviation));
            os.write(';');
        }

        // if experiment02 is used, write min, max and range
        if(deviation instanceof Experiment02.Result) {
            Experiment02.Result devRes = (Experiment02.Result)deviation;

            os.write(DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint(devRes.getMaxR()));
            os.write(';');
            os.write(DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint(devRes.getMinR()));
            os.write(';');
            // The third column is the spread between the maximum and the minimum, e.g. max 5 and
            // min 2 give 3.
            os.write(DistanceDistributionToHyperplanesExperiment.floatToByteArrayForPrint(devRes.getMaxR() - devRes.getMinR()));
            os.write(';');
        }

        // The line always ends with the query locator and the object locator, separated by ';'.
        os.write(queryLocator.getBytes());
        os.write(';');
        os.write(objectLocator.getBytes());
        os.write('\n');
    }
}

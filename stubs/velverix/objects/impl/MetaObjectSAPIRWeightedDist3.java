/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

/**
 * A CoPhIR/SAPIR meta object of MPEG-7 descriptors; plainest working form, as {@link MetaObjectSAPIRWeightedDist2}
 * with other weights (chosen for this stand-in).
 */
public class MetaObjectSAPIRWeightedDist3 extends MetaObjectSAPIRWeightedDist2 {
    private static final long serialVersionUID = 1L;

    private static final float COLOR_LAYOUT_WEIGHT = 2f;
    private static final float COLOR_STRUCTURE_WEIGHT = 3f;
    private static final float EDGE_HISTOGRAM_WEIGHT = 4f;
    private static final float HOMOGENEOUS_TEXTURE_WEIGHT = 0.5f;
    private static final float SCALABLE_COLOR_WEIGHT = 2f;

    /** The weighted fields, by name. */
    private static final Map<String, Float> WEIGHTS = weights(COLOR_LAYOUT_WEIGHT, COLOR_STRUCTURE_WEIGHT, EDGE_HISTOGRAM_WEIGHT,
            HOMOGENEOUS_TEXTURE_WEIGHT, SCALABLE_COLOR_WEIGHT);

    public MetaObjectSAPIRWeightedDist3(BufferedReader stream) throws IOException {
        super(stream);
    }

    @Override
    protected Map<String, Float> getWeights() {
        return WEIGHTS;
    }
}

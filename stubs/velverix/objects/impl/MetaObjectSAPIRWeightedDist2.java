/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;

/**
 * A CoPhIR/SAPIR meta object of MPEG-7 descriptors; plainest working form, text form as in {@link MetaObject}.
 * Distance = the weighted sum of the descriptors' distances over the fields both objects have (weights below, chosen
 * for this stand-in); other fields (e.g. a GPS location) are kept but do not count.
 */
public class MetaObjectSAPIRWeightedDist2 extends MetaObject {
    private static final long serialVersionUID = 1L;

    private static final float COLOR_LAYOUT_WEIGHT = 1f;
    private static final float COLOR_STRUCTURE_WEIGHT = 1f;
    private static final float EDGE_HISTOGRAM_WEIGHT = 1f;
    private static final float HOMOGENEOUS_TEXTURE_WEIGHT = 1f;
    private static final float SCALABLE_COLOR_WEIGHT = 1f;

    /** The weighted fields, by name. */
    private static final Map<String, Float> WEIGHTS = weights(COLOR_LAYOUT_WEIGHT, COLOR_STRUCTURE_WEIGHT, EDGE_HISTOGRAM_WEIGHT,
            HOMOGENEOUS_TEXTURE_WEIGHT, SCALABLE_COLOR_WEIGHT);

    /** The weights of the MPEG-7 fields, by name. */
    protected static Map<String, Float> weights(float colorLayout, float colorStructure, float edgeHistogram, float homogeneousTexture, float scalableColor) {
        return Map.of("ColorLayoutType", colorLayout, "ColorStructureType", colorStructure, "EdgeHistogramType", edgeHistogram,
                "HomogeneousTextureType", homogeneousTexture, "ScalableColorType", scalableColor);
    }

    public MetaObjectSAPIRWeightedDist2(BufferedReader stream) throws IOException {
        readObjects(stream);
    }

    /** The weighted fields of this class, by name. */
    protected Map<String, Float> getWeights() {
        return WEIGHTS;
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        return sumOfDistances((MetaObject) obj, getWeights());
    }
}

/*
 * Estimates a distance between a query object and a pivot-pair sketch. For each pair i, it takes
 * the pivots at indexes 2i and 2i+1 from the shared static list in SketchWithPivotsDistanceList,
 * which must be created first. It adds half the pivots' distance, then subtracts or adds dc
 * depending on whether the query and the sketch fall on the same side of that pair. Example: dp=4,
 * d1=1, d2=3, bit set gives dc=1 and a total of 2-1=1.
 */
package sf.objects.distanceFunctions.impl;

import velverix.objects.DistanceFunction;
import velverix.objects.LocalAbstractObject;

import sf.objects.impl.SketchWithPivotsDistanceList;

public class SketchHyperplaneDF implements DistanceFunction<LocalAbstractObject> {

    @Override
    public float getDistance(LocalAbstractObject o1, LocalAbstractObject o2) {
        float ret = 0;
        SketchWithPivotsDistanceList sketch = (SketchWithPivotsDistanceList)o2;
        // An odd pivot count leaves the last pivot unused, because the loop runs size/2 times.
        for(int i = 0; i < SketchWithPivotsDistanceList.getPivotsDistanceList().getPivots().size()/2; i++) {
            int piv1Idx = 2*i;
            int piv2Idx = 2*i+1;
            
            float d1 = o1.getDistance(sketch.getPivot(piv1Idx));
            float d2 = o1.getDistance(sketch.getPivot(piv2Idx));
            float dp = SketchWithPivotsDistanceList.getPivotsDistanceList().getDistance(piv1Idx, piv2Idx);
            
            ret += dp/2;
            
            // dc is |d1²-d2²|/(2·dp), computed from the query's distances to both pivots.
            float dc = Math.abs(d1*d1-d2*d2)/(2*dp);
            
            boolean bitSetValue = sketch.getBitValue(i);
            // A set bit is read as the sketch lying on the even-index pivot's side, and a clear
            // bit as the odd-index side; ties count as the same side for both.
            boolean sameHyperplaneSide = (bitSetValue && d1 <= d2) || (!bitSetValue && d1 >= d2);
            if(sameHyperplaneSide) {
                ret -= dc;
            }
            else {
                ret += dc;
            }            
        }
        // Clamps the sum so that subtractions never yield a negative distance.
        if(ret < 0) {
            return 0;
        }
        return ret;
    }

    @Override
    public Class<? extends SketchWithPivotsDistanceList> getDistanceObjectClass() {
        return SketchWithPivotsDistanceList.class;
    }
    
    
    
}

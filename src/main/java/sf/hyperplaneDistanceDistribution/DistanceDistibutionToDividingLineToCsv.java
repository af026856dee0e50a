/*
 * Writes one CSV record for each object and each pivot pair. The record says which pivot is nearer
 * and how far the object lies from the hyperplane equidistant to both pivots. Records are written
 * object by object, each covering every pair in list order. The abstract overload without pairs is
 * left to subclasses.
 */
package sf.hyperplaneDistanceDistribution;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import main.tools.oldNotUsed.DistanceDistributionToHyperplanesExperiment;

import velverix.objects.LocalAbstractObject;

public abstract class DistanceDistibutionToDividingLineToCsv {

	protected final List<LocalAbstractObject> pivots;
	protected final List<LocalAbstractObject> objects;
	
	public DistanceDistibutionToDividingLineToCsv(List<LocalAbstractObject> pivots, List<LocalAbstractObject>objects) {
		this.pivots = pivots;
		this.objects = objects;
	}
	
	/*
	 * 0 is side (0/1)
	 * 1 is dist to 0
	 * 2 is dist to 1
	 * 3 is pivot dist
	 * 4 is distance to hyperplane
	 */
	public void writeDistanceDistribution(OutputStream os, List<LocalAbstractObject[]> pivotPairs) throws IOException {
		for (int j=0;j<objects.size();j++){
			LocalAbstractObject obj = objects.get(j);
			for (int i = 0; i<pivotPairs.size();i++){
				LocalAbstractObject piv0 = pivotPairs.get(i)[0];
				LocalAbstractObject piv1 = pivotPairs.get(i)[1];
				float d0 = obj.getDistance(piv0);
				float d1 = obj.getDistance(piv1);
				float pivDist = piv0.getDistance(piv1);
				
				// Ties go to side 1; only a strictly closer first pivot gives 0.
				if (d0<d1){
					DistanceDistributionToHyperplanesExperiment.writeToOS(os, 0, false);
				}
				else{
					DistanceDistributionToHyperplanesExperiment.writeToOS(os, 1, false);
				}
				DistanceDistributionToHyperplanesExperiment.writeToOS(os,";",false); /*FIXME do CSVListu a preklopit jinam*/
				DistanceDistributionToHyperplanesExperiment.writeToOS(os, d0, false);
				DistanceDistributionToHyperplanesExperiment.writeToOS(os,";",false); /*FIXME do CSVListu a preklopit jinam*/
				DistanceDistributionToHyperplanesExperiment.writeToOS(os, d1, false);
				DistanceDistributionToHyperplanesExperiment.writeToOS(os,";",false); /*FIXME do CSVListu a preklopit jinam*/
				DistanceDistributionToHyperplanesExperiment.writeToOS(os, pivDist, false);
				DistanceDistributionToHyperplanesExperiment.writeToOS(os,";",false); /*FIXME do CSVListu a preklopit jinam*/
				
				// For Euclidean distances this is the object's signed offset from the
				// perpendicular bisector of the pivots; e.g. d0=3, d1=5, pivDist=4 gives (9-25)/8
				// = -2, written as 2. Coinciding pivots (pivDist 0) make the float division give
				// infinity or NaN.
				float distToHyperplane = (d0*d0-d1*d1)/(2*pivDist);
				distToHyperplane = Math.abs(distToHyperplane);
				// Only this last field of the record is written with the flag set to true.
				DistanceDistributionToHyperplanesExperiment.writeToOS(os, distToHyperplane, true);
			}
		}
	}
	
	public abstract void writeDistanceDistribution(OutputStream os) throws IOException;
}

/*
 * Overrides candidate-set retrieval of SketchAlgorithmWithRefinement. The query object is taken
 * from the encapsulated operation and ranked against the stored data by SketchHyperplaneDF in a
 * kNN query run through the parent's parallel sequential scan. The candidatesK best answers are
 * copied into the given operation, which is ended and returned for refinement.
 */
package sf.deprecated;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.AlgorithmMethodException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.objects.util.RankedSortedDistFunctionCollection;
import velverix.operations.AnswerType;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.algorithm.SketchAlgorithmWithRefinement;
import sf.objects.distanceFunctions.impl.SketchHyperplaneDF;

/**
 * Variant of Sketch algorithm with refinement supporting also asymmetric approach 
 */
public class SketchAlgorithmWithRefinementAsymmetric extends SketchAlgorithmWithRefinement {

    /**
     * All configuration, including candidatesK and the scan, is set up by the parent constructor.
     */
    public SketchAlgorithmWithRefinementAsymmetric(String name, Properties properties) throws Exception {
        super(name, properties);
    }

    @Override
    public GetCandidateSetOperation candidateSetOp(GetCandidateSetOperation op) {
        try {
            // načtení query objektu
            LocalAbstractObject queryObject = op.getEncapsulatedOperation().getQueryObject();

            // preselekce pomocí SF
            RankedSortedCollection collection = new RankedSortedDistFunctionCollection<>(new SketchHyperplaneDF(), queryObject, 0.0F);
            // z kolekce udělej query pro hledání porovnání SF, nastav CS jako počet droplých kandidátů
            KNNQueryOperation candPreselection = new KNNQueryOperation(queryObject, candidatesK, false, AnswerType.NODATA_OBJECTS, collection);
            // paralelního sequential scanu spočítá vzdálenosti
            candPreselection = parSequentialScan.executeOperation(candPreselection);

            // Answer objects are copied together with their computed sketch distances, so the
            // caller receives ranked candidates.
            op.addAll(candPreselection.getAnswerObjects()); // předání kandidátů i ohodnocení

            // The preselection is ended only after its answers are copied; op is ended so the
            // caller gets a finished operation.
            candPreselection.endOperation();
            op.endOperation();

            return op;
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            Logger.getLogger(SketchAlgorithmWithRefinement.class.getName()).log(Level.SEVERE, null, ex);
            // Checked failures are logged and rethrown unchecked, because the overridden signature
            // declares no exceptions.
            throw new RuntimeException(ex);
        }
    }
}

package teltavo.transformer;

import java.util.Iterator;

import velverix.objects.DistanceFunctionMultiObject;
import velverix.objects.DistanceFunctionMultiObjectAggregation;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.Approximate;
import velverix.operations.OperationErrorCode;
import velverix.operations.RankingQueryOperation;
import velverix.operations.query.ApproxKNNQueryOperation;
import velverix.operations.query.GetObjectsByLocatorsOperation;
import velverix.operations.query.KNNMultiQueryOperation;
import velverix.operations.query.KNNQueryByLocatorOperation;

/**
 * Transformer for kNN query by locator, which takes the objects found by the previous operation and creates a new kNN operation.
 * 
 */
public class KNNFromLocatorTransformer implements OperationTransformer<KNNQueryByLocatorOperation, GetObjectsByLocatorsOperation, RankingQueryOperation>{
    
    /**
     * Name of the parameter that is used by algorithm to check and include the approx parameters of the operation.
     */
    public static final String APPROX_PARAM_NAME = "APPROX_LEVEL";

    /**
     * Name of multi-distance function used for approximate multi queries.
     */
    public static final String MULTI_DIST_PARAM_NAME = "MULTI_DIST_FUNCTION";

    @Override
    public RankingQueryOperation transformOperation(KNNQueryByLocatorOperation origOperation, GetObjectsByLocatorsOperation previousStepResult) {
        // A missing or failed lookup finishes the original with QUERY_OBJ_ERROR and returns null,
        // which skips this step.
        if (previousStepResult == null || !previousStepResult.wasSuccessful()) {
            origOperation.endOperation(OperationErrorCode.QUERY_OBJ_ERROR);
            return null;
        }

        // One locator gives a single-object approximate kNN; more locators give a multi-object
        // kNN. The single case needs at least one answer object.
        if (origOperation.getNumberLocators() == 1) {
            // select the query object from the first item of previous results
            LocalAbstractObject queryObject = (LocalAbstractObject) previousStepResult.getAnswer().next().getObject();

            // create a new kNN operation in case of single locator in the query
            Integer approxParam = origOperation.getParameter(APPROX_PARAM_NAME, Integer.class, 0);
            // APPROX_LEVEL, defaulting to 0, becomes an absolute object count for local search.
            ApproxKNNQueryOperation query;
            // The original's answer collection is cloned into the new query when possible. If
            // cloning is not supported, the constructor without a collection is used.
            try {
                query = new ApproxKNNQueryOperation(queryObject, origOperation.getK(), false, origOperation.getAnswerType(), approxParam, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1f, origOperation.getAnswerCollectionClone());
            } catch (CloneNotSupportedException ex) {
                query = new ApproxKNNQueryOperation(queryObject, origOperation.getK(), origOperation.getAnswerType(), approxParam, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1f);
            }
            // copy original query parameters to the final query
            query.copyParameters(origOperation, false);

            return query;

        } else {
            // extract the query objects from the GetObjectsByLocatorsOperation      
            LocalAbstractObject[] queryObjects = new LocalAbstractObject[previousStepResult.getAnswerCount()];
            // The array is sized by the answer count. Slots the iterator does not fill stay null.
            Iterator<RankedAbstractObject> answer = previousStepResult.getAnswer();
            for (int i = 0; i < queryObjects.length; i++) {
                if (answer.hasNext()) {
                    queryObjects[i] = (LocalAbstractObject)answer.next().getObject();
                }
            }
            
            // extract the distance function for multi-query from parameters
            DistanceFunctionMultiObject<? super LocalAbstractObject> distance = origOperation.getParameter(MULTI_DIST_PARAM_NAME, DistanceFunctionMultiObject.class, DistanceFunctionMultiObjectAggregation.GEOMEAN);

            // create a new kNN operation
            KNNMultiQueryOperation query = new KNNMultiQueryOperation(queryObjects, origOperation.getK(), origOperation.getAnswerType(), distance);
            
            // copy original query parameters to the final query
            query.copyParameters(origOperation, false);
            
            return query;
        }
    }
    
    /**
     * Copies the processed query's values back, so callers of the original operation see the final
     * outcome.
     */
    @Override
    public void updateOperation(KNNQueryByLocatorOperation origOperation, RankingQueryOperation processedOperation) {
        // update parameters of the original operation to adopt the final processed values
        origOperation.updateFrom(processedOperation);        
    }
}

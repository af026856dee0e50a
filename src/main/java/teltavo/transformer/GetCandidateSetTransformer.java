package teltavo.transformer;

import java.io.Serializable;
import java.util.Map;

import velverix.operations.AbstractOperation;
import velverix.operations.Approximate;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.RankingSingleQueryOperation;
import velverix.operations.query.ApproxKNNQueryOperation;
import velverix.operations.query.ApproxRangeQueryOperation;

/**
 * Transformer for get candidate set operation.
 * 
 */
public class GetCandidateSetTransformer extends PickFieldAbstractTransformer implements OperationTransformer<RankingSingleQueryOperation, AbstractOperation, GetCandidateSetOperation>{
    
    /** Default size of the candidate set in case the operation has no such restraint */
    public final static int CAND_SET_SIZE_DEFAULT = 3000;
    
    /**
     * Creates new instance of GetCandidateSetTransformer without any field selection.
     */
    public GetCandidateSetTransformer() {
        // Locators are not copied; picked query objects keep their own keys.
        super(null, false);
    }

    /**
     * Creates new instance of GetCandidateSetTransformer that picks the given fields from objects of the given operation.
     * @param fieldName the name of the field from which the query object should be created
     */
    public GetCandidateSetTransformer(String fieldName) {
        super(fieldName, false);
    }
    
    /**
     * Without a field name, the original query is wrapped as is. With one, a copy carrying the
     * picked query object is wrapped.
     */
    @Override
    public GetCandidateSetOperation transformOperation(RankingSingleQueryOperation origOperation, AbstractOperation previousStepResult) {
        // acquire candidate set size constraint
        int candSetLocal = CAND_SET_SIZE_DEFAULT;
        if (origOperation instanceof Approximate) {
            Approximate approx = (Approximate) origOperation;
            // Only an absolute object count above zero overrides the default. For example
            // ABS_OBJ_COUNT with 500 gives 500, while any other search type or a value of 0 gives
            // 3000.
            if (approx.getLocalSearchType() == Approximate.LocalSearchType.ABS_OBJ_COUNT && approx.getLocalSearchParam() > 0)
                candSetLocal = approx.getLocalSearchParam();
        }        
        
        // create get candidate set operation from the original operation
        if (!toTransformObjects())
            return new GetCandidateSetOperation(origOperation, candSetLocal);
        else
            return new GetCandidateSetOperation(createNewOperation(origOperation), candSetLocal);
    }

    /**
     * Creates a new copy of the given original operation with selected query object given by field name specified in the transformer.
     * @param origOperation the original operation object to be used as a base for the new operation's parameters
     * @return a new operation with the query object set to the given field
     */
    private RankingSingleQueryOperation createNewOperation(RankingSingleQueryOperation origOperation) {
        // create a new operation object with the answer type and approximation settings of the current operation 
        RankingSingleQueryOperation retVal;
        // Only approximate kNN and approximate range queries can be rebuilt; any other type throws
        // when a field is set. The parameter map is copied afterwards so named parameters survive
        // on the copy.
        if (origOperation instanceof ApproxKNNQueryOperation) {
            ApproxKNNQueryOperation approx = (ApproxKNNQueryOperation) origOperation;
            retVal = new ApproxKNNQueryOperation(transformObject(approx.getQueryObject()), approx.getK(), false, approx.getAnswerType(), approx.getLocalSearchParam(), approx.getLocalSearchType(), -1f);
        } else if (origOperation instanceof ApproxRangeQueryOperation) {
            ApproxRangeQueryOperation approx = (ApproxRangeQueryOperation) origOperation;
            retVal = new ApproxRangeQueryOperation(transformObject(approx.getQueryObject()), approx.getRadius(), approx.getAnswerType(), approx.getLocalSearchParam(), approx.getLocalSearchType(), -1f);
        } else {
            throw new IllegalArgumentException("don't know how to create a new operation of this type: "+origOperation.getClass());
        }
        
        // copy the rest of parameters
        for (Map.Entry<String,? extends Serializable> param : origOperation.getParameterMap().entrySet())
            retVal.setParameter(param.getKey(), param.getValue());
        return retVal;
    }
    
    @Override
    public void updateOperation(RankingSingleQueryOperation origOperation, GetCandidateSetOperation processedOperation) {
    }
    
}

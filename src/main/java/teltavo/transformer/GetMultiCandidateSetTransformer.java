package teltavo.transformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.MergingGetCandidatesOperation;
import velverix.operations.RankingMultiQueryOperation;
import velverix.operations.query.KNNMultiQueryOperation;
import velverix.operations.query.KNNQueryOperation;
import velverix.operations.query.RangeMultiQueryOperation;
import velverix.operations.query.RangeQueryOperation;

/**
 * Transformer for get candidate set operation of multi-object queries.
 * 
 */
public class GetMultiCandidateSetTransformer extends PickFieldAbstractTransformer implements OperationTransformer<RankingMultiQueryOperation, AbstractOperation, GetCandidateSetOperation>{
    
    /** Default size of the candidate set in case the operation has no such restraint */
    public final static int CAND_SET_SIZE_DEFAULT = 3000;
    
    /** Transformer for single-object queries with the same field selection */    
    final GetCandidateSetTransformer singleTransformer;
    
    /**
     * Creates new instance of GetMultiCandidateSetTransformer without any field selection.
     */
    public GetMultiCandidateSetTransformer() {
        super(null, false);
        singleTransformer = new GetCandidateSetTransformer();
    }

    /**
     * Creates new instance of GetMultiCandidateSetTransformer that picks the given fields from objects of the given operation.
     * @param fieldName the name of the field from which the query object should be created
     */
    public GetMultiCandidateSetTransformer(String fieldName) {
        super(fieldName, false);
        singleTransformer = new GetCandidateSetTransformer(fieldName);
    }
    
    
    /**
     * The size limit comes from the APPROX_LEVEL parameter, defaulting to 3000, and not from the
     * local search settings as in the single-object transformer. The previous result is ignored.
     */
    @Override
    public GetCandidateSetOperation transformOperation(RankingMultiQueryOperation origOperation, AbstractOperation ignore) {
        // get maximal size of the candidate set
        int approxLevel = origOperation.getParameter("APPROX_LEVEL", Integer.class, CAND_SET_SIZE_DEFAULT);
        
        // we will create a shared blocking queue for all sub operations
        BlockingQueue<String> linkedBlockingQueue = MergingGetCandidatesOperation.createCandLocQueue();
        
        // we will create sub operations from given query objects
        List<GetCandidateSetOperation> subCandidates = new ArrayList<>(origOperation.getQueryObjectsCount());
        // One sub-operation is made per query object, all sharing one queue and limit. For
        // example, 3 query objects give 3 sub-operations each limited to approxLevel.
        for (LocalAbstractObject queryObject : origOperation.getQueryObjects()) {
            // query object may be transformed by picking the configured field
            LocalAbstractObject transformObject = transformObject(queryObject);
            
            // Multi-queries that are neither kNN nor range add nothing, so the merging operation
            // gets no sub-operations.
            if (origOperation instanceof KNNMultiQueryOperation) {
                // Each sub-query is a plain single-object query with the same k, or radius, and
                // answer type as the multi-query.
                subCandidates.add( new GetCandidateSetOperation(new KNNQueryOperation(transformObject, ((KNNMultiQueryOperation) origOperation).getK(), origOperation.getAnswerType()), approxLevel, linkedBlockingQueue));
            } else if (origOperation instanceof RangeMultiQueryOperation) {
                subCandidates.add( new GetCandidateSetOperation(new RangeQueryOperation(transformObject, ((RangeMultiQueryOperation) origOperation).getRadius(), origOperation.getAnswerType()), approxLevel, linkedBlockingQueue));
            }
        }
        
        // create the merging call of get candiate set operations (each with single query object)
        return new MergingGetCandidatesOperation(subCandidates, linkedBlockingQueue);
    }
    
    
    /**
     * Nothing is copied back to the original operation.
     */
    @Override
    public void updateOperation(RankingMultiQueryOperation origOperation, GetCandidateSetOperation processedOperation) {
    }
    
}

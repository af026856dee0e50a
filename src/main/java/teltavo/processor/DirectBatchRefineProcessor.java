package teltavo.processor;

import java.util.List;

import velverix.operations.query.RefineCandidateOperation;

import teltavo.filter.DataObjectCondition;
import teltavo.filter.FieldFilteringIterator;
import teltavo.filter.SelectionCondition;
import teltavo.idstorage.IDStore;

/**
 * This class evaluates a search operation over data objects that are retrieved from an ID storage using
 * IDs sent by a GetCandidateSetOperation.
 */
public class DirectBatchRefineProcessor extends AbstractBatchRefineProcessor {

    /**
     * Storages for object refinements (using locators retrieved from the candidate set operation searching part)
     */
    protected final IDStore idStorage;

    /** Filtering selection condition */
    protected final SelectionCondition condition;

    //****************** Constructors ******************//

    public DirectBatchRefineProcessor(IDStore idStorage, RefineCandidateOperation operation) {
        super(operation);
        this.idStorage = idStorage;
        // condition may be null, in which case every read object is evaluated without filtering.
        this.condition = DataObjectCondition.valueOf(operation);
    }

    ////////////////////////////////////////////////
    //          Refinement methods                //
    ////////////////////////////////////////////////


    @Override
    protected void refineBatch(List<String> currentBatch) throws CloneNotSupportedException {
        // process the currently read list of objects using appropriate search query
        if (condition == null) {
            // IDs in the batch are resolved through idStorage, and the resulting iterator is
            // evaluated directly.
            searchOperation.evaluate(idStorage.readObjects(currentBatch));
        } else {
            // Objects read from the store are filtered by condition before the search operation
            // sees them.
            searchOperation.evaluate(new FieldFilteringIterator(idStorage.readObjects(currentBatch), condition));
        }
    }


}

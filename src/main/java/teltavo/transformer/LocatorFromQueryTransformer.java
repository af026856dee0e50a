package teltavo.transformer;

import java.util.Iterator;

import velverix.objects.DistanceFunction;
import velverix.objects.impl.MetaObjectFixedMap;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.AbstractOperation;
import velverix.operations.AnswerType;
import velverix.operations.query.GetObjectsByLocatorsOperation;
import velverix.operations.query.LocatorQueryOperation;

/**
 * Transformer that creates from a query operation a new operation that will collect the underlying objects.
 * The resulting operation is to be retrieved from the navigation from the final processor.
 * 
 */
public class LocatorFromQueryTransformer implements OperationTransformer<LocatorQueryOperation, AbstractOperation, GetObjectsByLocatorsOperation>{

    /**
     * Name of the parameter that is used by algorithm to check and include the distance function of the operation.
     */
    public static final String DIST_PARAM_NAME = "DIST_FUNCTION";
    
    /**
     * The previous result is ignored; only the query's locators are used.
     */
    @Override
    public GetObjectsByLocatorsOperation transformOperation(LocatorQueryOperation origOperation, AbstractOperation ignored) {
        // create an operation collecting the objects with the query locators
        return new GetObjectsByLocatorsOperation(origOperation.getLocators(), null, AnswerType.CLEARED_OBJECTS);
    }

    /**
     * Without a DIST_FUNCTION parameter the retrieved objects are left as they are.
     */
    @Override
    public void updateOperation(LocatorQueryOperation origOperation, GetObjectsByLocatorsOperation processedOperation) {
        // assign the given distance function to the meta objects which are to be obtained and returned
        DistanceFunction distance = origOperation.getParameter(DIST_PARAM_NAME, DistanceFunction.class);
        if (distance != null) {
            // get objects from the answer
            Iterator<RankedAbstractObject> answer = processedOperation.getAnswer();
            while (answer.hasNext()) {
                // assign distance if it is a MetaObjectFixedMap object
                RankedAbstractObject next = answer.next();
                // Only MetaObjectFixedMap answers get the distance function; other objects pass
                // unchanged.
                if (next.getObject() instanceof MetaObjectFixedMap)
                    ((MetaObjectFixedMap)next.getObject()).setDistance(distance);
            }
        }
    }
}

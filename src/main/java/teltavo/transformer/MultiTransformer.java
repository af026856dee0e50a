package teltavo.transformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import velverix.operations.AbstractOperation;

/**
 * Transformer class that apply several transformations in a sequence
 * 
 */
public class MultiTransformer implements OperationTransformer<AbstractOperation, AbstractOperation, AbstractOperation>{

    
    /**
     * Array of transformers that are called on {@link #transformOperation(velverix.operations.AbstractOperation, velverix.operations.AbstractOperation)}.
     * The first transformer is called with the original operation and last one returns the transformed operation to be processed.
     */
    private final OperationTransformer[] transformers;

    /** The operations given to each transformer, by the transformed operation they ended in, until its {@link #updateOperation} */
    private final Map<AbstractOperation, List<AbstractOperation>> transformerInputs = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Creates new instance of MultiTransformer with the list of transformers to be used.
     * @param trans the transformers to be applied in the given order
     */
    public MultiTransformer(OperationTransformer... trans) {
        this.transformers = trans;
    }

    
    
    /**
     * Each transformer gets the previous one's output and the same previous step result. A null
     * from one transformer is passed on to the next.
     */
    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        AbstractOperation toReturn = origOperation;
        List<AbstractOperation> inputs = new ArrayList<>(transformers.length);
        for (OperationTransformer transformer : transformers) {
            // The input is stored by position, so inputs.get(i) is exactly what transformers[i]
            // received.
            inputs.add(toReturn);
            toReturn = transformer.transformOperation(toReturn, previousStepResult);            
        }
        // Recorded only for a new result object, keyed by identity in a synchronized map so
        // distinct but equal operations and concurrent steps don't collide.
        if (toReturn != null && toReturn != origOperation)
            transformerInputs.put(toReturn, inputs);
        return toReturn;
    }

    /**
     * The entry is removed so the map doesn't grow. An unknown processedOperation, such as the
     * original itself, updates nothing.
     */
    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        // each transformer, the last first, updates its input from its output
        List<AbstractOperation> inputs = transformerInputs.remove(processedOperation);
        // With transformers A then B, B updates its input from the final operation, then A updates
        // the original from B's input.
        for (int i = transformers.length - 1; inputs != null && i >= 0; i--) {
            transformers[i].updateOperation(inputs.get(i), processedOperation);
            processedOperation = inputs.get(i);
        }
    }
    
}

package teltavo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import velverix.algorithms.Algorithm;
import velverix.algorithms.NavigationDirectory;
import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.executor.OperationExecutor;
import teltavo.processor.ExecuteProcessor;

/**
 * Instance of this class manage all the search algorithms inside the super GNAT.
 * 
 */
public class TeltaVoManager extends Algorithm implements NavigationDirectory {

    /* CONSTANTS */
    private static final long serialVersionUID = 8592102L;
    /** Class logger */
    public static final Logger logger = Logger.getLogger(TeltaVoManager.class.getName());
    
    /* DATA */
    /** Map of algorithms */
    protected final Map<String, Algorithm> algorithms = new HashMap<String, Algorithm>();
    /** List of operation executors */
    protected final List<OperationExecutor> operationExecutors;

    /**
     * Creates a new manager with the given named algorithms and operation executors.
     * @param indexAlgorithms the managed algorithms
     * @param algorithmNames the names of the managed algorithms
     * @param executors the operation executors
     * @throws IllegalArgumentException when the arrays are null or of different lengths
     */
    @Algorithm.AlgorithmConstructor(description = "creates locator-storage wrapper for the given algorithm", arguments = {"map of 'name': 'algorithm'"})
    public TeltaVoManager(Algorithm[] indexAlgorithms, String[] algorithmNames, OperationExecutor... executors) throws IllegalArgumentException {
        super("Similarity Cloud Manager");
        // Names and algorithms are paired by index, so the arrays must match in length.
        if (indexAlgorithms == null || algorithmNames == null || indexAlgorithms.length != algorithmNames.length)
            throw new IllegalArgumentException("arrays with algorithms and with their names must be of the same length");
        for (int i = 0; i < indexAlgorithms.length; i++) {
            // A repeated name keeps only the last algorithm given for it.
            this.algorithms.put(algorithmNames[i], indexAlgorithms[i]);
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and the add/remove methods
        // below need a growable list. A null executors array throws here; no executors gives an
        // empty list.
        this.operationExecutors = new ArrayList<OperationExecutor>(Arrays.asList(executors));
    }

    /**
     * Returns unmodifiable list operation executors.
     * @return unmodifiable list operation executors
     */
    public List<OperationExecutor> getOperationExecutors() {
        // The returned view is read-only but reflects later adds and removes.
        return Collections.unmodifiableList(operationExecutors);
    }

    /**
     * Returns string representation of operation executors.
     * @return string representation of operation executors
     */
    public String listExecutors() {
        StringBuilder stringBuilder = new StringBuilder();
        int counter = 0;
        for (OperationExecutor operationExecutor : operationExecutors) {
            // Numbering starts at 0, so the printed number is the index accepted by removeExecutor
            // and addExecutor.
            stringBuilder.append(counter ++).append(". ").append(operationExecutor.toString()).append('\n');
        }
        return stringBuilder.toString();
    }

    /**
     * Adds new executor to the list of executors. New executor is added to the end of the list, therefore, it is
     * the lowest priority executor for this manager.
     * @param executor the new executor
     */
    public void addExecutor(OperationExecutor executor) {
        // List order is priority order in getNavigationProcessor.
        operationExecutors.add(executor);
    }

    /**
     * Adds new executor to the list of executors at given position.
     * @param executor the new executor
     * @param position the position of new executor in the list
     */
    public void addExecutor(OperationExecutor executor, int position) {
        // Position must be between 0 and the current size inclusive, otherwise
        // IndexOutOfBoundsException.
        operationExecutors.add(position, executor);
    }

    /**
     * Removes executor from the list of executors.
     * @param index the index of the executor to be removed
     */
    public void removeExecutor(int index) {
        // Later executors shift down by one, changing their printed numbers.
        operationExecutors.remove(index);
    }

    /**
     * Returns unmodifiable map of algorithms.
     * @return unmodifiable map of algorithms
     */
    public Map<String, Algorithm> getAlgorithms() {
        return Collections.unmodifiableMap(algorithms);
    }

    /**
     * Returns string representation of algorithms in this instance.
     * @return string representation of algorithms in this instance
     */
    public String listAlgorithms() {
        StringBuilder builder = new StringBuilder();
        // HashMap order is unspecified, so the listed order may differ between runs.
        for (Map.Entry<String, Algorithm> algorithm : algorithms.entrySet()) {
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(algorithm.getKey()).append(": ").append(algorithm.getValue().getName());
        }
        return builder.toString();
    }

    /**
     * Adds new algorithm that will be able to execute some operations of this manager.
     * @param algName the name of algorithm
     * @param algorithm algorithm
     */
    public void addAlgorithm(String algName, Algorithm algorithm) {
        // An existing name is silently replaced.
        algorithms.put(algName, algorithm);
    }

    /**
     * Executors are tried in list order and the first one yielding a processor wins. One that
     * matches but yields null does not stop the search. Null means no executor can handle the
     * operation.
     */
    @Override
    public NavigationProcessor<? extends AbstractOperation> getNavigationProcessor(AbstractOperation operation) {
        for (OperationExecutor executor : operationExecutors) {
            if (executor.match(this, operation)) {
                ExecuteProcessor processor = ExecuteProcessor.getProcessor(this, operation, executor);
                if (processor != null)
                    return processor;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getName()).append(" with the following algorithm: ");
        builder.append(listAlgorithms());
        builder.append("\nOperation executors :\n");
        builder.append(listExecutors());
        return builder.toString();
    }
}

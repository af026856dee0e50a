/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import velverix.operations.AbstractOperation;
import velverix.statistics.OperationStatistics;
import velverix.statistics.StatisticTimer;

/**
 * A search algorithm. An operation is processed by the algorithm's navigation processor, if it is a
 * {@link NavigationDirectory} that has one for it, else by the public one-argument method whose parameter
 * is the most specific operation type the operation is an instance of.
 */
public abstract class Algorithm implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Marks the constructors a host program may use to create the algorithm. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.CONSTRUCTOR)
    public @interface AlgorithmConstructor {
        String description();

        String[] arguments();
    }

    private final String algorithmName;
    private transient ExecutorService operationsThreadPool;
    private transient OperationStatistics operationStatistics;

    public Algorithm(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getName() {
        return algorithmName;
    }

    public ExecutorService getOperationsThreadPool() {
        return operationsThreadPool;
    }

    public void setOperationsThreadPool(ExecutorService operationsThreadPool) {
        this.operationsThreadPool = operationsThreadPool;
    }

    /** The statistics of this algorithm; the timer "OperationTime" sums the time spent in executeOperation. */
    public synchronized OperationStatistics getOperationStatistics() {
        if (operationStatistics == null) {
            operationStatistics = new OperationStatistics();
        }
        return operationStatistics;
    }

    public <T extends AbstractOperation> T executeOperation(T operation) throws AlgorithmMethodException, NoSuchMethodException {
        long start = System.currentTimeMillis();
        try {
            if (this instanceof NavigationDirectory) {
                NavigationProcessor<T> processor = ((NavigationDirectory) this).getNavigationProcessor(operation);
                if (processor != null) {
                    NavigationProcessors.execute(getOperationsThreadPool(), processor);
                    return operation;
                }
            }
            findHandler(operation.getClass()).invoke(this, operation);
            return operation;
        } catch (InvocationTargetException e) {
            throw new AlgorithmMethodException(e.getCause());
        } catch (IllegalAccessException | InterruptedException | CloneNotSupportedException e) {
            throw new AlgorithmMethodException(e);
        } finally {
            getOperationStatistics().getStatistics("OperationTime", StatisticTimer.class).add(System.currentTimeMillis() - start);
        }
    }

    /** The public one-argument method taking the most specific operation type that fits. */
    private Method findHandler(Class<?> operationClass) throws NoSuchMethodException {
        Method best = null;
        for (Method method : getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !AbstractOperation.class.isAssignableFrom(params[0]) || !params[0].isAssignableFrom(operationClass)
                    || method.isBridge() || isFrameworkMethod(method)) {
                continue;
            }
            if (best == null || best.getParameterTypes()[0].isAssignableFrom(params[0])) {
                best = method;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException("Algorithm " + getClass().getName() + " has no method for " + operationClass.getName());
        }
        return best;
    }

    private static boolean isFrameworkMethod(Method method) {
        for (Class<?> cls : new Class<?>[]{Algorithm.class, NavigationDirectory.class}) {
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(method.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores the algorithm with its data (Java serialization). */
    public void storeToFile(String path) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(this);
        }
    }

    public static Algorithm restoreFromFile(String path) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (Algorithm) in.readObject();
        }
    }

    /** Releases what the algorithm holds. */
    public void destroy() throws Throwable {
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() throws Throwable {
    }
}

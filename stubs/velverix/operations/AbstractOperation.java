/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import velverix.utility.ErrorCode;
import velverix.utility.Parametric;

/** An operation: its parameters and the code it ended with (none while it runs). */
public abstract class AbstractOperation implements Serializable, Parametric {
    private static final long serialVersionUID = 1L;

    private volatile ErrorCode errorCode;
    private final Map<String, Serializable> parameters = Collections.synchronizedMap(new HashMap<>());

    public void endOperation() {
        endOperation(OperationErrorCode.RESPONSE_RETURNED);
    }

    public void endOperation(ErrorCode code) {
        this.errorCode = code;
    }

    public boolean isFinished() {
        return errorCode != null;
    }

    public boolean wasSuccessful() {
        return errorCode != null && errorCode.isSuccess();
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Serializable getParameter(String name) {
        return parameters.get(name);
    }

    public <T> T getParameter(String name, Class<? extends T> cls) {
        return getParameter(name, cls, null);
    }

    public <T> T getParameter(String name, Class<? extends T> cls, T defaultValue) {
        Object value = parameters.get(name);
        return cls.isInstance(value) ? cls.cast(value) : defaultValue;
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, (Serializable) value);
    }

    @Override
    public Map<String, ? extends Serializable> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    /** Copies the source's parameters; without overwrite the ones already set stay. */
    public void copyParameters(AbstractOperation source, boolean overwrite) {
        for (Map.Entry<String, ? extends Serializable> e : source.getParameterMap().entrySet()) {
            if (overwrite || !parameters.containsKey(e.getKey())) {
                parameters.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Takes over the outcome and parameters of an operation processed in its place. */
    public void updateFrom(AbstractOperation processed) {
        copyParameters(processed, true);
        if (processed.errorCode != null) {
            errorCode = processed.errorCode;
        }
    }
}

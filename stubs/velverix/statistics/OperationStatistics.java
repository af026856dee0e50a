/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.statistics;

import java.util.HashMap;
import java.util.Map;

/** Named statistics, created on first use. */
public class OperationStatistics {
    private static final ThreadLocal<OperationStatistics> THREAD_STATISTICS = ThreadLocal.withInitial(OperationStatistics::new);

    private final Map<String, Object> statistics = new HashMap<>();

    public synchronized <T> T getStatistics(String name, Class<T> cls) {
        Object stat = statistics.get(name);
        if (!cls.isInstance(stat)) {
            try {
                stat = cls.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create statistics " + cls, e);
            }
            statistics.put(name, stat);
        }
        return cls.cast(stat);
    }

    /** The counter of the operation processed by the current thread. */
    public static StatisticCounter getOpStatisticCounter(String name) {
        return THREAD_STATISTICS.get().getStatistics(name, StatisticCounter.class);
    }
}

/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.statistics;

/** Accumulated time in milliseconds. */
public class StatisticTimer {
    private long millis;

    public synchronized void add(long addMillis) {
        millis += addMillis;
    }

    public synchronized void reset() {
        millis = 0;
    }

    public synchronized long get() {
        return millis;
    }
}

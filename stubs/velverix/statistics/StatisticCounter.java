/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.statistics;

/** A named value. */
public class StatisticCounter {
    private volatile long value;

    public void set(long value) {
        this.value = value;
    }
}

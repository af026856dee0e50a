/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

/** A distance function between two objects. */
public interface DistanceFunction<T> {
    float getDistance(T o1, T o2);

    Class<? extends T> getDistanceObjectClass();
}

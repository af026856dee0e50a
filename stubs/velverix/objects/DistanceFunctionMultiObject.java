/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

/** A distance of one object to several objects at once. */
public interface DistanceFunctionMultiObject<T> {
    float getDistanceMultiObject(T[] objects, T object);
}

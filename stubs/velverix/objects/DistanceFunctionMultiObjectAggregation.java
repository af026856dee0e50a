/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

/** Aggregations of the distances of an object to several query objects. */
public enum DistanceFunctionMultiObjectAggregation implements DistanceFunctionMultiObject<LocalAbstractObject> {
    /** the geometric mean of the distances */
    GEOMEAN;

    @Override
    public float getDistanceMultiObject(LocalAbstractObject[] objects, LocalAbstractObject object) {
        double product = 1;
        for (LocalAbstractObject query : objects) {
            product *= query.getDistance(object);
        }
        return (float) Math.pow(product, 1.0 / objects.length);
    }
}

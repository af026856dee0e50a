package teltavo.filter;

import java.util.NoSuchElementException;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;

/**
 * Iterator that passes on only those objects of the source iterator that the selection condition matches
 * (objects that are not of the condition's expected class do not match).
 *
 * @param <T> the type of iterated objects
 */
public class FieldFilteringIterator<T extends LocalAbstractObject> extends AbstractObjectIterator<T> {

    /** Iterator of all objects */
    protected final AbstractObjectIterator<T> source;
    /** Condition the passed objects match */
    @SuppressWarnings("rawtypes")
    protected final SelectionCondition condition;
    /** Next matching object, or null if not looked up yet */
    private T next;

    public FieldFilteringIterator(AbstractObjectIterator<T> source, SelectionCondition<?> condition) {
        this.source = source;
        this.condition = condition;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean hasNext() {
        while (next == null && source.hasNext()) {
            T object = source.next();
            if (condition.getExpectedClass().isInstance(object) && condition.matches(condition.getExpectedClass().cast(object)))
                next = object;
        }
        return next != null;
    }

    @Override
    public T next() {
        if (!hasNext())
            throw new NoSuchElementException();
        T ret = next;
        next = null;
        return ret;
    }
}

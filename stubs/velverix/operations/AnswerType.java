/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

/** What the answer of a query holds; this stand-in keeps the objects themselves for every type. */
public enum AnswerType {
    NODATA_OBJECTS,
    CLEARED_OBJECTS,
    ORIGINAL_OBJECTS
}

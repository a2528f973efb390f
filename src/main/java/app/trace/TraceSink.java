/*
 * Declares TraceSink, an interface without methods that only marks implementing types.
 */
package app.trace;

public interface TraceSink {

}

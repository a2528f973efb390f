/*
 * Exposes two strings through separate first and second getters.
 */
package sdk.data.api;

public interface TextPair{
    public abstract String getFirstText();
    public abstract String getSecondText();
}

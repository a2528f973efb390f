/*
 * Holds one eagerly built SdkInstance; the private constructor stops any other instance being
 * made.
 */
package app.bootstrap;

public final class SdkInstance {

    public static final SdkInstance INSTANCE = new SdkInstance();

    private SdkInstance() {
    }
}

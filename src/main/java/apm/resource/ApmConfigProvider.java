/*
 * Supplies the APM sampling configuration JSON that the resource reporter parses.
 */
package apm.resource;

public interface ApmConfigProvider {

    /**
     * apm上报采样率配置，JSON格式，包含samplerate和domainWhiteList
     */
    String apmSampleRate();
}

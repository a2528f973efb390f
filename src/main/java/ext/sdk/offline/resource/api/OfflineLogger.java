package ext.sdk.offline.resource.api;

/**
 * The host-facing name of the offline SDK's log sink.
 */
public interface OfflineLogger extends offline.resource.Logger2 {
}

package jaldalix.common.plugin;

/**
 * Intervals of the compensators, in seconds; a negative value stops the chain.
 */
public interface IntervalSettings {
    long getPollInterval();

    long getHeartbeatInterval();
}

package jaldalix.common.plugin;

/**
 * The strategy a channel config carries.
 */
public interface ChannelStrategy {
}

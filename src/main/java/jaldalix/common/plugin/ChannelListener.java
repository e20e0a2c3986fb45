package jaldalix.common.plugin;

/**
 * The listener a channel config carries.
 */
public interface ChannelListener {
}

package jaldalix.common.plugin;

/**
 * The strategy a channel config gets when none is set.
 */
public class DefaultChannelStrategy implements ChannelStrategy {
}

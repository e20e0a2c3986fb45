package websocket.common.plugin;

/**
 * A topic a client subscribes to, named by its string.
 */
public final class Topic {
    public final String name;

    public Topic(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Topic && String.valueOf(name).equals(String.valueOf(((Topic) o).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}

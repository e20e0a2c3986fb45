package websocket.common.plugin;

/**
 * Lazily built, cached value: the first get builds it through create with the arguments given
 * there, and every later get returns that same value.
 */
public abstract class LazyHolder<T> {
    private volatile T value;

    protected abstract T create(Object... args);

    public T get(Object... args) {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = create(args);
                    value = result;
                }
            }
        }
        return result;
    }
}

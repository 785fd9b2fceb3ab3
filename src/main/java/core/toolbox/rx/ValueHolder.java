package core.toolbox.rx;

/**
 * A value for a stream that may be null (Rx streams carry no nulls).
 */
public class ValueHolder<T> {
    private final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}

package core.toolbox;

/**
 * Told of each change of a subject S: the message M and extra info I.
 */
public interface Observer<S, M, I> {
    void onChange(S subject, M message, I info);
}

// Stands in for RxJava 2's Function (io.reactivex.functions.Function) under its shrunk name.
package g.b.c0;

public interface f_2<T, R> {
    R apply(T value) throws Exception;
}

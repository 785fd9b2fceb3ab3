// Stands in for RxJava 2's Predicate (io.reactivex.functions.Predicate) under its shrunk name.
package g.b.c0;

public interface h_2<T> {
    boolean a(T value) throws Exception;
}

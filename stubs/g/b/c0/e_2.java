// Stands in for RxJava 2's Consumer (io.reactivex.functions.Consumer) under its shrunk name.
package g.b.c0;

public interface e_2<T> {
    void accept(T value) throws Exception;
}

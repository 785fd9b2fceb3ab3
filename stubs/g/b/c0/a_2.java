// Stands in for RxJava 2's Action (io.reactivex.functions.Action) under its shrunk name.
package g.b.c0;

public interface a_2 {
    void run() throws Exception;
}

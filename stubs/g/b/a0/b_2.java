// Stands in for RxJava 2's Disposable (io.reactivex.disposables.Disposable) under its shrunk name.
package g.b.a0;

public interface b_2 {
    void dispose();
}

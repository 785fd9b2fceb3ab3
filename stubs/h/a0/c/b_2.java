// Stands in for Kotlin's Function1 under its shrunk name; extends kotlin.jvm.functions.Function1.
package h.a0.c;

import kotlin.jvm.functions.Function1;

public interface b_2<P, R> extends Function1<P, R> {
}

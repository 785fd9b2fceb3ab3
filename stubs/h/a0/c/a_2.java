// Stands in for Kotlin's Function0 under its shrunk name; extends kotlin.jvm.functions.Function0.
package h.a0.c;

import kotlin.jvm.functions.Function0;

public interface a_2<R> extends Function0<R> {
}

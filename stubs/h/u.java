// Stands in for Kotlin's Unit under its shrunk name; callers use it only as a type and return null.
package h;

public final class u {
    private u() {
    }
}

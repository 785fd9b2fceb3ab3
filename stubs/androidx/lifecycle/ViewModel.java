// Stands in for androidx ViewModel: a plain base class for state kept across activity recreation.
package androidx.lifecycle;

public abstract class ViewModel {
}

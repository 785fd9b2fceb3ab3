package f.b;

/**
 * Flags of an ad request, sent with DFP requests.
 */
public class AdRequestFlags {
    public final boolean a;
    public final boolean b;
    public final boolean c;

    public AdRequestFlags(boolean a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}

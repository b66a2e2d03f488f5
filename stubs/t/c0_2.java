// Stand-in for the cloud file-storage client's write mode (the code calls it t.c0_2); d = overwrite.
package t;

public final class c0_2 {

    public static final c0_2 d = new c0_2();

    private c0_2() {
    }
}

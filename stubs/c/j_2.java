// Stand-in for the cloud file-storage client's checked exception (the code calls it c.j_2).
package c;

public class j_2 extends Exception {

    public j_2(String message) {
        super(message);
    }
}

// Stand-in for the cloud storage sign-in's token store: null until d.a_2.b() has signed in.
package auth;

public class TokenStore {

    private static String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
    }
}

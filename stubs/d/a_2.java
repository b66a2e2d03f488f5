// Stand-in for the cloud storage sign-in (the code calls it d.a_2): b() signs in at once, after
// which auth.TokenStore answers a token.
package d;

import android.content.Context;

import java.util.UUID;

public class a_2 {

    public static void b(Context context, String appKey) {
        auth.TokenStore.setToken(UUID.randomUUID().toString());
    }
}

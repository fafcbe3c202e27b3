// Stand-in for the Ayla SDK's UsernameAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.google.gson.JsonObject;

/** Signs in with an e-mail address and a password. */
public class UsernameAuthProvider extends BaseAuthProvider {

    private final String username;
    private final String password;

    public UsernameAuthProvider(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void authenticate(AuthProviderListener listener, String sessionName) {
        if (AylaNetworks.sharedInstance() == null) {
            listener.didFailAuthentication(new PreconditionError("AylaNetworks is not initialized"));
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("email", username);
        user.addProperty("password", password);
        user.add("application", application());
        JsonObject body = new JsonObject();
        body.add("user", user);
        postSignIn("users/sign_in.json", body, listener);
    }
}

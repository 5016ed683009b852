// Stand-in for the Facebook SDK (a sign-in service, not available here): hands the login screen's result (request code
// LoginManager.REQUEST_CODE) to the registered callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.Callbacks();
        }
    }
}

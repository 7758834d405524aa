// Stand-in for the Facebook SDK's CallbackManager, which can't run here (no Facebook login): no
// Facebook callbacks are registered, so no activity result is ever handled by it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

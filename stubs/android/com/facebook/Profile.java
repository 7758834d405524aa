// Stand-in for the Facebook SDK's Profile, which can't be had here (no Facebook login): the app only
// declares a field of this type.
package com.facebook;

public final class Profile {
    private Profile() {
    }
}

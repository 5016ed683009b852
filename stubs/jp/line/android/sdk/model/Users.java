// Stand-in for the LINE SDK (not available here): a list of friends.
package jp.line.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Users {
    public final List<User> users = new ArrayList<User>();

    @Override
    public String toString() {
        return "Users " + users.size();
    }
}

// Stand-in for the Hyphenate chat SDK's EMError (com.hyphenate), which can't be had here: the codes the
// stand-in raises, with the SDK's values.
package com.hyphenate;

public class EMError {
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int SERVER_SERVICE_RESTRICTED = 305;
}

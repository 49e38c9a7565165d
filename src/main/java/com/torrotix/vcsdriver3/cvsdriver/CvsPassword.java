package com.torrotix.vcsdriver3.cvsdriver;

/**
 * Keeps the CVS password out of what is shown of a CVS root.
 */
public final class CvsPassword {

    /**
     * Removes the password from a value such as <code>:pserver:user:password@host:/repo</code>.
     * @param   variable    the value, may be null
     * @param   password    the password, may be null
     * @return the value without <code>:password</code> before the <code>@</code>
     */
    public static String removePasswordFromVariable(String variable, String password) {
        String result = variable;
        if (variable != null && password != null && password.length() > 0) {
            result = variable.replace(":" + password + "@", "@");
        }
        return result;
    }

    private CvsPassword() {
    }
}

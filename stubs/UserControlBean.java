package stubs;

import java.awt.Label;

/**
 * Stand-in for a user control (a JavaBean) that a project ships with its visualisation and a
 * user-control element names by its class (usercontrol-id stubs.UserControlBean). The client
 * places it at the element's rectangle and calls invokeBeanMethods every update period with the
 * values of the element's method and parameter variables; a non-empty result is written back to
 * the parameter variable. This one knows one method, "upper": it shows the parameter and
 * answers it in upper case, or nothing once it is upper case already.
 */
public class UserControlBean extends Label
{
    public UserControlBean()
    {
        super("user control");
    }

    /**
     * @param stMethods the method to run, "upper"
     * @param stParams its parameter
     * @return the parameter in upper case, or "" if there is nothing to change
     */
    public String invokeBeanMethods(String stMethods, String stParams)
    {
        setText(stMethods + ": " + stParams);
        if (stMethods.equals("upper") && !stParams.equals(stParams.toUpperCase()))
            return stParams.toUpperCase();
        return "";
    }
}

/*
 * Checked exception with an optional message passed to Exception.
 */
package renvaza.communication;

public class OnlineLayerException extends Exception {
    public OnlineLayerException() {
    }
    public OnlineLayerException(String msg) {
        super(msg);
    }
}

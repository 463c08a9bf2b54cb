/*
 * Callback told when the set of registered trend variables changes.
 */
package renvaza.communication;

public interface ITrendRegistrationChangeNotify{

    public void notifyRegistryChange();
}

/*
 * Keeps registered trend variables as a Hashtable from name to VarLocation and calls the optional
 * notification client when the set changes. Removal and clearing always notify, even when nothing
 * was stored.
 */
package renvaza.communication;

import java.util.Hashtable;

import renvaza.VarLocation;
import renvaza.util.UtilFunctions;

public class OnlineTrendRegistration {
    
    private Hashtable _htRegisteredVars = new Hashtable();
    private ITrendRegistrationChangeNotify _client = null;
    public OnlineTrendRegistration() {
        
    }
    public void registerVariable(String stVar, VarLocation varLoc) {
        // Notifies for a new name, or when the stored location's name or type differs;
        // re-registering an equal location stays silent. Hashtable rejects a null name or location
        // with NullPointerException.
        Object valOld = _htRegisteredVars.put(stVar, varLoc);
        if(valOld == null) {
            OnChange();
        }
        else {
            VarLocation varLocOld = (VarLocation)valOld;
            if(!varLocOld.getName().equals(varLoc.getName()) ||
               varLocOld.getType() != varLoc.getType())
                OnChange();
        }        
    }
    public void removeVariable(String stVar) {
        _htRegisteredVars.remove(stVar);
        OnChange();
    }
    public void clearVariables() {
        _htRegisteredVars.clear();
        OnChange();
    }
    public VarLocation getVarlocation(String stVar) {
        return (VarLocation)_htRegisteredVars.get(stVar);
    }
    public boolean isRegistered(String stVar) {
        return _htRegisteredVars.containsKey(stVar);
    }
    public void setNotificationClient(ITrendRegistrationChangeNotify client) {
        _client = client;
    }
    public void addToTable(Hashtable hashTable){
        UtilFunctions.putAll(hashTable, _htRegisteredVars);
    }
    private void OnChange() {
        if(_client != null)
            _client.notifyRegistryChange();
    }
}

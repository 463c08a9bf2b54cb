package renvaza.util;

import renvaza.RenvaZa;

/**
 *	Description:
 *	This class checks whether the system Virtual Machine is a Microsoft VM.
 *	Other VMs: Use KeyboardFocusManager for Key Event Support
 *	Microsoft: KeyboardFocusManager not available --> don't use it
 *
 *	The check is made by Class.forName.
 */


public final class KeyEventUtils {
	/**
	 * Set once by the static initializer. It is true when KeyboardFocusManager cannot be loaded.
	 */
	private static boolean _bMSJVM;
	private static KeyEventDispatcherUtils _dispatcher = null;

    static {	// static initializer
    	DeriveVM();
    }

    /**
     * Does nothing on such a VM. Each call registers another dispatcher, so calling it twice
     * passes every key event twice.
     */
    public static void AddKeyEventDispatcher(RenvaZa renvaza)
    {
    	// MS vm has no KeyboardFocusManager Class
		if (_bMSJVM == false)
	    {
	    	_dispatcher = new KeyEventDispatcherUtils();
	    	_dispatcher.AddKeyEventDispatcher(renvaza);
	    }
    }

    private static void DeriveVM()
    {
		// Check if the VM is a 'Microsoft' VM
		// MS VM has no KeyboardFocusManager Class
		try
		{
			Class.forName("java.awt.KeyboardFocusManager");	// class present -> not the MS VM
            _bMSJVM = false;
         }
        catch (Exception ex)
        {
        	System.out.println("KeyEventUtils: Microsoft VM detected --> No permanent keyboard usage possible");
        	_bMSJVM = true;
         }
    }
}

package renvaza.util;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import renvaza.RenvaZa;

/**
 *	Imports:
 *	java.awt.KeyboardFocusManager
 *	java.awt.KeyEventDispatcher
 */
public class KeyEventDispatcherUtils implements KeyEventDispatcher {
    private RenvaZa m_renvaza = null;

    /**
     * Sees every key event before the focused component. AddKeyEventDispatcher must have set
     * m_renvaza first.
     */
    public boolean dispatchKeyEvent(KeyEvent e)
    {
         m_renvaza.doKeyEventAction(e);
         return false; // false lets the key stroke be processed further
                       // by the component with focus
    }

    
    
    /**
     * Registers this instance with the current focus manager.
     */
    public void AddKeyEventDispatcher(RenvaZa renvaza)
    {
    	m_renvaza = renvaza;
    	
        KeyboardFocusManager manager =
            KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventDispatcher(this);
    }
    
}

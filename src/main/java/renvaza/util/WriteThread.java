package renvaza.util;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * Thread that writes a value once the RenvaZa is no longer in an update
 */
public class WriteThread extends Thread
{
    /**
     * The RenvaZa whose update state is awaited
     */
    private RenvaZa m_renvaZa = null;

    /**
     * The online layer to write back to
     */
    private OnlineLayer m_ol = null;

    /**
     * The name of the object to update
     */
    private String m_stObject = null;

    /**
     * The value of the object to update
     */
    private String m_stValue = null;

    /**
     * Constructor for the write thread
     */
    public WriteThread(RenvaZa renvaZa, OnlineLayer ol, String stObject, String stValue)
    {
        m_renvaZa = renvaZa;
        m_ol = ol;
        m_stObject = stObject;
        m_stValue = stValue;
    }

    /**
     * Implementation of the run method
     */
    @Override
    public void run()
    {
        // An interrupt while waiting ends the thread without writing the value.
        try
        {
            // Polls every 10 ms, so the write never starts while an update is running. If the
            // update never ends, the thread keeps waiting.
            while (m_renvaZa.isInUpdate())
            {
                // Wait 10 ms
                sleep(10);
            }
            // Write the value to the object
            m_ol.writeValue(m_stObject, m_stValue);
        }
        catch (InterruptedException ie)
        {  // do nothing
        }

    }
}

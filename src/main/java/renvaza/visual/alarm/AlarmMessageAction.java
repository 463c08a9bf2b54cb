/*
 * Opens a panel through the shared RenvaZa instance with a title and a three-string Vector: the
 * action's message with the alarm placeholders filled in, then two empty strings.
 */
package renvaza.visual.alarm;

import java.util.Vector;

import renvaza.RenvaZa;

public class AlarmMessageAction extends AlarmAction
{
    @Override
    public void doAction(Alarm alarm)
    {
        RenvaZa wv = RenvaZa.m_wvInstance;
        Vector vParams = new Vector();
        Vector vString = new Vector();
        
        String stTitle = "Alarm"; // ToDo: language !!!
        vParams.addElement(stTitle);
        vParams.addElement(vString);
        
        AlarmStringReplacer ap = new AlarmStringReplacer(alarm, getMessage());
        vString.addElement(ap.getReplacedString());
        vString.addElement("");
        vString.addElement("");
        
        wv.openPanel(7, vParams);
    }
}

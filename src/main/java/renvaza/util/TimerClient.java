/*
 * Receives each tick from MyTimer, which passes back the type number given to its constructor.
 */
package renvaza.util;

public interface TimerClient
{
   public void callTimerEvent(int nType);
}

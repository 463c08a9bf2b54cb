/*
 * Callback through which an integer answer is handed to the implementer.
 */
package renvaza.util;

public interface ReceiveAnswer
{
   public void receiveAnswer(int nAnswer);
}

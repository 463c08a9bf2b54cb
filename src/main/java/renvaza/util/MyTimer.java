/*
 * Runs as a polling thread that, once started, calls the client's callTimerEvent with the type
 * number given to the constructor after each interval of m_nMilliSeconds. It starts in the stopped
 * state, so a caller must both start the thread and call startTimer; stopTimer pauses the ticks
 * and destroyTimer ends the loop.
 */
package renvaza.util;

public class MyTimer extends Thread
{
   private TimerClient m_tcTimerClient;   
   int m_nMilliSeconds;
   int m_nType;
   /**
    * Volatile because other threads flip these flags while run reads them.
    */
   volatile boolean m_bStop;
   volatile boolean m_bDestroy;

   public MyTimer(TimerClient tc, int nMilliSeconds, int nType)
   {
      m_tcTimerClient = tc;
      m_nMilliSeconds = nMilliSeconds;
      m_nType = nType;
      m_bStop = true;
      m_bDestroy = false;
   }
   public void run()
   {
      // Baseline of the current interval; it is reset on each tick and on every pass while
      // stopped, so a start always waits one full interval.
      long ulTimeout = System.currentTimeMillis();
      while (!m_bDestroy)
      {
         try
         {
            if (!m_bStop)
            {
               // Checked in 50 ms steps, so an interval of 120 ms fires after about 150 ms; stop
               // or destroy requests are seen only after the wait ends.
               while(System.currentTimeMillis() - ulTimeout < m_nMilliSeconds)
                  sleep(50);
               ulTimeout = System.currentTimeMillis();
               if (!m_bStop)
               { // ensure for timerevent client that timer was not already stopped
                  // because it lies yet in event queue
                  m_tcTimerClient.callTimerEvent(m_nType);
               }
            }
            else
               ulTimeout = System.currentTimeMillis(); // a start waits one interval
            sleep(10); // time for stop it
         }
         catch (InterruptedException ie) { }      
      }
   }

   public void stopTimer()
   {
      m_bStop = true;
   }
   
   public void destroyTimer()
   {
      m_bDestroy = true;
   }

   public void startTimer()
   {
      m_bStop = false;
   }

   public void setUpdateTime( int nMilliSeconds )
   {
      m_nMilliSeconds = nMilliSeconds; 
   }
   
   public int getUpdateTime()
   {
      return(m_nMilliSeconds);
   }
}

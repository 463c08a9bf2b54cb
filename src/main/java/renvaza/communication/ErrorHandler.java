/*
 * Keeps one current error code and shows output for it. handleError makes a code from 0 to 6
 * current only if none is set or it is lower, so lower codes take priority. On each change the old
 * output is removed and the ErrorInfo under the code's key in OnlineLayer.m_htErrorSymbols
 * supplies an HTML page or default text and a status line. A download error also stops the RenvaZa
 * instance and may start a reload timer whose first event reloads, resets the error and discards
 * the timer.
 */
package renvaza.communication;

import java.net.URL;

import renvaza.RenvaZa;
import renvaza.util.ErrorInfo;
import renvaza.util.MyTimer;
import renvaza.util.TimerClient;
import renvaza.util.XYConstraints;

public class ErrorHandler {
    public final static int Error_Min = 0;
    public final static int GeneralError_Comm = 0;
    public final static int GeneralError_Unknown = 1;
    public final static int DownloadError = 2;
    public final static int State_Stop = 3;
    public final static int State_Error = 4;
    public final static int State_Breakpoint = 5;
    public final static int State_Unknown = 6;
                             
    public final static int Error_Max = 6;

    /**
     * Indexed by error code, each entry being the key into OnlineLayer.m_htErrorSymbols, so the
     * order must follow the constants; e.g. DownloadError (2) uses the third entry.
     */
    private static String[] s_Errors = {"1000","1001","1006","1002","1003","1004","1005"};
    /**
     * -1 means no error is set; otherwise a code from 0 to 6.
     */
    private int             _currentError = -1;
    private MyTimer         _reloadTimer  = null;
    public int getCurrentError() {
        return _currentError;
    }
    public void handleError(int iError) {
        if(iError < Error_Min || iError > Error_Max)
            throw new RuntimeException("Invalid Errornumber");
        
        // E.g. while State_Stop (3) is current, DownloadError (2) replaces it but State_Unknown
        // (6) is ignored; repeating the current code changes nothing, so its output is not
        // redrawn.
        if( _currentError == -1
            || iError < _currentError) {          
            _currentError = iError;
            currentErrorChanged();
        }
    }
    public void ResetError() {
        if(_currentError != -1) {
            RemoveErrorOutputs();
            _currentError = -1;
        }
    }
    private void currentErrorChanged() {
        // With no entry for the key, the old output is still removed and nothing new is shown.
        String               stErrorMapNr = s_Errors[_currentError];
        ErrorInfo            err = (ErrorInfo)OnlineLayer.m_htErrorSymbols.get(stErrorMapNr);
        RemoveErrorOutputs();
        
        if(err != null) {
            // Only a negative setting shows the outputs; the download handling below runs either
            // way.
            int nErrorHandling = RenvaZa.getInstance().GetIgnoreErrorHandling();
            if(nErrorHandling < 0){
	            String               stHtml    = err.getHtmlFile(OnlineLayer.getCurrentLanguage());
	            String               stDefault = err.getDefaultText(OnlineLayer.getCurrentLanguage());
	            String               stStatus  = err.getStatusText(OnlineLayer.getCurrentLanguage());
	            XYConstraints        constraints = err.getPosition();
	            
	            if(stHtml != null && stHtml.length() > 0) {
	                try {
	                    // The page name is resolved against the server URL; if that or adding the
	                    // editor throws, the default text is shown instead.
	                    URL urlTmp = new URL(RenvaZa.getOnlineLayer().GetUrlSrv(), stHtml);
	                    RenvaZa.getInstance().addHtmlEditor(urlTmp, constraints);
	                } catch(Exception ex) {
	                    RenvaZa.getInstance().addHtmlEditor(stDefault, constraints, true);
	                }
	            }
	            else if(stDefault != null && stDefault.length() > 0)
	                RenvaZa.getInstance().addHtmlEditor(stDefault, constraints, true);
	                
	            if(stStatus != null)
	                RenvaZa.getInstance().outputOnBrowserStatusLine(stStatus);
            }
                
            if(_currentError == DownloadError) {
                String                        stParamVal;	
                stParamVal  = err.getParameterValue("autoreload");
                // The instance is stopped even without an autoreload value; a missing or
                // non-numeric value just leaves it stopped.
                RenvaZa.getInstance().stop();
                if(stParamVal != null)
                    try {
                        startReloadTimer(Integer.parseInt(stParamVal));
                    }
                    catch(Exception ex1) {
                    }
            }
        }
    }
    private void startReloadTimer(int iReloadTime) {
        // At most one timer exists; a negative time starts none.
        if(_reloadTimer == null && iReloadTime >= 0) {
            _reloadTimer = new MyTimer(new TimerClient() {

	            public void callTimerEvent(int id) {
                   reloadVisu(); 
                }
                
            }, iReloadTime,0);
            
            _reloadTimer.start();
            _reloadTimer.startTimer();
        }
        
    }
    private void RemoveErrorOutputs() {
        RenvaZa.getInstance().outputOnBrowserStatusLine("");
        RenvaZa.getInstance().removeHtmlEditor();
    }
    private void reloadVisu() {
        RenvaZa.getInstance().reload();	
        System.out.println("Reloading the visu after a detected download");
        ResetError();
        
        // Clearing _reloadTimer lets a later download error start a new timer.
        if(_reloadTimer != null) {
        	_reloadTimer.stopTimer();
        	_reloadTimer.destroyTimer();
        	_reloadTimer = null;
        }
        
    }
   
}

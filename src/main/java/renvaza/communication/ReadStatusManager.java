/*
 * Polls the PLC status through OnlineLayer.sendRequest and reports the reply to an ErrorHandler
 * owned by this object. m_ReadStatusFlags selects which status parts are requested; it shrinks
 * when replies keep answering fewer bits and becomes 0 after too many invalid replies, which ends
 * polling. Download id changes, general errors and PLC states other than run are reported as
 * errors.
 */
package renvaza.communication;

public class ReadStatusManager {
    private static final int RSF_DOWNLOADID = 1;
    private static final int RSF_PLCSTATE = 2;
    
    /**
     * Invalid replies and reply code 1 both count; the count never goes down, so the fifth such
     * event in the object's life sets the flags to 0.
     */
    private static final int MAX_TOLERATED_ERRORS = 5;
    /**
     * The mismatch counter is never reset, so from the second mismatched reply on each mismatch
     * narrows the flags: asking 3 and getting flags 1 leaves 3 & 1 = 1, and the PLC state is no
     * longer requested.
     */
    private static final int MAX_TOLERATED_FLAG_DIFFERENCES = 2;

    /**
     * Starts by asking for both parts, value 3.
     */
    private int m_ReadStatusFlags = RSF_DOWNLOADID | RSF_PLCSTATE;            
    private int m_iToleratedErrors = 0;
    private int m_iToleratedFlagDifferences = 0;
    private ErrorHandler m_errors = new ErrorHandler();
    /**
     * Reads the status of the PLC (request "|7|flags|", reply
     * "generalError|flags|downloadId|plcState|") and hands it to the handlers below. When all
     * is well, a shown error is removed. No reply means the PLC is not available.
     */
    public void readStatus(OnlineLayer ol){
        if(m_ReadStatusFlags == 0)
            return;
        StringBuffer sb = new StringBuffer("|7|" + m_ReadStatusFlags + "|");
        int iLength = sb.length();
        ol.sendRequest(null, sb, 7);
        // The reply is appended to the same buffer, so an unchanged length means nothing came
        // back.
        if(sb.length() == iLength) {
            handleGeneralError(2);
            return;
        }
        int iGeneralError, iFlags, iPlcState;
        long lDownloadId;
        try {
            // The tokens after the request, e.g. 0|3|42|0| give error 0, flags 3, id 42, state 0;
            // too few tokens or non-numbers throw and are caught below.
            java.util.StringTokenizer stTok = new java.util.StringTokenizer(sb.substring(iLength), "|");
            iGeneralError = Integer.parseInt(stTok.nextToken().trim());
            iFlags = Integer.parseInt(stTok.nextToken().trim());
            lDownloadId = Long.parseLong(stTok.nextToken().trim());
            iPlcState = Integer.parseInt(stTok.nextToken().trim());
        }
        catch(Exception ex) {
            handleInternalError("Invalid status response: " + sb.substring(iLength));
            return;
        }
        if(iGeneralError != 0) {
            handleGeneralError(iGeneralError);
            return;
        }
        // Bits the PLC keeps leaving unanswered are no longer asked for.
        if(iFlags != m_ReadStatusFlags && ++m_iToleratedFlagDifferences >= MAX_TOLERATED_FLAG_DIFFERENCES)
            m_ReadStatusFlags &= iFlags;
        long lCurrentId = renvaza.RenvaZa.getInstance().GetCurrentDownloadId();
        // Checked only if the reply answered that bit and a current id is known (-1 means none);
        // on a mismatch the PLC state is skipped this round.
        if((iFlags & RSF_DOWNLOADID) != 0 && lCurrentId != -1 && lDownloadId != lCurrentId) {
            handleChangedDownloadId();
            return;
        }
        // Since ErrorHandler keeps only lower codes, a higher error reported later stays hidden
        // until this reset runs.
        if(((iFlags & RSF_PLCSTATE) == 0 || !handlePlcState(iPlcState)))
            m_errors.ResetError();
    }
    private void handleGeneralError(int iErrorCode){
        // Code 1 counts toward MAX_TOLERATED_ERRORS instead of being shown; 2 maps to
        // GeneralError_Comm and any other code to GeneralError_Unknown.
        switch(iErrorCode) {
            case 1:
                handleInternalError("General Error: Invalid Request");
                break;
                
            case 2:

	            System.out.println("General Error: PLC not available");
                m_errors.handleError(ErrorHandler.GeneralError_Comm);
	            break;

	        default:
                System.out.println("General Error: unknown");
                m_errors.handleError(ErrorHandler.GeneralError_Unknown);
                break;
                
        }
    };
    private void handleChangedDownloadId(){
        System.out.println("Download detected");
        m_errors.handleError(ErrorHandler.DownloadError);
    };
    private boolean handlePlcState(int iPlcState){
        final int STATE_RUN 		=0;
    	final int STATE_STOP 		=1;
		final int STATE_STOP_BP		=2;
		final int STATE_RUN_STEPIN 	=3;
		final int STATE_RUN_STEPOVER=4;
		final int STATE_RUN_WATCHDOG=5;
	    final int STATE_STOP_WATCHDOG=6;
		final int STATE_STOP_ERROR	=7;
	    final int STATE_SINGLE_CYCLE=8;
    	

        // Returns true when an error was reported; breakpoint, stepping and single cycle share
        // State_Breakpoint, while both watchdog states and the error stop share State_Error.
        if(iPlcState !=STATE_RUN) {
            switch (iPlcState)
            {
	            case STATE_STOP: m_errors.handleError(ErrorHandler.State_Stop); break;
	            case STATE_STOP_BP: ;
	            case STATE_RUN_STEPIN: ;
	            case STATE_RUN_STEPOVER: ;
	            case STATE_SINGLE_CYCLE: m_errors.handleError(ErrorHandler.State_Breakpoint); break;
	            case STATE_RUN_WATCHDOG: ;
	            case STATE_STOP_WATCHDOG : ;
	            case STATE_STOP_ERROR: m_errors.handleError(ErrorHandler.State_Error); break;
	            default: m_errors.handleError(ErrorHandler.State_Unknown);
            }
            return true;
        }
        
        return false;
    };
    private void handleInternalError(String stMsg){
        // Only the first message is printed.
        if(m_iToleratedErrors == 0)
            System.out.println(stMsg);
            
        m_iToleratedErrors++;
            
        if(m_iToleratedErrors >= MAX_TOLERATED_ERRORS)
        {
            m_ReadStatusFlags = 0;
            System.out.println("Stopped ReadStatus");
        }
    };
    
}

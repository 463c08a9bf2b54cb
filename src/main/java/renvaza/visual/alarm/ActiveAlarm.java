/*
 * Tracks one alarm whose state, value, date, time, acknowledge and deactivation each come from an
 * expression vector stored by AE_ index. checkAlarm evaluates the state expression and hands it to
 * changeState. On a change, changeState stamps the date, registers the date and time variables
 * with the online layer for update, runs the alarm class actions and caches the alarm value. A
 * later call with an unchanged state removes those variables once their update is done and reads
 * the date again. The group is found through the accessor, which loadAlarmGroup feeds from the
 * stored group path.
 */
package renvaza.visual.alarm;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.ExpressionType;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.DataType;
import renvaza.util.DateTimeConverter;

public class ActiveAlarm extends Alarm
{
    private VarLocation m_vlDate;
    private VarLocation m_vlTime;

    /**
     * Holds one token vector per AE_ index; a null slot makes that expression count as absent, so
     * it evaluates to 0.0, false or null.
     */
    private Vector[] m_AlarmExpressions = new Vector[AE_MAX];
    private AlarmType m_at;
    private AlarmGroupAccessor m_agAccess = new AlarmGroupAccessor( this );
    private String m_stAlarmGroupPath;
    /**
     * String hash of the AE_EXPRESSION tokens, compared by compareValueExpressions.
     */
    private int m_iExpressionHash;
    private int m_iAlarmEvent;
    private boolean m_bFirstTime;
    /**
     * Value of AE_EXPRESSION captured at the last state change and returned by getExpressionValue
     * instead of a live evaluation.
     */
    private double m_dValue;

    public ActiveAlarm()
    {
        m_at = null;
        m_stAlarmGroupPath = "";
        // Makes the first getCorrespondingDate call resolve the date and time variable locations.
        m_bFirstTime = true;
    }

    // Abfragen, ob der Alarm neu berechnet werden sollte und dann die Bs-Berechnung durchführen.
    public boolean checkAlarm()
    {
        double newState;
        boolean bResult = false;

        // Eigenen Check ob disabled existiert.
        if ( !isDeactivated() && !m_agAccess.getAlarmGroup().isDeactivated() )
        {
            // The state expression's double is truncated to an int event code, so 2.7 becomes
            // event 2.
            newState = getExpressionValue(AE_STATE);
            bResult = changeState( (int)newState );
        }
        else
        {
            // A deactivated alarm or group reports true only if it left a non-normal state, then
            // is forced back to AS_NORM.
            bResult = getState() != AS_NORM;
            setState( AS_NORM );
        }
        return bResult;
    }

    public boolean isDeactivated()
    {
        if( m_AlarmExpressions[AE_DEACTIVATION] != null )
        {
            ExpressionType et = Action.doUPN( m_AlarmExpressions[AE_DEACTIVATION] );

            if( et != null )
                return et.getBooleanValue();
        }

        return false;
    }

    public void acknowledge()
    {
      if( m_AlarmExpressions[AE_ACK] == null )
        return;
      // Only an acknowledge expression made of exactly one Variable is handled; any other form
      // writes nothing.
      if( m_AlarmExpressions[AE_ACK].size() == 1 &&
          m_AlarmExpressions[AE_ACK].elementAt(0) instanceof Variable )
      {
        Variable variable = (Variable)m_AlarmExpressions[AE_ACK].elementAt(0);
        VarLocation varLoc =
          RenvaZa.getOnlineLayer().getVarLocation( variable.getVariable() );
        // Nur wenn die Quittiervariable vom Typ 0 ist, den Wert 1 schreiben
        if (varLoc != null && varLoc.getType() == DataType.TYPE_BOOL)
          RenvaZa.getOnlineLayer().writeValue( variable.getVariable(), "1" );
        return;
      }
    }

    public int getAlarmEvent()
    {
        return m_iAlarmEvent;
    }

  public boolean addDateTimeVariables()
  {
    OnlineLayer onl = RenvaZa.getOnlineLayer();
    boolean bResult = false;
    // Jetzt Date und Time-Variablen in Online-Layer einfügen
    // damit sie erfaßt werden
    if (m_vlDate != null && m_vlDate.getUpdateState() == VarLocation.UPDATE_NORMAL) {
      m_vlDate.setUpdateState(VarLocation.UPDATE_REQUEST);
      onl.addAlarmVar(m_vlDate.getName(), m_vlDate);
      bResult = true;
    }
    if (m_vlTime != null && m_vlTime.getUpdateState() == VarLocation.UPDATE_NORMAL) {
      m_vlTime.setUpdateState(VarLocation.UPDATE_REQUEST);
      onl.addAlarmVar(m_vlTime.getName(), m_vlTime);
      bResult = true;
    }
    return bResult;
  }
    
  public boolean removeDateTimeVariables() {
    OnlineLayer onl = RenvaZa.getOnlineLayer();
    boolean bResult = false;
    // Jetzt Date und Time-Variablen wieder aus dem Online-Layer entfernen
    if (m_vlDate != null && m_vlDate.getUpdateState() == VarLocation.UPDATE_DONE) {
      onl.removeAlarmVar(m_vlDate.getName(), m_vlDate);
      m_vlDate.setUpdateState(VarLocation.UPDATE_NORMAL);
      bResult = true;
    }
    if (m_vlTime != null && m_vlTime.getUpdateState() == VarLocation.UPDATE_DONE) {
      onl.removeAlarmVar(m_vlTime.getName(), m_vlTime);
      m_vlTime.setUpdateState(VarLocation.UPDATE_NORMAL);
      bResult = true;
    }
    return bResult;
  }

  public Date getCorrespondingDate() {
    // The variable locations are resolved once and forced to DWORD; later calls only evaluate the
    // expressions.
    if (m_bFirstTime) {
      m_vlDate = getVarLocation( AE_DATE );
      if (m_vlDate != null)
        m_vlDate.setType(DataType.TYPE_DWORD);
      m_vlTime = getVarLocation( AE_TIME );
      if (m_vlTime != null)
        m_vlTime.setType(DataType.TYPE_DWORD);
      m_bFirstTime = false;
    }
    // Both values go through the double evaluation and are truncated to long before conversion; an
    // absent expression gives 0.
    long lDate = (long)getExpressionValueEx( AE_DATE );
    long lTime = (long)getExpressionValueEx( AE_TIME );
    
    // Hier den Wert in ein Date Objekt konvertieren
    return new Date(DateTimeConverter.helpConvertIECDateToJavaDate(lDate, lTime));
  }
    
    public synchronized boolean changeState( int iAlarmEvent )
    {
        // Alter Zustand und neuer Zustand ungleich, dann ist ein Event eingetreten
        if ( getState() != iAlarmEvent )
        {
            // The date is read before the variables are registered for update, and the value is
            // cached after the actions ran.
            m_iAlarmEvent = iAlarmEvent;
            setState( iAlarmEvent );
            // im Klartext: Variablen nur einschalten, wenn Status-Wechsel auftritt
            setDate( getCorrespondingDate() );
            addDateTimeVariables();
            getAlarmClass().doActions( this );
            // Hier den Wert aufheben, da man ihn später braucht, bevor die Alarmvariablen
            // wieder entfernt werden.
            m_dValue = getExpressionValueEx( AE_EXPRESSION );
            return false;
        }
        // Alarms gleiche Ereignisses => nix tun!
        // zur Sicherheit jedoch prüfen ob das Datum geändert werden muss.
        // Damit variablen später auch wieder aus dem Update genommen werden können.
        else
        {
          // With an unchanged state, true is returned only when the requested date and time
          // variables have been fetched and removed, so the date is refreshed with their updated
          // values.
          if (removeDateTimeVariables())
          {
            setDate( getCorrespondingDate() );
            return true;
          }
        }
        return false;
    }

    private void ChangeLoLoHiHi()
    {
        m_agAccess.getAlarmGroup().updateLoLoHiHi(this);
    }


    /**
     * Storing AE_EXPRESSION also recomputes the hash from every token's toString, so two alarms
     * with identical token sequences get equal hashes.
     */
    public void setAlarmExpression( Vector expr, int i )
    {
        m_AlarmExpressions[i] = expr;
        if( i == AE_EXPRESSION )
        {
            String stExprTemp = "";
            Enumeration myEnum = expr.elements();

            while( myEnum.hasMoreElements() )
                stExprTemp += ((ExpressionType)myEnum.nextElement()).toString();

            m_iExpressionHash =  stExprTemp.hashCode();
        }
    }

    public boolean compareValueExpressions( Alarm alarm )
    {
        // Non-ActiveAlarm instances never match.
        if( alarm instanceof ActiveAlarm )
            return m_iExpressionHash == ((ActiveAlarm)alarm).m_iExpressionHash;

        return false;
    }

    public void setAlarmType( int iType )
    {
        super.setAlarmType( iType );
        // Besides the base class state, a matching AlarmType object is built by the factory.
        m_at = AlarmTypeFactory.createAlarmType( iType );
    }

    public void setAlarmGroup( String stag )
    {
        // Only the path is stored; loadAlarmGroup resolves it.
        m_stAlarmGroupPath = stag;
    }

    public double getExpressionValue( int iInd )
    {
        // AE_EXPRESSION gives the value cached at the last state change; every other index is
        // evaluated now.
        if (iInd == AE_EXPRESSION)
          return m_dValue;
        else
          return getExpressionValueEx( iInd );
    }

    public double getExpressionValueEx( int iInd )
    {
        double dResult = 0.0;

        if( m_AlarmExpressions[iInd] == null )
            return dResult;

        ExpressionType et = Action.doUPN( m_AlarmExpressions[iInd] );

        if( et == null )
            return dResult;

        Object oValue = et.getValue();

        if( oValue != null )
        {
            // Boolean true maps to 1.0 and false to 0.0; any other non-null value must be a
            // Number.
            if( oValue instanceof Boolean )
                dResult = ((Boolean)oValue).booleanValue() ? 1.0 : 0;  // true wird zu 1 und false zu 0
            else
                dResult = ((Number)et.getValue()).doubleValue();
        }
        else
            dResult = 0.0;

        return dResult;
    }

    public VarLocation getVarLocation( int iInd )
    {
        VarLocation varLoc = null;

        if( m_AlarmExpressions[iInd] == null )
            return varLoc;

        ExpressionType et = Action.doUPN( m_AlarmExpressions[iInd] );

        if( et == null )
            return varLoc;

        // Returns a location only if the evaluated expression is a Variable; computed results give
        // null.
        if( et instanceof Variable )
        {
            Variable var = (Variable)et;
            return RenvaZa.getOnlineLayer().getVarLocation( var.getVariable() );
        }

        return varLoc;
    }


    public AlarmGroup loadAlarmGroup()
    {
        // An unknown path yields a new empty AlarmGroup rather than null.
        AlarmGroup ag = RenvaZa.getAlarmConfig().getAlarmGroups().getAlarmGroupByPath( m_stAlarmGroupPath );

        if( ag == null )
        {
            ag = new AlarmGroup();
            if (RenvaZa.DEBUG)
              System.out.println( "AlarmGroup " + m_stAlarmGroupPath + " nicht vorhanden. Neue Erstellt!" );
        }

        return ag;
    }

    public AlarmGroup getAlarmGroup()
    {
        return m_agAccess.getAlarmGroup();
    }
    
    
    /**
     * @see Alarm#getStoreString()
     */
    public String getStoreString()
    {
        String stRet = super.getStoreString();
        
        // Appends the values of indices 0 to 4, each followed by a semicolon, so 1.0 and 0.0 give
        // "1.0;0.0;".
        for (int i = 0; i < 5; i++)
            stRet += getExpressionValue(i) + ";";
            
        return stRet;
    }
    
    
    public void getSymbolsFromAlarm( Hashtable htSymbols, Vector vKeys, Vector vValues )
    {
        // Requires the state expression to be present with a Variable as its first token.
        Vector v = m_AlarmExpressions[AE_STATE];  // AlarmBit
        Variable var = (Variable) v.elementAt(0);
        Object oSymbol = htSymbols.get( var.getVariable() );
        if ( oSymbol != null )
        {
            // The symbol value and its variable name are appended at the same position of the
            // parallel vectors.
            vValues.addElement( htSymbols.get( var.getVariable() ) );
            vKeys.addElement( var.getVariable() );
        }
    }
}

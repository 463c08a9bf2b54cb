package renvaza.visual;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.Beans;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.Action;
import renvaza.util.UtilFunctions;
import renvaza.util.WriteThread;
import renvaza.util.XYConstraints;

/**
 * <code>VisualElem'-Wrapper für eine BeanUserControl</code>
 *
 */
public class VisualUserControlElem extends VisualRectElem {

  /**
   * Enthält die ID und damit den Classpfad der Bean
   */
  private String      m_stID;
  private int         m_nType;
  /** Ausdruck mit der Variable, die die aufzurufenden Bean-Methoden enthält */
  private String      m_stMethodCall;
  /** Enthält die Variable bzw. den Text mit dem die Bean-Methode aufgerufen werden soll */
  private String      m_stMethodParam;
  /** Variable oder Konstante die entscheidet, ob die Methode aufgerufen werden soll */
  private String      m_stMethodCond;
  private boolean     m_bFirstPaint = true;
  /** Nur ein Hinweiszeiger auf das ArrayObjekt mit einer Bean */
  private Component   m_cBeanComponent = null;
  /** Un Änderungen der Position, Größe der Bean zu erkennen */
  private Rectangle   m_rOldRect = new Rectangle(0,0,0,0);
  /** Hält kurzfristig den Zeitpunkt des letzten Methodenaufrufs */
  private long        m_ulLastCall = 0L;

  public VisualUserControlElem(VisualList visList) {
    super(visList);
  }

  public void setAttribute(String stName, String stValue) {
    // Verschiedene Attribut nur für die UserControls
    if (stName.trim().equals("usercontrol-id"))
    {
      m_stID = stValue;
      // Swing-Komponente dynamisch laden
      try
      {
        // Über den ClassLoader wird versucht, die Objekte zu instantiieren
        // wenn man aus einer Jar-File heraus arbeitet, lädt instantiate standardmässig
        // von dort. Hat man aber eine Klass innerhalb eines Classpaths ausserhalb eines
        // Jars, sucht er genau dort nach der Klasse.
        ClassLoader cl = RenvaZa.getInstance().getClass().getClassLoader();
        // The loader that loaded RenvaZa is used. Any failure, such as a missing class, is shown
        // on the console and leaves m_cBeanComponent null, and paint then tries the
        // instantiation again.
        m_cBeanComponent = (Component) Beans.instantiate(cl, m_stID);
        // Entgültiges Zeichnen...
        if (m_cBeanComponent != null) {
          // The bean is placed with the unscaled m_rect here. The first visible paint moves it to
          // the scaled rectangle, because m_rOldRect starts as 0,0,0,0.
          RenvaZa.getInstance().addComponent(m_cBeanComponent, new XYConstraints(m_rect));
        }
      }
      catch (Exception ex)
      {
        System.out.println(ex);
      }
    }
    else if (stName.trim().equals("usercontrol-type"))
      m_nType = new Integer(stValue).intValue();
    else if (stName.trim().equals("usercontrol-method-call"))
      m_stMethodCall = stValue;
    else if (stName.trim().equals("usercontrol-method-param"))
      m_stMethodParam = stValue;
    else if (stName.trim().equals("usercontrol-method-cond"))
      m_stMethodCond = stValue;
    else
      super.setAttribute(stName, stValue);
  }

  public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects) 
  {
    if (!isInUpdateRects(vUpdateRects, getSurroundingRectWithLine()))
      return;

    // Wenn eine group != null übergeben wird, dann heisst das noch lange nicht, dass dies
    // die group des Objektes ist, sonst würde es keinen Sinn haben, eine
    // Objektgroup zu definieren und hier noch darauf zu testen, falls das Objekt
    // innerhalb einer Gruppe ist. In dem Fall würde im VisuGroupElem das paint aufgerufen
    // und nicht hier!
    // Diese group bezieht sich demnach auf die Gruppe, in die das Obj. Refernziert. Wenn
    // keine Referenz hilft - also beim Aufruf der 'eigentlichen' Objektklasse die group
    // immer null ist, dann werden dort die Transformationen etc. vorgenommen.
    if (group == null)
      setCurrentColors(onlLayer);

    if (m_bVisible)
    {
      if (group == null)
        moveAndTransformElem();
      else
        moveElem(group);

      // Checks whether the bean is still a child of the RenvaZa container. It is removed while the
      // element is invisible and must be added again once it becomes visible.
      boolean bhasComponent = false;
      if ( m_cBeanComponent != null) {
        RenvaZa renvaZa = RenvaZa.getInstance();
        int nCount = renvaZa.getComponentCount();
        for (int i=0; i < nCount; i++) {
          if (renvaZa.getComponent(i) == m_cBeanComponent)
            bhasComponent = true;
        }
      }
      // Jedesmal die Methoden der Bean aufrufen !!!
      // Achtung Bearbeitungsszeit der Beans muss minimal sein, da sonst 'Aussetzer' in
      // der Visu entstehen können.

      // Erst und nur, wenn pro Sekunde nur maximal nUpdateTime aufgerufen wird...
      long lDiff = System.currentTimeMillis() - m_ulLastCall;
      int nUpdateRate = RenvaZa.getOnlineLayer().getUpdateTime();
      if (m_cBeanComponent != null && lDiff > nUpdateRate )
      {
        // Arbeitsvariablen für den Methodenaufruf
        String stMethods = "";
        String stParams = "";
        
        VarLocation varLocMethod = null;
        VarLocation varLocParam = null;
        // Jetzt den Zeitpunkt merken....
        m_ulLastCall = System.currentTimeMillis();
        if (m_stMethodCall != null)
        {
          Vector vMethodCall = (Vector) m_htExpressions.get(m_stMethodCall);
          String stMethodCall = Action.getFirstVariable(vMethodCall);
          // A leading dot is stripped before the variable is looked up in the online layer.
          if (stMethodCall.startsWith("."))
            stMethodCall = stMethodCall.substring(1);
          varLocMethod = RenvaZa.getOnlineLayer().getVarLocation(stMethodCall);
          stMethods = varLocMethod.getValue();
        }
        if (m_stMethodParam != null)
        {
          Vector vParams = (Vector) m_htExpressions.get(m_stMethodParam);
          stParams = Action.getFirstVariable(vParams);
          if (stParams.startsWith("."))
            stParams = stParams.substring(1);
          varLocParam = RenvaZa.getOnlineLayer().getVarLocation(stParams);
          stParams = varLocParam.getValue();
        }

        boolean bCall = true;
        // Wenn eine Bedingung vorhanden ist, soll nur unter Bestimmten Umständen
        // der Methodenaufruf durchgeführt werden.
        if (m_stMethodCond != null)
          bCall = getExpressionAsBoolean(m_stMethodCond);

        // Nothing is invoked without a method string. The string stays empty when no
        // usercontrol-method-call attribute was set.
        if (bCall && stMethods.length() > 0)
        {
          Class c = m_cBeanComponent.getClass();
          Method[] theMethods = c.getMethods();
          // Every public method named invokeBeanMethods is invoked with the two strings (methods,
          // parameters).
          for (int i=0; i < theMethods.length; i++) {
            String methodString = theMethods[i].getName();
            if (methodString.equals("invokeBeanMethods")) {
              try {
                Object[] arguments = new Object[] {stMethods, stParams};
                String stResult = (String) theMethods[i].invoke(m_cBeanComponent, arguments);
                // Das Ergebnis nur wegschreiben, wenn es nicht leer ist.
                if (stResult != null && stResult.length() > 0 && varLocParam != null) {
                  WriteThread writeThread = new WriteThread(RenvaZa.getInstance(), RenvaZa.getOnlineLayer(), varLocParam.getName(), stResult);
                  writeThread.start();
                }
              } catch (IllegalAccessException e) {
                System.out.println(e);
              }
              catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println(e);
              }
            }
          }
        }
      }
      // This also covers a bean that failed to load in setAttribute or was removed while
      // invisible.
      if (!bhasComponent && (m_stID != null && m_stID.length() > 0)) {
        try
        {
          if ( m_cBeanComponent == null) {
            // Über den ClassLoader wird versucht, die Objekte zu instantiieren
            // wenn man aus einer Jar-File heraus arbeitet, lädt instantiate standardmässig
            // von dort. Hat man aber eine Klass innerhalb eines Classpaths ausserhalb eines
            // Jars, sucht er genau dort nach der Klasse.
            ClassLoader cl = RenvaZa.getInstance().getClass().getClassLoader();
            m_cBeanComponent = (Component) Beans.instantiate(cl, m_stID);

          }
          // Entgültiges Zeichnen...
          if (m_cBeanComponent != null) {
            Rectangle rect = getScaledRect(m_currentRect.x, m_currentRect.y, m_currentRect.width, m_currentRect.height);
            RenvaZa.getInstance().addComponent(m_cBeanComponent, new XYConstraints(rect));
          }
        }
        catch (Exception ex)
        {
        }
      }
      // A moved or resized element is removed and added again with the scaled rectangle. The copy
      // ensures the next paint with the same rectangle does nothing.
      if (!UtilFunctions.equalsRect(m_rOldRect, m_currentRect) && m_cBeanComponent != null) 
      {
        RenvaZa.getInstance().remove(m_cBeanComponent);
        Rectangle rect = getScaledRect(m_currentRect.x, m_currentRect.y, m_currentRect.width, m_currentRect.height);
        RenvaZa.getInstance().addComponent(m_cBeanComponent, new XYConstraints(rect));
        UtilFunctions.copyRect(m_rOldRect, m_currentRect);
      }
    }
    else 
    {
      // TODO Das Löschen kann so sicher nicht bleiben, da ein Element ja unter Umständen
      // wenn es aus Drawables weggenommen wird noch weiter gebraucht wird...
      if (m_cBeanComponent != null)
        RenvaZa.getInstance().remove(m_cBeanComponent);
    }

    resetUpdateFlagFromPaint();
  }

  /** Aufruf, um gewisse KeyEvents evtl. an die Beans weitergeben
   *  Diese Methode wird gezielt aus der RenvaZa aufgerufen.
   *  */
  public void redirectKeyEvent(KeyEvent e, int nType) {
    // nType 0 means pressed and 1 means released. Any other value is delivered as typed. Beans
    // that do not implement KeyListener get nothing.
    if (m_cBeanComponent instanceof KeyListener) {
      KeyListener keyListener = (KeyListener) m_cBeanComponent;
      if (nType == 0)
        keyListener.keyPressed(e);
      else if (nType == 1)
        keyListener.keyReleased(e);
      else
        keyListener.keyTyped(e);
    }
  }

  public Object clone() {
    // The bean instance is not shared. The clone starts with no component and a zero old
    // rectangle, so its first paint creates and places its own bean.
    VisualUserControlElem tmp = new VisualUserControlElem(null);
    tmp.m_stID = m_stID;
    tmp.m_nType = m_nType;
    tmp.m_stMethodCall = m_stMethodCall;
    tmp.m_stMethodParam = m_stMethodParam;
    tmp.m_stMethodCond = m_stMethodCond;
    tmp.m_cBeanComponent = null;
    tmp.m_rOldRect = new Rectangle(0,0,0,0);
    cloneVisualRectElem(tmp);
    cloneVisualElem(tmp);
    return tmp;
  }
  /**
   * Always false: the element itself never reports a hit.
   */
  public boolean isClicked(int x, int y) {
    return false;
  }
}

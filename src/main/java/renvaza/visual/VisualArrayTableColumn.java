/*
 * Displays one table column whose rows are the elements of an array. Each cell is drawn either as
 * plain framed text computed from that row's expression, or through one animation element per row
 * cloned from a template. createAnimation builds the per-row animations by rewriting every
 * expression of the template for the row's array index. paint then positions and draws the header
 * cell and the visible rows, drawing a selected cell last. For online operation, collectVariables
 * resolves the variable location behind each visible row, uses a renamed clone of row 0's location
 * when a row has none, and hands the accumulated cache m_vecCurVarLocations to the online layer.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.ExpressionType;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.util.Action;

// table column showing one array element per row
public class VisualArrayTableColumn extends VisualTableColumn {
  // stores the expression to display text in a cell
  private String m_stExprColumnVar;
  // stores the expression vectors to display text in a cell
  private Vector m_vecExprColumnVar;
  // stores the cloned expression vectors to display text in a cell
  private Vector m_vecExprCol;

  /**
   * Keeps the column's expressions and the animation template as given; nothing is evaluated or
   * resolved until collectVariables, createAnimation or paint runs. vecExpVar holds one expression
   * vector per row, indexed from 0, and vecExprCol is the template that replaceExprIndices turns
   * into a row's expression whenever a row's name is needed.
   */
  public VisualArrayTableColumn(String stColText, int iSize,
                                Vector vecExpVar, Vector vecExprCol, String stExpVar,
                                VisualElem veAnimation, int iColNr,
                                VisualTable ParentTable, String stHorzAlignCol, String stVertAlignCol, boolean bUseColContent,
                                int iLowerArrayBound) {
    super(stColText, iSize, iColNr, ParentTable, stHorzAlignCol, stVertAlignCol, bUseColContent);

    m_stExprColumnVar = stExpVar;

    // The field initializer to 0 runs before this body, so this value stands. Row position j maps
    // to array index j + this bound; for example, a bound of 1 makes row 0 array index 1.
    m_iLowerArrayBound = iLowerArrayBound;

    m_vecExprColumnVar = vecExpVar;
    m_vecExprCol = vecExprCol;

    // This is only a template: createAnimation clones it per row, and
    // registerOnlineAnimationVariables reads its expression keys. Its presence alone makes
    // isAnimated return true.
    m_veAnimationTemp = veAnimation;
    // Instance initializers run before this body wherever the fields are declared, so the null
    // initializer of this field does not override the empty Vector created here. The cache starts
    // empty, and collectVariables treats that as its signal to fill it.
    m_vecCurVarLocations = new Vector();
  }

  // list of currently needed variable locations (online)
  private Vector m_vecCurVarLocations = null;

  // animations for the rows of the array column
  private VisualList m_velAnimation = null;
  //only used to create animations
  private VisualElem m_veAnimationTemp = null;
  // offset by which the column starts (lower bound of the displayed array)
  private int m_iLowerArrayBound = 0;

  /**
   * Forwards mouse messages 0, 1 and 2 to the row animations once they exist; any other message
   * code returns false. For 0 and 1 the animations' answer is returned. For 2 the call is still
   * made, but its result is overwritten, so the method reports false.
   */
  public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, String stInitText) {
    boolean bRet = false;

    switch (iMessage) {
      case 0:
        //Message for animation
        if (m_velAnimation != null) {
          if (!bRet) {
            bRet |= m_velAnimation.handleMouseOnline(wv, iMessage, x, y, stInitText);
          }
        }
        break;
      case 1:
        //Message for animation
        if (m_velAnimation != null) {
          if (!bRet) {
            bRet |= m_velAnimation.handleMouseOnline(wv, iMessage, x, y, stInitText);
          }
        }
        break;
      case 2:
        if (m_velAnimation != null) {
          bRet |= m_velAnimation.handleMouseOnline(wv, iMessage, x, y, stInitText);
        }
        bRet = false;
        break;
    }//switch

    return bRet;
  }

  // returns VarLocation for given expression
  public VarLocation getVarLocation(Vector vVariable, int iPos, Vector vVarLocations) {
    // A single-term expression is looked up by its lower-cased name in the online layer. When that
    // fails, the cache entry at iPos is reused, but only if its name matches the variable ignoring
    // case; an iPos beyond the cache skips this fallback. For a multi-term expression, each
    // array-table variable is looked up the same way, and the result is the location of the last
    // such term, which may be null. vVarLocations, when given, is filled only in the multi-term
    // case.
    VarLocation varLoc = null;

    if (vVariable.size() == 1) {
      ExpressionType et = (ExpressionType) vVariable.elementAt(0);
      if (et instanceof Variable || et instanceof Placeholder) {
        varLoc = RenvaZa.getOnlineLayer().getVarLocation(((Variable) et).getVariable().toLowerCase());
      }

      if (varLoc == null) {
        //fall back to the cached location if its name matches
        if (iPos < m_vecCurVarLocations.size()) {
          VarLocation vTemp = (VarLocation) m_vecCurVarLocations.elementAt(iPos);

          // The name check keeps a cached entry from answering for a different variable that
          // happens to sit at the same position.
          if (vTemp != null && et instanceof Variable && vTemp.getName().equalsIgnoreCase(((Variable) et).getVariable())) {
            varLoc = vTemp;
          }
        }
      }
    } else {
      for (int i = 0; i < vVariable.size(); i++) {
        ExpressionType et = (ExpressionType) vVariable.elementAt(i);
        if (et instanceof Variable && ((Variable) et).isArrayTableVariable()) {
          varLoc = RenvaZa.getOnlineLayer().getVarLocation(((Variable) et).getVariable().toLowerCase());

          if (varLoc == null) {
            //fall back to the cached location if its name matches
            if (iPos < m_vecCurVarLocations.size()) {
              VarLocation vTemp = (VarLocation) m_vecCurVarLocations.elementAt(iPos);

              if (vTemp != null && et instanceof Variable && vTemp.getName().equalsIgnoreCase(((Variable) et).getVariable())) {
                varLoc = vTemp;
              }
            }
          }

          // Exactly one entry is appended per term in every branch, a blank VarLocation for terms
          // without a location. Its indices therefore line up with the terms, which
          // registerExpressionIfPossible relies on when it compares sizes.
          if (varLoc != null && vVarLocations != null) {
            vVarLocations.addElement(varLoc);
          } else if (vVarLocations != null) {
            vVarLocations.addElement(new VarLocation(0, "", "", false));
          }
        } else if (vVarLocations != null) {
          vVarLocations.addElement(new VarLocation(0, "", "", false));
        }
      }
    }

    return varLoc;
  }

  //collect all variables that are in the given array bounds
  public void collectVariables(Vector vPrevVariables,
                               Vector vNextVariables,
                               int iPrevFirstShownRow,
                               int iNextFirstShownRow,
                               int iShownRows,
                               boolean bVisibleColumn) {

    // Does nothing for a hidden column. Rows 0 and 1 are read, so the column needs at least two
    // row expressions. Row 0 is resolved first because its location is cloned below, so it must
    // resolve whenever the cache is still empty.
    if (bVisibleColumn) {
      VarLocation vFirstVarLocation = getVarLocation((Vector) m_vecExprColumnVar.elementAt(0), 0, null);
      getVarLocation((Vector) m_vecExprColumnVar.elementAt(1), 1, null);

      // The cache is filled once, on the first call, with one clone of row 0's location per row. A
      // clone is renamed to the row's expression, built by replaceExprIndices for index i + lower
      // bound, when that expression has exactly one term; otherwise it keeps row 0's name.
      // Example: lower bound 1 and three rows give clones named for indices 1, 2 and 3 at cache
      // positions 0, 1 and 2.
      if (m_vecCurVarLocations.size() == 0) {
        for (int i = 0; i < m_vecExprColumnVar.size(); i++) {
          Vector v = VisualArrayTable.replaceExprIndices(m_vecExprCol, i + m_iLowerArrayBound, m_iColumnNumber);
          VarLocation vlClone = (VarLocation) vFirstVarLocation.clone();
          if (v != null && v.size() == 1) {
            vlClone.setName(v.elementAt(0).toString());
          }

          m_vecCurVarLocations.addElement(vlClone);
        }
      }

      //expressions of new shown cells for next update
      for (int j = iNextFirstShownRow; j < (iNextFirstShownRow + iShownRows) && j < m_vecExprColumnVar.size(); j++) {
        // location of the cell in row j
        VarLocation vl = getVarLocation((Vector) m_vecExprColumnVar.elementAt(j), j, null);


        //added cloned VarLocation instead of no VarLocation
        if (vl == null) {
          // A row without a resolvable location still gets an entry, so vNextVariables receives
          // one cell location for each shown row. The loop stops at the last row; for example,
          // first row 10, 5 shown rows and 12 rows in total visits only rows 10 and 11.
          Vector v = VisualArrayTable.replaceExprIndices(m_vecExprCol, j + m_iLowerArrayBound, m_iColumnNumber);
          VarLocation vlClone = (VarLocation) vFirstVarLocation.clone();
          if (v != null && v.size() == 1) {
            vlClone.setName(v.elementAt(0).toString());
          }

          vl = vlClone;
        }

        vNextVariables.addElement(vl);

        // Animation locations follow the cell's own entry and are also appended to the cache
        // behind its one entry per row, each location once.
        Vector vTemp = new Vector();
        // Animation expressions are resolved for array index j + lower bound, not for row position
        // j.
        registerOnlineAnimationVariables(j + m_iLowerArrayBound, vTemp);

        for (int k = 0; k < vTemp.size(); k++) {
          vNextVariables.addElement(vTemp.elementAt(k));

          // vNextVariables receives every location, repeats included; only the cache is
          // deduplicated, through VarLocation's equals.
          if (!m_vecCurVarLocations.contains(vTemp.elementAt(k)))
            m_vecCurVarLocations.addElement(vTemp.elementAt(k));
        }
      }

      // The whole cache is passed on, including rows and animation locations collected in earlier
      // calls, not just this call's vNextVariables.
      RenvaZa.getOnlineLayer().registerArrayTableSymbols(m_vecCurVarLocations);
    }
  }

  /**
   * Walks every row's expression and skips Hashtable entries. For each variable or placeholder
   * term that the online layer resolves by its lower-cased name, the location gets the parent
   * table as its watch line. Unresolved terms are left alone, and no expression is changed.
   */
  public void replacePlaceholdersAndFillWatchList(Hashtable htAllVariables, Hashtable htPlaceholders) {
    for (int j = 0; j < m_vecExprColumnVar.size(); j++) {
      Vector v = (Vector) m_vecExprColumnVar.elementAt(j);

      for (int i = 0; i < v.size(); i++) {
        if (!(v.elementAt(i) instanceof Hashtable)) {
          ExpressionType et = (ExpressionType) v.elementAt(i);
          if (et instanceof Variable || et instanceof Placeholder) {
            VarLocation vl = RenvaZa.getOnlineLayer().getVarLocation(((Variable) et).getVariable().toLowerCase());

            if (vl != null) {
              vl.setWatchLine(m_ParentTable);
            }
          }
        }
      }
    }
  }

  /**
   * Resolves one template expression for array index iRowIndex and appends the result to
   * vVariables. A rewritten expression that resolves is added as it is. Otherwise the same key on
   * the first row animation supplies template locations: a single-term expression gets one renamed
   * clone, and a multi-term expression gets one renamed clone per array-table variable. Nothing is
   * appended when row 0 cannot be resolved.
   */
  private void registerExpressionIfPossible(String stExprKey, int iRowIndex, Vector vVariables) {
    Vector vVarLocations = new Vector();

    Vector oldExpr = (Vector) m_veAnimationTemp.m_htExpressions.get(stExprKey);
    Vector newExpr = VisualArrayTable.replaceExprIndices(oldExpr, iRowIndex, m_iColumnNumber);

    VarLocation vl = getVarLocation(newExpr, iRowIndex, null);

    //added cloned VarLocation instead of no VarLocation
    if (vl == null) {
      // Needs createAnimation to have run, since it reads the first row animation. This lookup
      // fills vVarLocations with row 0's location of each term, the templates of the clones.
      VarLocation vFirstVarLocation = getVarLocation((Vector) ((VisualElem) m_velAnimation.elementAt(0)).m_htExpressions.get(stExprKey), 0, vVarLocations);

      if (vFirstVarLocation != null) {
        Vector v = VisualArrayTable.replaceExprIndices(oldExpr, iRowIndex, m_iColumnNumber);
        if (v != null && v.size() == 1) {
          VarLocation vlClone = (VarLocation) vFirstVarLocation.clone();
          vlClone.setName(v.elementAt(0).toString());
          vVariables.addElement(vlClone);
        } else if (v != null && v.size() > 1 && vVarLocations.size() == v.size()) {
          for (int i = 0; i < v.size(); i++) {
            ExpressionType et = (ExpressionType) v.elementAt(i);

            if (et instanceof Variable && ((Variable) et).isArrayTableVariable()) {
              //set the correct VarLocation for the variable name
              VarLocation vlClone = (VarLocation) ((VarLocation) vVarLocations.elementAt(i)).clone();
              vlClone.setName(et.toString());

              vVariables.addElement(vlClone);
            }
          }
        }
      }
    } else {
      vVariables.addElement(vl);
    }
  }

  //add expressions for online handling to m_vecCurVarLocations for given range
  private void registerOnlineAnimationVariables(int iRowIndex, Vector vVariables) {
    // With neither a template nor an animation list there is nothing to register. Each expression
    // key set on the template is passed to registerExpressionIfPossible in this fixed order, so
    // vVariables receives locations grouped by property in that order; keys left null are skipped.
    if (!isAnimated()) return;

    if (m_veAnimationTemp.m_stExprToggleColor != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprToggleColor, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprToggleVar != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprToggleVar, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExecute != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExecute, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprTapVar != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprTapVar, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprInvisible != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprInvisible, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprInputDisabled != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprInputDisabled, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprBottom != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprBottom, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprLeft != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprLeft, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprRight != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprRight, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprTop != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprTop, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFillColor != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFillColor, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFillColorAlarm != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFillColorAlarm, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFrameColor != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFrameColor, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFrameColorAlarm != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFrameColorAlarm, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFillFlags != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFillFlags, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFrameFlags != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFrameFlags, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprTextFlags != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprTextFlags, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprTextColor != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprTextColor, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFontHeight != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFontHeight, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFontFlags != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFontFlags, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprFontName != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprFontName, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprXpos != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprXpos, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprYpos != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprYpos, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprScale != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprScale, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprAngle != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprAngle, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprLineWidth != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprLineWidth, iRowIndex, vVariables);
    }

    if (m_veAnimationTemp.m_stExprTooltipDisplay != null) {
      registerExpressionIfPossible(m_veAnimationTemp.m_stExprTooltipDisplay, iRowIndex, vVariables);
    }
  }

  /**
   * create an animation object for each row
   */
  public void createAnimation
      (VisualTable t, int iLowerBound, int iRowCount) {
    // Replaces any earlier animation list. Row animation k belongs to array index iLowerBound + k
    // and takes its text from column expression k. For example, iLowerBound 1 and iRowCount 3
    // build clones for indices 1, 2 and 3 from expressions 0, 1 and 2. m_vecExprColumnVar must
    // hold at least iRowCount entries.
    m_velAnimation = new VisualList();

    for (int i = iLowerBound; i < iLowerBound + iRowCount; i++) {
      VisualElem veTemp = (VisualElem) m_veAnimationTemp.clone();
      veTemp.setMyList(m_velAnimation);

      //handling non-animation expression
      if (veTemp.m_stTextDisplay != null) {
        // The text expression is not derived from the template's entry; it is replaced outright by
        // the column's own expression for this row.
        veTemp.m_htExpressions.remove(veTemp.m_stTextDisplay);
      }

      Vector newExpr = VisualArrayTable.replaceExprIndices((Vector) m_vecExprColumnVar.elementAt(i - iLowerBound), i, m_iColumnNumber);

      if (veTemp.m_stTextDisplay != null) {
        veTemp.m_htExpressions.put(veTemp.m_stTextDisplay, newExpr);
      }

      //handling animation expressions
      if (veTemp.m_stExprToggleColor != null) {
        // Each animation expression is taken out under its key, rewritten for index i and put back
        // under the same key. The clone thus keeps the template's keys but holds row-specific
        // expressions; newExpr is reused as scratch for every property.
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprToggleColor);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprToggleColor, newExpr);
      }

      if (veTemp.m_stExprToggleVar != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprToggleVar);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprToggleVar, newExpr);
      }

      if (veTemp.m_stExecute != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExecute);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExecute, newExpr);
      }

      if (veTemp.m_stExprTapVar != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprTapVar);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprTapVar, newExpr);
      }

      if (veTemp.m_stExprInvisible != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprInvisible);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprInvisible, newExpr);
      }

      if (veTemp.m_stExprInputDisabled != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprInputDisabled);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprInputDisabled, newExpr);
      }

      if (veTemp.m_stExprBottom != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprBottom);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprBottom, newExpr);
      }

      if (veTemp.m_stExprLeft != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprLeft);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprLeft, newExpr);
      }

      if (veTemp.m_stExprRight != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprRight);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprRight, newExpr);
      }

      if (veTemp.m_stExprTop != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprTop);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprTop, newExpr);
      }

      if (veTemp.m_stExprFillColor != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFillColor);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFillColor, newExpr);
      }

      if (veTemp.m_stExprFillColorAlarm != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFillColorAlarm);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFillColorAlarm, newExpr);
      }

      if (veTemp.m_stExprFrameColor != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFrameColor);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFrameColor, newExpr);
      }

      if (veTemp.m_stExprFrameColorAlarm != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFrameColorAlarm);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFrameColorAlarm, newExpr);
      }

      if (veTemp.m_stExprFillFlags != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFillFlags);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFillFlags, newExpr);
      }

      if (veTemp.m_stExprFrameFlags != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFrameFlags);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFrameFlags, newExpr);
      }

      if (veTemp.m_stExprTextFlags != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprTextFlags);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprTextFlags, newExpr);
      }

      if (veTemp.m_stExprTextColor != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprTextColor);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprTextColor, newExpr);
      }

      if (veTemp.m_stExprFontHeight != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFontHeight);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFontHeight, newExpr);
      }

      if (veTemp.m_stExprFontFlags != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFontFlags);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFontFlags, newExpr);
      }

      if (veTemp.m_stExprFontName != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprFontName);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprFontName, newExpr);
      }

      if (veTemp.m_stExprXpos != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprXpos);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprXpos, newExpr);
      }

      if (veTemp.m_stExprYpos != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprYpos);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprYpos, newExpr);
      }

      if (veTemp.m_stExprScale != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprScale);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprScale, newExpr);
      }

      if (veTemp.m_stExprAngle != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprAngle);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprAngle, newExpr);
      }

      if (veTemp.m_stExprLineWidth != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprLineWidth);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprLineWidth, newExpr);
      }

      if (veTemp.m_stExprTooltipDisplay != null) {
        Vector oldExpr = (Vector) veTemp.m_htExpressions.remove(veTemp.m_stExprTooltipDisplay);
        newExpr = VisualArrayTable.replaceExprIndices(oldExpr, i, m_iColumnNumber);
        veTemp.m_htExpressions.put(veTemp.m_stExprTooltipDisplay, newExpr);
      }


      // The list position equals i - iLowerBound, and paint indexes by that position. The owner is
      // set again on each pass, to the owner of the table's own list.
      m_velAnimation.addElement(veTemp);
      //owner of the VisualList
      m_velAnimation.setOwner(t.getMyList().getOwner());
    }
  }

  /**
   * Returns true as soon as a template exists, even before createAnimation has run, which is why
   * paint also checks m_velAnimation before taking the animation path.
   */
  public boolean isAnimated() {
    return (m_velAnimation != null) || (m_veAnimationTemp != null);
  }

  //vg the current group, vUpdateRects the clipping rectangles
  public void paint(VisualTable t,
                    Graphics g, OnlineLayer ol, VisualGroup vg, Vector vUpdateRects,
                    Point ptUpperleft, int iRowSize,
                    int iFirstRow, int iShownRows,
                    int iRowCount, boolean bFirstRow,
                    int iSelectedRow, boolean bIsSelectedCol,
                    boolean bForceSelColumn, boolean bForceSelRow,
                    Color selectionColor, boolean bDrawSelectionFrame) {
    //simple object used for drawing without animation
    VisualSimple visSimple = null;
    //selected field used for selection by column

    VisualSimple visSimpleSelected = null;

    //selection by cell:neither forced by column nor forced by row
    boolean bOnlySelectCell = !bForceSelColumn && !bForceSelRow;

    //upperleft coordinates of column
    int left = ptUpperleft.x;
    // paint draws the optional header cell, then the rows from iFirstRow, stopping after
    // iShownRows rows or at iRowCount, whichever comes first, each row iRowSize high. It uses the
    // animation list when one exists, and otherwise a single simple shape that is moved and
    // re-texted for each row.
    int top = ptUpperleft.y;

    Rectangle tableRect = t.getRect();
    // The table rectangle, reduced by two pixels in width and height and passed through
    // getScaledRect, clips every cell, so rows that extend past the table edge are cut off.
    Rectangle scaledTableRect = t.getScaledRect(tableRect.x, tableRect.y, tableRect.width - 2, tableRect.height - 2);

    //create simple object
    if (!isAnimated() || m_velAnimation == null) {
      // The shared shape is only prepared when the animation path is not used; in the animation
      // case visSimple stays null, and the row loop never touches it.
      left = ptUpperleft.x;
      top = ptUpperleft.y;
      visSimple = t.getVisualSimple();
      visSimple.setShape(1);

      visSimple.setAttribute("has-frame-color", "true");
      visSimple.setAttribute("has-inside-color", "true");
    }

    //paint first row if defined
    if (bFirstRow && iShownRows > 0) {
      //paint button
      g.setColor(VisualTable.GrayWindows);
      // The header is drawn as a gray button one pixel in from the left edge and one pixel
      // narrower than the column.
      VisualElem.drawButton(g, left + 1, top, m_iColumnSize - 1, iRowSize, false);

      Rectangle rect = t.scaleRect(new Rectangle(left, top, m_iColumnSize - 1, iRowSize));

      // With column alignment in use, the header text is drawn through the first row animation, so
      // it follows that element's text settings; otherwise the table's font color is used.
      if (m_bUseColumnAlignment && isAnimated() && m_velAnimation != null) {
        VisualRectElem vreTemp = (VisualRectElem) m_velAnimation.elementAt(0);
        vreTemp.drawTextWithString(g, ol, rect, m_stColumnText);
      } else {
        //print text (since no alignment is set at the moment we can use drawTableText)
        m_ParentTable.drawTableText(g, m_stColumnText, rect, t.getFontColor(), false, false, null, null);
      }

      // Rows start below the header only when the header was drawn.
      top += iRowSize;
    }

    //init animations (set position)
    if (isAnimated() && m_velAnimation != null) {
      // Every animation is parked as a 1x1 rectangle at the table corner before the row loop, so
      // rows that are not shown this time do not keep a position from an earlier paint.
      for (int i = 0; i < m_velAnimation.size(); i++) {
        VisualRectElem vreTemp = (VisualRectElem) m_velAnimation.elementAt(i);
        //move at upper left previous we have grow the animation size to feet the selection
        vreTemp.setPosition(new Rectangle(scaledTableRect.x, scaledTableRect.y, 1, 1));
      }
    }

    //paint rows
    for (int i = iFirstRow; i < (iShownRows + iFirstRow) && i < iRowCount; i++) {
      //check whether to color cell
      boolean bCellSelected = ((i == iSelectedRow) && bForceSelRow) ||
          (bIsSelectedCol && bForceSelColumn) ||
          ((i == iSelectedRow) && bIsSelectedCol && bOnlySelectCell);


      //paint cell using animation object
      if (isAnimated() && m_velAnimation != null) {
        // This is indexed by absolute row i, so the animation list must cover every row up to
        // iRowCount - 1. The element is grown one pixel past the cell in both directions so that
        // neighbouring frames overlap.
        VisualRectElem vreTemp = (VisualRectElem) m_velAnimation.elementAt(i);
        //grow VisualElement to feet the needed selection
        vreTemp.setPosition(new Rectangle(left, top, m_iColumnSize + 1, iRowSize + 1));

        //add clipping rect
        VisualElem.setAddClipRect(scaledTableRect);

        // A cell counts as selected when its row is the selected row and rows are forced, when its
        // column is selected and columns are forced, or, with neither forced, when both match. For
        // example, selected row 3 with bForceSelRow set selects row 3 in every column.
        if (bCellSelected && bDrawSelectionFrame) {
          vreTemp.setAttribute("line-width", "2");

          //clone the "THICK FRAME ELEMENT" for updates
          visSimpleSelected = (VisualSimple) vreTemp.clone();
          // The recolored clone with the thick frame is painted again after all rows so that it
          // sits above its neighbours. Only the last selected cell is kept for this.
          visSimpleSelected.setColor(selectionColor, 3);
          visSimpleSelected.setMyList(t.getMyList());
        }

        vreTemp.paint(g, ol, vg, vUpdateRects);

        VisualElem.setAddClipRect(null);

        // The width is reset after painting because the same element is reused on the next paint.
        vreTemp.setAttribute("line-width", "1");
      } else { // display using simple shape and string
        visSimple.setPosition(new Rectangle(left, top, m_iColumnSize + 1, iRowSize + 1));

        String stTemp = "";
        ExpressionType et = null;
        try {
          // Without animation, the cell text is the value of the row's expression as evaluated by
          // Action.doUPN. A null value or a failed evaluation leaves the text empty, so the cell
          // shows only the padding spaces.
          et = Action.doUPN((Vector) m_vecExprColumnVar.elementAt(i));
          if (et.getValue() != null) {
            stTemp = et.getValue().toString();
          }
        } catch (Exception e) {
          e.printStackTrace(System.out);
        }

        //Added padding.... Should be done relative to shape: only horizontal
        stTemp = " " + stTemp + " ";
        visSimple.setAttribute("text-format", stTemp);

        //add clipping rect
        VisualElem.setAddClipRect(scaledTableRect);

        if (bCellSelected) {
          // Non-animated selection fills the cell with the selection color; the thick frame is
          // added only when bDrawSelectionFrame is set.
          visSimple.setColor(selectionColor, 0);

          if (bDrawSelectionFrame) {
            visSimple.setAttribute("line-width", "2");
          }

          //clone cell for drawing after cell painting
          visSimpleSelected = (VisualSimple) visSimple.clone();
          visSimpleSelected.setMyList(t.getMyList());
        } else {
          // Color and width are reset for unselected rows because visSimple is shared by every row
          // of this paint.
          visSimple.setColor(Color.white, 0);

          visSimple.setAttribute("line-width", "1");
        }

        //paint cell
        visSimple.paint(g, ol, vg, vUpdateRects);
        //remove old clip
        VisualElem.setAddClipRect(null);
      }

      top += iRowSize;
    }

    //paint the selected cell last so its frame stays on top
    if (visSimpleSelected != null) {
      //add clipping rect
      VisualElem.setAddClipRect(scaledTableRect);
      // Drawn under the same table clip as the rows, after all of them.
      visSimpleSelected.paint(g, ol, vg, vUpdateRects);
      //remove old clip
      VisualElem.setAddClipRect(null);
    }

    // Shifts the shared Point right by the column width, so a column drawn next with the same
    // Point starts where this one ends.
    ptUpperleft.x += m_iColumnSize;
  }


  @Override
  public Object clone() {
    //cloning a column is not supported; a plain object is returned
    return new Object();
  }
}

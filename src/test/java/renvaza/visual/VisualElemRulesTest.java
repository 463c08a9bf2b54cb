/*
 * Builds visual elements directly with setAttribute and checks single rules on them: that a clone
 * moves apart from its original, where tab traversal lands, text masking, a pie's update area, a
 * scrolled table's column count, a slider after shrinking, and a reference's input state.
 */
package renvaza.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.PlcClient;
import renvaza.VisualList;

/**
 * Rules of the visual elements that no screen of the demo project reaches: clones, keyboard
 * traversal, texts, update areas, scrolled tables and references, each on elements built as the
 * parser builds them, beside a running client (the elements need one).
 */
public class VisualElemRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        // The elements need a running client; the instance itself is not kept.
        new PlcClient("");
    }

    @Test
    public void aCloneKeepsRightsAndFlagsAndMovesOnItsOwn() {
        VisualGroup group = new VisualGroup(null);
        group.setAttribute("rect", "10,10,110,60");
        group.setAttribute("show-frame", "true");
        group.setAttribute("clip-frame", "true");
        group.setAttribute("access-levels", "-,r,rw,rw,rw,rw,rw,rw");
        group.setAttribute("tap-false", "true");
        group.setAttribute("hidden-input", "true");
        VisualGroup copy = (VisualGroup) group.clone();
        assertTrue(copy.m_bShowFrame && copy.m_bClipFrame && copy.m_bTapFalse && copy.m_bHiddenInput);
        // Entry 0 "-" and entry 1 "r" of the list must reach the copy as no access and read
        // access.
        assertEquals(VisualElem.PWD_NO_ACCESS, copy.m_nSecurityLevel[0]);
        assertEquals(VisualElem.PWD_READ_ACCESS, copy.m_nSecurityLevel[1]);
        copy.offset(5, 5);
        // The rect attribute gives two corners, so 10,10,110,60 is 100x50 at 10,10; moving the
        // copy must leave the original's rect and current rect there.
        assertEquals(new Rectangle(10, 10, 100, 50), group.getRect());
        assertEquals(group.getRect(), group.getCurrentRect());

        VisualPolygon polygon = new VisualPolygon(null);
        polygon.setAttribute("poly-count", "2");
        polygon.setAttribute("point", "0,0");
        polygon.setAttribute("point", "20,10");
        ((VisualPolygon) polygon.clone()).offset(5, 5);
        // Point 1 of the original stays at 20,10 in both the design and the current arrays after
        // its clone is moved.
        assertEquals(20, polygon.pointx[1]);
        assertEquals(10, polygon.currentPointy[1]);
    }

    @Test
    public void tabTraversalWrapsToTheFirstElementWithInput() {
        VisualList vl = new VisualList();
        VisualSimple[] elems = new VisualSimple[4];
        for (int i = 0; i < elems.length; i++) {
            elems[i] = new VisualSimple(vl);
            vl.addElement(elems[i]);
        }
        elems[1].setAttribute("expr-zoom", "visu");
        elems[2].setAttribute("expr-zoom", "visu");
        // Only elements 1 and 2 have an input; from 2 the other is 1, and from -1, before the
        // list, 1 is also the first with input.
        assertEquals(1, elems[2].selectNextElement(vl, 2, false));
        assertEquals(1, elems[0].selectNextElement(vl, -1, false));
    }

    @Test
    public void aLoneAmpersandBarOrHashShowsAsWritten() {
        // A doubled & becomes one, a lone & at the end stays as written.
        assertEquals("Salt & pepper &", VisualElem.unmask("Salt && pepper &"));
        assertEquals("A|B", VisualElem.unmask("A|B"));

        VisualList vl = new VisualList();
        vl.setLanguageState(VisualList.TLT_LANGUAGE_FILE);
        VisualSimple elem = new VisualSimple(vl);
        elem.setAttribute("text-format", "Pump #1");
        // With the tlt language file state a # in the format is kept.
        assertEquals("Pump #1", elem.getTextFormat());
    }

    @Test
    public void theUpdateAreaOfATallPieCoversIt() {
        VisualPie pie = new VisualPie(null);
        pie.setAttribute("poly-count", "4");
        pie.setAttribute("point", "50,100");  // centre
        pie.setAttribute("point", "60,150");  // corner: 20 wide, 100 high
        pie.setAttribute("point", "60,100");
        pie.setAttribute("point", "50,50");
        assertTrue(pie.getOldNewSurroundingRect().contains(pie.getSurroundingRect()));
    }

    @Test
    public void aTableScrolledToTheRightCountsTheColumnsItShows() {
        VisualArrayTable table = new VisualArrayTable(null);
        table.setAttribute("rect", "0,0,120,100");
        table.setAttribute("row-count", "1");
        table.setAttribute("expr-column-var", "values");
        table.addColumn("wide", 300, null, "left", "top", false);
        for (int i = 0; i < 3; i++) {
            table.addColumn("narrow", 50, null, "left", "top", false);
        }
        table.m_iFirstShownCol = 1;
        table.calculateShown();
        // From column 1 the three 50-px columns, 150 px together, count as shown in the 120-px
        // table, the last one only partly.
        assertEquals(3, table.m_iShownCols);

        VisualTableSlider slider = new VisualTableSlider(VisualTableSlider.VERTICAL, new Rectangle(0, 0, 15, 100), 5, 15);
        for (int i = 0; i < 4; i++) {
            slider.changePosition(true);
        }
        // Whatever position the four steps reached, with two elements it becomes 1, the last
        // index.
        slider.setElementCount(2);
        assertEquals(1, slider.getPosition());
    }

    @Test
    public void aReferenceReportsWhatItsListHandledAndForgetsItsChildOnReset() {
        VisualReference ref = new VisualReference(null);
        // Must not fail with no list set yet.
        ref.ResetSelection();  // before its list is loaded
        ref.setAttribute("rect", "0,0,100,100");
        VisualList vl = new VisualList();
        vl.setAttribute("size", "100,100");
        VisualSimple child = new VisualSimple(vl);
        child.setAttribute("rect", "0,0,100,100");
        child.setAttribute("expr-zoom", "visu");
        vl.addElement(child);
        ref.setVisualList(vl);

        // The child covers the whole reference and has an input, so the click at 50,50 reaches it
        // and the reference reports it handled.
        assertTrue(ref.handleMouseOnline(null, 2, 50, 50, null));
        ref.setSelected(true, false);
        assertEquals(VisualElem.IT_TOGGLE, ref.getInputType());
        ref.ResetSelection();
        assertEquals(VisualElem.IT_NONE, ref.getInputType());
    }
}

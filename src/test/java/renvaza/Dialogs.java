package renvaza;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import renvaza.util.BasicPanel;
import renvaza.util.TypeTextField;

/**
 * Works the client's screen and dialog panels the way the AWT hands a user's actions to them:
 * on the AWT's event thread.
 */
public class Dialogs {

    /** The dialog panels shown over the visualisation, the top one first. */
    public static List<BasicPanel> panels(RenvaZa client) {
        List<BasicPanel> list = new ArrayList<BasicPanel>();
        for (Component c : client.getComponents()) {
            if (c instanceof BasicPanel) {
                list.add((BasicPanel) c);
            }
        }
        return list;
    }

    /** The top dialog panel, or null. */
    public static BasicPanel top(RenvaZa client) {
        List<BasicPanel> list = panels(client);
        return list.isEmpty() ? null : list.get(0);
    }

    /** A click on the button of that label (case ignored). */
    public static void press(Container panel, String stLabel) {
        for (Component c : panel.getComponents()) {
            if (c instanceof Button && ((Button) c).getLabel().equalsIgnoreCase(stLabel)) {
                PlcClient.onAwt(() -> {
                    for (ActionListener l : ((Button) c).getActionListeners()) {
                        l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button) c).getActionCommand()));
                    }
                });
                return;
            }
        }
        throw new AssertionError("no button " + stLabel + " in " + panel.getClass().getSimpleName());
    }

    /** The n-th text field of the panel. */
    public static TextField field(Container panel, int n) {
        return (TextField) of(panel, TextField.class).get(n);
    }

    /** The first choice of the panel. */
    public static Choice choice(Container panel) {
        return (Choice) of(panel, Choice.class).get(0);
    }

    /** The texts of the panel's labels, joined by blanks. */
    public static String labels(Container panel) {
        StringBuilder sb = new StringBuilder();
        for (Component c : of(panel, Label.class)) {
            sb.append(((Label) c).getText()).append(' ');
        }
        return sb.toString();
    }

    /** A mouse click on a component, as the AWT reports it to its mouse listeners. */
    public static void click(Component c) {
        MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
                MouseEvent.BUTTON1);
        PlcClient.onAwt(() -> {
            for (MouseListener l : c.getMouseListeners()) {
                l.mouseClicked(e);
            }
        });
    }

    /** A mouse click on the visualisation, as the AWT hands it to the client. */
    public static void click(RenvaZa client, int x, int y) {
        long lNow = System.currentTimeMillis();
        PlcClient.onAwt(() -> {
            client.mousePressed(new MouseEvent(client, MouseEvent.MOUSE_PRESSED, lNow, 0, x, y, 1, false, MouseEvent.BUTTON1));
            client.mouseReleased(new MouseEvent(client, MouseEvent.MOUSE_RELEASED, lNow, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** A click on a text input of the visualisation, the text typed into the field it opens and Enter. */
    public static void type(RenvaZa client, int x, int y, String st) {
        click(client, x, y);
        TypeTextField tf = (TypeTextField) of(client, TypeTextField.class).get(0);
        PlcClient.onAwt(() -> {
            tf.setText(st);
            tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    private static List<Component> of(Container panel, Class<?> type) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : panel.getComponents()) {
            if (type.isInstance(c)) {
                list.add(c);
            }
        }
        return list;
    }
}

/*
 * Stand-in fix for MicroEmulator 2.0.4, which never lets a StringItem take the focus and never
 * shows the commands of a form's items. stubs.EmulatorFixes, the -javaagent in
 * stubs/target/stubs.jar, calls these from the emulator's StringItem, Form and DisplayableImplUI:
 * a StringItem with commands takes the focus, painted inverted, and the commands of the focused
 * item join the soft keys of its form. A form keeps its focus while the menu or an alert covers
 * it, and a command picked from the menu is the one the user picked, so it reaches the item it
 * was shown for.
 */
package javax.microedition.lcdui;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.microemu.device.ui.CommandUI;

public class ItemCommands {

    /** The item each hidden form had focused. */
    private static final Map focused = new WeakHashMap();

    /** The entry picked from the emulator's command menu. */
    private static int picked;

    /** StringItem.isFocusable() */
    public static boolean isFocusable(StringItem item) {
        return !item.commands.isEmpty();
    }

    /** StringItem.setFocus(boolean), after Item's */
    public static void setFocus(StringItem item, boolean state) {
        item.stringComponent.invertPaint(state);
    }

    /**
     * The commands on the soft keys of a displayable; a form's include its focused item's, in
     * the order of priority that the emulator's own list keeps and its soft keys need.
     */
    public static Vector commandsUI(Vector commandsUI, Displayable displayable) {
        if (!(displayable instanceof Form)) {
            return commandsUI;
        }
        Vector commands = displayable.getCommands();
        Vector result = new Vector();
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            int at = result.size();
            while (at > 0 && ((CommandUI) result.elementAt(at - 1)).getCommand().getPriority()
                    > command.getPriority()) {
                at--;
            }
            result.insertElementAt(command.ui, at);
        }
        return result;
    }

    /** Form.delete(int), first: the focus leaves the item that goes and follows those that move. */
    public static void delete(Form form, int itemNum) {
        if (itemNum == form.focusItemIndex) {
            form.focusItemIndex = -1;
        } else if (itemNum >= 0 && itemNum < form.focusItemIndex) {
            form.focusItemIndex--;
        }
    }

    /**
     * After Form.keyPressed, delete, insert and append: a shown form without focus gives it to
     * its first focusable item, as when it is shown, and the soft keys follow the focus.
     */
    public static void refresh(Form form) {
        if (!form.isShown()) {
            return;
        }
        for (int i = 0; form.focusItemIndex == -1 && i < form.numOfItems; i++) {
            if (form.items[i].isFocusable()) {
                form.items[i].setFocus(true);
                form.focusItemIndex = i;
            }
        }
        form.ui.showNotify();
    }

    /** Form.hideNotify(), first */
    public static void hiding(Form form) {
        if (form.focusItemIndex >= 0) {
            focused.put(form, form.items[form.focusItemIndex]);
        }
    }

    /** Form.showNotify(), first: the item focused when the form was hidden is focused again. */
    public static void showing(Form form) {
        Object item = focused.remove(form);
        for (int i = 0; form.focusItemIndex == -2 && i < form.numOfItems; i++) {
            if (form.items[i] == item) {
                form.items[i].setFocus(true);
                form.focusItemIndex = i;
            }
        }
    }

    /** The menu's command listener, first: the entry picked, before the menu is rebuilt. */
    public static void pick(Displayable menu) {
        picked = ((List) menu).getSelectedIndex();
    }

    /** Stands for the menu's getSelectedIndex(), which a rebuilt menu has reset. */
    public static int picked(List menu) {
        return picked;
    }
}

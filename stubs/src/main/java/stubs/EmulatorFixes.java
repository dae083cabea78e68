/*
 * Stand-in fixes for MicroEmulator 2.0.4, loaded with -javaagent:stubs/target/stubs.jar:
 * - its StringItem never takes the focus and its soft keys never show the commands of a form's
 *   items, so the commands of a link (a StringItem with item commands) can't be reached: the
 *   emulator's StringItem, Form, DisplayableImplUI and CommandManager are routed through
 *   javax.microedition.lcdui.ItemCommands, which does the work;
 * - its HttpConnection.close() disconnects and so closes a stream the MIDlet still reads, where
 *   MIDP keeps a connection open until its streams are closed: close() no longer disconnects;
 * - its MIDlet.notifyDestroyed() ends the current MIDlet, also when another one that runs beside
 *   it (see Suite) calls it: that one now ends alone; once a MIDlet has ended, Suite starts the
 *   MIDlet that waited for its exit;
 * - a screen set in a MIDlet's constructor shows only at the first key: the screen is repainted
 *   once the MIDlet has started.
 */
package stubs;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class EmulatorFixes implements ClassFileTransformer, Opcodes {

    private static final String LCDUI = "javax/microedition/lcdui/";

    private static final String HELPER = LCDUI + "ItemCommands";

    private static final String HTTP_CONNECTION = "org/microemu/cldc/http/Connection";

    private static final String MENU_LISTENER = "org/microemu/device/impl/ui/CommandManager$1";

    private static final String MIDLET = "javax/microedition/midlet/MIDlet";

    private static final String FORM = "L" + LCDUI + "Form;";

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new EmulatorFixes());
    }

    public byte[] transform(ClassLoader loader, final String name, Class redefined,
            ProtectionDomain domain, byte[] bytes) {
        if (!name.equals(LCDUI + "StringItem") && !name.equals(LCDUI + "Form")
                && !name.equals(MENU_LISTENER)
                && !name.equals("org/microemu/device/impl/ui/DisplayableImplUI")
                && !name.equals(HTTP_CONNECTION) && !name.startsWith(MIDLET)) {
            return null;
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassAdapter(writer) {
            public MethodVisitor visitMethod(int access, String method, String desc,
                    String signature, String[] exceptions) {
                MethodVisitor m = super.visitMethod(access, method, desc, signature, exceptions);
                return name.endsWith("Form") ? form(m, method + desc)
                        : name.endsWith("ImplUI") && method.equals("updateCommands") ? update(m)
                        : name.equals(MENU_LISTENER) && method.equals("commandAction") ? menu(m)
                        : name.equals(HTTP_CONNECTION) && method.equals("close") ? close(m)
                        : name.equals(MIDLET) && method.equals("notifyDestroyed") ? destroyed(m)
                        : name.equals(MIDLET + "$MIDletAccessor") && method.equals("startApp")
                                ? started(m) : m;
            }

            public void visitEnd() {
                if (name.endsWith("StringItem")) {
                    stringItem(cv);
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }

    /** Adds isFocusable() and setFocus(boolean) to StringItem. */
    private static void stringItem(ClassVisitor cv) {
        MethodVisitor m = cv.visitMethod(0, "isFocusable", "()Z", null, null);
        m.visitCode();
        m.visitVarInsn(ALOAD, 0);
        m.visitMethodInsn(INVOKESTATIC, HELPER, "isFocusable", "(L" + LCDUI + "StringItem;)Z");
        m.visitInsn(IRETURN);
        m.visitMaxs(0, 0);
        m.visitEnd();
        m = cv.visitMethod(0, "setFocus", "(Z)V", null, null);
        m.visitCode();
        m.visitVarInsn(ALOAD, 0);
        m.visitVarInsn(ILOAD, 1);
        m.visitMethodInsn(INVOKESPECIAL, LCDUI + "Item", "setFocus", "(Z)V");
        m.visitVarInsn(ALOAD, 0);
        m.visitVarInsn(ILOAD, 1);
        m.visitMethodInsn(INVOKESTATIC, HELPER, "setFocus", "(L" + LCDUI + "StringItem;Z)V");
        m.visitInsn(RETURN);
        m.visitMaxs(0, 0);
        m.visitEnd();
    }

    /**
     * Form.delete(int), hideNotify() and showNotify() move the focus first; delete, keyPressed,
     * insert and append refresh it last.
     */
    private static MethodVisitor form(MethodVisitor m, final String method) {
        final boolean refresh = method.equals("delete(I)V") || method.equals("keyPressed(I)V")
                || method.equals("insert(IL" + LCDUI + "Item;)V")
                || method.equals("append(L" + LCDUI + "Item;)I");
        return new MethodAdapter(m) {
            public void visitCode() {
                super.visitCode();
                if (method.equals("delete(I)V")) {
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitVarInsn(ILOAD, 1);
                    mv.visitMethodInsn(INVOKESTATIC, HELPER, "delete", "(" + FORM + "I)V");
                } else if (method.equals("hideNotify()V") || method.equals("showNotify()V")) {
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESTATIC, HELPER,
                            method.startsWith("hide") ? "hiding" : "showing", "(" + FORM + ")V");
                }
            }

            public void visitInsn(int opcode) {
                if (refresh && (opcode == RETURN || opcode == IRETURN)) {
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESTATIC, HELPER, "refresh", "(" + FORM + ")V");
                }
                super.visitInsn(opcode);
            }
        };
    }

    /** DisplayableImplUI.updateCommands() puts the focused item's commands on the soft keys too. */
    private static MethodVisitor update(MethodVisitor m) {
        return new MethodAdapter(m) {
            public void visitMethodInsn(int opcode, String owner, String method, String desc) {
                super.visitMethodInsn(opcode, owner, method, desc);
                if (method.equals("getCommandsUI")) {
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, owner, "displayable", "L" + LCDUI + "Displayable;");
                    mv.visitMethodInsn(INVOKESTATIC, HELPER, "commandsUI",
                            "(Ljava/util/Vector;L" + LCDUI + "Displayable;)Ljava/util/Vector;");
                }
            }
        };
    }

    /** The menu's command listener takes the entry picked before the menu can be rebuilt. */
    private static MethodVisitor menu(MethodVisitor m) {
        return new MethodAdapter(m) {
            public void visitCode() {
                super.visitCode();
                mv.visitVarInsn(ALOAD, 2);
                mv.visitMethodInsn(INVOKESTATIC, HELPER, "pick", "(L" + LCDUI + "Displayable;)V");
            }

            public void visitMethodInsn(int opcode, String owner, String method, String desc) {
                if (method.equals("getSelectedIndex")) {
                    super.visitMethodInsn(INVOKESTATIC, HELPER, "picked", "(L" + LCDUI + "List;)I");
                } else {
                    super.visitMethodInsn(opcode, owner, method, desc);
                }
            }
        };
    }

    /** HttpConnection.close() drops the connection without disconnecting it. */
    private static MethodVisitor close(MethodVisitor m) {
        return new MethodAdapter(m) {
            public void visitMethodInsn(int opcode, String owner, String method, String desc) {
                if (method.equals("disconnect")) {
                    mv.visitInsn(POP);
                } else {
                    super.visitMethodInsn(opcode, owner, method, desc);
                }
            }
        };
    }

    /**
     * MIDlet.notifyDestroyed() returns at once when Suite has ended a MIDlet run beside, and
     * tells Suite last when the emulator has ended it.
     */
    private static MethodVisitor destroyed(MethodVisitor m) {
        return new MethodAdapter(m) {
            public void visitInsn(int opcode) {
                if (opcode == RETURN) {
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESTATIC, "stubs/Suite", "destroyed",
                            "(L" + MIDLET + ";)V");
                }
                super.visitInsn(opcode);
            }

            public void visitCode() {
                super.visitCode();
                Label current = new Label();
                mv.visitVarInsn(ALOAD, 0);
                mv.visitMethodInsn(INVOKESTATIC, "stubs/Suite", "destroyedBeside",
                        "(L" + MIDLET + ";)Z");
                mv.visitJumpInsn(IFEQ, current);
                mv.visitInsn(RETURN);
                mv.visitLabel(current);
            }
        };
    }

    /** MIDlet access's startApp() has Suite repaint the screen last. */
    private static MethodVisitor started(MethodVisitor m) {
        return new MethodAdapter(m) {
            public void visitInsn(int opcode) {
                if (opcode == RETURN) {
                    mv.visitMethodInsn(INVOKESTATIC, "stubs/Suite", "started", "()V");
                }
                super.visitInsn(opcode);
            }
        };
    }
}

import javax.swing.AbstractButton;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: drives one layer through its menu commands, its mouse and its modal dialogs. */
class Ui {
  final LaJout applet;
  final LaJout.Piano p;

  Ui(LaJout applet, LaJout.Piano p) {
    this.applet = applet;
    this.p = p;
  }

  Ui on(LaJout.Piano layer) {
    return new Ui(applet, layer);
  }

  void act(String cmd) {
    p.actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, cmd));
  }

  /** Starts a step that opens a modal dialog on the event thread and returns the dialog shown. */
  Modal modal(Runnable step, int title) throws Exception {
    FutureTask<Object> done = new FutureTask<>(step, null);
    EventQueue.invokeLater(done);
    String t = applet.langStrings[title];
    for (int i = 0; i < 100; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isVisible() && t.equals(((Dialog) w).getTitle())) return new Modal((Dialog) w, done);
    throw new AssertionError("no dialog " + t);
  }

  static class Modal {
    final Dialog dialog;
    final FutureTask<Object> done;

    Modal(Dialog dialog, FutureTask<Object> done) {
      this.dialog = dialog;
      this.done = done;
    }

    /** Presses the dialog's button with this label and waits for the step that opened it. */
    void press(String label) throws Exception {
      find(dialog, AbstractButton.class, label).doClick();
      done.get(5, TimeUnit.SECONDS);
    }
  }

  /** The first component of that class (with that text, if given) inside c. */
  static <T> T find(Container c, Class<T> kind, String text) {
    for (Component k : c.getComponents()) {
      if (kind.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return kind.cast(k);
      if (k instanceof Container) {
        T t = find((Container) k, kind, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  static void waitFor(BooleanSupplier ok) throws InterruptedException {
    for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) Thread.sleep(50);
  }

  void mouse(int id, int x, int y, int mods) {
    p.myDrawArea.dispatchEvent(new MouseEvent(p.myDrawArea, id, System.currentTimeMillis(), mods, x, y, 1, false));
  }

  void click(int x, int y) {
    mouse(MouseEvent.MOUSE_CLICKED, x, y, InputEvent.BUTTON1_MASK);
  }

  void rightClick(int x, int y) {
    mouse(MouseEvent.MOUSE_CLICKED, x, y, InputEvent.BUTTON3_MASK);
  }

  /** Moves the pointer with no button held: an element in move mode follows it. */
  void move(int x, int y) {
    mouse(MouseEvent.MOUSE_MOVED, x, y, 0);
  }

  void press(int x, int y) {
    mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_MASK);
  }

  void drag(int x, int y) {
    mouse(MouseEvent.MOUSE_DRAGGED, x, y, InputEvent.BUTTON1_MASK);
  }

  void release(int x, int y) {
    mouse(MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON1_MASK);
  }
}

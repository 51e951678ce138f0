/*
 * Checks that a page opened with ISGLOBAL=1 saves its command buttons and digital-input settings
 * to layouts/globc.txt rather than layouts/syslo.txt, and that a reopened page reads them back.
 * Each test changes layer 0 by passing command strings to LayoutTest.act, which calls the layer's
 * actionPerformed. It then polls until globc.txt exists and reopens the page through restart.
 * openSetup replays the digital-input dialog steps. The second test calls it once before saving
 * and twice after reopening.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;

/** Global mode (ISGLOBAL): the globc layout, global buttons and the digital-input commands. */
public class GlobalTest {
  @Rule public final Stands stands = new Stands();



  /**
   * Disposes every AWT window before reopening, so the earlier applet's frames and dialogs are
   * gone. The files under stands.data are left alone, so the new applet loads what was just saved.
   */
  LaJout restart(String page) throws Exception {
    for (Window w : Window.getWindows()) w.dispose();
    return stands.open(page);
  }

  @Test
  public void globalButtonsAreSavedAsGlobcApartFromSyslo() throws Exception {
    LaJout applet = stands.open("layout.html?ISGLOBAL=1");
    LaJout.Piano layer = applet.pianos.elementAt(0);
    layer.dispcmd.addElement(applet.new DispCmd(240, 300, 75, 30, -1, 1, Color.red, true, Color.black,
        (short) 2, new short[] {0, 2}, "Stop all", 14, "000", false, 1, new int[75], 0));
    layer.dispcmd_nr = 1;
    LayoutTest.act(layer, "saveall");
    // Polls up to 100 times at 100 ms, about ten seconds, for globc.txt to appear. The loop never
    // fails by itself; the assertions after it do.
    for (int i = 0; i < 100 && !Files.exists(stands.data.resolve("layouts/globc.txt")); i++) Thread.sleep(100);
    assertFalse(Files.exists(stands.data.resolve("layouts/syslo.txt")));

    applet = restart("layout.html?ISGLOBAL=1");
    LaJout.DispCmd all = applet.pianos.elementAt(0).dispcmd.elementAt(0);
    assertEquals(2, all.globalNR);
    assertEquals(2, all.globalUids[1]);
    assertEquals(1, all.cCmd);

    // The same data opened without ISGLOBAL has no command buttons on layer 0, so the global
    // button exists only in globc.txt.
    applet = restart("layout.html");
    assertEquals(0, applet.pianos.elementAt(0).dispcmd_nr);
  }

  /** Digital inputs → open command setup → Enabled → Continue, as the menu and buttons do. */
  static void openSetup(LaJout applet, LaJout.Piano layer) throws Exception {
    // The event is posted without waiting. The loop then polls up to five seconds for diconfigure
    // to exist and be visible before its checkbox is touched.
    SwingUtilities.invokeLater(() -> LayoutTest.act(layer, "di-open"));
    for (int i = 0; i < 50 && (applet.diconfigure == null || !applet.diconfigure.isVisible()); i++) Thread.sleep(100);
    applet.dicb_enabled.setSelected(true);
    // invokeAndWait makes the continue step finish on the event thread before the caller reads or
    // sets globalChecked.
    SwingUtilities.invokeAndWait(() -> LayoutTest.act(layer, "di-cont"));
  }

  @Test
  public void digitalInputCommandComesBackAndIsShownAgain() throws Exception {
    LaJout applet = stands.open("layout500.html?ISGLOBAL=1");
    LaJout.Piano layer = applet.pianos.elementAt(0);
    openSetup(applet, layer);
    applet.globalChecked[0].setSelected(true);
    applet.globalChecked[1].setSelected(true);
    SwingUtilities.invokeAndWait(() -> LayoutTest.act(layer, "global_place"));
    SwingUtilities.invokeAndWait(() -> LayoutTest.act(layer, "PlaceCom"));
    assertEquals(2, applet.dicmds[0].globalNR);
    LayoutTest.act(layer, "saveall");
    for (int i = 0; i < 100 && !Files.exists(stands.data.resolve("layouts/globc.txt")); i++) Thread.sleep(100);
    // After the global command is placed, the saved text must hold a DIGINP record whose first two
    // fields are 0 and 1.
    assertTrue(Files.readString(stands.data.resolve("layouts/globc.txt")).contains("DIGINP|0|1|"));

    applet = restart("layout500.html?ISGLOBAL=1");
    assertEquals(1, applet.dienable[0]);
    assertEquals(0, applet.dienable[1]);
    assertEquals(1, applet.dicmds[0].globalUids[1]);
    assertEquals(applet.dicmds[0].cCmd, applet.dicmds[0].commandList[0]);
    LaJout.Piano again = applet.pianos.elementAt(0);
    // Two rounds of open and "choo_close" check that closing the setup does not lose the restored
    // global choices for the next open.
    for (int twice = 0; twice < 2; twice++) {
      openSetup(applet, again);
      assertTrue(applet.globalChecked[0].isSelected() && applet.globalChecked[1].isSelected());
      SwingUtilities.invokeAndWait(() -> LayoutTest.act(again, "choo_close"));
    }
  }
}

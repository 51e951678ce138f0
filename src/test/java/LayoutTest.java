/*
 * Round-trips a layout through the controller's store. build fills two layers with one element of
 * each kind, and save sends "saveall" and waits for layouts/syslo.txt. restart disposes all
 * windows and restarts the controller, so the reopened page loads the stored layout. The
 * round-trip test compares fields after reloading and then requires a second save to produce
 * identical text. The other tests change the controller's plant.txt so the stored layout no longer
 * matches, then step through the load error windows with loadErrors, or replace the layout with a
 * new one. dialog and labels find visible dialogs by title and gather their label text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JLabel;
import org.junit.Rule;
import org.junit.Test;

/** File → Save writes the layout to the controller's store, File → Load (at start) reads it back. */
public class LayoutTest {
  @Rule public final Stands stands = new Stands();



  /**
   * Calls actionPerformed directly on the calling thread, so simple handlers have finished on
   * return. RunTest and GlobalTest reuse it.
   */
  static void act(LaJout.Piano layer, String command) {
    layer.actionPerformed(new ActionEvent(layer, ActionEvent.ACTION_PERFORMED, command));
  }

  /** Saves through the confirm dialog's handler and returns what the controller stored. */
  String save(LaJout applet) throws Exception {
    LaJout.Piano layer = applet.pianos.elementAt(applet.mainLayer);
    Path stored = stands.data.resolve("layouts/syslo.txt");
    // The old file is removed first, so its existence afterwards shows that this save wrote it.
    Files.deleteIfExists(stored);
    act(layer, "saveall");
    // Waits up to ten seconds while saving_all is still 1 or the file is missing.
    for (int i = 0; i < 100 && (layer.saving_all == 1 || !Files.exists(stored)); i++) Thread.sleep(100);
    return Files.readString(stored);
  }

  /** Restarts the controller stand-in and the program, which loads the stored layout. */
  LaJout restart(String page) throws Exception {
    for (Window w : Window.getWindows()) w.dispose();
    // The controller is restarted over the same stands.data before the page is reopened, so the
    // new applet loads from what was stored.
    stands.controller.stop();
    stands.startController();
    return stands.open(page);
  }

  /** One element of each kind on two layers, as the placing handlers build them. */
  static void build(LaJout a) {
    LaJout.Piano l0 = a.pianos.elementAt(0);
    // The second layer is built by hand at full screen size, and pianos_number is raised to 2 so
    // it counts as a layer.
    LaJout.Piano l1 = a.new Piano();
    a.pianos.addElement(l1);
    l1.init("Detail", Color.yellow, 0, 0, a.screenX, a.screenY, null, null, false, 1);
    a.pianos_number = 2;
    l0.devices.addElement(a.new Dispositivo("Boiler", 40, 40, 120, 93, Color.white,
        new String[] {"Temp", "Press"}, 2, 1, Color.black, 0, new int[] {0, 1}, new int[] {0}, 2,
        new String[] {"Door", "Overheat"}, new int[] {0, 1}, Color.white, Color.black, Color.white,
        Color.yellow, 12, 14, 16, new boolean[] {true, false}));
    // Each *_nr counter is set to match the element just added, as the placing handlers do; save
    // and reload go by these counts.
    l0.device_nr = 1;
    l0.disprect.addElement(a.new DispRect(300, 200, 120, 60, 1, 1, Color.blue, Color.yellow, (byte) 2));
    l0.disprect_nr = 1;
    l0.simplerect.addElement(a.new SimpleRect(20, 400, 200, 100, null, true));
    l0.simplerect_nr = 1;
    l0.dispimage.addElement(a.new DispImage(600, 60, 64, 64, "logo.gif"));
    l0.dispimage_nr = 1;
    l0.dispcmd.addElement(a.new DispCmd(40, 300, 75, 30, 0, 0, Color.blue, true, Color.white,
        (short) 0, new short[250], "Start", 12, "000", false, 1, new int[75], 0));
    // The global button on layer 1: globalNR 2 with globalUids {0, 1}, code "123" with usecode on,
    // and commandList {1, 2}.
    l1.dispcmd.addElement(a.new DispCmd(240, 300, 75, 30, -1, -1, Color.red, true, Color.black,
        (short) 2, new short[] {0, 1}, "Stop all", 14, "123", true, 2, new int[] {1, 2}, 1));
    l0.dispcmd_nr = l1.dispcmd_nr = 1;
    l0.senses.addElement(a.new SensibleArea(600, 500, 100, 50, 1, Color.green));
    l1.senses.addElement(a.new SensibleArea(20, 20, 100, 50, 0, null));
    l0.senses_nr = l1.senses_nr = 1;
    l1.ctexts.addElement(a.new DescText("Plant overview", 200, 25, (byte) 1, (byte) 2, (byte) 1, (byte) 6));
    l1.ctexts_nr = 1;
    // Main is layer 1, so the reload must keep a main layer other than 0.
    a.mainLayer = 1;
  }

  @Test
  public void savedLayoutComesBackOnBothModels() throws Exception {
    for (String page : new String[] {"layout.html", "layout500.html"}) {
      LaJout applet = stands.open(page);
      build(applet);
      String saved = save(applet);

      applet = restart(page);
      assertEquals(1, applet.mainLayer);
      assertEquals(2, applet.pianos_number);
      LaJout.Piano l0 = applet.pianos.elementAt(0), l1 = applet.pianos.elementAt(1);
      assertEquals("Detail", l1.pianoName);
      LaJout.Dispositivo dev = l0.devices.elementAt(0);
      assertEquals("Boiler", dev.labeld);
      assertEquals("Overheat", dev.inputs.elementAt(1));
      assertTrue(dev.inputs_blink[0]);
      assertEquals(1, l0.disprect_nr);
      assertEquals(1, l0.simplerect_nr);
      assertEquals("logo.gif", ((LaJout.DispImage) l0.dispimage.elementAt(0)).imageName);
      LaJout.DispCmd all = l1.dispcmd.elementAt(0);
      assertEquals("Stop all", all.myname);
      assertEquals(1, all.globalUids[1]);
      assertEquals(2, all.commandList[1]);
      assertTrue(all.usecode);
      assertEquals(0, ((LaJout.SensibleArea) l1.senses.elementAt(0)).pIdx);
      assertEquals("Plant overview", ((LaJout.DescText) l1.ctexts.elementAt(0)).text);
      // Saving the reloaded layout must give exactly the text saved before, so load and save are
      // inverse for this layout.
      assertEquals(saved, save(applet));

      // Rewriting "DEV|0|" as "DEV|2|" stores the Boiler in slot 2. On reload, slots 0 and 1 exist
      // without it and device_nr becomes 3.
      Files.writeString(stands.data.resolve("layouts/syslo.txt"), saved.replace("DEV|0|", "DEV|2|"));
      applet = restart(page);
      assertEquals("a device stored after freed slots", "Boiler", applet.pianos.elementAt(0).devices.elementAt(2).labeld);
      assertEquals(3, applet.pianos.elementAt(0).device_nr);
      for (Window w : Window.getWindows()) w.dispose();
      Files.delete(stands.data.resolve("layouts/syslo.txt"));
    }
  }

  /** The visible dialog titled with langStrings[i], or null. */
  static JDialog dialog(LaJout applet, int i) {
    // Returns the first visible JDialog whose title equals langStrings[i] exactly.
    for (Window w : Window.getWindows())
      if (w.isVisible() && w instanceof JDialog && applet.langStrings[i].equals(((JDialog) w).getTitle())) return (JDialog) w;
    return null;
  }

  /** The texts of the load error windows, each closed with its OK as a user does. */
  static List<String> loadErrors(LaJout applet) throws Exception {
    List<String> shown = new ArrayList<>();
    // Polls up to 30 s. Each langStrings[118] dialog has its labels recorded and is closed with
    // "okloaderr". The final window ends the loop through "okloaderrfin". If it never appears, the
    // AssertionError lists what was shown.
    for (int i = 0; i < 300; i++) {
      if (applet.loaderrWindowfin != null && applet.loaderrWindowfin.isVisible()) {
        applet.actionPerformed(new ActionEvent(applet, 0, "okloaderrfin"));
        return shown;
      }
      JDialog error = dialog(applet, 118);
      if (error != null) {
        shown.add(labels(error));
        applet.actionPerformed(new ActionEvent(applet, 0, "okloaderr"));
        // The dialog must be hidden at once, or the next pass would record the same message again.
        assertFalse(error.isVisible());
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no closing load notice; shown: " + shown);
  }

  static String labels(Container c) {
    String s = "";
    for (Component k : c.getComponents())
      s += k instanceof JLabel ? ((JLabel) k).getText() + " " : k instanceof Container ? labels((Container) k) : "";
    return s;
  }

  /** Saves the built layout, then renames the Boiler and changes CMD-1 on the controller. */
  LaJout changedParameters() throws Exception {
    LaJout applet = stands.open("layout.html");
    build(applet);
    save(applet);
    Path plant = stands.data.resolve("plant.txt");
    // Renames device 0 and changes the CMD-1 entry in plant.txt, so the stored Boiler and the
    // button using that command no longer match the controller.
    Files.writeString(plant, Files.readString(plant).replace("NOMEDISP-0=Boiler", "NOMEDISP-0=Kettle")
        .replace("3000.CMD-1=13|", "3000.CMD-1=14|"));
    for (Window w : Window.getWindows()) w.dispose();
    stands.controller.stop();
    stands.startController();
    // The page is opened through AppletHost, and the load error windows it raises are left for the
    // caller to handle.
    return (LaJout) AppletHost.open("http://" + Stands.HOST + "/layout.html");
  }

  @Test
  public void layoutThatNoLongerMatchesTheParametersLoadsWithErrors() throws Exception {
    LaJout applet = changedParameters();
    List<String> shown = loadErrors(applet);
    // Each mismatch names its element after a fixed text: langStrings[125] before the device,
    // langStrings[121] before the button. Despite the errors both layers load.
    assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains(applet.langStrings[125] + " Boiler")));
    assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains(applet.langStrings[121] + " Stop all")));
    assertFalse(applet.loaderrWindowfin.isVisible());
    assertEquals(2, Stands.mainLayer(applet).outer.pianos_number);
  }

  @Test
  public void cancelInTheLoadWindowStopsTheLoad() throws Exception {
    LaJout applet = changedParameters();
    for (int i = 0; i < 300 && dialog(applet, 118) == null; i++) Thread.sleep(100);
    ((javax.swing.JButton) ((Container) applet.imgwaitWindow.getContentPane().getComponent(2)).getComponent(0)).doClick();
    assertEquals(0, applet.sendok);
    loadErrors(applet);
    assertTrue(Stands.mainLayer(applet).isVisible());
    assertEquals(1, applet.pianos_number);
  }

  @Test
  public void newLayoutAsksThenLeavesOneNewLayer() throws Exception {
    LaJout applet = stands.open("layout.html");
    build(applet);
    LaJout.Piano layer = applet.pianos.elementAt(0);
    // Posted without waiting, so this thread can poll for the langStrings[147] dialog and check
    // that both layers still exist before confirming with "oknl".
    javax.swing.SwingUtilities.invokeLater(() -> act(layer, "newlayout"));
    for (int i = 0; i < 50 && dialog(applet, 147) == null; i++) Thread.sleep(100);
    assertEquals(2, applet.pianos_number);
    assertTrue(labels(dialog(applet, 147)).contains(applet.langStrings[148]));
    act(layer, "oknl");
    assertEquals(1, applet.pianos_number);
    assertEquals(0, applet.pianos.elementAt(0).device_nr);
    assertTrue(applet.pianos.elementAt(0).isVisible());
  }
}

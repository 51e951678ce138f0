/*
 * Drives run mode on both page models against the controller. running restarts the controller,
 * opens the page, builds a fixed two-layer layout and sends "startRT". Each test then changes the
 * controller's device fields (analog, on, commands, setPoints) or clicks on a layer's drawing
 * area. It waits for the applet's devData, windows or drawn buffer to follow. end stops the applet
 * before every new page and after every test, so run-mode loops from an earlier page do not keep
 * polling. waitFor polls up to ten seconds and fails with the given text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Run mode: polling and live display, command buttons, quick commands and set points, alarm lists. */
public class RunTest {
  /**
   * Most tests loop over both pages. Sent commands differ per model, e.g. "12|1|0" on layout.html
   * and "12|4" on layout500.html.
   */
  static final String[] PAGES = {"layout.html", "layout500.html"};
  @Rule public final Stands stands = new Stands();

  /** The stand-ins, with a fourth device on the pages (Pump 104/10) that the controller does not hold. */
  @Before
  public void start() throws Exception {
    Path plant = stands.data.resolve("plant.txt");
    // Adds the index-3 entries (uid 104, address 10, name Pump) to plant.txt and restarts the
    // controller so it reads the extended file.
    Files.writeString(plant, Files.readString(plant)
        + "UIDDISP-3=104\nADRDISP-3=10\nNOMEDISP-3=Pump\nCMDDISP-3=0|1\n");
    stands.controller.stop();
    stands.startController();
  }

  @After
  public void stop() throws Exception {
    end();
  }

  LaJout applet;

  /** Ends the applet as the host does when the page is left, which ends its run-mode loops. */
  void end() {
    // The null check makes end harmless before any page is opened and when called twice, as from
    // running and then the @After hook.
    if (applet != null) applet.stop();
    applet = null;
  }

  /** Opens the page, builds the layout and starts run mode from the main layer's menu. */
  LaJout running(String page) throws Exception {
    // The previous applet is stopped before the controller restarts, so only the new page polls
    // it.
    end();
    stands.controller.stop();
    stands.startController();
    applet = stands.open(page);
    build(applet);
    act(applet.pianos.elementAt(0), "startRT");
    return applet;
  }

  static void act(LaJout.Piano layer, String command) {
    layer.actionPerformed(new ActionEvent(layer, ActionEvent.ACTION_PERFORMED, command));
  }

  static void click(LaJout.Piano layer, int x, int y, boolean right) {
    // The click event goes straight to myDrawArea on the calling thread; a right click sets button
    // 3 and its down mask.
    layer.myDrawArea.dispatchEvent(new MouseEvent(layer.myDrawArea, MouseEvent.MOUSE_CLICKED,
        System.currentTimeMillis(), right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
        false, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
  }

  static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(what, done.getAsBoolean());
  }

  Controller.Device boiler() {
    // Entry 0 of the controller's list is the device build shows as Boiler, with dev index 0.
    return stands.controller.devices.get(0);
  }

  @Test
  public void runModePollsBlinksRingsAndMovesUntilStop() throws Exception {
    for (String page : PAGES) {
      LaJout a = running(page);
      LaJout.Piano l0 = a.pianos.elementAt(0), l1 = a.pianos.elementAt(1);
      // Menu 0 is disabled while running and enabled again by "stopRT".
      assertFalse(l0.getJMenuBar().getMenu(0).isEnabled());
      boiler().analog = List.of("30.0", "1.2");
      // values[0] joins the reading and its unit: the analog "30.0" is shown as "30.0 C".
      waitFor("polled again", () -> "30.0 C".equals(a.devData[0].values[0]));
      assertTrue(a.devData[0].state_onoff);
      boolean blink = a.globalInputsBlink;
      // Waiting for a change from the recorded value proves that the flag toggles while running.
      waitFor("inputs blink", () -> a.globalInputsBlink != blink);
      LaJout.SensibleArea toChiller = (LaJout.SensibleArea) l0.senses.elementAt(0);
      // Layer 0's area leads to layer 1, whose Chiller is in alarm, so it rings. Layer 1's area
      // leads back to layer 0 and stays quiet.
      waitFor("area rings for the Chiller's alarm", () -> toChiller.inAlarm);
      assertFalse(((LaJout.SensibleArea) l1.senses.elementAt(0)).inAlarm);
      LaJout.DispRect fan = (LaJout.DispRect) l0.disprect.elementAt(0);
      byte phase = fan.phase;
      waitFor("dashes move", () -> fan.phase != phase);

      // a device that stops shows dashes and is drawn off, on both models
      boiler().on = false;
      // With the device off, the value shows as dashes before the unit, and state_onoff goes
      // false.
      waitFor("stopped device", () -> " - - - C".equals(a.devData[0].values[0]));
      assertFalse(a.devData[0].state_onoff);

      int red = Color.red.getRGB();
      // Pixel (439, 199) lies one pixel left of and above the area's corner at (440, 200). It
      // turns red while the ring is drawn and changes back after "stopRT".
      waitFor("ring drawn", () -> ((BufferedImage) l0.buffer).getRGB(439, 199) == red);
      act(l0, "stopRT");
      assertTrue(l0.getJMenuBar().getMenu(0).isEnabled());
      waitFor("drawn as in edit mode", () -> ((BufferedImage) l0.buffer).getRGB(439, 199) != red);
      boiler().on = true;
      // Turning the device back on and waiting 1.5 s leaves the dashes, showing that polling
      // stopped with run mode.
      Thread.sleep(1500);
      assertEquals(" - - - C", a.devData[0].values[0]);
    }
  }

  @Test
  public void commandButtonSendsOncePerClickAfterItsCode() throws Exception {
    for (String page : PAGES) {
      LaJout a = running(page);
      LaJout.Piano l0 = a.pianos.elementAt(0);
      List<String> sent = boiler().commands;
      boolean m3000 = page.equals("layout.html");
      // (50, 310) falls inside Start, which spans x 40 to 130 and y 300 to 330.
      click(l0, 50, 310, false);
      waitFor("sent", () -> a.langStrings[146].equals(a.cmdWindowJLabel.getText()));
      assertEquals(List.of(m3000 ? "12|1|0" : "12|4"), sent);

      // Reset, at x 150 to 240, first asks for its code. The click is posted so this thread can
      // fill in the code dialog.
      SwingUtilities.invokeLater(() -> click(l0, 160, 310, false));
      waitFor("code dialog", () -> l0.codeJDialog != null && l0.codeJDialog.isVisible());
      l0.codeValue.setText("999");
      act(l0, "c-ok");
      // The wrong code "999" clears the field and keeps the dialog open, and nothing is sent until
      // "123".
      assertEquals("", new String(l0.codeValue.getPassword()));
      assertTrue(l0.codeJDialog.isVisible());
      l0.codeValue.setText("123");
      act(l0, "c-ok");
      waitFor("sent after the code", () -> sent.size() == 2 && l0.sendingBool == 0);
      assertEquals(m3000 ? "20|2|0" : "20|6", sent.get(1));

      // Stop all: Stop pump and Reset alarm on Boiler and on the Pump, which the controller refuses
      LaJout.DispCmd stopAll = l0.dispcmd.elementAt(2);
      // (270, 310) hits Stop all at x 260 to 350.
      click(l0, 270, 310, false);
      waitFor("error window", () -> a.errorCommands.isVisible());
      String rows = LayoutTest.labels(a.errorCommands.getContentPane());
      // The refused Pump commands are listed as rows starting "010 Pump", the address padded to
      // three digits, each followed by langStrings[142].
      assertTrue(rows, rows.startsWith("010 Pump Stop pump " + a.langStrings[142] + " 010 Pump Reset alarm "
          + a.langStrings[142]));
      assertEquals(a.langStrings[141], a.cmdWindowJLabel.getText());
      waitFor("button back to its size", () -> stopAll.xd == 260 && stopAll.wd == 90);
      Thread.sleep(500);
      // Two earlier sends plus Stop pump and Reset alarm on the Boiler make four. The Pump's
      // commands are not in this device's list, and the 500 ms pause confirms nothing further
      // arrives.
      assertEquals(4, sent.size());
    }
  }

  @Test
  public void sendThatGetsNoAnswerStopsBlinking() throws Exception {
    for (String page : PAGES) {
      LaJout a = running(page);
      LaJout.Piano l0 = a.pianos.elementAt(0);
      // With the controller down the send gets no answer. layout500.html then lists the failure
      // under langStrings[141], while layout.html shows no error window.
      stands.controller.stop();
      click(l0, 50, 310, false);
      waitFor("send over", () -> l0.sendingBool == 0);
      if (page.equals("layout500.html")) {
        waitFor("error window", () -> a.errorCommands.isVisible());
        assertTrue(LayoutTest.labels(a.errorCommands.getContentPane()).startsWith(a.langStrings[141]));
      } else {
        Thread.sleep(500);
        assertFalse(a.errorCommands.isVisible());
      }
      stands.startController();
    }
  }

  @Test
  public void rightClickSendsQuickCommandOrSetPoint() throws Exception {
    for (String page : PAGES) {
      LaJout a = running(page);
      LaJout.Piano l0 = a.pianos.elementAt(0);
      Controller.Device boiler = boiler();
      // (100, 80) lies inside the Boiler's box, x 40 to 220 and y 40 to 190, and the right click
      // opens cmdWindow where cmdCB[2] picks a quick command.
      click(l0, 100, 80, true);
      assertTrue(a.cmdWindow.isVisible());
      a.cmdCB[2].setSelected(true);
      act(l0, "c-ok2");
      waitFor("quick command", () -> boiler.commands.size() == 1);
      assertEquals(page.equals("layout.html") ? "20|2|0" : "20|6", boiler.commands.get(0));

      a.spCB[0].setSelected(true);
      // "hot" is not a number, so setJDialog shows langStrings[196] and nothing is sent. After
      // "clSet", "21.5" is stored under key "3".
      a.spCBvals[0].setText("hot");
      SwingUtilities.invokeLater(() -> act(l0, "c-ok2"));
      waitFor("set point notice", () -> l0.setJDialog != null && l0.setJDialog.isVisible());
      assertTrue(LayoutTest.labels(l0.setJDialog.getContentPane()).contains(a.langStrings[196]));
      act(l0, "clSet");
      a.spCBvals[0].setText("21.5");
      act(l0, "c-ok2");
      waitFor("set point", () -> "21.5".equals(boiler.setPoints.get("3")));
      // One set point and still one command, so the rejected value sent nothing.
      assertEquals(1, boiler.setPoints.size());
      assertEquals(1, boiler.commands.size());
    }
  }

  @Test
  public void leftClickOnDeviceInAlarmShowsItsAlarms() throws Exception {
    for (String page : PAGES) {
      LaJout a = running(page);
      LaJout.Piano l0 = a.pianos.elementAt(0), l1 = a.pianos.elementAt(1);
      // devData[1] is the Chiller on layer 1. A left click on the Boiler, not in alarm, opens no
      // alarm list. The click at (500, 220) inside the area switches to layer 1, where clicking
      // the Chiller lists its alarms.
      waitFor("polled", () -> a.devData[1].inAlarm);
      click(l0, 100, 80, false);
      assertNull(a.alarmsJDialog);
      click(l0, 500, 220, false);
      assertTrue(l1.isVisible());
      click(l1, 100, 80, false);
      assertTrue(a.alarmsJDialog.isVisible());
      assertTrue(LayoutTest.labels(a.alarmsJDialog.getContentPane()).contains("Filter clogged 2024-01-15 10:32"));
    }
  }

  @Test
  public void withoutPermissionNothingIsSent() throws Exception {
    LaJout a = running("layout.html?LOPERM=0");
    LaJout.Piano l0 = a.pianos.elementAt(0);
    click(l0, 50, 310, false);
    click(l0, 100, 80, true);
    // With LOPERM=0 neither click acts: Start keeps x 40, cmdWindow and cmdWindowSend are never
    // created, and no command reaches the Boiler.
    assertEquals(40, l0.dispcmd.elementAt(0).xd);
    assertNull(a.cmdWindow);
    assertNull(a.cmdWindowSend);
    assertTrue(boiler().commands.isEmpty());
  }

  @Test
  public void runOnlyPageOpensTheSavedLayoutInRunMode() throws Exception {
    applet = stands.open("layout.html");
    build(applet);
    LaJout.Piano l0 = applet.pianos.elementAt(0);
    act(l0, "saveall");
    // Saved from a normal page first. The RUNRT=1 page then loads it and enters run mode itself,
    // with menu 0 titled langStrings[43] and holding one item.
    waitFor("saved", () -> l0.saving_all != 1 && Files.exists(stands.data.resolve("layouts/syslo.txt")));
    end();
    applet = stands.open("layout.html?RUNRT=1");
    LaJout a = applet;
    waitFor("run mode", () -> a.runRT);
    javax.swing.JMenuBar bar = Stands.mainLayer(a).getJMenuBar();
    assertEquals(a.langStrings[43], bar.getMenu(0).getText());
    assertEquals(1, bar.getMenu(0).getItemCount());
    boiler().analog = List.of("30.0", "1.2");
    waitFor("polled", () -> "30.0 C".equals(a.devData[0].values[0]));
  }

  /**
   * Layer 0: Boiler (Overheat blinks) and Tower, a motion rectangle on the Chiller's running Fan, the
   * buttons Start (Boiler), Reset (Boiler, code 123) and Stop all (Stop pump and Reset alarm on
   * Boiler and Pump), an area to layer 1. Layer 1: the Chiller, in alarm, and an area back.
   */
  static void build(LaJout a) {
    LaJout.Piano l0 = a.pianos.elementAt(0);
    l0.pianoName = "Plant";
    LaJout.Piano l1 = a.new Piano();
    a.pianos.addElement(l1);
    l1.init("Detail", Color.yellow, 0, 0, a.screenX, a.screenY, null, null, false, 1);
    a.pianos_number = 2;
    l0.devices.addElement(device(a, "Boiler", 40, 0, new String[] {"Temp", "Press"}, 1, "Door", "Overheat"));
    l0.devices.addElement(device(a, "Tower", 240, 2, new String[] {"Level"}, 1, "Low level", "High level"));
    l0.device_nr = 2;
    l1.devices.addElement(device(a, "Chiller", 40, 1, new String[] {"Flow"}, 2, "Filter"));
    l1.device_nr = 1;
    l0.doDeviceMetricsAll = l1.doDeviceMetricsAll = true;
    l0.disprect.addElement(a.new DispRect(440, 60, 120, 60, 1, 0, null, Color.blue, (byte) 4));
    l0.disprect_nr = 1;
    l0.dispcmd.addElement(a.new DispCmd(40, 300, 90, 30, 0, 0, Color.green, true, Color.black,
        (short) 0, new short[250], "Start", 12, "000", false, 1, new int[75], 0));
    l0.dispcmd.addElement(a.new DispCmd(150, 300, 90, 30, 0, 2, Color.orange, true, Color.black,
        (short) 0, new short[250], "Reset", 12, "123", true, 1, new int[75], 0));
    // Stop all: globalNR 2 with globalUids {0, 3} targets the Boiler (0) and the Pump (3), sending
    // commandList {1, 2} to each.
    l0.dispcmd.addElement(a.new DispCmd(260, 300, 90, 30, -1, -1, Color.red, true, Color.white,
        (short) 2, new short[] {0, 3}, "Stop all", 12, "000", false, 2, new int[] {1, 2}, 0));
    l0.dispcmd_nr = 3;
    l0.senses.addElement(a.new SensibleArea(440, 200, 120, 50, 1, Color.green));
    l1.senses.addElement(a.new SensibleArea(440, 200, 120, 50, 0, Color.cyan));
    l0.senses_nr = l1.senses_nr = 1;
  }

  static LaJout.Dispositivo device(LaJout a, String name, int x, int dev, String[] values, int icons, String... inputs) {
    LaJout.Dispositivo d = a.new Dispositivo(name, x, 40, 180, 150, Color.white, values, values.length, icons,
        Color.black, dev, new int[] {0, 1}, new int[] {0, 1}, inputs.length, inputs, new int[] {0, 1},
        Color.white, Color.black, Color.white, Color.yellow, 12, 14, 16, new boolean[] {false, true});
    // wd is set to 180 after construction. The click coordinates rely on this width: the Boiler
    // ends at x 220, before the Tower starts at 240.
    d.wd = 180;
    return d;
  }
}

/*
 * JUnit tests that drive the applet's edit mode the way a user does, through actions, clicks,
 * drags and modal dialogs, then check the stored elements' sizes, colours, owners and slots. Each
 * test first calls open, which sets the shared applet, p and ui fields that the device and image
 * helpers also read, so open must run before either helper. Deleting an element leaves a null slot
 * in its vector, and several tests check that the next element added takes that freed slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import javax.swing.MenuSelectionManager;
import org.junit.Rule;
import org.junit.Test;

/** Edit mode: each element kind added, moved or resized, edited and deleted as a user does it. */
public class EditTest {
  /**
   * JUnit applies this rule around every test, and open gets its applet from it.
   */
  @Rule public final Stands stands = new Stands();
  LaJout applet;
  LaJout.Piano p;
  Ui ui;



  /**
   * The page name picks the layout; the tests use layout.html and layout500.html.
   */
  void open(String page) throws Exception {
    applet = stands.open(page);
    p = Stands.mainLayer(applet);
    ui = new Ui(applet, p);
  }

  /** Insert > Device, the device chosen in the list, its name ticked, Place, click, drop. */
  LaJout.DispData device(String name, int x, int y) throws Exception {
    ui.act("add_device");
    applet.deviceList.setSelectedItem(name);
    LaJout.DispData d = applet.devData[applet.currDev];
    d.devPutname.setSelected(true);
    d.butPlace.doClick();
    // Two clicks at the same point are used to place the device.
    ui.click(x, y);
    ui.click(x, y);
    // The newest device sits at index device_nr - 1. The helper waits until its width is set, so
    // later clicks can use its coordinates.
    LaJout.Dispositivo dev = p.devices.elementAt(p.device_nr - 1);
    Ui.waitFor(() -> dev.wd > 0);
    return d;
  }

  @Test
  public void deviceIsPlacedThenAsksForTheFrameOfItsMotionOutput() throws Exception {
    open("layout.html");
    ui.act("add_device");
    applet.deviceList.setSelectedItem("007 Boiler");
    LaJout.DispData d = applet.devData[applet.currDev];
    d.devColor.setSelectedIndex(2);
    d.devPutname.setSelected(false);
    d.butPlace.doClick();
    // With nothing ticked, Place leaves adding_device at 0, so the ticks below are what make the
    // placement go ahead.
    assertEquals("nothing ticked, nothing to place", 0, applet.adding_device);
    d.valCB[0].setSelected(true);
    d.digioCB[0].setSelected(true);
    d.digioCBTypeMot[0].setSelected(true);
    d.butPlace.doClick();
    // After modal 188 is confirmed, the press-drag from 700,400 to 800,460 draws the motion frame,
    // which is why its width is 800-700=100.
    ui.click(600, 300);
    ui.modal(() -> ui.click(600, 300), 188).press(applet.langStrings[61]);
    ui.press(700, 400);
    ui.drag(800, 460);
    ui.release(800, 460);
    ui.click(800, 460);
    LaJout.Dispositivo dev = p.devices.elementAt(0);
    assertEquals(0, dev.cDev);
    Ui.waitFor(() -> dev.wd > 0);
    LaJout.DispRect r = (LaJout.DispRect) p.disprect.elementAt(0);
    assertEquals(d.digioBit[0], r.cBit);
    assertEquals(100, r.wd);

    // The width is cut to 80 first, so the corner drag to xd+150 must really resize it to 150
    // rather than happen to match.
    r.wd -= 20;
    ui.press(r.xd + r.wd, r.yd + r.hd);
    ui.drag(r.xd + 150, r.yd + 90);
    ui.release(r.xd + 150, r.yd + 90);
    assertEquals(150, r.wd);
    ui.click(r.xd, r.yd);
    ui.rightClick(r.xd + 5, r.yd + 5);
    Ui.Modal edit = ui.modal(() -> ui.act("EDITMI"), 188);
    applet.drectColor.setSelectedIndex(3);
    edit.press(applet.langStrings[61]);
    assertEquals(applet.decodeColorExt(3), r.bgColor);

    applet.deviceList.setSelectedItem("008 Chiller");
    // Changing the chosen device keeps the colour index 2 set for the Boiler.
    assertEquals("colour carried over", 2, applet.devData[applet.currDev].devColor.getSelectedIndex());
    ui.rightClick(dev.xd + 2, dev.yd + 2);
    ui.act("DELETEMI");
    // The deleted device's slot stays in the vector as null.
    assertNull(p.devices.elementAt(0));
  }

  @Test
  public void commandButtonSendsToTheClickedDevice() throws Exception {
    open("layout500.html");
    LaJout.DispData boiler = device("007 Boiler", 300, 300);
    LaJout.DispData tower = device("009 Tower", 300, 600);
    LaJout.Dispositivo first = p.devices.elementAt(0);
    ui.click(first.xd + 5, first.yd + 5);
    assertEquals(boiler.cmds_nr, p.total_cmd);
    Ui.waitFor(() -> applet.cmdWindow.isShowing());
    Rectangle row = new Rectangle(applet.cmdCodeVal.getParent().getSize());
    assertTrue("the code field lies inside its row", row.contains(applet.cmdCodeVal.getBounds()));
    // Placing with no command ticked opens modal 34, which is dismissed before a command is
    // ticked.
    ui.modal(() -> ui.act("PlaceCom"), 34).press(applet.langStrings[36]);
    applet.cmdCB[0].setSelected(true);
    ui.act("PlaceCom");
    ui.click(600, 100);
    ui.click(600, 100);
    ui.act("ExitBut");
    LaJout.DispCmd b = p.dispcmd.elementAt(0);
    // Both devices exist by now, so cDev 0 shows the button belongs to the clicked Boiler even
    // though the Tower was added last.
    assertEquals("the clicked Boiler, not the Tower chosen last", 0, b.cDev);
    assertEquals(boiler.commands[0], b.cCmd);

    LaJout.Dispositivo second = p.devices.elementAt(1);
    ui.click(second.xd + 5, second.yd + 5);
    applet.cmdCB[0].setSelected(true);
    ui.act("PlaceCom");
    ui.click(600, 200);
    ui.click(600, 200);
    ui.act("ExitBut");
    LaJout.DispCmd t = p.dispcmd.elementAt(1);
    ui.rightClick(t.xd + 2, t.yd + 2);
    Ui.Modal edit = ui.modal(() -> ui.act("EDITMI"), 154);
    assertEquals("Edit lists the Tower's own commands", tower.cmds_nr, p.total_cmd);
    applet.cmdName.setText("Reset");
    ui.act("PlaceCom");
    edit.press(applet.langStrings[20]);
    assertEquals("Reset", t.myname);
    ui.rightClick(t.xd + 2, t.yd + 2);
    // The pointer moves 50 px right, from 610 to 660, so the button placed at x 600 is expected to
    // end at 650.
    ui.act("MOVEMI");
    ui.move(610, 200);
    ui.move(660, 240);
    ui.click(660, 240);
    assertEquals(650, t.xd);
    ui.rightClick(t.xd + 2, t.yd + 2);
    ui.act("DELETEMI");
    assertNull(p.dispcmd.elementAt(1));

    ui.rightClick(first.xd + 2, first.yd + 2);
    ui.act("DELETEMI");
    // With slot 0 freed, the new Chiller must land there while the Tower keeps index 1.
    device("008 Chiller", 300, 450);
    assertEquals("the freed slot takes the new device", "008 Chiller", p.devices.elementAt(0).labeld);
    assertEquals(second, p.devices.elementAt(1));
  }

  @Test
  public void globalCommandGoesToTheTickedDevices() throws Exception {
    open("layout.html");
    ui.act("insglobal");
    Ui.find(p.globalWindow, javax.swing.JComboBox.class, null).setSelectedItem(applet.langStrings[103]);
    applet.globalChecked[0].setSelected(true);
    applet.globalChecked[1].setSelected(true);
    // Only the commands shared by both ticked devices are offered, hence a total of 2.
    ui.act("global_place");
    assertEquals("Start and Stop, which both have", 2, p.total_cmd);
    applet.cmdCB[1].setSelected(true);
    ui.act("PlaceCom");
    ui.click(400, 400);
    ui.click(400, 400);
    LaJout.DispCmd g = p.dispcmd.elementAt(0);
    // cDev -1 marks a global command; globalNR counts the ticked devices and globalUids lists
    // them, the second being device 1.
    assertEquals(-1, g.cDev);
    assertEquals(2, g.globalNR);
    assertEquals(1, g.globalUids[1]);
  }

  @Test
  public void rectangleIsDrawnResizedRecolouredAndDeleted() throws Exception {
    open("layout500.html");
    p.rectBgColor.setSelectedIndex(1);
    ui.act("okaddrect");
    // The drag from 100,100 to 300,200 gives a width of 200.
    ui.press(100, 100);
    ui.drag(300, 200);
    ui.release(300, 200);
    ui.click(300, 200);
    LaJout.SimpleRect r = (LaJout.SimpleRect) p.simplerect.elementAt(0);
    assertEquals(200, r.wd);
    assertEquals(applet.decodeColorExt(1), r.bgColor);
    // Pressing at 298,198 grabs the corner at 300,200, and dragging it to 400 makes the width 300.
    ui.press(298, 198);
    ui.drag(400, 250);
    ui.release(400, 250);
    ui.click(400, 250);
    assertEquals(300, r.wd);
    ui.rightClick(150, 150);
    Ui.Modal edit = ui.modal(() -> ui.act("EDITMI"), 47);
    p.rectBgColor.setSelectedIndex(4);
    edit.press(applet.langStrings[33]);
    assertEquals(applet.decodeColorExt(4), r.bgColor);
    ui.rightClick(150, 150);
    ui.act("DELETEMI");
    assertNull(p.simplerect.elementAt(0));
    MenuSelectionManager.defaultManager().clearSelectedPath();
    // Right-clicking where the rectangle was must open no menu.
    ui.rightClick(150, 150);
    assertEquals("no menu where nothing is left", 0, MenuSelectionManager.defaultManager().getSelectedPath().length);
  }

  @Test
  public void textIsPlacedEditedAndDeleted() throws Exception {
    open("layout.html");
    // An empty text is stored as "(empty)".
    p.ctextTF.setText("");
    ui.act("okinstext");
    ui.click(200, 200);
    ui.click(200, 200);
    LaJout.DescText t = (LaJout.DescText) p.ctexts.elementAt(0);
    assertEquals("(empty)", t.text);
    ui.rightClick(t.xd, t.yd - 1);
    Ui.Modal edit = ui.modal(() -> ui.act("EDITMI"), 59);
    p.ctextTF.setText("Boiler house");
    edit.press(applet.langStrings[33]);
    t = (LaJout.DescText) p.ctexts.elementAt(0);
    assertEquals("Boiler house", t.text);
    ui.rightClick(t.xd, t.yd - 1);
    ui.act("DELETEMI");
    assertNull(p.ctexts.elementAt(0));
  }

  /** Insert > Image, the image chosen, moved where the click drops it. */
  LaJout.DispImage image(int item, int x) throws Exception {
    // Modal 37 is the image chooser; item selects the file from flist.
    Ui.Modal chooser = ui.modal(() -> ui.act("insimage"), 37);
    p.flist.select(item);
    chooser.press(applet.langStrings[33]);
    // Placement starts only once dragging_image is set and the wait window is hidden.
    Ui.waitFor(() -> applet.dragging_image == 1 && !applet.waitWindow.isVisible());
    ui.move(0, 0);
    ui.move(x, 100);
    ui.click(x, 100);
    // The placed image is the entry at drawing_image_which.
    return (LaJout.DispImage) p.dispimage.elementAt(applet.drawing_image_which);
  }

  @Test
  public void imageIsPlacedPaintedAndResized() throws Exception {
    open("layout500.html");
    LaJout.DispImage logo = image(0, 50);
    assertEquals("logo.gif", logo.imageName);
    // The logo keeps its own width of 48, and the plant below keeps 320.
    assertEquals(48, logo.wd);
    assertEquals(50, logo.xd);
    LaJout.DispImage plant = image(1, 300);
    assertEquals(320, plant.wd);
    // getRGB returns -1 for opaque white, so the loop waits until something is painted at 305,105.
    Ui.waitFor(() -> ((BufferedImage) p.buffer).getRGB(305, 105) != -1);
    assertTrue("painted", ((BufferedImage) p.buffer).getRGB(305, 105) != -1);

    // The press at xd+319, 299 grabs the plant's bottom-right corner, which implies a 320x200
    // image starting at y 100.
    ui.press(plant.xd + 319, 100 + 199);
    ui.drag(plant.xd + 160, 250);
    // Dragging the corner to half the width opens modal 28; after it is confirmed, 320x200 becomes
    // 160x100, so the height checked next is 100.
    ui.modal(() -> ui.release(plant.xd + 160, 250), 28).press(applet.langStrings[29]);
    assertEquals("proportion kept", 100, plant.hd);
    ui.click(300, 100);

    ui.rightClick(60, 110);
    ui.act("DELETEMI");
    assertNull(p.dispimage.elementAt(0));
    // The freed slot 0 takes the newly placed logo, and the plant stays at index 1.
    assertEquals(0, p.dispimage.indexOf(image(0, 500)));
    assertEquals("the plant stays", plant, p.dispimage.elementAt(1));
  }
}

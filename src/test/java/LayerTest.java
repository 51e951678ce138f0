/*
 * Tests the Layers commands on layer windows: adding, renaming, background image and colour,
 * set-main and delete, switching through the per-layer menu, and the grid. open stores the applet,
 * its main layer p and ui for the test. add fills in the new-layer dialog and returns the layer at
 * the old pianos_number, so each added layer is expected at the next index of pianos. windows
 * reads menu 5 of a layer's menu bar, which the tests expect to hold one item per layer, in layer
 * order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTextField;
import org.junit.Rule;
import org.junit.Test;

/** Layers: each Layers command, switching and closing windows, the grid. */
public class LayerTest {
  @Rule public final Stands stands = new Stands();
  LaJout applet;
  LaJout.Piano p;
  Ui ui;



  /**
   * Every test calls this first, so applet, p and ui all refer to the page just opened.
   */
  void open(String page) throws Exception {
    applet = stands.open(page);
    p = Stands.mainLayer(applet);
    ui = new Ui(applet, p);
  }

  /** Layers > Add layer with this name and colour, or with image number image when not -1. */
  LaJout.Piano add(String name, int colour, int image) throws Exception {
    Ui.Modal dialog = ui.modal(() -> ui.act("newp"), 64);
    p.New_nome.setText(name);
    p.New_colore.setSelectedIndex(colour);
    // With an image, the chooser picks entry image from flist, and the colour choice must be
    // disabled afterwards, since the image replaces the colour.
    if (image >= 0) {
      Ui.Modal chooser = ui.modal(() -> ui.act("loadimg"), 37);
      p.flist.select(image);
      chooser.press(applet.langStrings[33]);
      assertFalse(p.New_colore.isEnabled());
    }
    // The count is read before confirming. The wait can then see it grow, and elementAt(n) is the
    // new layer: with one layer, n = 1 and the added layer is pianos[1].
    int n = applet.pianos_number;
    dialog.press(applet.langStrings[33]);
    Ui.waitFor(() -> applet.pianos_number > n);
    return applet.pianos.elementAt(n);
  }

  static JMenu windows(LaJout.Piano layer) {
    return layer.getJMenuBar().getMenu(5);
  }

  @Test
  public void addMakesTheLayerItsListEntryAndAWindowsEntryInEveryLayer() throws Exception {
    open("layout.html");
    LaJout.Piano plant = add("Plant room", 2, -1);
    assertTrue(plant.isVisible());
    assertEquals("Plant room", plant.getTitle());
    assertEquals(applet.decodeColor(2), plant.myBgcolor);
    assertNull(plant.mybgimage);
    assertEquals("Plant room", applet.pianos_ncb[1].getText());
    assertEquals("Plant room", applet.pianos_ncb[1].getActionCommand());
    // The new entry must appear in the Windows menu of both the existing layer and the new one.
    for (LaJout.Piano l : new LaJout.Piano[] {p, plant}) assertEquals("Plant room", windows(l).getItem(1).getText());

    LaJout.Piano attic = add("", 0, 1);
    // An empty name gives the default name langStrings[45] + " 2", taken here for the third layer,
    // and image 1 is plant.jpg, 320 px wide.
    assertEquals(applet.langStrings[45] + " 2", attic.pianoName);
    assertEquals(attic.pianoName, attic.getTitle());
    assertEquals("plant.jpg", attic.mybgimageName);
    assertEquals(320, attic.mybgimage.getWidth(null));
    // The earlier layer's menu also gains the third entry, so every layer's menu lists all layers.
    assertEquals(3, windows(plant).getItemCount());
  }

  @Test
  public void backgroundImageColourAndRemove() throws Exception {
    open("layout500.html");
    Ui.Modal chooser = ui.modal(() -> ui.act("insimage"), 37);
    p.flist.select(0);
    chooser.press(applet.langStrings[33]);
    // The inserted image is placed by the click at (10, 10) only after waitWindow has closed.
    Ui.waitFor(() -> !applet.waitWindow.isVisible());
    ui.click(10, 10);
    chooser = ui.modal(() -> ui.act("loadimg"), 37);
    p.flist.select(1);
    chooser.press(applet.langStrings[33]);
    Ui.waitFor(() -> p.mybgimage != null);
    assertEquals("plant.jpg", p.mybgimageName);
    // Loading the background must not add an inserted image: the count stays at the one placed
    // above.
    assertEquals("no second inserted image", 1, p.dispimage_nr);
    ui.act("lrimage");
    assertNull(p.mybgimage);

    // Choosing entry 3 sets myBgcolor to decodeColor(3). The second opening checks that the combo
    // holds 7 entries and closes with the other button.
    Ui.Modal colour = ui.modal(() -> ui.act("lcolor"), 151);
    Ui.find(colour.dialog, JComboBox.class, null).setSelectedIndex(3);
    colour.press(applet.langStrings[33]);
    assertEquals(applet.decodeColor(3), p.myBgcolor);
    colour = ui.modal(() -> ui.act("lcolor"), 151);
    assertEquals(7, Ui.find(colour.dialog, JComboBox.class, null).getItemCount());
    colour.press(applet.langStrings[36]);
  }

  @Test
  public void renamedLayerStaysTheTargetOfASensibleArea() throws Exception {
    open("layout.html");
    LaJout.Piano plant = add("Plant room", 0, -1);
    Ui.Modal rename = ui.on(plant).modal(() -> ui.on(plant).act("lname"), 152);
    Ui.find(rename.dialog, JTextField.class, null).setText("Boiler room");
    rename.press(applet.langStrings[33]);
    assertEquals("Boiler room", plant.getTitle());
    assertEquals("Boiler room", windows(p).getItem(1).getText());

    // "okaddsens" followed by press, drag and release draws an area from (100, 100) to (300, 200).
    // The release opens a list where pianos_ncb[1] selects the renamed layer.
    ui.act("okaddsens");
    ui.press(100, 100);
    ui.drag(300, 200);
    Ui.Modal list = ui.modal(() -> ui.release(300, 200), 60);
    applet.pianos_ncb[1].setSelected(true);
    list.press(applet.langStrings[61]);
    // The area stores the layer's index, 1, not its title, so the rename above does not cut the
    // link.
    assertEquals(1, ((LaJout.SensibleArea) p.senses.elementAt(0)).pIdx);
    ui.on(plant).act("JW0");
    // A click at (150, 150) lies inside the area drawn on p and must leave plant visible.
    ui.click(150, 150);
    assertTrue(plant.isVisible());
  }

  @Test
  public void setAsMainThenDeleteTheOtherLayer() throws Exception {
    open("layout500.html");
    LaJout.Piano annex = add("Annex", 1, -1);
    // After "lsetmain" the title gains " (Main)" and p drops back to its plain name.
    ui.on(annex).act("lsetmain");
    assertEquals(1, applet.mainLayer);
    assertEquals("Annex (Main)", annex.getTitle());
    assertEquals(p.pianoName, p.getTitle());
    // Confirming delete on the current main layer keeps it: annex is still pianos[1].
    ui.on(annex).modal(() -> ui.on(annex).act("ldeleteok"), 113).press(applet.langStrings[33]);
    assertEquals(annex, applet.pianos.elementAt(1));

    // Deleting p nulls its slot in pianos and in pianos_ncb instead of shifting the others, so
    // annex keeps index 1 and is the only Windows entry left.
    ui.act("ldeleteok");
    assertNull(applet.pianos.elementAt(0));
    assertNull(applet.pianos_ncb[0]);
    assertEquals(1, windows(annex).getItemCount());
    assertEquals("Annex", windows(annex).getItem(0).getText());
  }

  @Test
  public void windowsMenuSwitchesAndTheCloseBoxHidesAllButMain() throws Exception {
    open("layout.html");
    LaJout.Piano plant = add("Plant room", 0, -1);
    // Item 0 of plant's menu brings up p and hides plant. Item 1 of p's menu shows plant again
    // while p stays visible.
    windows(plant).getItem(0).doClick();
    assertFalse(plant.isVisible());
    windows(p).getItem(1).doClick();
    assertTrue(plant.isVisible());
    assertTrue(p.isVisible());
    // Window closing hides a layer that is not main but leaves the main layer showing.
    plant.dispatchEvent(new WindowEvent(plant, WindowEvent.WINDOW_CLOSING));
    assertFalse(plant.isVisible());
    p.dispatchEvent(new WindowEvent(p, WindowEvent.WINDOW_CLOSING));
    assertTrue(p.isVisible());
  }

  @Test
  public void gridAsksItsColour() throws Exception {
    open("layout500.html");
    JMenu insert = p.getJMenuBar().getMenu(2);
    // The grid command is the last item of menu 2.
    Ui.Modal grid = ui.modal(() -> insert.getItem(insert.getItemCount() - 1).doClick(), 62);
    p.gridColorCh.setSelectedIndex(2);
    grid.press(applet.langStrings[33]);
    assertEquals(applet.decodeColorExt(2), p.gridColor);
    p.repaint();
    int rgb = p.gridColor.getRGB();
    // The buffer is redrawn after repaint returns, so this polls until pixel (40, 7) has the grid
    // colour. 40 is a multiple of the 20 px spacing.
    Ui.waitFor(() -> ((BufferedImage) p.buffer).getRGB(40, 7) == rgb);
    assertEquals("drawn every 20 px", rgb, ((BufferedImage) p.buffer).getRGB(40, 7));
  }
}

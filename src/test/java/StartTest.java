/*
 * Starts the applet through the Stands rule against a fresh copy of the controller data for each
 * test, then checks the first layer's menu, devices and commands, that a focus loss after loading
 * throws nothing, and that exit keeps the page on No and disposes every window on Yes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;

public class StartTest {
  @Rule public final Stands stands = new Stands();



  @Test
  public void startOpensTheFirstLayerWithThePagesDevices() throws Exception {
    LaJout applet = stands.open("layout.html");
    LaJout.Piano layer = applet.pianos.elementAt(0);
    assertTrue(layer.isVisible());
    assertEquals("File", layer.getJMenuBar().getMenu(0).getText());
    assertEquals(3, applet.devDatanr);
    assertEquals("007 Boiler", applet.devData[0].nomeDisp_orig);
    // Index 0 of the device list is the "  ---  " entry, so the second device, 008 Chiller, sits
    // at index 2.
    assertEquals("  ---  ", applet.deviceList.getItemAt(0));
    assertEquals("008 Chiller", applet.deviceList.getItemAt(2));
    assertEquals(3, applet.allCommandsNR);
    assertTrue(applet.flistMain.getItemCount() >= 2);
    assertEquals("Ready", applet.stateJLabel.getText());
  }

  @Test
  public void layerLosingFocusAfterTheStartUpLoadThrowsNothing() throws Exception {
    LaJout.Piano layer = Stands.mainLayer(stands.open("layout.html"));
    layer.dispatchEvent(new WindowEvent(layer, WindowEvent.WINDOW_DEACTIVATED));
  }

  @Test
  public void exitAsksThenNoStaysAndYesLeavesThePage() throws Exception {
    LaJout applet = stands.open("layout500.html");
    LaJout.Piano layer = applet.pianos.elementAt(0);
    for (String answer : new String[] {"EXIT-NO", "EXIT-YES"}) {
      // Posted with invokeLater rather than run here, so the test thread stays free to poll for
      // the dialog: at most 50 tries of 100 ms each.
      SwingUtilities.invokeLater(() -> LayoutTest.act(layer, "exitall"));
      for (int i = 0; i < 50 && !applet.exitJDialog.isVisible(); i++) Thread.sleep(100);
      assertTrue(applet.exitJDialog.isVisible());
      SwingUtilities.invokeAndWait(() -> applet.actionPerformed(new ActionEvent(applet, 0, answer)));
      assertFalse(applet.exitJDialog.isVisible());
    }
    assertTrue(applet.pianos.isEmpty());
    for (Window w : Window.getWindows()) assertFalse(w.isDisplayable());
  }
}

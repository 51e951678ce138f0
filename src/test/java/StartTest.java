import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Starts both stand-ins and the applet as the README does, on a loopback address of its own. */
public class StartTest {
  static final String HOST = "127.0.0.2";
  Controller controller;

  @Before
  public void startController() throws Exception {
    controller = new Controller(new InetSocketAddress(HOST, 80), Path.of("stubs/controller"));
    controller.start();
  }

  @After
  public void stopAll() {
    for (Window w : Window.getWindows()) w.dispose();
    controller.stop();
  }

  /** Waits until the load has ended in a visible first layer. */
  static LaJout.Piano firstLayer(LaJout applet) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      if (!applet.pianos.isEmpty() && applet.pianos.elementAt(0) != null
          && applet.pianos.elementAt(0).isVisible()) return applet.pianos.elementAt(0);
      Thread.sleep(100);
    }
    throw new AssertionError("no first layer");
  }

  @Test
  public void startOpensTheFirstLayerWithThePagesDevices() throws Exception {
    LaJout applet = (LaJout) AppletHost.open("http://" + HOST + "/layout.html");
    LaJout.Piano layer = firstLayer(applet);
    assertEquals("File", layer.getJMenuBar().getMenu(0).getText());
    assertEquals(3, applet.devDatanr);
    assertEquals("007 Boiler", applet.devData[0].nomeDisp_orig);
    assertEquals("  ---  ", applet.deviceList.getItemAt(0));
    assertEquals("008 Chiller", applet.deviceList.getItemAt(2));
    assertEquals(3, applet.allCommandsNR);
    assertTrue(applet.flistMain.getItemCount() >= 2);
    assertEquals("Ready", applet.stateJLabel.getText());
  }
}

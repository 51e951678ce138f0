/*
 * Runs the Images menu end to end: files written to a temporary local folder are uploaded, then
 * downloaded and deleted. The checks cover both the stored copies under stands.data/images and the
 * names in the layer's chooser list. act queues an ActionEvent on the event thread and returns at
 * once. Every step is therefore followed by until, which polls a condition for up to ten seconds
 * (200 × 50 ms) and fails the test if it never holds. upload, pick and delete chain these steps in
 * the order the windows need: open, wait until showing, select, confirm.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The Images menu: upload from a local folder, download and delete, on the controller stand-in. */
public class ImagesTest {
  @Rule public final Stands stands = new Stands();
  /**
   * A new temporary folder for each test, holding an empty "sub" folder so that upload can step
   * into a sub folder and back.
   */
  Path local;

  @Before
  public void start() throws Exception {
    local = Files.createTempDirectory("local");
    Files.createDirectory(local.resolve("sub"));
  }

  @After
  public void stop() throws Exception {
    // Removes the direct entries (the written files and the empty sub folder) and then the folder
    // itself.
    for (File f : local.toFile().listFiles()) f.delete();
    local.toFile().delete();
  }

  @Test
  public void uploadWarnsOfAKnownNameThenDownloadAndDelete() throws Exception {
    LaJout applet = stands.open("layout.html");
    LaJout.Piano piano = Stands.mainLayer(applet);
    byte[] gif = "GIF89a-one".getBytes();
    byte[] jpg = "new plant".getBytes();
    // The stored name replaces the space and both parentheses with underscores: "my pic(1).gif" is
    // expected as images/my_pic_1_.gif.
    Files.write(local.resolve("my pic(1).gif"), gif);
    Files.write(local.resolve("plant.jpg"), jpg);
    upload(applet, piano, "my pic(1).gif", "plant.jpg");
    // The upload shows doppioWin before anything is sent. "cont_imgup" goes on past it, and the
    // send dialog showing is taken as the point by which both files are stored.
    until(() -> applet.doppioWin.isShowing());
    act(applet, "cont_imgup");
    until(() -> applet.filesendJDialog != null && applet.filesendJDialog.isShowing());
    assertArrayEquals(gif, Files.readAllBytes(stands.data.resolve("images/my_pic_1_.gif")));
    assertArrayEquals(jpg, Files.readAllBytes(stands.data.resolve("images/plant.jpg")));
    // held reads /proc/self/fd, so this check depends on a proc filesystem listing the process's
    // open descriptors.
    assertFalse("the sent file is closed", held(local.resolve("plant.jpg")));
    assertTrue(Arrays.asList(piano.flist.getItems()).contains("my_pic_1_.gif"));

    act(piano, "dnloadimg");
    pick(piano, "my_pic_1_.gif");
    until(() -> applet.dnlJDialog.isShowing());
    File saved = local.resolve("saved.gif").toFile();
    // The file is chosen and approved on the event thread without waiting. The poll below waits
    // until saved reaches the uploaded length, because the write completes after approval.
    EventQueue.invokeLater(() -> {
      applet.dnlJDialog.setSelectedFile(saved);
      applet.dnlJDialog.approveSelection();
    });
    until(() -> saved.length() == gif.length);
    assertArrayEquals(gif, Files.readAllBytes(saved.toPath()));

    act(piano, "deleteimg");
    pick(piano, "plant.jpg");
    until(() -> showing("Confirm"));
    // The first delete is refused with CONF-NO, so plant.jpg still exists and can next be loaded
    // as the layer's background.
    act(piano, "CONF-NO");
    act(piano, "loadimg");
    pick(piano, "plant.jpg");
    until(() -> "plant.jpg".equals(piano.mybgimageName));
    // The image in use as background is then deleted and confirmed, and must leave both the stored
    // folder and flistMain.
    delete(piano, "plant.jpg");
    assertFalse(Files.exists(stands.data.resolve("images/plant.jpg")));
    assertFalse(Arrays.asList(applet.flistMain.getItems()).contains("plant.jpg"));
  }

  @Test
  public void model500SkipsAFileOverTheLimitAndDeletes() throws Exception {
    LaJout applet = stands.open("layout500.html");
    LaJout.Piano piano = Stands.mainLayer(applet);
    // One byte over maxFileSize, so this page must skip big.jpg and show nospaceWin, yet still
    // send small.gif after that window is closed.
    Files.write(local.resolve("big.jpg"), new byte[applet.maxFileSize + 1]);
    Files.write(local.resolve("small.gif"), "GIF89a-two".getBytes());
    upload(applet, piano, "big.jpg", "small.gif");
    until(() -> piano.nospaceWin != null && piano.nospaceWin.isShowing());
    act(piano, "closenospacewin");
    until(() -> applet.filesendJDialog != null && applet.filesendJDialog.isShowing());
    assertFalse(Files.exists(stands.data.resolve("images/big.jpg")));
    assertEquals("GIF89a-two", Files.readString(stands.data.resolve("images/small.gif")));
    assertTrue(Arrays.asList(piano.flist.getItems()).contains("small.gif"));
    assertFalse(Arrays.asList(piano.flist.getItems()).contains("big.jpg"));

    delete(piano, "small.gif");
    assertFalse(Files.exists(stands.data.resolve("images/small.gif")));
  }

  /** Images → Upload: goes into a sub folder of the local one and back, moves the files over, sends. */
  void upload(LaJout applet, LaJout.Piano piano, String... names) throws Exception {
    act(piano, "sendimage");
    until(() -> applet.uploadWin.isShowing());
    // currentDir ends in a separator. The "sub/" and "../" commands then step into sub and back
    // up, which fills fromList from local again.
    applet.currentDir = local + File.separator;
    act(applet, "sub" + File.separator);
    act(applet, ".." + File.separator);
    // Waits until every requested name is listed, because the list is filled after the directory
    // change.
    until(() -> Arrays.asList(applet.fromList.getItems()).containsAll(Arrays.asList(names)));
    EventQueue.invokeAndWait(() -> {
      // Selects each name by its index. The wait above ensures each name is present, so indexOf
      // finds it.
      for (String name : names) applet.fromList.select(Arrays.asList(applet.fromList.getItems()).indexOf(name));
    });
    act(applet, "..pba");
    act(applet, "..send");
  }

  /** Images → Delete: the one name picked and confirmed; it leaves the layer's chooser. */
  static void delete(LaJout.Piano piano, String name) throws Exception {
    act(piano, "deleteimg");
    pick(piano, name);
    until(() -> showing("Confirm"));
    act(piano, "CONF-YES");
    // Returns only once the name has left piano.flist, so callers can check the stored file right
    // away.
    until(() -> !Arrays.asList(piano.flist.getItems()).contains(name));
  }

  /** Picks the one name in the layer's image chooser and presses OK. */
  static void pick(LaJout.Piano piano, String name) throws Exception {
    until(() -> showing("Images"));
    EventQueue.invokeAndWait(() -> {
      // Clears any earlier selection first, so exactly one name is picked even when the list
      // allows several.
      for (int i : piano.flist.getSelectedIndexes()) piano.flist.deselect(i);
      piano.flist.select(Arrays.asList(piano.flist.getItems()).indexOf(name));
    });
    act(piano, "ok_limg");
  }

  /** Whether this process has the file open. */
  static boolean held(Path file) throws Exception {
    // Uses the resolved real path because the links in /proc/self/fd point to resolved paths. A
    // descriptor whose link cannot be read, for example one closed meanwhile, counts as no match.
    Path real = file.toRealPath();
    try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
      return fds.anyMatch(fd -> {
        try {
          return Files.readSymbolicLink(fd).equals(real);
        } catch (Exception e) {
          return false;
        }
      });
    }
  }

  static boolean showing(String title) {
    // True when any showing Dialog has exactly this title; other window types are ignored.
    return Arrays.stream(Window.getWindows())
        .anyMatch(w -> w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
  }

  static void act(ActionListener to, String command) {
    // Runs actionPerformed on the event thread with the listener itself as the event source;
    // callers must wait for its effect.
    EventQueue.invokeLater(() -> to.actionPerformed(new ActionEvent(to, ActionEvent.ACTION_PERFORMED, command)));
  }

  static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    // The condition is checked once more after the loop, so the assertion reports the final state
    // even when the last wait was the one that succeeded.
    assertTrue(condition.getAsBoolean());
  }
}

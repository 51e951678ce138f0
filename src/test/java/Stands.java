import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.rules.ExternalResource;

/**
 * Test support: the controller stand-in on a loopback address of the tests' own (system property
 * lajout.host, default 127.0.0.2, port 80) over a copy of stubs/controller, and the applet started
 * through the applet host stand-in as the README does.
 */
class Stands extends ExternalResource {
  static final String HOST = System.getProperty("lajout.host", "127.0.0.2");
  Path data;
  Controller controller;

  /** As a test rule: started before each test, closed after it. */
  @Override
  protected void before() throws Exception {
    data = Files.createTempDirectory("controller");
    try (Stream<Path> files = Files.walk(Path.of("stubs/controller"))) {
      for (Path from : (Iterable<Path>) files::iterator) {
        Path to = data.resolve(Path.of("stubs/controller").relativize(from).toString());
        if (Files.isDirectory(from)) Files.createDirectories(to);
        else Files.copy(from, to);
      }
    }
    startController();
  }

  void startController() throws Exception {
    controller = new Controller(new InetSocketAddress(HOST, 80), data);
    controller.start();
  }

  /** Opens the page (e.g. "layout.html") and waits until the load shows the main layer. */
  LaJout open(String page) throws Exception {
    LaJout applet = (LaJout) AppletHost.open("http://" + HOST + "/" + page);
    mainLayer(applet);
    return applet;
  }

  static LaJout.Piano mainLayer(LaJout applet) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      LaJout.Piano p = applet.pianos.size() > applet.mainLayer ? applet.pianos.elementAt(applet.mainLayer) : null;
      if (p != null && p.isVisible() && applet.imgwaitWindow == null) return p;
      Thread.sleep(100);
    }
    throw new AssertionError("no main layer");
  }

  @Override
  protected void after() {
    try {
      close();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Ends the applet's windows and the controller, and drops the data copy. */
  void close() throws Exception {
    for (Window w : Window.getWindows()) w.dispose();
    controller.stop();
    try (Stream<Path> files = Files.walk(data)) {
      files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }
}

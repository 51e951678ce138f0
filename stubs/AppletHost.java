/*
 * Stand-in for a browser's applet plug-in (no browser with one exists here). It takes a page
 * address, reads the page's <applet code=...> tag and its <param>s, shows the applet in a frame,
 * plays the AppletStub and the AppletContext, then calls init() and start(). It does the host's
 * part and no more.
 *
 *   java -cp target/classes AppletHost http://127.0.0.1/layout.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;

public class AppletHost implements AppletStub, AppletContext {
  private final URL documentBase;
  private final URL codeBase;
  private final Map<String, String> params = new HashMap<>();
  private Applet applet;
  private JFrame frame;
  private boolean active;

  public static void main(String[] args) throws Exception {
    open(args[0]);
  }

  /** Loads the page, builds its applet and starts it; returns the running applet. */
  public static Applet open(String page) throws Exception {
    return new AppletHost(new URL(page)).start();
  }

  AppletHost(URL page) throws Exception {
    documentBase = page;
    String html;
    try (InputStream in = page.openStream()) {
      html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher tag = Pattern.compile("<applet\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
    if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
    Map<String, String> attrs = attributes(tag.group(1));
    String base = attrs.get("codebase");
    codeBase = new URL(page, base == null ? "." : base.endsWith("/") ? base : base + "/");
    params.put("code", attrs.get("code"));
    params.put("width", attrs.getOrDefault("width", "400"));
    params.put("height", attrs.getOrDefault("height", "300"));
    Matcher p = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
    while (p.find()) {
      Map<String, String> a = attributes(p.group(1));
      if (a.get("name") != null) params.put(a.get("name").toUpperCase(), a.getOrDefault("value", ""));
    }
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> out = new HashMap<>();
    Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(text);
    while (m.find()) {
      String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      out.put(m.group(1).toLowerCase(), v.replace("&quot;", "\"").replace("&lt;", "<")
          .replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&"));
    }
    return out;
  }

  Applet start() throws Exception {
    String code = params.get("code").replaceAll("\\.class$", "");
    applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    frame = new JFrame(documentBase.toString());
    frame.add(applet);
    frame.setSize(Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")) + 30);
    frame.setVisible(true);
    applet.init();
    applet.start();
    active = true;
    frame.validate();
    return applet;
  }

  // AppletStub
  public boolean isActive() { return active; }
  public URL getDocumentBase() { return documentBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return params.get(name.toUpperCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { frame.setSize(width, height + 30); }

  // AppletContext
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  /**
   * This stub always returns null, whereas a browser's applet context loads an audio clip from the
   * address.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  /**
   * This stub always returns null, whereas a browser's context returns the applet on the same page
   * that has that name.
   */
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
  /**
   * The target is ignored here and the page is always left as in showDocument(url), whereas a
   * browser shows the document in the named frame or window.
   */
  public void showDocument(URL url, String target) { showDocument(url); }
  /**
   * The status goes to standard output rather than to a browser's status bar.
   */
  public void showStatus(String status) { System.out.println(status); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

  /** As a browser leaving the page: the applet is ended and its windows go. */
  public void showDocument(URL url) {
    System.out.println("showDocument " + url);
    active = false;
    applet.stop();
    applet.destroy();
    for (Window w : Window.getWindows()) w.dispose();
  }
}

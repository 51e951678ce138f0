import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hashes with which a layout load checks each device against the page's parameters. */
public class HashTest {
  @Test
  public void hashesSkipTheLastElementAndWeighByPosition() {
    LaJout applet = new LaJout();
    assertEquals(98, applet.mySHF(new String[] {"abc", "x"}));
    assertEquals(98, applet.mySHF(new String[] {null, "abc", "x"}));
    assertEquals(21, applet.myIHF(new int[] {1, 2, 3}));
    assertEquals(19, applet.myIHF(new byte[] {-1, 2, 0}));
  }
}

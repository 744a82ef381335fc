import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;
import org.junit.Test;

/** Easy Dict on a display under 256 colours; the host keeps one device a JVM, so this runs apart. */
public class SmallPaletteDisplayTest {

  @Test
  public void resultIsPlainTextWithoutMarkers() throws Exception {

    Host host = new Host("--device", "org/microemu/device/default/colors16.xml");
    assertTrue(host.result() instanceof StringItem);
    assertEquals("knife\nrzeczownik nóż; l.mn. knives\n", host.search("knife"));

  }

}

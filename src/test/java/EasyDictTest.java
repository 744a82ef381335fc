/*
 * Drives Easy Dict inside a headless MicroEmulator through Host. Host types a word into the field
 * and fires itemStateChanged, then reads the result item. Each test starts its own Host, so a test
 * begins with a fresh form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of Easy Dict, run in MicroEmulator as the host starts it. */
public class EasyDictTest {

  @Test
  public void startBuildsTheForm() throws Exception {

    Host host = new Host();
    assertEquals("Easy Dict", host.form.getTitle());
    assertEquals("Poszukiwane słowo", host.input().getLabel());
    assertTrue(host.result() instanceof DefinitionItem);
    assertTrue(host.resultText().startsWith("[Witaj]\n"));

  }

  @Test
  public void lookUp() throws Exception {

    Host host = new Host();
    assertEquals("[knife]\n{rzeczownik} nóż; l.mn. [knives]\n", host.search("knife"));
    assertEquals("Nie znalazłem w słowniku słowa [cow]\n", host.search("cow"));
    // An empty word leaves the previous message in place.
    assertEquals("Nie znalazłem w słowniku słowa [cow]\n", host.search(""));
    // A word whose data fails to load gives an error message and a code, not a not-found message.
    assertTrue(host.search("zebra").startsWith("Nieudane wczytywanie danych.\nKod v20zebra\n"));

  }

  @Test
  public void similarForms() throws Exception {

    assertEquals("Nie znalazłem w słowniku słowa [wolves]\n---\npodobne\n[wolf]\n{rzeczownik} wilk; l.mn. [wolves]\n",
      new Host().search("wolves"));

  }

  @Test
  public void colourItemPaintsMarkupAndFitsItsLines() throws Exception {

    Host host = new Host();
    DefinitionItem item = (DefinitionItem) host.result();
    // "[happy]", then a {label} line, then a line too long for the screen
    host.search("happy");
    int width = host.form.getWidth();
    int height = item.getPrefContentHeight(width);
    int lineHeight = Font.getDefaultFont().getHeight();
    // Two lines taller than the preferred height, so anything painted past that height would still
    // show up in the scan.
    Image image = Image.createImage(width, height + 2 * lineHeight);
    item.paint(image.getGraphics(), width, image.getHeight());
    int[] rgb = new int[width * image.getHeight()];
    image.getRGB(rgb, 0, width, 0, 0, width, image.getHeight());

    // Black on white: links red, labels blue
    assertTrue(hasColour(rgb, width, 4, lineHeight, 0xff0000));
    assertFalse(hasColour(rgb, width, 4, lineHeight, 0x0000ff));
    assertTrue(hasColour(rgb, width, 4 + lineHeight, lineHeight, 0x0000ff));
    // The last wrapped line is painted in the bottom line of the preferred height
    int lastRow = 0;
    // Keeps the row of the last non-white pixel, scanning in order.
    for(int i = 0; i < rgb.length; i++)
      if((rgb[i] & 0xffffff) != 0xffffff)
        lastRow = i / width;
    // The last ink falls within one line height above the 4-pixel bottom margin.
    assertTrue(lastRow < height - 4 && lastRow >= height - 4 - lineHeight);
    // Four lines at least: headword, label line, and the long line wrapped in two, with 4-pixel
    // margins above and below.
    assertTrue(height >= 4 + 4 * lineHeight + 4);
    // Text given to the constructor is sized as setText's
    DefinitionItem given = new DefinitionItem(null, host.resultText(), host.form, Display.getDisplay(host.midlet));
    assertEquals(height, given.getPrefContentHeight(width));

  }

  @Test
  public void zakonczEndsTheMidlet() throws Exception {

    Host host = new Host();
    host.command("Zakończ");
    // After "Zakończ" the emulator no longer holds a context for the MIDlet.
    assertNull(MIDletBridge.getMIDletContext(host.midlet));

  }

  private static boolean hasColour(int[] rgb, int width, int top, int rows, int colour) {

    // Scans the rows from top to top+rows-1, ignoring alpha.
    for(int i = top * width; i < (top + rows) * width; i++)
      if((rgb[i] & 0xffffff) == colour)
        return true;
    return false;

  }

}

/*
 * Draws marked-up, word-wrapped text inside a form. Text between '[' and ']' is painted in a link
 * color and text between '{' and '}' in an accent color. A line that begins with three dashes
 * becomes a horizontal rule, optionally followed by a centered "podobne" caption.
 * getPrefContentHeight and paint break lines with the same fitLength rules and skip the same
 * separators after each break. setText swaps the text and invalidates the item so the form lays it
 * out and paints it again.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class DefinitionItem extends CustomItem {

  /**
   * Source of the theme background and foreground colors, read at the start of every paint.
   */
  private Display display = null;
  /**
   * Its width is the preferred content width, and the wrap width whenever no positive width is
   * given.
   */
  private Form form = null;
  /**
   * Marked-up text to draw; while null nothing is drawn and the preferred height is a fixed 30 px.
   */
  private String text = null;

  /**
   * Filled in by paint; link and accent are both derived from the current foreground and
   * background.
   */
  private int bgColor, fgColor, linkColor, accentColor;


  /**
   * Only stores the references; sizes are computed later, when the form asks for them.
   */
  public DefinitionItem(String label, String text, Form form, Display dsp) {

    // Wywołanie konstruktora klasy bazowej
    super(null);

    // Zapamiętanie wyświetlacza
    display = dsp;

    // Zapamiętanie formularza
    this.form = form;
    this.text = text;

  }

  // Ustawienie treści pola
  public final void setText(String text) {

    this.text = text;
    // Spowodowanie ponownego wyświetlenia elementu
    invalidate();

  }

  // Ogólne parametry elementu
  public final void sizeChanged(int w, int h) {
  }

  /**
   * Lower bound of 30 px, the same value used as the height when there is no text.
   */
  public final int getMinContentWidth() {
    return 30;
  }

  public final int getMinContentHeight() {
    return 30;
  }

  /**
   * Always asks for the whole form width, whatever tentative height w is passed.
   */
  public final int getPrefContentWidth(int w) {
    return form.getWidth();
  }

  /**
   * width is the tentative width; a value of 0 or less means none is set, so the form width is
   * used. The result is a 4 px top margin, one line height per line, and 4 px bottom. Three lines
   * at 15 px give 4 + 45 + 4 = 53.
   */
  public final int getPrefContentHeight(int width) {

    int lineHeight;
    int y = 4;
    int start, end;
    Font normal = Font.getDefaultFont();

    if(width <= 0)
      width = form.getWidth();

    lineHeight = normal.getHeight();

    if(text != null) {

      start = 0;
      while(start < text.length()) {

        // The wrap width is width - 8 because paint starts text at x = 4 and leaves 4 px on the
        // right. Breaking at word boundaries is tried first; if not even one word fits (end ==
        // start), the line is cut between characters instead.
        end = start + fitLength(normal, text, start, true, width - 8);
        if(end == start)
          end = start + fitLength(normal, text, start, false, width - 8);

        y += lineHeight;
        // One space after the break and any run of newlines are skipped, so the next line starts
        // on visible text; paint skips exactly the same characters.
        if(end < text.length() && text.charAt(end) == ' ')
          end++;
        while(end < text.length() && text.charAt(end) == '\n')
          end++;
        start = end;

      }

      return y + 4;

    }
    else
      return 30;

  }

  // Liczba znaków tekstu od pozycji start, które mieszczą się w jednym wierszu o podanej szerokości
  private int fitLength(Font font, String source, int start, boolean limitToSpaces, int width) {

    int i, size, sum, end, wordStart;

    // size is the scan position, and end is the last position known to fit, so end - start is the
    // count that is returned.
    size = end = start;
    sum = 0;
    while(size < source.length()) {
      // A newline ends the line at once, even when more text would fit.
      if(source.charAt(size) == '\n')
        return size - start;
      switch(source.charAt(size)) {
        // Closing markers take no width and are always kept on the current line, so end moves past
        // them.
        case ']':
        case '}':
          end = ++size;
          continue;
        // Opening markers are skipped without moving end, so a break can fall before one and the
        // marker moves to the next line together with its word.
        case '[':
        case '{':
          size++;
          continue;
        default:
          wordStart = size;
          i = size;
          // In word mode a chunk is one character plus everything up to the next whitespace, so a
          // leading space is measured together with the word after it, e.g. " cat" is a single
          // piece.
          if(limitToSpaces) {
            if(i < source.length())
              i++;
            while(i < source.length() && source.charAt(i) != ' ' && source.charAt(i) != '\t' && source.charAt(i) != '\r' && source.charAt(i) != '\n')
              i++;
            size = i;
          }
          else
            size++;
          i = font.stringWidth(source.substring(wordStart, size));
          // The first chunk that overflows stops the scan, and none of it is counted.
          if(sum + i > width)
            return end - start;
          end = size;
          sum += i;
      }
    }

    return source.length() - start;

  }

  // Wyświetlenie zawartości formularza
  protected final void paint(Graphics g, int w, int h) {

    int lineHeight, baseline;
    int x, y;
    int start, end;
    int i, j;
    char ch;
    Font normal = Font.getDefaultFont();

    bgColor = display.getColor(Display.COLOR_BACKGROUND);
    fgColor = display.getColor(Display.COLOR_FOREGROUND);
    // If the foreground red is brighter than the background red, the low 7 bits of the
    // foreground's green and blue bytes are cleared; otherwise red is forced to full. Black on
    // white gives 0xff0000, and white on black gives 0xff8080.
    linkColor = (((fgColor >> 16) & 0xff) > ((bgColor >> 16) & 0xff)) ? (fgColor & ~0x7f7f) : (fgColor | 0xff0000);
    // The same test on the blue channel: black on white gives 0x0000ff, and white on black gives
    // 0x9090ff.
    accentColor = ((fgColor & 255) > (bgColor & 255)) ? (fgColor & ~0x6f6f00) : (fgColor | 255);

    // The item paints its own background, so the whole area is cleared first.
    g.setColor(bgColor);
    g.fillRect(0, 0, w, h);

    lineHeight = normal.getHeight();
    baseline = normal.getBaselinePosition();
    // 4 px insets on the left and top, matching the margins counted in getPrefContentHeight.
    y = 4;
    x = 4;
    g.setFont(normal);

    g.setColor(fgColor);

    if(text != null) {

      // Wyświetlanie kolejnych wierszy jednostki prezentującej informacje
      for(start = 0; start < text.length(); ) {

        // Same two-step wrap as getPrefContentHeight, but using the paint width w.
        end = start + fitLength(normal, text, start, true, w - 8);
        if(end == start)
          end = start + fitLength(normal, text, start, false, w - 8);

        // Wyświetlenie jednego wiersza
        // Wiersz zaczynający się od "---" rysowany jest jako linia pozioma
        if(end - start >= 3 && text.substring(start, start + 3).equals("\u002d\u002d\u002d")) {
          g.setColor(fgColor);
          g.drawLine(0, y + lineHeight / 2, w, y + lineHeight / 2);

          // When the rule is followed by a "podobne" line, that caption is drawn centered one line
          // lower. Its 9 characters (newline, word, newline) are consumed here so the wrap loop
          // does not draw them again.
          if(end + 9 <= text.length() && text.substring(end, end + 9).equals("\npodobne\n")) {
            y += lineHeight;
            g.drawString("podobne", (w - normal.stringWidth("podobne")) / 2, y + baseline, Graphics.BASELINE | Graphics.LEFT);
            end += 9;
          }

        }
        else {

          // i is the running x position. Each pass draws the plain run up to the next marker in
          // the current color, moves i by its width, then changes color for the marker without
          // drawing it.
          i = x;
          for(j = start; j < end; ) {

            ch = ' ';
            // ch starts as ' ' so that when a run reaches end without a marker, the switch below
            // changes nothing.
            while(j < end && (ch = text.charAt(j)) != '[' && ch != ']' && ch != '{' && ch != '}')
              j++;

            g.drawString(text.substring(start, j), i, y + baseline, Graphics.BASELINE | Graphics.LEFT);
            i += normal.stringWidth(text.substring(start, j));
            // The color set on g carries over to following lines until a closing marker restores
            // the foreground.
            switch(ch) {
              case '[':
                g.setColor(linkColor);
                j++;
                break;
              case ']':
              case '}':
                g.setColor(fgColor);
                j++;
                break;
              case '{':
                g.setColor(accentColor);
                j++;
                break;
              default:
                break;
            }
            start = j;

          }

        }

        // Przejście do następnego wiersza prezentowanego tekstu
        y += lineHeight;
        // Skips the same space and newlines as getPrefContentHeight, so both count lines alike.
        start = end;
        if(start < text.length() && text.charAt(start) == ' ')
          start++;
        while(start < text.length() && text.charAt(start) == '\n')
          start++;

      }

    }

  }
}

/*
 * Builds one form with an input field and a result area, loads the dictionary index on first
 * start, and searches whenever the field changes or the search command is chosen. On displays with
 * at least 256 colors the result area is a DefinitionItem; otherwise it is a plain StringItem, and
 * showText strips the bracket markers for it. Each search calls ensureLoaded for the word's part,
 * shows the lookup result, then adds findSimilar entries below a rule.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class EasyDict extends MIDlet implements CommandListener, ItemStateListener {

  /**
   * startApp can be called again after a pause, so this flag makes the setup run only once.
   */
  private boolean firstStart = true;
  private Display display = null;
  private Form form = null;
  private TextField input = null;
  private StringItem statusItem = null;
  private DefinitionItem resultItem = null;
  private Command exitCommand = null;
  private Command searchCommand = null;
  private Command newSearchCommand = null;
  private DictionaryStore dictionary = null;
  private boolean colorDisplay = false;


  public void startApp() {

    if(!firstStart)
      return;

    firstStart = false;
    display = Display.getDisplay(this);
    // Colored markup is used only from 256 colors up; below that the plain StringItem is chosen.
    if(display.isColor() && display.numColors() >= 256)
      colorDisplay = true;
    form = new Form("Easy Dict");
    display.setCurrent(form);

    // Utworzenie pola tekstowego
    input = new TextField("Poszukiwane słowo", null, 50, TextField.ANY);
    form.append(input);
    input.setInitialInputMode("MIDP_LOWERCASE_LATIN");

    // Jeżeli wyświetlacz jest kolorowy, tworzony jest element do wyświetlania definicji,
    // w przeciwnym wypadku zwykłe pole tekstowe statusItem.
    if(colorDisplay) {
      resultItem = new DefinitionItem(null, null, form, display);
      form.append(resultItem);
    }
    else {
      statusItem = new StringItem("", "");
      form.append(statusItem);
    }

    // Wyświetlenie informacji powitalnej
    showText("[Witaj]\n" +
      "Jeśli w pole powyżej wpiszesz angielskie słówko, to w tym polu otrzymasz jego wyjaśnienie (jeśli mam to słówko w słowniku).\n" +
      "---\n" +
      "Easy Dict 1.01\n" +
      "(c) 2018 Jan Nowak\n" +
      "autor@mail.example\n" +
      "http://autor.example");

    // Komendy
    exitCommand = new Command("Zakończ", Command.EXIT, 0);
    form.addCommand(exitCommand);
    newSearchCommand = new Command("Nowe szukanie", Command.BACK, 2);
    searchCommand = new Command("Szukaj", Command.SCREEN, 1);
    form.addCommand(searchCommand);
    form.setCommandListener(this);
    form.setItemStateListener(this);

    // Wczytanie indeksu słownika
    dictionary = new DictionaryStore();
    // On failure the error text replaces the greeting. The form stays up, and later searches
    // report a load error because the index is empty.
    if(!dictionary.loadIndex())
      showText("Nie udało się wczytać pliku indeksowego słownika.\nNie mogę dalej działać.\nKod w20index.\nPowiadom autora (autor@mail.example).");

  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  public void commandAction(Command c, Displayable s) {

    // Zamknięcie aplikacji
    if(c == exitCommand) {

      notifyDestroyed();

    }

    // Szukanie nowego hasła
    else if(c == searchCommand)
      search(false);

  }

  /**
   * Each reported change of the input field starts a full search, so no command has to be chosen.
   */
  public void itemStateChanged(Item item) {

    // Jeżeli użytkownik zmienił tekst, od razu należy zacząć szukać nowego hasła
    // nie czekając na naciśnięcie przycisku "Szukaj".

    if(item == input)
      search(false);

  }

  private void search(boolean nextPart) {

    // Pobranie poszukiwanego słowa
    String word;
    // Empty input is ignored and the previous text stays on screen.
    if((word = input.getString()).length() == 0)
      return;

    showText("Proszę czekać...\nTrwa pobieranie danych.");

    // Wczytanie fragmentu słownika, z którego poszukujemy dane hasło
    if(dictionary.ensureLoaded(word)) {

      // Szukanie hasła i podobnych
      String result = dictionary.lookup(word);
      String fullResult;
      // Brackets around the word make it appear in the link color.
      if(result == null || result.length() == 0)
        fullResult = "Nie znalazłem w słowniku słowa [" + word + "]\n";
      else
        fullResult = "[" + word + "]\n" + result;

      // Zaprezentowanie wyników szukania
      showText(fullResult);
      // The direct result is shown before findSimilar runs and is then replaced by the combined
      // text. The "---\npodobne\n" joint is the sequence DefinitionItem draws as a rule with a
      // centered caption.
      result = dictionary.findSimilar(word);
      if(result != null && result.length() != 0)
        showText(fullResult + "---\npodobne\n" + result);

    }

    else
      showText("Nieudane wczytywanie danych.\nKod v20" + word + "\nPowiadom autora (pomoc@mail.example).");

  }

  private void showText(String text) {

    int i, j;

    // Przy wyświetlaczu bez pełnych kolorów usunąć znaczniki formatowania tekstu
    if(!colorDisplay) {
      // Marker characters are dropped and j counts the chars kept, so an array of the input length
      // is always large enough.
      char[] out = new char[text.length()];
      for(i = j = 0; i < text.length(); i++) {
        switch(text.charAt(i)) {
          case '[':
          case ']':
          case '{':
          case '}':
            break;
          default:
            out[j++] = text.charAt(i);
            break;
        }
      }
      text = new String(out, 0, j);
    }

    // Wyświetlenie wyniku wyszukiwania
    if(resultItem != null)
      resultItem.setText(text);
    else
      statusItem.setText(text);

  }

}

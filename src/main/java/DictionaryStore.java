/*
 * Loads a packed dictionary that is split into numbered parts, and looks words up in it. loadIndex
 * must run first: it fills the sorted, upper-cased index that findBucket uses to map a word to a
 * part number. ensureLoaded then unpacks that part into the cache, and lookup and findSimilar
 * search only the cached part for the same word. Each part is text made of entries separated by
 * blank lines. An entry's first line starts with the headword, and the lines after it form the
 * definition.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class DictionaryStore {

  /**
   * Upper-cased index words in file order; findBucket expects them in ascending order. Holds at
   * most 200 words.
   */
  private String[] index = new String[200];
  private int indexCount = 0;
  /**
   * Unpacked text of each part, indexed by part number; null until the part loads successfully,
   * and kept for the life of the store.
   */
  private String[] cache = new String[200];
  /**
   * findSimilar uses the first ending in this order that the word ends with, so "ies" is listed
   * before "es" and "s" and "cities" takes the "ies" rules.
   */
  private String suffixes[] = {"'s", "ves", "ies", "es", "s", "ly", "y", "s'", "ier", "er", "iest", "est", "ied",
    "tted", "gged", "pped", "bbed", "ed", "tting", "nning", "ing", "'re", "n't", "'ve", "'ll"};


  DictionaryStore() {
  }

  // Początek następnego wiersza
  private static int nextLineStart(String s, int offset) {

    // Returns the offset just past the next newline, or the text length if there is none.
    while(offset < s.length() && (s.charAt(offset) != '\n'))
      offset++;
    if(offset < s.length() && (s.charAt(offset) == '\n'))
      offset++;
    return offset;

  }

  // Czy pozycja leży na pustym wierszu lub za końcem tekstu
  private static boolean atLineEnd(String s, int offset) {

    if(offset >= s.length())
      return true;
    if(s.charAt(offset) == '\n')
      return true;
    return false;

  }

  // Przejście do początku następnego hasła (hasła rozdzielone są pustymi wierszami)
  private int skipEntry(String s, int offset) {

    // Skips the non-blank lines of the current entry, then any run of blank lines, and lands on
    // the first line of the next entry or at the end.
    while(offset < s.length() && !atLineEnd(s, offset))
      offset = nextLineStart(s, offset);
    while(offset < s.length() && atLineEnd(s, offset))
      offset = nextLineStart(s, offset);

    return offset;

  }

  // Odczyt słowa złożonego z liter
  private static String readWord(String s, int offset) {

    int start;
    start = offset;
    // Only letters count, so the word stops at the first space, digit or punctuation mark. Returns
    // null when offset is not on a letter, as on a blank line or at the end.
    while(offset < s.length() && (Character.isUpperCase(s.charAt(offset)) || Character.isLowerCase(s.charAt(offset))))
      offset++;
    if(offset > start)
      return s.substring(start, offset);
    else
      return null;

  }

  // Odczyt definicji hasła: wiersze następujące po wierszu hasła aż do pustego wiersza
  private String readDefinition(String s, int offset) {

    int end;

    if(offset < s.length()) {
      // The headword line is skipped. The result runs from the next line up to the blank line and
      // keeps its newlines; "cat\nkot\n\n" at 0 gives "kot\n".
      end = offset = nextLineStart(s, offset);
      while(end < s.length() && !atLineEnd(s, end))
        end = nextLineStart(s, end);
      return s.substring(offset, end);
    }
    else
      return null;

  }

  /**
   * Whether both words begin with the same size characters: ("wolves", "wolf", 3) compares "wol"
   * with "wol".
   */
  private static boolean sharesPrefix(String word1, String word2, int size) {

    // size must not exceed either length. Both substrings have the same length, so endsWith here
    // is a test for equality.
    return word1.substring(0, size).endsWith(word2.substring(0, size));

  }

  // Numer fragmentu słownika, w którym powinno znajdować się słowo
  private int findBucket(String word) {

    int i;

    // Returns the position of the first index word that is not below the upper-cased word, from 0
    // to indexCount. With index "B","D": "apple" gives 0, "cat" gives 1, "d" gives 1 and "zoo"
    // gives 2.
    for(i = 0; i < indexCount && word.toUpperCase().compareTo(index[i]) > 0; i++)
      ;
    return i;

  }

  // Odczyt liczby zapisanej dziesiętnie na pierwszych 8 bajtach
  private static int readHeaderInt(byte[] header, int offset) {

    int i, n;

    // Bytes 0 to 7 are read as decimal ASCII digits, most significant first, so "00001234" gives
    // 1234.
    for(n = i = 0; i < 8; i++)
      n = n * 10 + (header[i] - '0');

    return n;

  }

  /**
   * The first 8 bytes of the resource give, in decimal, how many bytes follow; only those
   * following bytes are returned. Returns null if the resource is missing, shorter than declared,
   * or any read fails, and the stream is closed in every case.
   */
  private byte[] readResource(String name) {

    int rawSize;
    byte[] header = new byte[8];

    InputStream in = null;

    try {

      DataInputStream dis;
      in = getClass().getResourceAsStream(name);
      if(in == null)
        return null;
      dis = new DataInputStream(in);

      dis.readFully(header);
      byte[] out = new byte[rawSize = readHeaderInt(header, 0)];
      dis.readFully(out, 0, rawSize);
      return out;

    }
    catch(Exception e) {
      return null;
    }
    finally {
      try {
        if(in != null)
          in.close();
      }
      catch(Exception e) {
      }
    }

  }

  /**
   * The payload from readResource begins with a second 8-digit field, the unpacked character
   * count. Every byte after it is XOR-masked by position and then expanded as a series of literal
   * runs and back-references.
   */
  private String loadDictionary(String name) {

    int rawSize;
    int csize;
    int size;
    int i, code;

    char[] out;
    byte[] in;

    // Odczyt pliku słownika oraz wstępne przetworzenie

    if((in = readResource(name)) == null)
      return null;

    csize = in.length;
    // The 256 spare chars hold a last block that ends past size, because size is checked only
    // before each block; the returned string includes those extra chars.
    out = new char[(size = readHeaderInt(in, 0)) + 256];

    // Odszyfrowanie danych słownika
    for(i = 8; i < csize; i++)
      in[i] ^= ((i - 8) & 127) - 27;

    // Rekonstrukcja tekstu
    for(i = 8, rawSize = 0; i < csize && rawSize < size; ) {
      // A control byte with the high bit clear starts a literal run whose length is the byte
      // itself, 0 to 127.
      if((in[i] & 128) == 0) {
        for(code = in[i++]; code > 0; code--) {
          out[rawSize] = (char) in[i];
          // Casting a negative byte to char gives a value above 0xFF00, so the switch tests only
          // the low 8 bits. The listed values become Polish letters, and any other byte is kept as
          // cast.
          switch(out[rawSize] & 0xff) {
            case 163:
              out[rawSize] = 'Ł';
              break;
            case 179:
              out[rawSize] = 'ł';
              break;
            case 198:
              out[rawSize] = 'Ć';
              break;
            case 230:
              out[rawSize] = 'ć';
              break;
            case 202:
              out[rawSize] = 'Ę';
              break;
            case 234:
              out[rawSize] = 'ę';
              break;
            case 165:
              out[rawSize] = 'Ą';
              break;
            case 185:
              out[rawSize] = 'ą';
              break;
            case 209:
              out[rawSize] = 'Ń';
              break;
            case 241:
              out[rawSize] = 'ń';
              break;
            case 211:
              out[rawSize] = 'Ó';
              break;
            case 243:
              out[rawSize] = 'ó';
              break;
            case 140:
              out[rawSize] = 'Ś';
              break;
            case 156:
              out[rawSize] = 'ś';
              break;
            case 143:
              out[rawSize] = 'Ź';
              break;
            case 159:
              out[rawSize] = 'ź';
              break;
            case 175:
              out[rawSize] = 'Ż';
              break;
            case 191:
              out[rawSize] = 'ż';
              break;
          }
          rawSize++;
          i++;
        }
      }
      else {
        // Powtórzenie fragmentu tekstu odczytanego wcześniej
        code = in[i++] & 127;
        // Copy block: the low 7 bits of the control byte are the length. The next two bytes, each
        // XORed with its own fixed constant, give the distance back as low byte plus 256 times
        // high byte.
        int back = ((in[i++] ^ '\143') & 0377) + 256 * ((in[i++] ^ '\107') & 0377);
        while(code > 0) {
          // Copying one char at a time lets a copy overlap its own output: after "a", distance 1
          // with length 4 yields "aaaa".
          out[rawSize] = out[rawSize - back];
          rawSize++;
          code--;
        }
      }
    }

    // Utworzenie końcowego ciągu znaków
    return new String(out, 0, rawSize);

  }


  // Wczytanie indeksu
  public final boolean loadIndex() {

    String strIndex;
    String word;
    int offset, count;

    // Each line of the index starts with one word. Reading stops at the first line that does not
    // start with a letter, such as a blank line or the end of the text.
    if((strIndex = loadDictionary("sub/cindex")) == null)
      return false;

    for(count = 0, offset = 0, word = readWord(strIndex, 0); word != null; word = readWord(strIndex, offset)) {

      // Hasła indeksu przechowywane są wielkimi literami
      index[count] = word.toUpperCase();

      count++;
      offset = nextLineStart(strIndex, offset);

    }

    // If no words were read, indexCount stays 0, and from then on ensureLoaded returns false and
    // lookup returns null.
    indexCount = count;

    return true;

  }

  // Wczytanie słownika
  public final boolean ensureLoaded(String word) {

    if(indexCount > 0) {

      // The part name is the bucket number zero-padded to four digits: bucket 7 gives
      // "sub/cdict0007" and bucket 123 gives "sub/cdict0123".
      int number = findBucket(word);
      String fname = "sub/cdict";

      // Uzupełnienie nazwy pliku tyle zerami, ile potrzeba
      if(number < 1000)
        fname += "0";
      if(number < 100)
        fname += "0";
      if(number < 10)
        fname += "0";
      fname += Integer.toString(number);

      // A part that loads is kept and never read again. A failed load leaves null, so the next
      // call tries the resource again.
      if(cache[number] == null)
        cache[number] = loadDictionary(fname);

      return cache[number] != null;

    }

    return false;

  }

  // Poszukiwanie podanego słowa
  public final String lookup(String word) {

    if(indexCount > 0) {

      int offset;

      // Pobranie wycinka indeksowego i poszukanie w nim
      String indexed = cache[findBucket(word)];
      // Walks the part entry by entry and compares only each headword's leading letters, ignoring
      // case. Returns the definition lines of the first match, or null if none matches.
      for(offset = 0; offset < indexed.length(); offset = skipEntry(indexed, offset))
        if(readWord(indexed, offset) != null && readWord(indexed, offset).toUpperCase().equals(word.toUpperCase()))
          return readDefinition(indexed, offset);

    }

    return null;

  }

  // Poszukiwanie odmian podanego słowa i słów podobnych
  public final String findSimilar(String origword) {

    // out collects entries that look like base forms of the word; similar collects entries that
    // merely start with it and is returned only when out is empty.
    String out = "";
    String similar = "";
    String word, head, aux, indexed;
    int offset;
    boolean condition;

    // Pobranie wycinka indeksowego i poszukanie w nim
    indexed = cache[findBucket(origword)];
    word = origword.toLowerCase();
    // Each entry whose headword differs from the word is tested. The word's ending picks which
    // rules apply, and several rules hand over to a shorter ending by reassigning aux, e.g. "ves"
    // checks the f and fe forms and then continues as "es" and "s".
    for(offset = 0; offset < indexed.length(); offset = skipEntry(indexed, offset)) {

      condition = false;
      if((head = readWord(indexed, offset)) != null && !head.toUpperCase().equals(word.toUpperCase())) {

        // Porównanie z uwzględnieniem końcówek odmiany
        aux = null;

        // Poszukaj sufiksu
        int i;
        for(i = 0; i < suffixes.length; i++)
          if(word.endsWith(suffixes[i])) {
            // aux is always one of the literals in suffixes or a literal assigned below, and
            // string literals are interned, so the later == tests match by identity.
            aux = suffixes[i];
            break;
          }

        // Sprawdzenie, czy słowo powstaje z hasła przez dodanie znalezionego sufiksu
        if(aux != null) {

          String shortEntry;
          String shortDiff;
          int entryLength, diffLength;

          shortEntry = head.toLowerCase();
          shortDiff = word.toLowerCase();
          entryLength = shortEntry.length();
          diffLength = shortDiff.length();

          // Suffixes end with 's
          if(aux.equalsIgnoreCase("'s"))
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;

          // ves from f or fe
          if(aux.equalsIgnoreCase("ves")) {
            // "knives" against "knife" passes the second test: 6 = 5 + 1, "kni" is shared and the
            // entry ends in "fe".
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength - 1) && shortEntry.endsWith("f"))
              condition = true;
            if(diffLength == entryLength + 1 && sharesPrefix(shortDiff, shortEntry, entryLength - 2) && shortEntry.endsWith("fe"))
              condition = true;
            aux = "es";
          }

          // ies from y
          if(aux.equalsIgnoreCase("ies")) {
            // "cities" against "city": 6 = 4 + 2, "cit" is shared and the entry ends in y.
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength - 1) && shortEntry.endsWith("y"))
              condition = true;
            aux = "es";
          }

          // Suffixes end with (e)s
          if(aux.equalsIgnoreCase("es")) {
            // "boxes" against "box": 5 = 3 + 2 and all of "box" is shared.
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "s";
          }

          // Suffixes end with s
          if(aux.equalsIgnoreCase("s"))
            if(diffLength == entryLength + 1 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;

          // Suffix er, also after a doubled consonant
          if(aux == "er") {
            // "taller" against "tall": 6 = 4 + 2.
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            // "bigger" against "big": 6 = 3 + 3, and the letter at 3, 'g', repeats the entry's
            // last letter.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength) && shortDiff.charAt(entryLength) == shortEntry.charAt(entryLength - 1))
              condition = true;
            // "nicer" against "nice": 5 = 4 + 1.
            if(diffLength == entryLength + 1 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
          }

          // Suffix est, also after a doubled consonant
          if(aux == "est") {
            // "tallest" against "tall": 7 = 4 + 3; "biggest" against "big" passes the
            // doubled-letter test below with 7 = 3 + 4.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            if(diffLength == entryLength + 4 && sharesPrefix(shortDiff, shortEntry, entryLength) && shortDiff.charAt(entryLength) == shortEntry.charAt(entryLength - 1))
              condition = true;
          }

          // ier from y
          if(aux == "ier")
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength - 1) && shortEntry.endsWith("y"))
              condition = true;

          // iest from y
          if(aux == "iest")
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength - 1) && shortEntry.endsWith("y"))
              condition = true;

          // Suffixes end with ly
          if(aux == "ly") {
            // "quickly" against "quick": 7 = 5 + 2. The y rule then also runs, matching an entry
            // one letter shorter than the word.
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "y";
          }

          // Suffixes end with y
          if(aux == "y")
            if(diffLength == entryLength + 1 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;

          // Suffixes end nning (running, planning) and tting
          if(aux == "nning")
          {
            // "running" against "run": 7 = 3 + 4; the plain "ing" rules also run afterwards.
            if(diffLength == entryLength + 4 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "ing";
          }

          if(aux == "tting")
          {
            // "sitting" against "sit": 7 = 3 + 4.
            if(diffLength == entryLength + 4 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "ing";
          }

          // Suffixes end ing
          if(aux == "ing") {
            // "walking" against "walk": 7 = 4 + 3.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            // "making" against "make": 6 = 4 + 2, "mak" is shared and the entry ends in e.
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength - 1) && shortEntry.endsWith("e"))
              condition = true;
          }

          // Suffixes end tted
          if(aux == "tted")
          {
            // "spotted" against "spot": 7 = 4 + 3; the plain "ed" rules then also run.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "ed";
          }

          // Suffixes end gged
          if(aux == "gged")
          {
            // "hugged" against "hug": 6 = 3 + 3.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "ed";
          }

          // Suffixes end pped
          if(aux == "pped")
          {
            // "stopped" against "stop": 7 = 4 + 3.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "ed";
          }

          // Suffixes end bbed
          if(aux == "bbed")
          {
            // "rubbed" against "rub": 6 = 3 + 3.
            if(diffLength == entryLength + 3 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            aux = "ed";
          }

          // ied falls through to ed
          if(aux == "ied")
            aux = "ed";

          // Suffixes end ed
          if(aux == "ed") {
            // "walked" against "walk": 6 = 4 + 2; the next test covers "baked" against "bake", 5 =
            // 4 + 1.
            if(diffLength == entryLength + 2 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
            if(diffLength == entryLength + 1 && sharesPrefix(shortDiff, shortEntry, entryLength))
              condition = true;
          }

        }

      }

      if(condition) {

        // The headword is wrapped in brackets so DefinitionItem draws it in the link color, with
        // its definition lines after it.
        out += "[" + readWord(indexed, offset) + "]\n";
        out += readDefinition(indexed, offset);

      }

      else { // Hasła zaczynające się od szukanego słowa
        // No more prefix matches are added once similar reaches 200 chars, though the last one
        // added can push it past that.
        if(similar.length() < 200)
          if((aux = readWord(indexed, offset)) != null && !aux.toUpperCase().equals(word.toUpperCase()) &&
            (aux.length() > word.length() ? aux.substring(0, word.length()) : aux).toUpperCase().equals(word.toUpperCase())) {
            similar += "[" + readWord(indexed, offset) + "]\n";
            similar += readDefinition(indexed, offset);
          }
      }

    }

    // Inflection matches win; prefix matches are returned only when there are none, and null when
    // both are empty.
    if(out.length() > 0)
      return out;
    else
      if(similar.length() > 0)
        return similar;
      else
        return null;

  }

}

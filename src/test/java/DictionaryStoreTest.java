/*
 * Tests DictionaryStore on the dictionary the suite ships. A fresh store loads its index before
 * each test. A word's fragment is then loaded with ensureLoaded before lookup or findSimilar read
 * from it. findSimilar returns one or more blocks, each a "[headword]" line followed by its
 * definition lines. One test reloads the class through a loader whose resource streams hand out a
 * single byte per read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;

/** The index, the fragments and findSimilar's rules, on the dictionary that the suite ships. */
public class DictionaryStoreTest {

  private DictionaryStore store;

  @Before
  public void loadIndex() {

    // Each test gets its own store, so fragments loaded by one test are never seen by another.
    store = new DictionaryStore();
    assertTrue(store.loadIndex());

  }

  // The headword that findSimilar gives first for the word
  private String similar(String word) {

    assertTrue(word, store.ensureLoaded(word));
    String found = store.findSimilar(word);
    // Takes the text between the leading '[' and the first ']', so "[wolf]\n{...}" gives "wolf"; a
    // null result means no match and is passed through.
    return found == null ? null : found.substring(1, found.indexOf(']'));

  }

  @Test
  public void fragmentsFollowTheIndexBounds() {

    // Without loadIndex, no fragment can be loaded.
    assertFalse(new DictionaryStore().ensureLoaded("cat"));
    // Upper-case input reaches the same entry that "dog" gives in the one-byte test.
    assertTrue(store.ensureLoaded("DOG"));
    assertEquals("{rzeczownik} pies; l.mn. [dogs]\n", store.lookup("DOG"));
    assertTrue(store.ensureLoaded("word"));
    assertEquals("{rzeczownik} słowo, wyraz\n{czasownik} ująć w słowa\n", store.lookup("word"));
    // "word" loads but "words" does not, so what loads follows the index's bounds rather than a
    // shared prefix.
    assertFalse(store.ensureLoaded("words"));

  }

  @Test
  public void resourcesReadOneByteAtATime() throws Exception {

    // A fresh DictionaryStore whose resource streams give one byte a read, as jar streams may
    ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
      // Only DictionaryStore is defined here and every other class comes from the parent, so only
      // its resource reads go through the wrapped streams.
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if(!name.equals("DictionaryStore"))
          return super.loadClass(name, resolve);
        try {
          // Paths.get on the resource URI needs the class file on disk as a file: URL.
          byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
          return defineClass(name, code, 0, code.length);
        }
        catch(Exception e) {
          throw new ClassNotFoundException(name, e);
        }
      }
      public InputStream getResourceAsStream(String name) {
        return new FilterInputStream(super.getResourceAsStream(name)) {
          public int read(byte[] b, int off, int len) throws IOException {
            // Caps every bulk read at one byte, so a reader that expects one read to fill its
            // buffer would get short data.
            return super.read(b, off, Math.min(len, 1));
          }
        };
      }
    };
    // This copy is a different class from the DictionaryStore compiled in, so it is driven by
    // reflection; a cast would throw ClassCastException.
    Class<?> type = loader.loadClass("DictionaryStore");
    Constructor<?> create = type.getDeclaredConstructor();
    create.setAccessible(true);
    Object slowStore = create.newInstance();
    assertEquals(true, type.getMethod("loadIndex").invoke(slowStore));
    assertEquals(true, type.getMethod("ensureLoaded", String.class).invoke(slowStore, "dog"));
    assertEquals("{rzeczownik} pies; l.mn. [dogs]\n", type.getMethod("lookup", String.class).invoke(slowStore, "dog"));

  }

  @Test
  public void pluralsAndPossessive() {

    assertEquals("cat", similar("cat's"));
    assertEquals("cat", similar("cats"));
    assertEquals("box", similar("boxes"));
    assertEquals("city", similar("cities"));
    assertEquals("wolf", similar("wolves"));
    assertEquals("knife", similar("knives"));

  }

  @Test
  public void comparativesAndSuperlatives() {

    assertEquals("quick", similar("quicker"));
    assertEquals("big", similar("bigger"));
    assertEquals("nice", similar("nicer"));
    assertEquals("happy", similar("happier"));
    assertEquals("quick", similar("quickest"));
    assertEquals("big", similar("biggest"));
    assertEquals("happy", similar("happiest"));

  }

  @Test
  public void lyAndYEndings() {

    assertEquals("quick", similar("quickly"));
    assertEquals("rain", similar("rainy"));

  }

  @Test
  public void ingForms() {

    assertEquals("walk", similar("walking"));
    assertEquals("make", similar("making"));
    assertEquals("run", similar("running"));
    assertEquals("sit", similar("sitting"));

  }

  @Test
  public void pastForms() {

    assertEquals("walk", similar("walked"));
    assertEquals("move", similar("moved"));
    assertEquals("fit", similar("fitted"));
    assertEquals("hug", similar("hugged"));
    assertEquals("stop", similar("stopped"));
    assertEquals("rob", similar("robbed"));

  }

  @Test
  public void prefixMatchesAndNoMatch() {

    assertTrue(store.ensureLoaded("wo"));
    // A prefix with no entry of its own returns every headword starting with it, in order, joined
    // into one string.
    assertEquals("[wolf]\n{rzeczownik} wilk; l.mn. [wolves]\n[word]\n{rzeczownik} słowo, wyraz\n{czasownik} ująć w słowa\n",
      store.findSimilar("wo"));
    assertNull(similar("cow"));

  }

}

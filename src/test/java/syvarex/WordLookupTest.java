/*
 * Checks the dictionary lookup: prefix matching, the result limit with its marker line, and
 * reading the word resource when the stream gives partial reads. The first two tests use the
 * shared instance from getInstance; the last loads a separate copy of the class so a new instance
 * reads its word file through a throttled stream.
 */
package syvarex;

import static org.junit.Assert.assertEquals;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class WordLookupTest {
    private final WordLookup dictionary = WordLookup.getInstance();

    @Test
    public void stopsAfterMaxResultWithTheMarkerLine() throws Exception {
        // With a limit of 2 the first two "c" entries are returned, followed by a blank line and
        // the marker in place of further matches.
        assertEquals("cap sapka\ncar autó\n\n== Too many matches ==", dictionary.lookup("c", 2));
    }

    @Test
    public void matchesOnlyAtTheStartOfAnEntryInAnyCase() throws Exception {
        // Mixed-case input still matches the lower-case entry.
        assertEquals("cow tehén\n", dictionary.lookup("CoW", 20));
        // "csésze" stands only in the Hungarian part of "cup csésze".
        assertEquals("", dictionary.lookup("cs", 20));
    }

    @Test
    public void readsAWordFileThatTheStreamHandsOverInChunks() throws Exception {
        // A fresh WordLookup whose resource streams give one byte a read.
        URL classes = WordLookup.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent stops delegation to the test's loader, so WordLookup is loaded afresh and
        // builds a new instance whose resource reads go through here.
        ClassLoader oneByteReads = new URLClassLoader(new URL[] {classes}, null) {
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each read returns at most one byte, so reading code that expects one
                        // read to fill its buffer would lose data.
                        return super.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
        // Reflection is needed because the freshly loaded class is not the WordLookup type this
        // test compiles against.
        Class<?> lookupClass = oneByteReads.loadClass(WordLookup.class.getName());
        Object chunked = lookupClass.getMethod("getInstance").invoke(null);
        assertEquals("cap sapka\ncar autó\ncat macska\n",
                lookupClass.getMethod("lookup", String.class, int.class).invoke(chunked, "ca", 20));
    }
}

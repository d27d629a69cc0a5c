package syvarex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordLookupTest {
    private final WordLookup dictionary = WordLookup.getInstance();

    @Test
    public void stopsAfterMaxResultWithTheMarkerLine() throws Exception {
        assertEquals("cap sapka\ncar autó\n\n== Too many matches ==", dictionary.lookup("c", 2));
    }

    @Test
    public void matchesOnlyAtTheStartOfAnEntryInAnyCase() throws Exception {
        assertEquals("cow tehén\n", dictionary.lookup("CoW", 20));
        // "csésze" stands only in the Hungarian part of "cup csésze".
        assertEquals("", dictionary.lookup("cs", 20));
    }
}

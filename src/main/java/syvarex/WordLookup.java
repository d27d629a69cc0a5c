/*
 * Looks up words in per-letter word list resources and returns matching entries as lines of text.
 * A lazily created shared instance picks the file by the word's lowercased first letter. It loads
 * /data/<letter> once into a decoded string, caches it by letter, and then scans it for entries
 * that begin with the word.
 */
package syvarex;

import java.io.InputStream;
import java.util.Hashtable;

public class WordLookup {

	/**
	 * Creates the instance on the first call and shares it after that; the cache lives in it, so
	 * loaded files stay in memory.
	 */
	public final static WordLookup getInstance() {
		if (instance == null)
			instance = new WordLookup();
		return instance;
	}
    
    /**
     * Maps a lowercase first-letter Character to that letter's whole decoded file; nothing in this
     * class removes entries.
     */
    private Hashtable cache = new Hashtable();
	
    /**
     * Byte capacity per letter file; bytes beyond a letter's entry are never read.
     */
    private final Hashtable bufferSizes;

	private static WordLookup instance;
	
    private WordLookup() {
        // Read buffer size for each letter's word file.
        bufferSizes = new Hashtable();
        bufferSizes.put(new Character('a'), new Integer(250880));
        bufferSizes.put(new Character('b'), new Integer(404480));
        bufferSizes.put(new Character('c'), new Integer(414720));
        bufferSizes.put(new Character('d'), new Integer(256000));
        bufferSizes.put(new Character('e'), new Integer(158720));
        bufferSizes.put(new Character('f'), new Integer(235520));
        
        bufferSizes.put(new Character('g'), new Integer(199680));
        bufferSizes.put(new Character('h'), new Integer(240640));
        bufferSizes.put(new Character('i'), new Integer(225280));
        bufferSizes.put(new Character('j'), new Integer(51200));
        bufferSizes.put(new Character('k'), new Integer(46080));
        bufferSizes.put(new Character('l'), new Integer(168960));
        
        bufferSizes.put(new Character('m'), new Integer(204800));
        bufferSizes.put(new Character('n'), new Integer(92160));
        bufferSizes.put(new Character('o'), new Integer(122880));
        bufferSizes.put(new Character('p'), new Integer(394240));
        bufferSizes.put(new Character('q'), new Integer(30720));
        bufferSizes.put(new Character('r'), new Integer(271360));
        
        bufferSizes.put(new Character('s'), new Integer(619520));
        bufferSizes.put(new Character('t'), new Integer(348160));
        bufferSizes.put(new Character('u'), new Integer(97280));
        bufferSizes.put(new Character('v'), new Integer(56320));
        bufferSizes.put(new Character('w'), new Integer(184320));
        bufferSizes.put(new Character('x'), new Integer(1024));
        
        bufferSizes.put(new Character('y'), new Integer(25600));
        bufferSizes.put(new Character('z'), new Integer(10240));
    }

    private String loadWordFile(String file)
            throws Exception {
        InputStream inputStream = null;
        try {
            // The key is the file name's first character, which lookup always passes as a single
            // letter a–z.
            Integer bufferSize = (Integer) bufferSizes.get(new Character(file.charAt(0)));
            if (bufferSize == null) { //no such file!
                throw new Exception("No buffer for file:" + file);
            }
            inputStream = getClass().getResourceAsStream("/data/" + file);

            byte[] buffer = new byte[bufferSize.intValue()];
            // A stream may hand over a file in several chunks, so reading goes on to its end.
            int rdC = 0;
            int n;
            // Stops when the buffer is full or read returns 0 or -1; rdC then holds the byte count
            // actually read.
            while (rdC < buffer.length && (n = inputStream.read(buffer, rdC, buffer.length - rdC)) > 0) {
                rdC += n;
            }
            return new String(buffer, 0, rdC, "UTF-8");
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public String lookup(String eng, int maxResult)
            throws Exception {
        if (eng.length() <= 0) {
            return "";
        }
        String res = "";
        try {
            eng = eng.toLowerCase();
            char fl = Character.toLowerCase(eng.charAt(0));
            // A word starting with anything outside a–z (a digit, an accented letter) returns an
            // empty result, since no file is mapped for it.
            if (fl < 'a' || fl > 'z') {
                return "";
            }
            String fileCont = (String) cache.get(new Character(fl));
            if (fileCont == null) {
                fileCont = loadWordFile("" + fl);
                cache.put(new Character(fl), fileCont);
            }

            // The leading '|' anchors the match to the start of an entry, so "at" matches
            // "|atom..." but not "...cat".
            String engWord = "|" + eng;
            int engLen = engWord.length();
            int posStart = 0;
            boolean wasFound = true;
            int resCount = 0;
            do {
                posStart = fileCont.indexOf(engWord, posStart);
                if (posStart >= 0) {
                    // The search starts after the matched word, so the entry ends at the next '|';
                    // a missing one means the entry is never closed.
                    int posEnd = fileCont.indexOf('|', posStart + engLen);
                    if (posEnd < 0) {
                        throw new Exception("Invalid word list format! engWord:" + engWord);
                    }
                    // Starting at posStart + 1 drops the leading '|', so each match becomes one
                    // line.
                    res += fileCont.substring(posStart + 1, posEnd);
                    res = res + "\n";
                    // Resuming just before the closing '|' lets that same '|' open the next match,
                    // since neighbouring entries share one separator.
                    posStart = posEnd - 1;
                    resCount++;
                    // Results stop after maxResult matches, and a marker line is appended.
                    if (resCount == maxResult) {
                        res = res + "\n== Too many matches ==";
                        wasFound = false;
                    }
                } else {
                    wasFound = false;
                }
            } while (wasFound);
            return res;
        } catch (Exception e) {
            // Exceptions reach the caller unchanged; SearchTask shows their text as the result.
            throw e;
        }
    }
}

/*
 * Polls the word field on each timer tick and shows its dictionary lookup in the result item. A
 * run is skipped while the MIDlet is paused or another run holds the shared static searching flag.
 * Text shorter than two characters clears the result and forgets the last word. Text equal to the
 * last word looked up is skipped. Any exception is shown as the result. Each completed path clears
 * the flag.
 */
package syvarex;

import java.util.TimerTask;

final class SearchTask extends TimerTask {
  private final SyvaRexMIDlet midlet;

  SearchTask(SyvaRexMIDlet midlet) {
    this.midlet = midlet;
  }

  @Override
  public final void run() {
    if (SyvaRexMIDlet.isPaused(midlet)) {
      return;
    }
  // Timer ticks can fire while a slow lookup (such as a first file load) is still running, so this
  // guard keeps lookups from overlapping.
  if (SyvaRexMIDlet.isSearching()) {
            return;
        }
        SyvaRexMIDlet.setSearching(true);

						try {
							// The buffer is sized to the field's maximum so getChars can copy the
							// whole content.
							char[] res = new char[SyvaRexMIDlet.getWordField(midlet).getMaxSize()];
							int len = SyvaRexMIDlet.getWordField(midlet).getChars(res);
							if (len < 2) {
								SyvaRexMIDlet.getResultItem(midlet).setLabel( "If you like this application, visit home page (dictionary-home.example), and say Thanks.");
								SyvaRexMIDlet.getResultItem(midlet).setText( "");
								// Forgotten, so the same word typed again is looked up again.
								SyvaRexMIDlet.setLastWord(midlet, null);
								SyvaRexMIDlet.setSearching(false);

								return;
							}
							String eng = new String(res, 0, len);
							// If the text hasn't changed, the tick does no lookup, so idle polling
							// costs only this comparison.
							if (eng.equals(SyvaRexMIDlet.getLastWord(midlet))) {
								SyvaRexMIDlet.setSearching(false);
								return;
							}
							SyvaRexMIDlet.setLastWord(midlet, eng);
							SyvaRexMIDlet.getResultItem(midlet).setLabel("");
							SyvaRexMIDlet.getResultItem(midlet).setText(SyvaRexMIDlet.getDictionary(midlet).lookup(eng, 20));

						} catch (Exception e) {
							SyvaRexMIDlet.getResultItem(midlet).setLabel( "Error:");

							SyvaRexMIDlet.getResultItem(midlet).setText( e.toString());

						}
						SyvaRexMIDlet.setSearching(false);
  }
}

package syvarex;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that looks up the word field's text as the user types. A timer task polls the field
 * instead of reacting to each key press.
 */
public class SyvaRexMIDlet extends MIDlet implements CommandListener {
    /**
     * Set by SearchTask while a lookup runs, so overlapping timer ticks skip their turn instead of
     * running at the same time. It is volatile because the timer thread and the UI thread both
     * read and write it.
     */
    private static volatile boolean searching = false;
    private boolean paused = false;
    private String lastWord;
    private WordLookup dictionary = WordLookup.getInstance();
    private Timer timer;
    private SearchTask pollTask;

    public SyvaRexMIDlet() {
    }

    private Command exitCommand;
    private Command aboutCommand;
    private Command visitHomeCommand;
    private Form form;
    private TextField wordField;
    private StringItem resultItem;
    private Alert aboutAlert;
    private Image logoImage;

    /**
* Shows the form, starts polling the word field and focuses it.
*/
    public void startMIDlet() {
        // The form is built before polling starts because it creates wordField and resultItem,
        // which SearchTask reads and the error branch in startPolling writes.
        switchDisplayable(null, getForm());
         startPolling();
        getDisplay().setCurrentItem(wordField);
    }

    public void resumeMIDlet() {
        // pauseApp cancelled the previous Timer, and a cancelled Timer cannot be scheduled again,
        // so resuming makes a fresh one.
        startPolling();
    }

    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);

        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Only commands from the main form are handled. Commands from any other displayable are
     * ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == form) {
            if (command == aboutCommand) {
                switchDisplayable(getAboutAlert(), getForm());
                return;
            } else if (command == exitCommand) {
                exitMIDlet();
                return;
            } else if (command == visitHomeCommand) {
                try {
                    // platformRequest returns true when the MIDlet must exit before the request
                    // can be served, so the MIDlet exits only then. If the request throws, the
                    // form stays as it is.
                    if (platformRequest("http://dictionary-home.example")) {
                        exitMIDlet();
                    }
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
        }
    }

    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
* Returns an initiliazed instance of form component.
* @return the initialized component instance
*/
    public Form getForm() {
        if (form == null) {
            form = new Form("WDictionary", new Item[]{
                        getTextField(),
                        getResultItem()
                    });
            form.addCommand(getExitCommand());
            form.addCommand(getVisitHomeCommand());
            form.addCommand(getAboutCommand());
            form.setCommandListener(this);
        }
        return form;
    }

    /**
* Returns an initiliazed instance of aboutCommand component.
* @return the initialized component instance
*/
    public Command getAboutCommand() {
        if (aboutCommand == null) {
            aboutCommand = new Command("About", Command.HELP, 0);
        }
        return aboutCommand;
    }

    /**
* Returns an initiliazed instance of aboutAlert component.
* @return the initialized component instance
*/
    public Alert getAboutAlert() {
        if (aboutAlert == null) {
            aboutAlert = new Alert("About", "WDictionary\nFree English->Hungarian Dictionary\nWritten by John Example\nBased on the free word list at\nhttp://mek.oszk.hu/00000/00076/", getLogoImage(), AlertType.INFO);
            // With FOREVER the alert stays until the user dismisses it, and then the form is shown
            // again.
            aboutAlert.setTimeout(Alert.FOREVER);
        }
        return aboutAlert;
    }

    /**
* Returns an initiliazed instance of textField component.
* @return the initialized component instance
*/
    public TextField getTextField() {
        if (wordField == null) {
            // The 16-character limit also sets the buffer size SearchTask uses, since it reads
            // getMaxSize().
            wordField = new TextField("Word:", null, 16, TextField.ANY);
        }
        return wordField;
    }

    /**
* Returns an initiliazed instance of resultItem component.
* @return the initialized component instance
*/
    public StringItem getResultItem() {
        if (resultItem == null) {
            resultItem = new StringItem("..", null);
        }
        return resultItem;
    }

    /**
* Returns an initiliazed instance of visitHomeCommand component.
* @return the initialized component instance
*/
    public Command getVisitHomeCommand() {
        if (visitHomeCommand == null) {
            visitHomeCommand = new Command("Home Site", Command.ITEM, 0);
        }
        return visitHomeCommand;
    }

    /**
* Returns an initiliazed instance of logoImage component.
* @return the initialized component instance
*/
    public Image getLogoImage() {
        if (logoImage == null) {
            try {
                // If loading fails, logoImage stays null, the alert is built without a logo, and
                // loading is tried again on the next call.
                logoImage = Image.createImage("/syvarex/syvarex.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logoImage;
    }

    /**
* Returns a display instance.
* @return the display instance.
*/
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
* Exits MIDlet.
*/
    public void exitMIDlet() {
        // The timer is stopped before the display is cleared, so no further scheduled runs update
        // the form while it is being torn down.
        stopPolling();
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
* Called when MIDlet is started.
* Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
*/
    public void startApp() {
        // startApp runs at first launch and after every pause. The paused flag keeps a resume from
        // rebuilding the form and moving the focus.
        if (paused) {
            resumeMIDlet();
        } else {
            startMIDlet();
        }
        paused = false;
    }

    /**
* Called when MIDlet is paused.
*/
    public void pauseApp() {
        stopPolling();
        // SearchTask also checks this flag, so a run that starts after the pause returns without
        // searching.
        paused = true;
    }

    /**
* Called to signal the MIDlet to terminate.
* @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
*/
    public void destroyApp(boolean unconditional) {
        // The phone may destroy the MIDlet without Exit, so a running timer is stopped here too.
        if (timer != null) {
            stopPolling();
        }
    }

    private void startPolling() {
        try {
            // Cleared so that a flag left set by a task from a cancelled timer cannot block the
            // new task.
            searching = false;

            timer = new Timer();
            pollTask = new SearchTask(this);
            // The first poll runs after 500 ms, then every 400 ms.
            timer.schedule(pollTask,500,400);

        } catch (Exception e) {
            resultItem.setLabel("Error:");

            resultItem.setText(e.toString());
            searching = false;
        }
    }

    private void stopPolling() {
        // cancel stops future runs. A run already in progress still finishes.
        timer.cancel();
        timer = null;
        searching = false;
    }

    // Accessors used by SearchTask.
    static boolean isPaused(SyvaRexMIDlet midlet) {
        return midlet.paused;
    }

    static boolean isSearching() {
        return searching;
    }

    static void setSearching(boolean value) {
        searching = value;
    }

    static TextField getWordField(SyvaRexMIDlet midlet) {
        return midlet.wordField;
    }

    static StringItem getResultItem(SyvaRexMIDlet midlet) {
        return midlet.resultItem;
    }

    static String getLastWord(SyvaRexMIDlet midlet) {
        return midlet.lastWord;
    }

    static void setLastWord(SyvaRexMIDlet midlet, String word) {
        midlet.lastWord = word;
    }

    static WordLookup getDictionary(SyvaRexMIDlet midlet) {
        return midlet.dictionary;
    }
}

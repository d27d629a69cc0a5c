/*
 * Starts the MIDlet once in a headless MicroEmulator and drives it through its getters and
 * commandAction, checking what the display and the result item show. All tests share the one
 * static midlet, so each step starts from the field text and screen the step before it left. The
 * helpers poll because screen changes and lookups finish on other threads. Step 6 swaps the
 * bridge's emulator for a proxy to capture platform requests, and step 8 destroys the MIDlet.
 */
package syvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** The MIDlet as MicroEmulator runs it; the tests run in order, and Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyvaRexMIDletTest {
    /**
     * Label the result item carries, with empty text, while the field holds no more than one
     * character.
     */
    private static final String HINT =
            "If you like this application, visit home page (dictionary-home.example), and say Thanks.";
    /**
     * Expected result for "ca": one entry per line, each ending in a newline.
     */
    private static final String CA_WORDS = "cap sapka\ncar autó\ncat macska\n";
    private static SyvaRexMIDlet midlet;

    @BeforeClass
    public static void startInEmulator() throws Exception {
        // Loading the MIDlet with the system class loader makes it the same SyvaRexMIDlet class
        // this test sees, which the cast below needs.
        Headless.main(new String[] {"--appclassloader", "system", "syvarex.SyvaRexMIDlet"});
        // The MIDlet may not yet be current when main returns, so poll until the bridge reports
        // it.
        await(() -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = (SyvaRexMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits up to two seconds: the host shows screens and the timer polls in their own threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 40 polls of 50 ms give the two seconds; on timeout it returns quietly and leaves the
        // caller's assertion to report the failure.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Waits for the exact screen object, then asserts identity so a timeout fails with both
     * objects named.
     */
    private static void awaitCurrent(Displayable screen) throws InterruptedException {
        await(() -> midlet.getDisplay().getCurrent() == screen);
        assertSame(screen, midlet.getDisplay().getCurrent());
    }

    /**
     * The label carries the hint and the text carries the matches, so both must reach their
     * expected values before the wait ends.
     */
    private static void type(String text, String label, String result) throws Exception {
        midlet.getTextField().setString(text);
        StringItem item = midlet.getResultItem();
        await(() -> label.equals(item.getLabel()) && result.equals(item.getText()));
        assertEquals(label, item.getLabel());
        assertEquals(result, item.getText());
    }

    /** Types text and checks over several polls that the empty result stays. */
    private static void assertNotLookedUp(String text) throws Exception {
        midlet.getTextField().setString(text);
        // A fixed sleep is used instead of await because success here is the absence of any
        // change.
        Thread.sleep(1000);
        assertEquals("", midlet.getResultItem().getText());
    }

    @Test
    public void step1StartShowsFormWithFieldAndHint() throws Exception {
        awaitCurrent(midlet.getForm());
        assertEquals("WDictionary", midlet.getForm().getTitle());
        TextField field = midlet.getTextField();
        assertEquals("Word:", field.getLabel());
        assertEquals(16, field.getMaxSize());
        // An empty field shows the hint as label and no result text.
        type("", HINT, "");
    }

    @Test
    public void step2LooksUpAsYouType() throws Exception {
        // Two letters are enough to trigger a lookup without any command.
        type("ca", "", CA_WORDS);
    }

    @Test
    public void step3ShortTextShowsHintAndTheWordIsLookedUpAgain() throws Exception {
        type("ca", "", CA_WORDS);
        // Dropping to one letter clears the result and restores the hint; retyping "ca" shows text
        // seen before is looked up again.
        type("c", HINT, "");
        type("ca", "", CA_WORDS);
    }

    @Test
    public void step4NotALetterGivesEmptyResult() throws Exception {
        type("do", "", "dog kutya\ndoor ajtó\n");
        // A leading digit yields empty text and no hint, unlike a word that is too short.
        type("1a", "", "");
    }

    @Test
    public void step5AboutShowsAlertWithLogoUntilDismissed() throws Exception {
        // Commands are fired by calling commandAction directly, with the form as source as the
        // device would pass it.
        midlet.commandAction(midlet.getAboutCommand(), midlet.getForm());
        Alert alert = midlet.getAboutAlert();
        awaitCurrent(alert);
        assertEquals("About", alert.getTitle());
        assertNotNull(alert.getImage());
        // FOREVER keeps the alert up until dismissed, so the form can only return through the
        // dismiss step below.
        assertEquals(Alert.FOREVER, alert.getTimeout());
        // The user's Dismiss goes through the alert's own listener, as the phone hands it on.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        // getCommandListener is not public in Displayable, so the reflected method must be made
        // accessible first.
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
        awaitCurrent(midlet.getForm());
    }

    @Test
    public void step6HomeSiteRequestsThePageAndStaysWhenNotAskedToExit() throws Exception {
        // Kept so every other call can be forwarded to the real emulator and it can be restored.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final List<String> requested = new ArrayList<String>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    // Only platformRequest is intercepted: its URL is recorded, and returning
                    // false says the MIDlet need not exit.
                    if (method.getName().equals("platformRequest")) {
                        requested.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(host, args);
                }));
        try {
            midlet.commandAction(midlet.getVisitHomeCommand(), midlet.getForm());
        } finally {
            // Restored in finally so a failing command cannot leave the proxy in place for later
            // steps.
            MIDletBridge.setMicroEmulator(host);
        }
        // Exactly one request was made, for the home page URL.
        assertEquals("[http://dictionary-home.example]", requested.toString());
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertSame(midlet.getForm(), midlet.getDisplay().getCurrent());
    }

    @Test
    public void step7NoLookupWhilePausedAndPollingAgainOnResume() throws Exception {
        // MIDletAccess calls the lifecycle methods the way the host would.
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Starting from the hint state means a lookup of "ca" while paused would visibly change
        // the result.
        type("c", HINT, "");
        access.pauseApp();
        assertNotLookedUp("ca");
        access.startApp();
        // Resuming must restart polling, so the same text now yields the matches.
        type("ca", "", CA_WORDS);
        assertSame(midlet.getForm(), midlet.getDisplay().getCurrent());
    }

    @Test
    public void step8ExitStopsPollingAndDestroysTheMIDlet() throws Exception {
        // Same baseline as in step 7, so any lookup after exit would show up.
        type("c", HINT, "");
        midlet.commandAction(midlet.getExitCommand(), midlet.getForm());
        // Exit destroys the MIDlet, so the bridge no longer holds it as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNotLookedUp("ca");
    }
}

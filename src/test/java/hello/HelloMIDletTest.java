package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs each job of HelloMIDlet in MicroEmulator, headless: the emulator starts the MIDlet, and
 * the tests press its keypad and soft keys the way a user does.
 */
public class HelloMIDletTest {

    /**
     * The form is current with both fields, and the focused field offers its commands.
     */
    @Test
    public void startShowsTheFormWithTheFieldCommands() throws Exception {
        start();
        Form form = (Form) display().getCurrent();
        assertEquals("EURO kalkulaator", form.getTitle());
        assertEquals(4, form.size());
        assertTrue(form.get(0) instanceof Spacer);
        assertEquals("EEK summa:", form.get(1).getLabel());
        assertTrue(form.get(2) instanceof Spacer);
        assertEquals("EUR summa:", form.get(3).getLabel());
        softKey("Exit");
        softKey("Arvuta");
    }

    /**
     * An EEK amount is converted to euros.
     */
    @Test
    public void eekIsConvertedToEur() throws Exception {
        HelloMIDlet midlet = start();
        type("100");
        press("Arvuta");
        assertEquals("6.39", midlet.getEURSumma().getString());
    }

    /**
     * A EUR amount is converted to kroons.
     */
    @Test
    public void eurIsConvertedToEek() throws Exception {
        HelloMIDlet midlet = start();
        press("DOWN");
        type("10");
        press("Arvuta");
        assertEquals("156.47", midlet.getEEKSumma().getString());
    }

    /**
     * An empty field gives 0.00 in the other, and so does a field that holds no number.
     */
    @Test
    public void fieldWithoutNumberGivesZero() throws Exception {
        HelloMIDlet midlet = start();
        press("Arvuta");
        assertEquals("0.00", midlet.getEURSumma().getString());
        midlet = start();
        press("DOWN");
        type("-");
        press("Arvuta");
        assertEquals("0.00", midlet.getEEKSumma().getString());
    }

    /**
     * The rounding rule of both directions: half a cent or more carries into the whole part,
     * and cents below 10 keep their leading zero.
     */
    @Test
    public void resultIsRoundedToTheCent() throws Exception {
        String[][] cases = { { "EEK", "31.2306", "2.00" }, { "EEK", "1", "0.06" }, { "EUR", "0.0639", "1.00" } };
        for (int i = 0; i < cases.length; i++) {
            HelloMIDlet midlet = start();
            boolean fromEur = cases[i][0].equals("EUR");
            if (fromEur) {
                press("DOWN");
            }
            type(cases[i][1]);
            press("Arvuta");
            TextField result = fromEur ? midlet.getEEKSumma() : midlet.getEURSumma();
            assertEquals(cases[i][1], cases[i][2], result.getString());
        }
    }

    /**
     * Exit on either field ends the MIDlet and the emulator shows its launcher. Each field
     * has its own Exit command, so each is edited first to put its commands on the soft keys.
     */
    @Test
    public void exitOnEitherFieldEndsTheMIDlet() throws Exception {
        for (int down = 0; down < 2; down++) {
            HelloMIDlet midlet = start();
            if (down == 1) {
                press("DOWN");
            }
            type("1");
            press("Exit");
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
                Thread.sleep(50);
            }
            assertTrue("field " + down, MIDletBridge.getMIDletContext().isLauncher());
        }
    }

    /**
     * After a pause, starting again resumes the same form with the typed value.
     */
    @Test
    public void pauseAndResumeKeepTheForm() throws Exception {
        HelloMIDlet midlet = start();
        Field help = HelloMIDlet.class.getDeclaredField("helpCommand1");
        help.setAccessible(true);
        Command initialized = (Command) help.get(midlet);
        type("100");
        Form form = (Form) display().getCurrent();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(initialized, help.get(midlet));
        assertSame(form, display().getCurrent());
        assertEquals("100", midlet.getEEKSumma().getString());
    }

    /** Has the emulator start the MIDlet, and waits for its form to be current. */
    private static HelloMIDlet start() throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "hello.HelloMIDlet" });
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == before || display().getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        settle();
        return (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static J2SEInputMethod inputMethod() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    /** Types the text on the keypad, a key for each character. */
    private static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
                J2SEButton button = (J2SEButton) e.nextElement();
                if (button.isChar(c, inputMethod().getInputMode())) {
                    inputMethod().buttonPressed(button, c);
                    inputMethod().buttonReleased(button, c);
                    settle();
                    break;
                }
            }
        }
    }

    /** Returns the soft key that shows the command with this label. */
    private static SoftButton softKey(String label) {
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            SoftButton button = (SoftButton) e.nextElement();
            if (button.getCommand() != null && label.equals(button.getCommand().getLabel())) {
                return button;
            }
        }
        throw new AssertionError("no soft key shows " + label);
    }

    /** Presses the soft key of a command, or a named key such as DOWN. */
    private static void press(String name) throws InterruptedException {
        J2SEButton key = null;
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getName().equals(name)) {
                key = button;
            }
        }
        if (key == null) {
            key = (J2SEButton) softKey(name);
        }
        inputMethod().buttonPressed(key, '\0');
        inputMethod().buttonReleased(key, '\0');
        settle();
    }

    /** Waits until the emulator has handled the events queued so far. */
    private static void settle() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
    }
}

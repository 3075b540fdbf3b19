package hello;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class HelloMIDlet extends MIDlet implements ItemCommandListener, ItemStateListener {
    private boolean midletPaused = false;

    private Command exitCommand;
    private Form EUROcalc;
    private Spacer spacer;
    private TextField EEKSumma;
    private Spacer spacer1;
    private TextField EURSumma;
    private Command screenCommand;
    private Command exitCommand1;
    private Command itemCommand;
    private Command exitCommand2;
    private Command okCommand;
    private Command exitCommand3;
    private Command exitCommand4;
    private Command helpCommand;
    private Command helpCommand1;
    
    private void initialize() {
        
        helpCommand1 = new Command("Välju", Command.EXIT, 0);
    }
    
    public void startMIDlet() {
        switchDisplayable(null, getEUROcalc());
    }
    
    public void resumeMIDlet() {
    }
    
    /**
     * With a non-null alert, the alert is shown first and nextDisplayable follows when it is
     * dismissed.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }
    
    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        // Created on first call and reused afterwards; every getter below follows this pattern.
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }
    
    /**
     * Returns an initiliazed instance of EUROcalc component.
     * @return the initialized component instance
     */
    public Form getEUROcalc() {
        if (EUROcalc == null) {
            // The form lists a spacer before each field, so each field sits below a small gap.
            EUROcalc = new Form("EURO kalkulaator", new Item[] { getSpacer(), getEEKSumma(), getSpacer1(), getEURSumma() });
            EUROcalc.setItemStateListener(this);
        }
        return EUROcalc;
    }
    
    /**
     * Returns an initiliazed instance of spacer component.
     * @return the initialized component instance
     */
    public Spacer getSpacer() {
        if (spacer == null) {
            // Sets the spacer's minimum size to 16 wide and 1 high.
            spacer = new Spacer(16, 1);
        }
        return spacer;
    }
    
    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("Screen", Command.SCREEN, 0);
        }
        return screenCommand;
    }
    
    /**
     * Returns an initiliazed instance of EEKSumma component.
     * @return the initialized component instance
     */
    public TextField getEEKSumma() {
        if (EEKSumma == null) {
            // DECIMAL limits entry to numbers with a fractional part, and input is capped at 32
            // characters. The shared OK command and this field's own exit command are handled in
            // commandAction.
            EEKSumma = new TextField("EEK summa:", "", 32, TextField.DECIMAL);
            EEKSumma.addCommand(getOkCommand());
            EEKSumma.addCommand(getExitCommand3());
            EEKSumma.setItemCommandListener(this);
        }
        return EEKSumma;
    }
    
    /**
     * Returns an initiliazed instance of spacer1 component.
     * @return the initialized component instance
     */
    public Spacer getSpacer1() {
        if (spacer1 == null) {
            spacer1 = new Spacer(16, 1);
        }
        return spacer1;
    }
    
    /**
     * Returns an initiliazed instance of EURSumma component.
     * @return the initialized component instance
     */
    public TextField getEURSumma() {
        if (EURSumma == null) {
            // This mirrors the EEK field but has its own exit command, so commandAction can match
            // exits by item.
            EURSumma = new TextField("EUR summa:", "", 32, TextField.DECIMAL);
            EURSumma.addCommand(getOkCommand());
            EURSumma.addCommand(getExitCommand4());
            EURSumma.setItemCommandListener(this);
        }
        return EURSumma;
    }
    
    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand1;
    }
    
    /**
     * Returns an initiliazed instance of itemCommand component.
     * @return the initialized component instance
     */
    public Command getItemCommand() {
        if (itemCommand == null) {
            itemCommand = new Command("Item", Command.ITEM, 0);
        }
        return itemCommand;
    }
    
    /**
     * Returns an initiliazed instance of helpCommand component.
     * @return the initialized component instance
     */
    public Command getHelpCommand() {
        if (helpCommand == null) {
            helpCommand = new Command("Help", Command.HELP, 0);
        }
        return helpCommand;
    }
    
    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Arvuta", Command.OK, 0);
        }
        return okCommand;
    }
    
    /**
     * Handles the commands of the EEK and EUR text fields: converts between the currencies or exits.
     */
    public void commandAction(Command command, Item item) {
        String res_t;
        int res_m;
        int res_c;
        String res_c_t;
        String res_sign;
        
        // The OK command is shared by both fields, so the item decides the direction. Identity
        // checks hold because each getter builds its object only once.
        if (item == EEKSumma) {
            if (command == exitCommand3) {
                exitMIDlet();
            } else if (command == okCommand) {
                try {
                    double res = (Double.parseDouble(EEKSumma.getString()) / 15.6466); // EEK -> EUR
                    // A negative amount is rounded as a positive one, and its sign is put in front.
                    res_sign = (res <= -0.005) ? "-" : "";
                    res = Math.abs(res);
                    // Rounds to the nearest cent: 0.005 is half a cent, so a remainder of half a
                    // cent or more carries into the whole part. For 100 EEK, res is about 6.3912,
                    // giving res_m 6 and res_c 39, shown as "6.39".
                    res_m = (int) (res + 0.005);
                    // When the whole part was rounded up, the remainder is negative but above
                    // -0.005, so the cents come out as 0; for res 1.996 the result is "2.00".
                    res_c = (int) ((res - res_m + 0.005) * 100);
                    res_t = res_sign.concat(String.valueOf(res_m));
                    res_t = res_t.concat(".");
                    res_c_t = String.valueOf(res_c);
                    // Cents below 10 get a leading zero, so 5 cents reads ".05" rather than ".5".
                    if (res_c_t.length() == 1)
                        res_c_t = "0".concat(res_c_t);
                    res_t = res_t.concat(res_c_t);
                    
                    EURSumma.setString(res_t);
                    // setString alone does not report a change to the form, so the change is
                    // announced explicitly.
                    EURSumma.notifyStateChanged();
                } catch (NumberFormatException nf) {
                    res_t = "0.00";
                    EURSumma.setString(res_t);
                    EURSumma.notifyStateChanged();
                }
            }
        } else if (item == EURSumma) {
            if (command == exitCommand4) {
                exitMIDlet();
            } else if (command == okCommand) {
                try {
                    double res = (Double.parseDouble(EURSumma.getString()) * 15.6466); // EUR -> EEK
                    res_sign = (res <= -0.005) ? "-" : "";
                    res = Math.abs(res);
                    // Same rounding as the EEK branch. For 10 EUR, res is 156.466, giving res_m
                    // 156 and res_c 47, shown as "156.47".
                    res_m = (int) (res + 0.005);
                    res_c = (int) ((res - res_m + 0.005) * 100);
                    res_t = res_sign.concat(String.valueOf(res_m));
                    res_t = res_t.concat(".");
                    res_c_t = String.valueOf(res_c);
                    if (res_c_t.length() == 1)
                        res_c_t = "0".concat(res_c_t);
                    res_t = res_t.concat(res_c_t);
                    
                    EEKSumma.setString(res_t);
                    EEKSumma.notifyStateChanged();
                } catch (NumberFormatException nf) {
                    res_t = "0.00";
                    EEKSumma.setString(res_t);
                    EEKSumma.notifyStateChanged();
                }
            }
        }
    }
    
    /**
     * Called when a field is edited. MicroEmulator fills the soft keys only when the form's own
     * commands change, so removing a command that the form lacks makes it show the commands of
     * the field being edited.
     */
    public void itemStateChanged(Item item) {
        EUROcalc.removeCommand(getOkCommand());
    }
    
    /**
     * Returns an initiliazed instance of exitCommand2 component.
     * @return the initialized component instance
     */
    public Command getExitCommand2() {
        if (exitCommand2 == null) {
            exitCommand2 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand2;
    }
    
    /**
     * Returns an initiliazed instance of exitCommand3 component.
     * @return the initialized component instance
     */
    public Command getExitCommand3() {
        if (exitCommand3 == null) {
            exitCommand3 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand3;
    }
    
    /**
     * Returns an initiliazed instance of exitCommand4 component.
     * @return the initialized component instance
     */
    public Command getExitCommand4() {
        if (exitCommand4 == null) {
            exitCommand4 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand4;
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
        // Cleanup runs through destroyApp before notifyDestroyed, because the application manager
        // does not call destroyApp after notifyDestroyed.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }
    
    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // A pause sets the flag, so initialize and startMIDlet run only on the first start, not
        // when resuming after pauseApp.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            initialize ();
            startMIDlet ();
        }
        midletPaused = false;
    }
    
    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }
    
    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }
}

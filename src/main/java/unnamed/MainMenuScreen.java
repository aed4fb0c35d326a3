/*
 * Builds the app's main menu as a list of seven image rows and shows it. The screen registers
 * itself as the listener of both its soft-key commands and its list. Every command or row label
 * then comes back through onValueChanged, which picks an action by exact string match. Some
 * branches build Setting, Help or Invite sub-screens whose commands are also routed here. Save, OK
 * and Delete then rely on the fields those branches stored.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class MainMenuScreen extends FormItem {

    MaskableTextField phoneField;
    LevelSlider levelSlider;
    OptionField soundChoice;
    MaskableTextField nameInput;
    FormItem inviteScreen;

    public MainMenuScreen() {
        super("~extreme~hc~", true);
        // A single try covers all seven rows, so if one image fails to load, the rows after it are
        // not added.
        try {
            input.addItem(new ChoiceItem("Masuk",
                    Image.createImage("/login.png"), input.getWidth2() - 20, 2,
                    Settings.paletteWhite));
            input.addItem(new ChoiceItem("Register",
                    Image.createImage("/register.png"), input.getWidth2() - 20,
                    2,
                    Settings.paletteRed));
            input.addItem(new ChoiceItem("Aktifasi",
                    Image.createImage("/aktifasi.png"), input.getWidth2() - 20,
                    2,
                    Settings.paletteBlue));
            input.addItem(new ChoiceItem("Tambah Point",
                    Image.createImage("/tambahpoint.png"), input.getWidth2() - 20,
                    2,
                    Settings.paletteBlack));
            input.addItem(new ChoiceItem("Invite",
                    Image.createImage("/invitefriend.png"), input.getWidth2() - 20,
                    2,
                    Settings.palettePurple));
            input.addItem(new ChoiceItem("Unsubscribe",
                    Image.createImage("/unsubscribe.png"), input.getWidth2() - 20,
                    2,
                    Settings.paletteLight));
            input.addItem(new ChoiceItem("Help",
                    Image.createImage("/help.png"), input.getWidth2() - 20,
                    2,
                    Settings.paletteSky));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Exit quits the app. Select re-dispatches the highlighted row's label.
        commands.setRightCommand("Exit");
        commands.setLeftCommand("Select");
        commands.setListener(this);
        input.setListener(this);
        Buzzme.show(this);
    }

    /**
     * text is either a soft-key label or a row label. Each comparison is exact, so the labels
     * passed to ChoiceItem above must match these strings.
     */
    public void onValueChanged(BaseItem panel, String text) {
        if ("Exit".equals(text)) {
            Buzzme.quit();
        } else if ("Select".equals(text)) {
            // The selected row's label is dispatched again as if it were a command. This assumes
            // input is a ChoiceList.
            text = ((ChoiceList) input).getTextAt(input.getSelectedIndex());
            onValueChanged(input, text);
        } else if ("Masuk".equals(text)) {
            // Each login-style row creates a LoginForm with a title, a mode number from 0 to 4 and
            // a palette. The form is not kept in a field here.
            new LoginForm("~extreme~hc~", 0, Settings.paletteWhite);
        } else if ("Register".equals(text)) {
            // The register screen is kept in a static field on Buzzme, not on this menu.
            Buzzme.registerScreen = new RegisterScreen();
        } else if ("Aktifasi".equals(text)) {
            new LoginForm("AKTIFASI", 1, Settings.paletteBlue);
        } else if ("Tambah Point".equals(text)) {
            new LoginForm("TAMBAH POINT", 2, Settings.paletteBlack);
        } else if ("Upgrade".equals(text)) {
            new LoginForm("UPGRADE", 3, Settings.paletteViolet);
        } else if ("Unsubscribe".equals(text)) {
            new LoginForm("UNSUBSCRIBE", 4, Settings.paletteLight);
        } else if ("Setting".equals(text)) {
            // Builds the sound settings screen. soundChoice and levelSlider are kept in fields so
            // the later Save command can read them.
            FormItem screen = new FormItem("SETTING",
                    false, false, Settings.paletteMagenta);

            //Sound levels or off
            soundChoice = new OptionField("Sound Setting:", screen.input.getWidth2() - 20);
            soundChoice.addItem("Sound On");
            soundChoice.addItem("Sound Off");
            screen.input.addItem(soundChoice);

            //LevelSlider
            levelSlider = new LevelSlider(screen.input.getWidth2() - 20);
            // The slider starts at the stored Settings.volume.
            levelSlider.setValue(Settings.volume);
            screen.input.addItem(levelSlider);

            // Routes this screen's Save command back to this menu's handler.
            screen.commands.setListener(this);

            screen.commands.setRightCommand("Save");

            Buzzme.show(screen);
        } else if ("Help".equals(text)) {
            FormItem screen = new FormItem("HELP",
                    false, true, Settings.paletteSky);
            TextBlock helpLabel = new TextBlock(
                    "Pengumuman: "
                    + "Untuk mulai mengakses HOT CHAT pilih Login. "
                    + "Untuk menambah point kamu pilih Tambah Point. "
                    + "Point digunakan untuk melihat profile user lain (50 poin), melihat foto (50 poin per foto), invite offline user (50 point). "
                    + "Untuk mengundang teman kamu yang belum memiliki aplikasi HOT CHAT pilih Invite. "
                    + "Untuk keanggotaan Rp.5.000/bulan (masa aktif + blog dengan menggunakan foto 20 buah). "
                    + "Untuk  berhenti dari keanggotan HOT CHAT pilih Unsubscribe. "
                    + "Dan untuk bergabung kembali kedalam keanggotaan HOT CHAT tanpa harus meregistrasi ulang pilih Aktifasi.",
                    null, screen.input.getWidth2() - 20, screen.input.getWidth2() - 20, null, null, 0);
            screen.input.addItem(helpLabel);
            screen.commands.setListener(this);

            screen.commands.setRightCommand("Back");
            Buzzme.show(screen);
        } else if ("Back".equals(text)) {
            // Returns to the main menu, both from Help's right command and from the Invite
            // screen's Back option.
            Buzzme.show(this);
        } else if ("Save".equals(text)) {
            // Index 0 ("Sound On") maps to true. This branch needs the Setting branch to have run
            // first on this instance, because soundChoice and levelSlider are only assigned there.
            Settings.saveSettings(soundChoice.getSelectedIndex() == 0, levelSlider.getValue());
            Buzzme.show(this);
        } else if ("Invite".equals(text)) {
            // The invite screen keeps a name field prefilled with Settings.username and a phone
            // field. Its right command is Delete, and OK and Back are added as options.
            inviteScreen = new FormItem("Invite", false, false);

            nameInput = new MaskableTextField("Nama gaul", inviteScreen.input.getWidth2() - 20, true, 20);
            nameInput.setText(Settings.username);
            inviteScreen.input.addItem(nameInput);

            phoneField = new MaskableTextField("No hp tetangga:", inviteScreen.input.getWidth2() - 20, true, 20);
            inviteScreen.input.addItem(phoneField);

            inviteScreen.commands.setRightCommand("Delete");
            inviteScreen.commands.addOption("OK", null);
            inviteScreen.commands.addOption("Back", null);
            inviteScreen.commands.setListener(this);

            Buzzme.show(inviteScreen);
        } else if ("OK".equals(text)) {
            // Only the phone field's text goes into the SMS body. The name field's text is not
            // sent.
            new SmsSender("838", "HOTCHATINVITE " + phoneField.getText(), "Invite berhasil");
        } else if ("Delete".equals(text)) {
            // Delete acts on whichever row of the invite screen is selected at that moment.
            int index = inviteScreen.input.getSelectedIndex();
            // Only MultiTapTextBox rows take a backspace, and any other selection is ignored.
            if (inviteScreen.input.getItem(index) instanceof MultiTapTextBox) {
                ((MultiTapTextBox) inviteScreen.input.getItem(index)).backspace();
            }
        }
    }
}

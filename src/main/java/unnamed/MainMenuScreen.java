package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Main menu. It is also the listener for the sub-screens it builds, so every command from them
 * arrives in onValueChanged.
 */
public class MainMenuScreen extends Screen implements CommandListener2 {

    TextInput phoneField;
    Slider levelSlider;
    ChoiceGroup soundChoice;
    TextInput nameInput;
    Screen inviteScreen;

    public MainMenuScreen() {
        super("~extreme~hc~", true);
        try {
            // If any image fails to load, the exception skips all later entries, and the menu
            // keeps only those added before.
            items.addItem(new MenuEntry("Masuk",
                    Image.createImage("/login.png"), items.getWidth2() - 20, 2,
                    AppConfig.loginId));
            items.addItem(new MenuEntry("Register",
                    Image.createImage("/register.png"), items.getWidth2() - 20,
                    2,
                    AppConfig.registerId));
            items.addItem(new MenuEntry("Aktifasi",
                    Image.createImage("/aktifasi.png"), items.getWidth2() - 20,
                    2,
                    AppConfig.activateId));
            items.addItem(new MenuEntry("Tambah Point",
                    Image.createImage("/tambahpoint.png"), items.getWidth2() - 20,
                    2,
                    AppConfig.pointsId));
            items.addItem(new MenuEntry("Invite",
                    Image.createImage("/invitefriend.png"), items.getWidth2() - 20,
                    2,
                    AppConfig.inviteId));
            items.addItem(new MenuEntry("Unsubscribe",
                    Image.createImage("/unsubscribe.png"), items.getWidth2() - 20,
                    2,
                    AppConfig.unsubscribeId));
            items.addItem(new MenuEntry("Help",
                    Image.createImage("/help.png"), items.getWidth2() - 20,
                    2,
                    AppConfig.helpId));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        commands.addCommand("Exit");
        // "Select" is turned into the selected entry's text in onValueChanged.
        commands.setDefaultCommand("Select");
        commands.setListener((CommandListener2) this);
        items.setListener((CommandListener2) this);
        Buzzme.show(this);
    }

    /**
     * Menu labels and command names share one string match, so entry texts must equal these
     * literals exactly.
     */
    public void onValueChanged(Panel panel, String text) {
        if ("Exit".equals(text)) {
            Buzzme.quit();
        } else if ("Select".equals(text)) {
            // The selected row's label is dispatched again as if it were a command. This assumes
            // items is a ContactList.
            text = ((ContactList) items).getTextAt(items.getSelectedIndex());
            onValueChanged(items, text);
        } else if ("Masuk".equals(text)) {
            new ActionScreen("~extreme~hc~", 0, AppConfig.loginId);
        } else if ("Register".equals(text)) {
            Buzzme.theme = new RegisterScreen();
        } else if ("Aktifasi".equals(text)) {
            new ActionScreen("AKTIFASI", 1, AppConfig.activateId);
        } else if ("Tambah Point".equals(text)) {
            new ActionScreen("TAMBAH POINT", 2, AppConfig.pointsId);
        } else if ("Upgrade".equals(text)) {
            new ActionScreen("UPGRADE", 3, AppConfig.upgradeId);
        } else if ("Unsubscribe".equals(text)) {
            new ActionScreen("UNSUBSCRIBE", 4, AppConfig.unsubscribeId);
        } else if ("Setting".equals(text)) {
            Screen screen = new Screen("SETTING",
                    false, false, AppConfig.settingId);

            //Sound levels or off
            soundChoice = new ChoiceGroup("Sound Setting:", screen.items.getWidth2() - 20);
            soundChoice.addItem("Sound On");
            soundChoice.addItem("Sound Off");
            screen.items.addItem(soundChoice);

            //Slider
            levelSlider = new Slider(screen.items.getWidth2() - 20);
            levelSlider.setValue(AppConfig.soundLevel);
            screen.items.addItem(levelSlider);

            // Registering this screen brings the sub-screen's commands back here.
            screen.commands.setListener((CommandListener2) this);

            screen.commands.addCommand("Save");

            Buzzme.show(screen);
        } else if ("Help".equals(text)) {
            Screen screen = new Screen("HELP",
                    false, true, AppConfig.helpId);
            ImageLabel helpLabel = new ImageLabel(
                    "Pengumuman: "
                    + "Untuk mulai mengakses HOT CHAT pilih Login. "
                    + "Untuk menambah point kamu pilih Tambah Point. "
                    + "Point digunakan untuk melihat profile user lain (50 poin), melihat foto (50 poin per foto), invite offline user (50 point). "
                    + "Untuk mengundang teman kamu yang belum memiliki aplikasi HOT CHAT pilih Invite. "
                    + "Untuk keanggotaan Rp.5.000/bulan (masa aktif + blog dengan menggunakan foto 20 buah). "
                    + "Untuk  berhenti dari keanggotan HOT CHAT pilih Unsubscribe. "
                    + "Dan untuk bergabung kembali kedalam keanggotaan HOT CHAT tanpa harus meregistrasi ulang pilih Aktifasi.",
                    null, screen.items.getWidth2() - 20, screen.items.getWidth2() - 20, null, null, 0);
            screen.items.addItem(helpLabel);
            screen.commands.setListener((CommandListener2) this);

            screen.commands.addCommand("Back");
            Buzzme.show(screen);
        } else if ("Back".equals(text)) {
            Buzzme.show(this);
        } else if ("Save".equals(text)) {
            // Precondition: the Setting screen was opened first, otherwise these fields are null.
            // Index 0 means "Sound On".
            AppConfig.saveSettings(soundChoice.getSelectedIndex() == 0, levelSlider.getValue());
            Buzzme.show(this);
        } else if ("Invite".equals(text)) {
            // Kept in a field because "Delete" reads its selected item.
            inviteScreen = new Screen("Invite", false, false);

            nameInput = new TextInput("Nama gaul", inviteScreen.items.getWidth2() - 20, true, 20);
            nameInput.setText(AppConfig.username);
            inviteScreen.items.addItem(nameInput);

            phoneField = new PhoneInput("No hp tetangga:", inviteScreen.items.getWidth2() - 20, true, 20, inviteScreen);
            inviteScreen.items.addItem(phoneField);

            inviteScreen.commands.addCommand("Delete");
            inviteScreen.commands.addCommand("OK", null);
            inviteScreen.commands.addCommand("Back", null);
            inviteScreen.commands.setListener((CommandListener2) this);

            Buzzme.show(inviteScreen);
        } else if ("OK".equals(text)) {
            // Precondition: the Invite screen was opened first, so phoneField is set.
            new SmsSender("838", "HOTCHATINVITE " + phoneField.getText(), "Invite berhasil");
        } else if ("Delete".equals(text)) {
            int index = inviteScreen.items.getSelectedIndex();
            // Only Invitee rows can be removed, and any other selection is ignored.
            if (inviteScreen.items.getItem(index) instanceof Invitee) {
                ((Invitee) inviteScreen.items.getItem(index)).remove();
            }
        }
    }
}

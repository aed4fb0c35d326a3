package unnamed;

import com.dream.buzzme2.Buzzme;

/**
 * The registration form: nickname and password, sent to the service's web address by HttpTask.
 */
public class RegisterScreen extends FormItem {

    // the screen that a registration error returns to: this form
    public Screen returnScreen;
    MaskableTextField nicknameField;
    MaskableTextField passwordField;

    public RegisterScreen() {
        super("REGISTER", false, false, Settings.paletteWhite);
        returnScreen = this;
        nicknameField = new MaskableTextField("Nama gaul:", input.getWidth2() - 20, true, 99);
        input.addItem(nicknameField);
        passwordField = new MaskableTextField("Password:", input.getWidth2() - 20, true, 99);
        passwordField.enableMasking();
        input.addItem(passwordField);
        commands.setRightCommand("Delete");
        commands.addOption("Register", null);
        commands.addOption("Back", null);
        commands.setListener(this);
        Buzzme.show(this);
    }

    /**
     * The web address: the MIDlet's or the system property buzzme.web, like the server settings.
     */
    static String webAddress() {
        return ChatController.setting("buzzme.web", "http://localhost:8080/register");
    }

    public void onValueChanged(BaseItem item, String text) {
        if ("Back".equals(text)) {
            new MainMenuScreen();
        } else if ("Register".equals(text)) {
            String nickname = nicknameField.getText().trim().toLowerCase();
            String password = passwordField.getText();
            if (nickname.length() == 0 || password.length() == 0) {
                Buzzme.show(new MessageDialog("Registration", "Please fill Nickname and Password Field", this));
                return;
            }
            // SmsRegisterThread sends these once the server has taken the registration.
            Settings.username = nickname;
            Settings.password = password;
            Settings.registeredNickname = nickname;
            HttpTask task = new HttpTask(webAddress());
            task.addParam("nick", nickname);
            task.addParam("password", password);
            task.start();
        } else if ("Delete".equals(text)) {
            Object field = input.getItem(input.getSelectedIndex());
            if (field instanceof MultiTapTextBox) {
                ((MultiTapTextBox) field).backspace();
            }
        }
    }
}

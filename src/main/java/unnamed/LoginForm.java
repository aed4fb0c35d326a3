/*
 * Builds the nickname and password form and handles its commands through onValueChanged. Mode 0 is
 * the login screen: it adds a remember choice, and its Login command validates the input, saves
 * the account to Settings and starts the chat session. Other modes offer OK instead, which sends
 * the entered nickname and password by SMS with a keyword chosen by mode. Back returns to the main
 * menu, and Delete erases one character in the focused text box.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

public class LoginForm extends FormItem implements ValueListener{
	MaskableTextField nicknameField;
	MaskableTextField passwordField;
	OptionField rememberChoice;
	int mode;

	public LoginForm(String caption,int mode,int[] colors){
		super(caption,false,false,colors);

		nicknameField = new MaskableTextField("Nama gaul:",input.getWidth2()-20,true,99);
		nicknameField.setText(Settings.username);

		input.addItem(nicknameField);

		passwordField = new MaskableTextField("Password:", input.getWidth2()-20, true, 99);
		passwordField.enableMasking();
		passwordField.setText(Settings.password);

		input.addItem(passwordField);

		// The right soft key sends "Delete" to onValueChanged.
		commands.setRightCommand("Delete");
		commands.setListener(this);

		if(mode==0){
			rememberChoice = new OptionField("Remember:",input.getWidth2()-20);
			rememberChoice.addItem("Ingetin");
			rememberChoice.addItem("Ga sah di ingetin");

			// Index 0 means remember, matching how the choice is read back on login.
			int selectedRemember = Settings.rememberPassword ? 0 : 1;

			rememberChoice.setSelectedIndex(selectedRemember);
			input.addItem(rememberChoice);
		}

		this.mode = mode;

		if(mode==0){
			commands.addOption("Login",null);
			commands.addOption("Back",null);
		}else{
			commands.addOption("OK",null);
			commands.addOption("Back",null);
		}

		Buzzme.show(this);
	}

	public void onValueChanged(BaseItem item,String text){
		if("Back".equals(text)){
			new MainMenuScreen();
		}else if("Login".equals(text)){
			String nickname = nicknameField.getText().trim();
			String password = passwordField.getText();

			// The nickname has been trimmed but the password is checked as typed.
			if(nickname.length()==0 || password.length()==0){
				Buzzme.show(new MessageDialog("Login Error","Please fill Nickname and Password Field",this));
				return;
			}

			boolean hasIllegalChars = false;

			// Accepts only ASCII letters, digits and '_'. For example, "bob_7" passes, while
			// "bob!" stops at '!'.
			for(int i=0;i<nickname.length();i++){
				char c = nickname.charAt(i);

				boolean isValidChar = (c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9');
				if((c=='_' || isValidChar)==false){
					hasIllegalChars = true;
					break;
				}
			}

			if(hasIllegalChars){
				Buzzme.show(new MessageDialog("Login Error","Nickname must not contains any character beside a-z or A-Z or _",this));
				return;
			}

			Buzzme.show(LoadingPopup.show("~HC extreme modifikation by:modder www.modsite.example~"));

			// The nickname is stored lowercased, and the account is saved before the session
			// starts.
			Settings.username = nickname.toLowerCase();
			Settings.password = password;
			// rememberChoice exists only in mode 0, which is the only mode offering Login.
			Settings.rememberPassword = rememberChoice.getSelectedIndex()==0;
			Settings.saveAccount();

			ChatController.getInstance().startSession();
		}else if("OK".equals(text)){
			String nickname = nicknameField.getText().toLowerCase();
			String password = passwordField.getText();
			String smsMessage="";
			String destNumber = "838";

			// Any mode other than 1, 2 or 4 leaves the SMS text empty.
			switch(mode){
				case 1:
					smsMessage = "HOTCHATACTIVATION "+nickname+" "+password;
					break;
				case 2:
					smsMessage = "HOTCHATADDPOINT "+nickname+" "+password;
					break;
				case 4:
					smsMessage = "UNSUB "+nickname+" "+password;
					break;
			}

			new SmsSender(destNumber,smsMessage,"SMS Terkirim");
		}else if("Delete".equals(text)){
			int selectedIndex = input.getSelectedIndex();

			// Only a MultiTapTextBox item gets a backspace; other focused items ignore Delete.
			if(input.getItem(selectedIndex) instanceof MultiTapTextBox){
				((MultiTapTextBox)input.getItem(selectedIndex)).backspace();
			}
		}
	}
}

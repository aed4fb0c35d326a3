/*
 * Opens the server connection on a background thread and stores it on the controller. Any
 * exception while connecting shows a login error dialog that leads to a new main menu screen.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

class LoginThread extends Thread {

   private final ChatController controller;

   public LoginThread(ChatController controller) {
	  this.controller = controller;
   }

   public void run() {
	  try {
		 controller.connection = new XmppConnection(new SocketTransport(
			   ChatController.server, ChatController.port), ChatController.instance);
	  }
	  catch (Exception e) {
		 Buzzme.show(new MessageDialog("Login Error",
			   "Could not connect to server. Please check your internet connection, or signal strength.",
			   new MainMenuScreen()));
	  }
   }
}

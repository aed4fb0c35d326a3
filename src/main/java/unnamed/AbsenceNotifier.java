/*
 * Background thread that, while controller.active holds, checks every 10 seconds how long the
 * controller has been idle, and once that reaches two minutes sends an absence IQ query to
 * "absence." plus the server name, again on each later check until activity resumes.
 */
package unnamed;

class AbsenceNotifier extends Thread
{
	private final ChatController controller;
	
	//check if absent
	public void run()
	{
		while(controller.active) {
			long timeDiff = System.currentTimeMillis() - ChatController.lastActivityOf(controller);
			if(timeDiff >= 120000) {//2 minutes
				IqStanza absence = new IqStanza("xxxx", "get", "tykom:iq:absence");
				absence.setTo("absence." + ChatController.server);
				controller.sendPacket(absence);
			}
			try {
				sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private AbsenceNotifier(ChatController controller)
	{
		this.controller = controller;
	}

	AbsenceNotifier(ChatController controller, AccessTag tag)
	{
		this(controller);
	}	
}

/*
 * Builds a request URL with encoded query parameters, then on its own thread opens the connection
 * and streams the response into an XmlParser, with itself as listener. The listener callbacks
 * build a tree of XmlElement nodes linked through parent references. When the outermost element
 * closes, handleResponse picks a screen from its tag: register, server or act. Parameters must be
 * added before the thread starts, since run reads the URL. A failed connection or parse shows an
 * error dialog that leads back to the main menu.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class HttpTask extends Thread implements Listener
{
	ContentConnection connection;

	private StringBuffer url;
	boolean firstParam;
	
	public HttpTask(String address)
	{
		url = new StringBuffer(address);
		firstParam = true;
	}
	
	/**
	 * The first call adds '?' and later calls add '&'. So addParam("a","1") followed by
	 * addParam("b","x") yields address?a=1&b=x. Each value goes through UrlEncoder, but names are
	 * appended as given.
	 */
	public void addParam(String name, String value)
	{
		if (firstParam)
		{
			url.append('?');
			firstParam = false;
		}
		else
		{
			url.append('&');
		}
		url.append(name);
		url.append('=');
		url.append(UrlEncoder.encode(value));
	}
	
	public void run()
	{
		Buzzme.show(LoadingPopup.show("Please wait... Creating connection"));
		InputStream in = null;
		OutputStream out = null;
		try
		{
			connection = (ContentConnection) Connector.open(url.toString());
			// A zero-length response counts as a failure and reaches the generic catch. An unknown
			// length, which getLength reports as -1, passes.
			if (connection.getLength() == 0)
				throw new Exception("Length 0");
			in = connection.openInputStream();
			/* Process the HTTP Response */
			XmlParser parser = new XmlParser(this);
			parser.parse(in);
			url = null;

		}
		catch (IOException ioe)
		{
			// An IOException from opening or reading gets the GPRS hint. Every other exception,
			// including the zero-length one, gets the generic message.
			Buzzme.show(new MessageDialog("Error",
									 "Error connection. Please activate your gprs",
									 new MainMenuScreen()));
		}
		catch (Exception e)
		{
			Buzzme.show(new MessageDialog("Error",
									 "Error. Silahkan coba lagi",
									 new MainMenuScreen()));
		}
		finally
		{
			// closed on failure too, so a failed request leaves no connection open
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * The innermost element still open. The parser callbacks that update it run on this thread,
	 * inside parser.parse.
	 */
	private XmlElement currentNode;
	
	public void onStartElement(String tag, Hashtable attribs)
	{
		// The new element records the current one as its parent, so nesting is tracked through
		// parent links and no separate stack is needed.
		currentNode = new XmlElement(tag, currentNode, attribs);
	}

	public void onText(String text)
	{
		// Text outside any element is dropped.
		if (currentNode != null) currentNode.appendText(text);
	}

	public void onEndElement(String tag)
	{
		if (currentNode == null) return;
		XmlElement parent = currentNode.getParent();

		// A null parent means the root element has closed. The finished tree goes to
		// handleResponse, and currentNode becomes null, so a later root element starts a fresh
		// tree.
		if (parent == null)
		{
			handleResponse(currentNode);
		}
		else
		{
			parent.addChild(currentNode);
		}
		currentNode = parent;
	}

	private void handleResponse(XmlElement node)
	{
		String tagName = node.getTagName();
		if ("register".equals(tagName))
		{
			String type = node.getAttribute("type");
			boolean error = "error".equals(type);
			if (error)
			{
				Buzzme.show(new MessageDialog("Registration", node.getText(),
										 Buzzme.registerScreen.returnScreen,
										 0));
			}
			else
			{
				try
				{
					// The nickname is written as a new record only when getRecord(1) throws, that
					// is, when the store has no record 1 yet. An existing record is kept.
					RecordStore rs = RecordStore.openRecordStore("buzz", true);
					try
					{
						rs.getRecord(1);
					}
					catch (Exception e)
					{
						byte[] d = Settings.registeredNickname.getBytes();
						rs.addRecord(d, 0, d.length);
					}
					rs.closeRecordStore();
				}
				catch (RecordStoreFullException e)
				{
					e.printStackTrace();
				}
				catch (RecordStoreNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (RecordStoreException e)
				{
					e.printStackTrace();
				}
				Buzzme.show(new MessageDialog("Registration", "Langkah terakhir registrasi adalah mengirim sms senilai 350 rupiah untuk mendaftarkan no handphone kamu.", new MainMenuScreen(), 1));
			}
		}
		else if ("server".equals(tagName))
		{
			String type= node.getAttribute("type");
			boolean error= "error".equals(type);

			// Login goes ahead for any type except "error". Only "config" replaces
			// ChatController's server and port first; other types keep the current values.
			boolean connect = true;
			if (error)
			{
				connect = false;
				Buzzme.show(new MessageDialog("Login", node.getText(), new MainMenuScreen(),
										 0));
			}
			else if ("config".equals(type))
			{
				ChatController.server = node.findChild("domain").getText();
				// The port text is trimmed before parsing, so surrounding whitespace in the XML is
				// accepted.
				ChatController.port = Integer.parseInt(node.findChild("port").getText().trim());
			}
			if (connect)
			{
				Buzzme.show(LoadingPopup.show("Login to Server"));
				ChatController.getInstance().startSession();
			}
		}
		else if ("act".equals(tagName))
		{
			String type = node.getAttribute("type");
			String title;
			// Any type other than "result" gets the error title.
			if ("result".equals(type))
			{
				title = "Sukses";
			}
			else
			{
				title="Error";
			}
			Buzzme.show(new MessageDialog(title, node.getText(), new MainMenuScreen()));
		}
	}
}

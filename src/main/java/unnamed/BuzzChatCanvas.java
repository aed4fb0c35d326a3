/*
 * Drives the main chat screen: a tab bar whose first three tabs show a home menu page, a contacts
 * page and an online-users page, and whose later tabs each show one ChatWindow held in windows at
 * tab index minus 3. update, paint and handleKey pass each frame and key press to the page or
 * window of the selected tab and to the active CommandPanel. Menus, page bodies and dialog button
 * rows register this screen as their listener, so chosen labels arrive at onValueChanged, which
 * branches on the source, the open dialog's title or the current page, and sends requests through
 * ChatController. The show methods are called back with server results; each builds a page and
 * installs it for the selected tab, keeping per-tab blog and photo state in photoSlots. Popups go
 * through one form dialog field and a stack of alerts, shown in turn by showNextDialog and
 * showNextAlert.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements ValueListener so that command labels and list selections from its menus, page bodies
 * and popups all come back to onValueChanged as strings; renaming a menu option means renaming the
 * string it is matched against there.
 */
public class BuzzChatCanvas extends Screen
  implements ValueListener
{
  /**
   * Singleton reference; the constructor assigns it too, so any direct construction replaces it,
   * and clear() nulls it so the next getInstance builds a fresh screen.
   */
  static BuzzChatCanvas instance;
  /**
   * One ChatWindow per chat tab: the window for tab i is at index i - 3, so startChat and
   * closeChat must add and remove a window together with its tab to keep the pairs aligned.
   */
  ItemList windows;
  private TabBar tabBar;
  ItemList messageQueue = new ItemList();
  /**
   * Per-room settings keyed by room jid: password flag, password text and member limit, written
   * when a room configuration is confirmed and read back to prefill that dialog; closeChat drops
   * the entry.
   */
  public PreferenceStore roomStore = new PreferenceStore();
  LabeledItem2 datingPage;
  LabeledItem2 homePage;
  LabeledItem2 newsPage;
  LabeledItem2 myFriendsPage;
  /**
   * One shared BubbleFrame used as the selection marker of rows on the home, contacts and
   * online-users pages.
   */
  private BubbleFrame dotIndicator;
  /**
   * Compared with Settings.maxBlogPhotos before "Add Picture" opens the camera form.
   */
  public int blogPhotoCount;
  /**
   * The panel painted at the bottom and fed every key; updateMenu chooses it from the selected
   * tab, so it is logoutMenu on tab 0, contactsMenu on tab 1, friendsMenu on tab 2 and a chat menu
   * beyond.
   */
  private CommandPanel activeMenu;
  /**
   * False until the constructor finishes; until then update animates the loading text, paint shows
   * only that text and handleKey drops keys.
   */
  private boolean ready;
  /**
   * Page shown on tab 0; homePage is its root and restorePage returns to it.
   */
  LabeledItem2 currentPage;
  /**
   * statusInput, passwordInput, hobbyInput and aboutInput are reused by many forms (status, room
   * topic, room name, real name, height, blog title and content), so a handler reads whichever
   * field the most recently built form assigned.
   */
  MaskableTextField statusInput;
  MaskableTextField passwordInput;
  MultiLineTextBox hobbyInput;
  MultiLineTextBox aboutInput;
  /**
   * The choice fields below are filled by showDatingProfile or showProfileForm and read back by
   * index when those pages are confirmed; soundChoice doubles as the member-limit choice of the
   * room configuration dialog.
   */
  OptionField datingAgeChoice;
  LevelSlider volumeGauge;
  DateTimeField birthDateInput;
  OptionField ageChoice;
  CommandPanel logoutMenu;
  CommandPanel contactsMenu;
  CommandPanel friendsMenu;
  CommandPanel roomMenu;
  CommandPanel roomListMenu;
  CommandPanel roomOwnerMenu;
  private LabeledItem2 profilePage;
  private LabeledItem2 newInfoPage;
  LabeledItem2 roomListPage;
  /**
   * roomContacts mirrors the rows of a member list page and roomEntries the rows of the room list
   * page, both by row index.
   */
  JabberId[] roomContacts;
  String[] roomNames;
  RosterItem[] roomEntries;
  private OutlinedText listTheme;
  /**
   * Maps a user's name part to the bare jid, filled by addFriend.
   */
  Hashtable nickToJid = new Hashtable();
  ItemList pendingMessages = new ItemList();
  LabeledItem2 contactsPage;
  LabeledItem2 friendsPage;
  OptionField passwordChoice;
  ListItem statusItem;
  /**
   * Stack of alert and subscription popups, top at the last index; it is set back to null whenever
   * it empties, so a null check means "no alert pending".
   */
  ItemList dialogStack;
  /**
   * The single form-style popup; its title selects the branch of onValueChanged that handles its
   * buttons, and it is cleared when that branch closes it.
   */
  PopupDialog dialog;
  private OptionField purposeChoice;
  OptionField skinChoice;
  OptionField sexChoice;
  OptionField bodyChoice;
  OptionField jobChoice;
  OptionField hairChoice;
  /**
   * Three per-tab records indexed by tabBar.getSelectedIndex(), holding blog and photo pages, item
   * ids, owner nick, paging and any picture data and crop waiting to be uploaded.
   */
  ProfileData[] photoSlots = { new ProfileData(this), new ProfileData(this), new ProfileData(this) };
  OptionField soundChoice;
  OptionField locationChoice;
  /**
   * contactOnline, contactGender and contactJids are parallel lists kept at the same index; the
   * matching row of myFriendsPage is at that index + 1 because row 0 is the "My Friends" header.
   */
  IntList contactOnline;
  IntList contactGender;
  ItemList contactJids;
  /**
   * Height left for pages and chat windows between the tab bar and the bottom menu, computed once
   * in the constructor.
   */
  int contentHeight = 0;
  Image femaleOnlineIcon;
  Image maleOnlineIcon;
  Image femaleOfflineIcon;
  /**
   * Grows by one dot every third update while loading and resets at 10 characters.
   */
  private String loadingText = "Loading";
  Image maleOfflineIcon;
  private Image roomIcon;
  private Image roomPasswordIcon;
  private Image roomMemberIcon;
  int loadingTick = 0;

  /**
   * Lazy accessor; returns the existing screen if the constructor has already run once.
   */
  public static BuzzChatCanvas getInstance()
  {
    if (instance == null)
      instance = new BuzzChatCanvas();
    return instance;
  }

  public BuzzChatCanvas()
  {
    this.contactJids = new ItemList();
    this.contactGender = new IntList(10, 50);
    this.contactOnline = new IntList(10, 50);
    instance = this;
    // The tab bar is created first because its height fixes the top of every page and window and
    // the value of contentHeight.
    this.tabBar = new TabBar(this.width);
    this.tabBar.setOwner(this);
    try
    {
      // The three fixed tabs take indices 0, 1 and 2 with empty jids; every tab added later by
      // startChat sits at index 3 or above.
      this.tabBar.addTab(new JabberId(""), Image.createImage("/menu.png"), false);
      this.tabBar.addTab(new JabberId(""), Image.createImage("/contacts.png"), false);
      this.tabBar.addTab(new JabberId(""), Image.createImage("/randomonline.png"), false);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // A failed image load jumps to the catch, so every icon after the failing one in this block
    // stays null, e.g. a missing male-offline image leaves all seven icons null.
    try
    {
      this.maleOfflineIcon = Image.createImage("/maleoffline.png");
      this.femaleOfflineIcon = Image.createImage("/femaleoffline.png");
      this.maleOnlineIcon = Image.createImage("/maleonline.png");
      this.femaleOnlineIcon = Image.createImage("/femaleonline.png");
      this.roomIcon = Image.createImage("/room.png");
      this.roomPasswordIcon = Image.createImage("/roomPassword.png");
      this.roomMemberIcon = Image.createImage("/roomMember.png");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.windows = new ItemList();
    // logoutMenu is the tab-0 menu and the first activeMenu; it must exist before contentHeight is
    // computed from activeMenu's height.
    this.logoutMenu = createMenu();
    this.logoutMenu.setRightCommand("Log out");
    this.logoutMenu.setLeftCommand("Select");
    this.activeMenu = this.logoutMenu;
    this.contactsMenu = createMenu();
    setContactsMenu();
    this.friendsMenu = createMenu();
    setFriendsMenu();
    // roomMenu serves one-to-one chats, roomListMenu rooms the user does not own and roomOwnerMenu
    // owned rooms, as chosen by updateMenu.
    this.roomMenu = createChatMenu();
    this.roomMenu.addOption("Close", null);
    this.roomListMenu = createChatMenu();
    this.roomListMenu.addOption("List User", null);
    this.roomListMenu.addOption("Close", null);
    this.roomOwnerMenu = createChatMenu();
    this.roomOwnerMenu.addOption("List User", null);
    this.roomOwnerMenu.addOption("Room Topik", null);
    this.roomOwnerMenu.addOption("Room Configuration", null);
    this.roomOwnerMenu.addOption("Kick", null);
    this.roomOwnerMenu.addOption("Ban", null);
    this.roomOwnerMenu.addOption("Ban Release", null);
    this.roomOwnerMenu.addOption("Help", null);
    this.roomOwnerMenu.addOption("Close", null);
    // Every page and window gets this height, e.g. a 320-pixel screen with a 30-pixel tab bar and
    // a 30-pixel menu leaves 260; it uses logoutMenu's height for all menus.
    this.contentHeight = (this.height - this.tabBar.getHeight2() - this.activeMenu.getHeight2());
    // Pages are built after contentHeight, since createPage sizes them with it.
    this.homePage = createPage(null, true, false);
    this.dotIndicator = new BubbleFrame(this.homePage.getWidth2() - 10, 0, 5, 5);
    this.dotIndicator.setColors(0, 15198183, 16777215);
    this.listTheme = new OutlinedText(255, 16777215, 16777215);
    try
    {
      // These row labels are what onValueChanged matches after "Select" re-dispatches the selected
      // row's text, so each label must stay equal to its handler string.
      this.homePage.body.addItem(new ListItem("New Info", null, Image.createImage("/xlbuzzhot.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Bantuan", null, Image.createImage("/buzzhelp.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Room", null, Image.createImage("/room.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Dating", null, Image.createImage("/dating.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Blog", null, Image.createImage("/blog.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Profile", null, Image.createImage("/profile.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Photo", null, Image.createImage("/photo.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Cek saldo", null, Image.createImage("/cekpoint.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      this.homePage.body.addItem(new ListItem("Suara", null, Image.createImage("/soundsetting.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20));
      // Kept in a field so the status page can prefill from its subtext and write the new status
      // back into it.
      this.statusItem = new ListItem("Status", null, Image.createImage("/status.png"), this.dotIndicator, this.listTheme, this.homePage.getWidth2() - 20);
      this.homePage.body.addItem(this.statusItem);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // contactsPage and friendsPage start as aliases of the root pages; setCurrentPage swaps them
    // for sub-pages and restorePage puts the roots back.
    this.myFriendsPage = createPage(null, true, false);
    this.contactsPage = this.myFriendsPage;
    // Header row at index 0; its text contains a space, so selection handlers that skip texts with
    // spaces ignore it.
    this.myFriendsPage.body.addItem(new ListItem("My Friends", null, null, this.dotIndicator, this.listTheme, this.width - 20));
    this.newsPage = createPage(null, true, false);
    this.friendsPage = this.newsPage;
    this.currentPage = this.homePage;
    // Set last so no frame or key reaches the half-built screen.
    this.ready = true;
  }

  /**
   * Shared base of the three chat menus: the right command "Delete" backspaces the chat input, and
   * the Smiley, Color and Font submenus report their choices to onValueChanged with themselves as
   * source.
   */
  public CommandPanel createChatMenu()
  {
    CommandPanel menu = createMenu();
    menu.setRightCommand("Delete");
    menu.addOption("Send", null);
    menu.addOption("Smiley", null);
    menu.addOption("Color", null);
    menu.addOption("Font", null);
    menu.addSubmenu("Smiley", new SettingsMenu(this.width - 20));
    menu.addSubmenu("Color", new ColorChoice(this.width - 20));
    menu.addSubmenu("Font", new FontChoice(this.width - 20));
    return menu;
  }

  /**
   * Every menu spans the screen width, sits on the bottom edge and reports to this screen.
   */
  public CommandPanel createMenu() {
    CommandPanel menu = new CommandPanel(this.width);
    menu.setPosition(0, this.height - menu.getHeight2());
    menu.setOwner(this);
    menu.setListener(this);
    return menu;
  }

  /**
   * Returns true when something changed and a repaint is needed.
   */
  public boolean update()
  {
    boolean updated = false;
    if (!this.ready) {
      // loadingTick cycles 1, 2, 0, so the text changes once per three calls.
      this.loadingTick = (this.loadingTick + 1) % 3;
      if (this.loadingTick == 0)
      {
        this.loadingText += ".";
        // Starting from "Loading" (7 characters) the third dot makes 10 and resets at once, so the
        // frames shown are "Loading.", "Loading.." and "Loading".
        if (this.loadingText.length() == 10)
          this.loadingText = "Loading";
        updated = true;
      } 
    } else {
      // The non-short-circuit | makes both the tab bar and the menu update every frame even when
      // the first reports a change.
      updated = this.tabBar.update() | this.activeMenu.update();
      // While activeMenu.isConfirming() is true only the tab bar and menu update, not the page or
      // window.
      if (!this.activeMenu.isConfirming())
        switch (this.tabBar.getSelectedIndex()) {
        case 0:
          updated |= this.currentPage.update();
          break;
        case 1:
          updated |= this.contactsPage.update();
          break;
        case 2:
          updated |= this.friendsPage.update();
          break;
        default:
          // Chat tabs map to windows at index minus 3, e.g. the first chat tab, index 3, uses
          // windows.get(0).
          updated |= ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).update();
        }
    }
    return updated;
  }

  /**
   * Runs when this screen is shown again, e.g. after a popup closes; the chat body is marked dirty
   * so the selected window redraws fully.
   */
  protected void onEnter()
  {
    super.onEnter();
    this.tabBar.tabsVisible = true;
    if (this.tabBar.getSelectedIndex() > 2)
      ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).body.dirty = true;
    refresh();
  }

  /**
   * Drawing order is tab bar, then page or window, then the menu, so the menu is drawn over the
   * content.
   */
  public void paint(Graphics g)
  {
    if (!this.ready) {
      g.fillRect(0, 0, this.width, this.height);
      g.drawString(this.loadingText, 20, this.height / 2 - 20, 0);
    } else {
      if (this.tabBar.tabsVisible) {
        this.tabBar.paint(g);
      }
      switch (this.tabBar.getSelectedIndex()) {
      case 0:
        this.currentPage.paint(g);
        break;
      case 1:
        this.contactsPage.paint(g);
        break;
      case 2:
        this.friendsPage.paint(g);
        break;
      default:
        ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).paint(g);
      }
      this.activeMenu.paint(g);
    }
  }

  /**
   * Adds or updates one contact by bare jid. A gender or status of -1 means "keep the stored
   * value"; with gender -1 the note is also read back from the existing row. Example: a first call
   * for a new jid adds a row with no icon; a later call with gender -1 and status 1 reads gender 0
   * back and redraws the row with maleOnlineIcon.
   */
  public void updateContact(JabberId jid, String note, int gender, int status)
  {
    System.out.println(jid.toString() + " " + jid.getBare());
    // New contacts get their three list entries and a row appended, so list index i and row i + 1
    // stay paired.
    if (!this.contactJids.contains(jid.getBare()))
    {
      this.contactJids.add(jid.getBare());
      this.contactGender.add(gender);
      this.contactOnline.add(status);
      Image icon = null;
      this.myFriendsPage.body.addItem(new ListItem(jid.user, note, icon, this.dotIndicator, this.listTheme, this.myFriendsPage.body.getWidth2() - 20));
    } else {
      try {
        int index = this.contactJids.indexOf(jid.getBare());
        if (gender == -1)
        {
          gender = this.contactGender.get(index);
          note = ((ListItem)this.myFriendsPage.body.getItem(index + 1)).getSubText();
        } else {
          this.contactGender.set(index, gender);
        }
        if (status == -1)
        {
          status = this.contactOnline.get(index);
        }
        else this.contactOnline.set(index, status);
        Image icon = null;
        // Gender picks the male (0) or female (1) icon pair, and status 1 picks the online image
        // of that pair. Any other gender leaves the row without an icon.
        if (gender == 0) {
          icon = status == 1 ? this.maleOnlineIcon : this.maleOfflineIcon;
        }
        else if (gender == 1)
        {
          icon = status == 1 ? this.femaleOnlineIcon : this.femaleOfflineIcon;
        }

        // The row is replaced rather than edited, carrying the possibly restored note and the new
        // icon.
        ListItem item = new ListItem(jid.user, note, icon, this.dotIndicator, this.listTheme, this.myFriendsPage.body.getWidth2() - 20);
        this.myFriendsPage.body.setItem(index + 1, item);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Only refreshes when the contacts tab is visible.
    if (this.tabBar.getSelectedIndex() == 1)
      refresh();
  }

  /**
   * Removes only the three list entries for a bare jid such as "name@server"; the caller that
   * handles "Delete Contact" removes the row itself.
   */
  public void removeContact(String jid)
  {
    int index = this.contactJids.indexOf(jid);
    if (index == -1) {
      System.out.println("jid not found");
      return;
    }
    this.contactJids.remove(index);
    this.contactGender.removeAt(index);
    this.contactOnline.removeAt(index);
  }

  /**
   * Opens a chat tab and window only when tabBar.addTab returns true; the window is placed just
   * under the tab bar with contentHeight, and windows.get(index - 3) elsewhere pairs each tab with
   * the window appended here.
   */
  public void startChat(JabberId jid, boolean isOwner)
  {
    if (this.tabBar.addTab(jid, null, isOwner)) {
      ChatWindow window = new ChatWindow(this.width, this.contentHeight);
      window.setOwner(this);
      window.setPosition(0, this.tabBar.getHeight2());
      // For a one-to-one chat the controller is asked about the contact's status; room jids are
      // skipped.
      this.windows.add(window);
      if (!jid.isConference)
        ChatController.getInstance().updateStatus(jid.getBare());
    }
  }

  /**
   * Appends a row to the online-users page (tab 2) and records the name-to-bare-jid mapping; the
   * row uses no listTheme.
   */
  public void addFriend(JabberId jid, boolean male, String nick) {
    // male picks maleOnlineIcon, otherwise femaleOnlineIcon.
    Image icon = male ? this.maleOnlineIcon : this.femaleOnlineIcon;
    this.nickToJid.put(jid.user, jid.getBare());
    this.newsPage.body.addItem(new ListItem(jid.user, nick, icon, this.dotIndicator, null, this.width - 20));
    if (this.tabBar.getSelectedIndex() == 2)
      refresh();
  }

  /**
   * Replaces the whole online-users page with a single pre-selected row built from info.
   */
  public void showNews(String info) {
    this.newsPage.body.clearItems();
    ListItem news = new ListItem("Harga Beras Perbutir Hari ini Rp." + info, null, null, this.dotIndicator, this.listTheme, this.width - 20);
    news.selected = true;
    this.newsPage.body.addItem(news);
  }

  /**
   * Routes an incoming message to its chat tab, opening one first when none exists, then flags the
   * tab and scrolls the window; it refreshes only when that tab is on screen.
   */
  public void showMessage(JabberId jid, TextFlow msg)
  {
    int index = this.tabBar.indexOfTab(jid.getBare());
    if (index == -1) {
      startChat(jid, false);
      index = this.tabBar.indexOfTab(jid.getBare());
    }
    // index is at least 3 here, so windows.get(index - 3) is the window paired with this tab.
    this.tabBar.flagTab(index);
    ((ChatWindow)this.windows.get(index - 3)).addMessage(msg);
    ((ChatWindow)this.windows.get(index - 3)).body.clampScroll();
    ((ChatWindow)this.windows.get(index - 3)).body.dirty = true;
    if (index == this.tabBar.getSelectedIndex())
      refresh();
  }

  /**
   * Closes a chat tab by jid; does nothing when no tab matches.
   */
  public void closeChat(String jid)
  {
    int index = this.tabBar.indexOfTab(jid);
    if (index == -1)
      return;
    // Leaving a room tab sends an "unavailable" presence to the room at
    // conference.<server>.
    if (this.tabBar.isRoomTab(index)) {
      PresencePacket leave = new PresencePacket();
      leave.setTo(this.tabBar.getSelectedTitle() + "@conference." + ChatController.server);
      leave.setType("unavailable");
      ChatController.getInstance().sendPacket(leave);
    }
    // The window is removed before the tab so both lists shift together, and updateMenu then
    // chooses the menu for whichever tab is selected afterwards.
    this.roomStore.remove(jid);
    this.windows.remove(index - 3);
    this.tabBar.removeTab(index);
    updateMenu();
    refresh();
  }

  /**
   * Key handling: while loading everything is dropped. Otherwise the page or window receives the
   * key first, then the active menu always receives it as well.
   */
  public void handleKey(int keyCode, int gameAction)
  {
    if (!this.ready) {
      return;
    }
    if (!this.activeMenu.isConfirming()) {
      // On tab 0 a selected page takes every key, so LEFT and RIGHT cannot switch tabs while it is
      // selected.
      if ((this.tabBar.getSelectedIndex() == 0) && (this.currentPage.selected)) {
        this.currentPage.keyPressed(keyCode, gameAction);
      }
      else if (((gameAction == Canvas.LEFT) && (keyCode < 0)) || ((gameAction == Canvas.RIGHT) && (keyCode < 0)))
      {
        // Negative key codes of LEFT or RIGHT move between tabs, and the menu is rebuilt for the new
        // tab.
        this.tabBar.keyPressed(keyCode, gameAction);
        updateMenu();
      } else {
        switch (this.tabBar.getSelectedIndex()) {
        case 0:
          this.currentPage.keyPressed(keyCode, gameAction);
          break;
        case 1:
          this.contactsPage.keyPressed(keyCode, gameAction);
          break;
        case 2:
          this.friendsPage.keyPressed(keyCode, gameAction);
          break;
        default:
          ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).keyPressed(keyCode, gameAction);
        }
      }
    }
    // The menu sees every key even after the page handled it, so the two share soft-key presses.
    this.activeMenu.keyPressed(keyCode, gameAction);
    // Once the menu is not confirming, a selected chat body is marked dirty so it redraws after
    // any menu overlay.
    if ((!this.activeMenu.isConfirming()) && (this.tabBar.getSelectedIndex() > 2))
      ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).body.dirty = true;
  }

  /**
   * Picks the bottom menu for the selected tab; call it after any change of selected tab so that
   * paint, keys and the menu setters act on the right panel.
   */
  public void updateMenu()
  {
    switch (this.tabBar.getSelectedIndex()) {
    case 0:
      this.activeMenu = this.logoutMenu;
      break;
    case 1:
      this.activeMenu = this.contactsMenu;
      break;
    case 2:
      this.activeMenu = this.friendsMenu;
      break;
    default:
      // A room tab gets the owner menu when the user owns the room.
      if (this.tabBar.isSelectedRoom())
        if (this.tabBar.isSelectedOwner())
          this.activeMenu = this.roomOwnerMenu;
        else
          this.activeMenu = this.roomListMenu;
      else {
        this.activeMenu = this.roomMenu;
      }
      ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).body.dirty = true;
      break;
    }
  }

  /**
   * Central dispatcher. Branches are tried in order: chat menus, then the form dialog when no
   * alert is stacked, then the alert stack, then chat submenus, then the current page of the
   * selected tab, whose title or identity decides the action. Sub-branches that change pages set
   * page and redraw, applied at the end.
   */
  public void onValueChanged(BaseItem source, String value)
  {
    boolean redraw = false;
    // "Back" always asks for a redraw, so a branch that sets page to null on Back returns to the
    // tab's root page.
    if ("Back".equals(value))
      redraw = true;
    // A list selection comes back from the page body itself; it is re-dispatched as "Select" with
    // a null source so the later branches read the selected row's text.
    if ((source instanceof ChoiceList)) {
      onValueChanged(null, "Select");
      return;
    }
    // Commands of the three chat menus act on the selected chat tab's window and jid.
    if ((source == this.roomMenu) || (source == this.roomListMenu) || (source == this.roomOwnerMenu))
    {
      if ("Send".equals(value)) {
        ChatWindow window = (ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3);
        String jid = this.tabBar.getTabJid(this.tabBar.getSelectedIndex());
        String resource = this.tabBar.getTabChatType(this.tabBar.getSelectedIndex());
        String content = window.input.getText();
        // Blank or whitespace-only input is neither sent nor cleared.
        if (content.trim().length() > 0) {
          ChatController.getInstance().sendChatMessage(jid, resource, content, window.getSpanStyle());
          ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).input.setText("");
        }
      } else if ("Delete".equals(value)) {
        ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).input.backspace();
      } else if ("Close".equals(value)) {
        closeChat(this.tabBar.getTabJid(this.tabBar.getSelectedIndex()));
      } else if ("List User".equals(value)) {
        showRoomDialog(0);
      } else if ("Room Configuration".equals(value)) {
        String roomId = this.tabBar.getTabJid(this.tabBar.getSelectedIndex());
        this.dialog = new PopupDialog("Room Configuration", false, false);
        this.dialog.buttons.setListener(this);
        this.soundChoice = new OptionField("Max Member:", this.dialog.body.getWidth2() - 20);
        this.soundChoice.addItem("5");
        this.soundChoice.addItem("10");
        this.soundChoice.addItem("15");
        this.soundChoice.addItem("20");
        this.soundChoice.addItem("25");
        this.soundChoice.addItem("99");
        // Max members is stored as the row's number, e.g. 15 selects index 15 / 5 - 1 = 2; 30 (the
        // default) and 99 select the last row.
        this.soundChoice.setSelectedIndex(Math.min(this.roomStore.getInt(roomId) / 5 - 1, 5));
        this.dialog.body.addItem(this.soundChoice);
        this.passwordChoice = new OptionField("Use Password:", this.dialog.body.getWidth2() - 20);
        this.passwordChoice.addItem("No Password");
        this.passwordChoice.addItem("Use Password");
        // The stored password flag selects row 1 ("Use Password") when true, else row 0.
        int useFlag = this.roomStore.getBoolean(roomId) ? 1 : 0;
        this.passwordChoice.setSelectedIndex(useFlag);
        this.dialog.body.addItem(this.passwordChoice);
        // Room passwords are limited to 99 characters here.
        this.passwordInput = new MaskableTextField("Password:", this.dialog.body.getWidth2() - 20, true, 99);
        this.passwordInput.setText(this.roomStore.getString(roomId));
        this.dialog.body.addItem(this.passwordInput);
        this.dialog.buttons.setRightCommand("Delete");
        this.dialog.buttons.addOption("OK", null);
        this.dialog.buttons.addOption("Back", null);
        Buzzme.show(this.dialog);
      } else if ("Room Topik".equals(value)) {
        this.dialog = new PopupDialog("Room Topik", false, false);
        this.dialog.buttons.setListener(this);
        this.statusInput = new MaskableTextField("Topik:", this.dialog.body.getWidth2() - 20, true, 127);
        this.dialog.body.addItem(this.statusInput);
        this.dialog.buttons.setRightCommand("Delete");
        this.dialog.buttons.addOption("OK", null);
        this.dialog.buttons.addOption("Back", null);
        Buzzme.show(this.dialog);
      } else if ("Kick".equals(value)) {
        showRoomDialog(1);
      } else if ("Ban".equals(value)) {
        showRoomDialog(2);
      } else if ("Ban Release".equals(value)) {
        ChatController.getInstance().listBannedUsers(this.tabBar.getTabJid(this.tabBar.getSelectedIndex()));
      } else if ("Help".equals(value)) {
        showInfo("Room Help", "Room Configuration: mengatur jumlah orang yang diajak bergabung di room, menggunakan password atau tidak.\nRoom Topik: menentukan topik pembicaraan.\nBan: melarang user lain untuk bergabung di room.\nBan Release:mengijinkan user yang telah di ban kembali ke room.\nKick: mengusir user lain dari room.");
      }

    }
    else if ((this.dialog != null) && (this.dialogStack == null)) {
      // show stays true to close the dialog afterwards; branches that keep it open, such as
      // Delete, set it false.
      boolean show = true;
      if ("Room Configuration".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          String roomId = this.tabBar.getTabJid(this.tabBar.getSelectedIndex());
          // The row's label is the member count: 5 to 25, or 99.
          int maxSlots = Integer.parseInt(this.soundChoice.selectedItem);
          String password = this.passwordInput.getText();
          int pwInt = this.passwordChoice.getSelectedIndex();
          // Stored locally first, so reopening the dialog shows the same choices, then sent to the
          // server; pwInt 1 means the password is used.
          this.roomStore.setEntry(roomId, pwInt == 1, password, maxSlots);
          ChatController.getInstance().configureRoom(roomId, maxSlots, pwInt, password);
        } else if ("Delete".equals(value)) {
          show = false;
          // Delete backspaces whichever text field is selected; other item types ignore it.
          Object item = this.dialog.body.getItem(this.dialog.body.getSelectedIndex());
          if ((item instanceof MultiTapTextBox))
            ((MultiTapTextBox)item).backspace();
        }
      }
      else if ("Room Topik".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          ChatController.getInstance().sendGroupMessage(this.tabBar.getTabJid(this.tabBar.getSelectedIndex()), this.statusInput.getText());
        } else if ("Delete".equals(value)) {
          show = false;
          this.statusInput.backspace();
        }
      } else if (this.dialog.getText().equals("Room List"))
      {
        // Room List popup from showRoomDialog; the room is named by the selected tab's title here.
        String roomId = this.tabBar.getSelectedTitle();
        String selectedNick;
        if ("Kick".equals(value)) {
          selectedNick = ((ChoiceList)this.dialog.body).getSelectedText();
          // The selected nick is lowercased before the comparison with Settings.username, so the
          // user's own nick is refused.
          if (selectedNick.toLowerCase().equals(Settings.username))
            return;
          // kickUser replaces this.dialog with a Kick User form; show is false so that new form is
          // not closed straight away.
          kickUser(false, selectedNick, roomId);
          show = false;
        } else if ("Ban".equals(value)) {
          // Ban with an empty list returns without action, leaving the popup open.
          if (this.dialog.body.getItemCount() == 0)
            return;
          selectedNick = ((ChoiceList)this.dialog.body).getSelectedText();
          if (selectedNick.toLowerCase().equals(Settings.username))
            return;
          kickUser(true, selectedNick, roomId);
          show = false;
        } else if ("Ban Release".equals(value)) {
          selectedNick = ((ChoiceList)this.dialog.body).getSelectedText();
          ChatController.getInstance().unbanUser(selectedNick, roomId);
        }
      } else if ("Photo Rating".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          RatingItem rating = (RatingItem)this.dialog.body.getItem(0);
          int score = rating.getRating();
          // A rating of 0 sends nothing, but the popup still closes because show stays true.
          if (score > 0) {
            ChatController.getInstance().ratePhoto(this.photoSlots[this.tabBar.getSelectedIndex()].itemId, score);
            currentPage();
            // After rating, the detail page is dropped and the photo list becomes the page with
            // its menu.
            LabeledItem2 photoPage = this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage;
            this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage = null;
            setPhotoViewMenu();
            setCurrentPage(photoPage);
          }
        }
      } else if ("Tambah Temen".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          // Item 0 is the nickname box and item 1 the message box, as built by showAddFriend.
          MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(0);
          String nick = tb.getText().toLowerCase();
          tb = (MultiTapTextBox)this.dialog.body.getItem(1);
          String message = tb.getText().toLowerCase();
          boolean clean = true;
          // After lowercasing, only a to z, 0 to 9 and underscore pass, e.g. "Budi_2" becomes
          // "budi_2" and passes, while "budi 2" fails at the space.
          for (int i = 0; i < nick.length(); i++) {
            char c = nick.charAt(i);
            if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9')) && (c != '_')) {
              clean = false;
              break;
            }
          }
          if (clean) {
            // An empty nickname returns before show is used, so the popup stays open.
            if ("".equals(nick))
              return;
            ChatController.getInstance().addToContacts(nick, message);
          } else {
            show = false;
            showInfo("Tambah Temen", "Nickname hanya boleh huruf angka dan garis bawah");
          }
        } else if ("Delete".equals(value)) {
          show = false;
          MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(this.dialog.body.getSelectedIndex());
          tb.backspace();
        }
      } else if ("Log out".equals(this.dialog.getText())) {
        // Logging out switches to MainMenuScreen; show is false so showNextDialog does not bring
        // this screen back.
        if ("OK".equals(value)) {
          ChatController.getInstance().logout();
          Buzzme.show(new MainMenuScreen());
          show = false;
          System.gc();
        }
      } else if ("Invite".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(0);
          String jid = tb.getText();
          tb = (MultiTapTextBox)this.dialog.body.getItem(1);
          String message = tb.getText();
          ChatController.getInstance().sendInvite(jid, message);
        } else if ("Delete".equals(value)) {
          show = false;
          MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(this.dialog.body.getSelectedIndex());
          tb.backspace();
        }
      } else if ("Ban User".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          // Ban User and Kick User forms put the user at item 0, the room at item 1 and the reason
          // at item 2; only the reason is editable, so Delete acts on item 2 alone.
          MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(0);
          String nick = tb.getText();
          tb = (MultiTapTextBox)this.dialog.body.getItem(1);
          String roomId = tb.getText();
          tb = (MultiTapTextBox)this.dialog.body.getItem(2);
          String reason = tb.getText();
          ChatController.getInstance().banOccupant(roomId, reason, nick);
        } else if ("Delete".equals(value)) {
          show = false;
          if (this.dialog.body.getSelectedIndex() == 2) {
            MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(2);
            tb.backspace();
          }
        }
      } else if ("Kick User".equals(this.dialog.getText())) {
        if ("OK".equals(value)) {
          MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(0);
          String nick = tb.getText();
          tb = (MultiTapTextBox)this.dialog.body.getItem(1);
          String roomId = tb.getText();
          tb = (MultiTapTextBox)this.dialog.body.getItem(2);
          String reason = tb.getText();
          ChatController.getInstance().kickOccupant(roomId, reason, nick);
        } else if ("Delete".equals(value)) {
          show = false;
          if (this.dialog.body.getSelectedIndex() == 2) {
            MultiTapTextBox tb = (MultiTapTextBox)this.dialog.body.getItem(2);
            tb.backspace();
          }
        }
      } else if (("Ban Release".equals(this.dialog.getText())) && 
        ("OK".equals(value)))
      {
        String selectedNick = null;
        // OK on an empty ban list sends nothing and just closes the popup.
        if (this.dialog.body.getItemCount() != 0) {
          selectedNick = ((ChoiceList)this.dialog.body).getSelectedText();
          ChatController.getInstance().unbanUser(selectedNick, this.tabBar.getSelectedTitle());
        }
      }

      // Closing clears the form dialog, then shows the top stacked alert, or this screen.
      if (show) {
        this.dialog = null;
        showNextDialog();
      }
    }
    else if (this.dialogStack != null) {
      // Only the top of the stack receives the button; any value closes it.
      PopupDialog dialog = (PopupDialog)this.dialogStack.get(this.dialogStack.size() - 1);
      if (dialog.getText().equals("Subscription")) {
        // The first row begins with the jid followed by a space, as built by showSubscription, so
        // the jid is the text before the first space.
        String firstRow = ((TextBlock)dialog.body.getItem(0)).getText();
        String jid = firstRow.substring(0, firstRow.indexOf(' '));
        // "Terima" accepts and adds the contact as a buddy at jid@server; any other button rejects
        // the request.
        if ("Terima".equals(value)) {
          ChatController.getInstance().addContact(jid);
          JabberId buddyJid = new JabberId(new StringBuffer().append(jid).append('@').append(ChatController.server).toString());
          ChatController.getInstance().addBuddy(buddyJid);
        } else {
          ChatController.getInstance().rejectContact(jid);
        }
      }
      // The answered alert is popped, then the next one, the form dialog or this screen is shown.
      this.dialogStack.remove(this.dialogStack.size() - 1);
      showNextDialog();
    } else if ((source instanceof SettingsMenu)) {
      ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).input.insertText(value);
    } else if ((source instanceof ColorChoice)) {
      // Chat submenus act on the selected chat window: a smiley text is inserted at the input, a
      // colour name sets the input's indicator colour, a font choice sets the window's text style.
      int color = ColorChoice.colorForName(value);
      ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).input.indicatorColor = color;
    } else if ((source instanceof FontChoice)) {
      int style = ((FontChoice)source).getStyle();
      ((ChatWindow)this.windows.get(this.tabBar.getSelectedIndex() - 3)).setTextStyle(style);
    }
    else {
      // The rest handles the current page of the selected base tab.
      LabeledItem2 page = currentPage();
      // false while the current page is another user's profile
      boolean show = true;
      String selectedJid;
      // Profile pages are titled "<nick>'s Profile"; the nick is the text before the first
      // apostrophe.
      if ((page.getTitle() != null) && (page.getTitle().endsWith("'s Profile"))) {
        String title = page.getTitle();
        String pageJid = title.substring(0, title.indexOf('\''));
        if ("Back".equals(value)) {
          restorePage();
          return;
        }
        if ("Photo".equals(value))
          ChatController.getInstance().requestPhotoList(pageJid, 1);
        else if ("Chat".equals(value)) {
          if (pageJid.indexOf(' ') == -1)
          {
            JabberId jid = new JabberId(new StringBuffer().append(pageJid).append("@").append(ChatController.server).toString());
            startChat(jid, false);
          }
        }
        else if ("Blog".equals(value))
          ChatController.getInstance().requestBlogList(pageJid, 1);
        else if ("Jadi in Temen".equals(value)) {
          showAddFriend(pageJid);
        }
        // show false stops the general Blog, Chat, Photo and "Jadi in Temen" branches below, which
        // check it, from acting on the same value again.
        show = false;
      }

      // A null title marks the home root page, reached only on tab 0.
      if ((page.getTitle() == null) && (this.tabBar.getSelectedIndex() == 0)) {
        if ("New Info".equals(value)) {
          // The New Info page is rebuilt on every selection; if an image fails to load the
          // remaining rows are simply missing.
          this.newInfoPage = createPage("New Info", true, false);
          BubbleFrame bubble = new BubbleFrame(this.width - 10, 0, 5, 5);
          bubble.setColors(Settings.paletteDefault);
          try {
            this.newInfoPage.body.addItem(new ListItem("Creat Room", null, Image.createImage("/specialevent.png"), bubble, null, this.homePage.getWidth2() - 20));
            this.newInfoPage.body.addItem(new ListItem("New Member", null, Image.createImage("/newmember.png"), bubble, null, this.homePage.getWidth2() - 20));
            this.newInfoPage.body.addItem(new ListItem("Popular User", null, Image.createImage("/popularuser.png"), bubble, null, this.homePage.getWidth2() - 20));
          }
          catch (IOException e)
          {
          }
          page = this.newInfoPage;
          setBackMenu();
          redraw = true;
        } else if ("Bantuan".equals(value)) {
          // Opens a chat with "help.<server>" and switches to its tab, then updates the menu for
          // that tab.
          JabberId jid = new JabberId("help." + ChatController.getInstance().server);
          startChat(jid, false);
          this.tabBar.setSelectedIndex(this.tabBar.indexOfTab(jid.getBare()));
          updateMenu();
        } else if ("Room".equals(value)) {
          ChatController.getInstance().searchRooms();
        } else if ("Dating".equals(value)) {
          this.datingPage = createPage("Dating", true, false, Settings.paletteWhite);
          BubbleFrame bubble = new BubbleFrame(this.width - 10, 0, 5, 5);
          bubble.setColors(Settings.paletteDefault);
          try {
            ListItem lItem = new ListItem("Dating Profile", null, Image.createImage("/datingprofile.png"), bubble, null, this.homePage.getWidth2() - 20);
            this.datingPage.body.addItem(lItem);
            ListItem recom = new ListItem("Recommended", null, Image.createImage("/recommended.png"), bubble, null, this.homePage.getWidth2() - 20);
            this.datingPage.body.addItem(recom);
            this.datingPage.body.addItem(new ListItem("Top User", null, Image.createImage("/topuser.png"), bubble, null, this.homePage.getWidth2() - 20));
          } catch (IOException e) {
            e.printStackTrace();
          }
          page = this.datingPage;
          setBackMenu();
          redraw = true;
        } else if ("Blog".equals(value)) {
          ChatController.getInstance().requestBlogList(Settings.username, 1);
        } else if ("Profile".equals(value)) {
          ChatController.getInstance().requestOwnProfile();
        } else if ("Photo".equals(value)) {
          ChatController.getInstance().requestPhotoList(Settings.username, 1);
        } else if ("Cek saldo".equals(value)) {
          ChatController.getInstance().requestPointInfo();
        } else if ("Suara".equals(value)) {
          // Sound page: row 0 of the choice means sound on; the volume slider starts at
          // Settings.volume. Any later value on this page saves both and returns.
          LabeledItem2 soundPage = createPage("Suara", false, false);
          this.soundChoice = new OptionField("Sound:", this.width - 20);
          this.soundChoice.addItem("Bunyikan suara");
          this.soundChoice.addItem("matikan suara");
          this.soundChoice.setSelectedIndex(Settings.soundEnabled ? 0 : 1);
          this.volumeGauge = new LevelSlider(soundPage.body.getWidth2() - 20);
          this.volumeGauge.setValue(Settings.volume);
          soundPage.body.addItem(this.soundChoice);
          soundPage.body.addItem(this.volumeGauge);
          page = soundPage;
          // On tab 0 activeMenu is logoutMenu, so these calls rebuild the tab-0 menu with only an
          // "OK" left command.
          this.activeMenu.clearOptions();
          this.activeMenu.setRightCommand("");
          this.activeMenu.setLeftCommand("OK");
          redraw = true;
        }
        else if ("Status".equals(value)) {
          // The status field is prefilled with the current status text, limited to 127 characters.
          LabeledItem2 statusPage = createPage("Status", false, false);
          this.statusInput = new MaskableTextField("Gunakanlah kata2 yg baik & benar:", this.width - 20, true, 127);
          if (this.statusItem.getSubText() != null)
            this.statusInput.setText(this.statusItem.getSubText());
          statusPage.body.addItem(this.statusInput);
          page = statusPage;
          this.activeMenu.clearOptions();
          this.activeMenu.setRightCommand("Delete");
          this.activeMenu.addOption("OK", null);
          this.activeMenu.addOption("Back", null);
          redraw = true;
        }
        else if ("Select".equals(value)) {
          // Re-dispatches with the selected row's label, which the branches above match.
          onValueChanged(null, ((ChoiceList)page.body).getSelectedText());
        }
        else if ("Log out".equals(value)) {
          // Log out confirmation; its OK is handled in the "Log out" dialog branch.
          this.dialog = new PopupDialog("Log out", false, true);
          this.dialog.buttons.setListener(this);
          this.dialog.body.addItem(new TextBlock("Jempolnye Pegel ya,,, Ya dah Istirahat Dulu, nanti Mncet mencet Lagi...!", null, this.dialog.body.getWidth2(), this.dialog.body.getWidth2(), null, null, 0));

          this.dialog.buttons.setRightCommand("Back");
          this.dialog.buttons.setLeftCommand("OK");
          Buzzme.show(this.dialog);
        }
      }
      else if ("Dating".equals(page.getTitle())) {
        // Back drops the dating page; the other labels request search results that arrive through
        // showRoomMembers.
        if ("Back".equals(value)) {
          page = null;
          this.datingPage = null;
          redraw = true;
        } else if ("Select".equals(value)) {
          onValueChanged(null, ((ChoiceList)page.body).getSelectedText());
        } else if ("Dating Profile".equals(value)) {
          ChatController.getInstance().loadDatingProfile();
        } else if ("Recommended".equals(value)) {
          ChatController.getInstance().searchDating();
        } else if ("Top User".equals(value)) {
          ChatController.getInstance().searchTopUser();
        }
      } else if (page == this.newInfoPage) {
        if ("Select".equals(value)) {
          onValueChanged(null, ((ChoiceList)page.body).getSelectedText());
        } else if ("Back".equals(value)) {
          page = null;
          this.newInfoPage = null;
          redraw = true;
        }
        else if ("Creat Room".equals(value)) {
          ChatController.getInstance().requestEvents();
        }
        else if ("New Member".equals(value)) {
          ChatController.getInstance().requestNewMembers();
        }
        else if ("Popular User".equals(value)) {
          ChatController.getInstance().requestPopularUsers();
        }
      }
      else if ("Profile".equals(value)) {
        // getPageJid returns the selected row text on list pages and null elsewhere; texts with a
        // space, such as the "My Friends" header, are treated as non-users and skipped.
        selectedJid = getPageJid(page);
        if (selectedJid == null)
          return;
        if (selectedJid.indexOf(' ') == -1)
          ChatController.getInstance().requestProfile(selectedJid);
      }
      else if ("Blog".equals(value) && (show)) {
        selectedJid = getPageJid(page);
        if (selectedJid == null)
          return;
        if (selectedJid.indexOf(' ') == -1)
          ChatController.getInstance().requestBlogList(selectedJid, 1);
      }
      else if ("Chat".equals(value) && (show)) {
        selectedJid = getPageJid(page);
        if (selectedJid == null)
          return;
        if (selectedJid.indexOf(' ') == -1) {
          JabberId jid = new JabberId(new StringBuffer().append(selectedJid).append("@").append(ChatController.server).toString());
          startChat(jid, false);
        }
      }
      else if ("Delete Contact".equals(value)) {
        // Removes the selected contact locally by "nick@server" and its row, then tells the server
        // by nick; the page is then reset to the contacts root.
        selectedJid = ((ChoiceList)this.myFriendsPage.body).getSelectedText();
        if (selectedJid.indexOf(' ') == -1) {
          removeContact(new StringBuffer().append(selectedJid).append("@").append(ChatController.server).toString());
          this.myFriendsPage.body.removeItem(this.myFriendsPage.body.getSelectedIndex());
          ChatController.getInstance().removeContact(selectedJid);
        }
        page = null;
        redraw = true;
      }
      else if ("Photo".equals(value) && (show)) {
        selectedJid = getPageJid(page);
        if (selectedJid == null)
          return;
        if (selectedJid.indexOf(' ') == -1)
          ChatController.getInstance().requestPhotoList(selectedJid, 1);
      }
      else if ("Jadi in Temen".equals(value) && (show)) {
        selectedJid = getPageJid(page);
        if (selectedJid == null)
          return;
        if (selectedJid == null) {
          showAddFriend("");
        } else if (selectedJid.indexOf(' ') == -1) {
          showAddFriend(selectedJid);
        }
      }
      else if ("Dating Profile".equals(page.getTitle())) {
        // Any value on the dating profile page returns to the dating menu; only OK sends the
        // choices, read back by index.
        if ("OK".equals(value)) {
          ChatController.getInstance().updateDatingProfile(this.datingAgeChoice.getSelectedIndex(), this.ageChoice.getSelectedIndex(), this.jobChoice.getSelectedIndex(), this.hairChoice.getSelectedIndex(), this.skinChoice.getSelectedIndex(), this.bodyChoice.getSelectedIndex(), this.sexChoice.getSelectedIndex(), this.locationChoice.getSelectedIndex());
        }
        page = this.datingPage;
        setBackMenu();
        redraw = true;
      }
      else if ("Suara".equals(page.getTitle())) {
        // Saves whether row 0 is selected and the slider value.
        Settings.saveSettings(this.soundChoice.getSelectedIndex() == 0, this.volumeGauge.getValue());

        page = null;
        redraw = true;
      }
      else if ("Status".equals(page.getTitle())) {
        // OK sends a presence with the new status and mirrors it on the home page's status row;
        // Delete keeps the page open.
        boolean close = true;
        if ("OK".equals(value)) {
          PresencePacket status = new PresencePacket();
          status.setStatus(this.statusInput.getText());
          ChatController.getInstance().sendPacket(status);
          this.statusItem.setSubText(this.statusInput.getText());
        } else if ("Delete".equals(value)) {
          this.statusInput.backspace();
          close = false;
        }
        if (close) {
          page = null;
          redraw = true;
        }
      }
      else if (("Creat Room".equals(page.getTitle())) || 
        ("New Member".equals(page.getTitle())) || 
        ("Popular User".equals(page.getTitle())))
      {
        // On these result pages Select opens a chat with the selected user; any other value
        // returns to the New Info page.
        if ("Select".equals(value)) {
          selectedJid = getPageJid(page);
          if (selectedJid.indexOf(' ') == -1) {
            JabberId jid = new JabberId(new StringBuffer().append(selectedJid).append("@").append(ChatController.server).toString());
            startChat(jid, false);
          }
        } else {
          page = this.newInfoPage;
          redraw = true;
          setBackMenu();
        }
      }
      else if (page == this.roomListPage) {
        // roomListPage is shared by the room list and by member list pages; Back returns to the
        // dating menu or the home page depending on its title, then drops the page and its arrays.
        if ("Back".equals(value)) {
          if ((page.getTitle().equals("Dating Search")) || 
            (page.getTitle().equals("Top User"))) {
            page = this.datingPage;
            setBackMenu();
          } else if ("Room List".equals(page.getTitle())) {
            page = null;
            redraw = true;
            setLogoutMenu();
          }

          this.roomListPage = null;
          this.roomContacts = null;
          this.roomEntries = null;
        } else if ("Buat Room".equals(value)) {
          createRoomForm(null, false, false, false);
        } else if ("Join Room".equals(value) && (this.roomListPage.body.getItemCount() > 0)) {
          // Rows are in roomEntries order; the room's online flag decides whether the join form
          // asks for a password.
          RosterItem room = this.roomEntries[this.roomListPage.body.getSelectedIndex()];
          createRoomForm(room.jid, true, room.online, room.subscribed);
        }
      }
      else if (("Buat Room".equals(page.getTitle())) || 
        ("Join Room".equals(page.getTitle())))
      {
        // Room form: OK creates a room after the same name check as nicknames; Join sends the
        // name, plus a password when the form has its second row; Delete backspaces the name on
        // row 0, else the password.
        boolean close = true;
        if ("OK".equals(value)) {
          String name = this.statusInput.getText().toLowerCase();
          boolean clean = true;
          for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9')) && (c != '_')) {
              clean = false;
              break;
            }
          }
          if (clean) {
            if ("".equals(name))
              return;
            ChatController.getInstance().createRoom(name);
          } else {
            close = false;
            showInfo("Buat Room", "Room name hanya boleh huruf angka dan garis bawah");
          }
        } else if ("Join".equals(value)) {
          String roomName = this.statusInput.getText().toLowerCase();
          String password = null;
          // Checking the row count avoids reading a passwordInput left over from an earlier form.
          if ((this.passwordInput != null) && (page.body.getItemCount() == 2))
            password = this.passwordInput.getText();
          ChatController.getInstance().joinRoom(roomName, password);
        } else if ("Delete".equals(value)) {
          if (page.body.getSelectedIndex() == 0)
            this.statusInput.backspace();
          else {
            this.passwordInput.backspace();
          }
          close = false;
        }
        if (close) {
          // Closing the form returns to the room list with the room menu.
          page = this.roomListPage;
          redraw = true;
          setRoomMenu();
        }
      }
      else if ((page == this.newsPage) && ("Refresh".equals(value))) {
        // Shows a placeholder while online users are requested; the results arrive one by one
        // through addFriend.
        this.newsPage.body.clearItems();
        this.newsPage.body.addItem(new TextBlock("Mencari teman memang mudah, pa bila hanya untk suka suka...", null, this.width - 20, this.width - 20, null, null, 0));
        ChatController.getInstance().requestOnlineUsers();
      }
      else if ((page == this.myFriendsPage) && ("Delete".equals(value))) {
        if (page.body.getItemCount() > 0)
          ChatController.getInstance().removeContact((String)this.contactJids.get(page.body.getSelectedIndex()));
      }
      else if (("Select".equals(value)) && ((page == this.newsPage) || (page == this.myFriendsPage))) {
        // Select on the contacts or online-users root opens a chat with "<row text>@server",
        // skipping texts with spaces.
        selectedJid = getPageJid(page);
        if (selectedJid.indexOf(' ') == -1) {
          JabberId jid = new JabberId(new StringBuffer().append(selectedJid).append("@").append(ChatController.server).toString());
          startChat(jid, false);
        }
      }
      else if ((page == this.myFriendsPage) && ("Invite".equals(value))) {
        showInvite();
      } else if ((page == this.myFriendsPage) && ("Tambah Temen".equals(value))) {
        showAddFriend("");
      }
      else if ("Profile".equals(page.getTitle())) {
        if ("Back".equals(value)) {
          page = null;
        } else {
          if ("Delete".equals(value)) {
            Object item = page.body.getItem(page.body.getSelectedIndex());
            if ((item instanceof MultiTapTextBox))
              ((MultiTapTextBox)item).backspace();
          } else {
            // Any value other than Back or Delete submits the profile form; statusInput holds the
            // real name and passwordInput the height here.
            String nickname = this.statusInput.getText().trim();
            String hobby = this.hobbyInput.getText().trim();
            String about = this.aboutInput.getText().trim();
            long birthday = this.birthDateInput.getTimeMillis();
            // Hobby and About must be non-empty after trimming; otherwise an error is shown and
            // nothing is sent.
            if ((hobby.length() == 0) || (about.length() == 0)) {
              Buzzme.show(new MessageDialog("Field Error", "Hoby dan About tidak boleh kosong", this, 0));
              return;
            }
            int height = 0;
            // Height falls back to 0 when not a decimal number, e.g. "170" gives 170 and "170cm"
            // gives 0.
            try {
              height = Integer.parseInt(this.passwordInput.getText());
            }
            catch (NumberFormatException e) {
              height = 0;
            }
            // The birthday is sent as a decimal string of milliseconds.
            ChatController.getInstance().uploadProfile(hobby, nickname, about, new StringBuffer().append("").append(birthday).toString(), this.bodyChoice.getSelectedIndex(), this.locationChoice.getSelectedIndex(), this.ageChoice.getSelectedIndex(), this.hairChoice.getSelectedIndex(), this.purposeChoice.getSelectedIndex(), height, this.skinChoice.getSelectedIndex(), this.sexChoice.getSelectedIndex(), this.jobChoice.getSelectedIndex(), null);
          }

        }

      }
      else if (page == this.photoSlots[this.tabBar.getSelectedIndex()].blogListPage) {
        // Row 0 of a blog list is the header, so the post for row r has id itemIds.get(r - 1);
        // Open and Delete on the header return without action.
        ProfileData slot = this.photoSlots[this.tabBar.getSelectedIndex()];
        if ("Open".equals(value)) {
          if (slot.blogListPage.body.getSelectedIndex() == 0)
            return;
          ChatController.getInstance().requestBlogDetail(slot.ownerNick, slot.itemIds.get(page.body.getSelectedIndex() - 1));
        }
        else if ("Previous 10".equals(value)) {
          // Paging asks for the stored page number minus or plus one.
          ChatController.getInstance().requestBlogList(slot.ownerNick, slot.listPage - 1);
        }
        else if ("Next 10".equals(value)) {
          ChatController.getInstance().requestBlogList(slot.ownerNick, slot.listPage + 1);
        } else if ("Write".equals(value)) {
          showBlogComposer(true);
        } else if ("Delete".equals(value)) {
          if (slot.blogListPage.body.getSelectedIndex() == 0)
            return;
          int blogId = slot.itemIds.get(slot.blogListPage.body.getSelectedIndex() - 1);
          ChatController.getInstance().deleteBlog(blogId);
        } else if ("Back".equals(value)) {
          page = null;
        }
      }
      else if (page == this.photoSlots[this.tabBar.getSelectedIndex()].blogComposerPage) {
        redraw = true;
        // Back returns to the blog list when the viewer owns it (the lowercased owner nick equals
        // Settings.username), else to the post being commented.
        ProfileData slot = this.photoSlots[this.tabBar.getSelectedIndex()];
        if ("Back".equals(value)) {
          if (Settings.username.equals(slot.ownerNick.toLowerCase())) {
            page = slot.blogListPage;
            setPhotoMenu();
          } else {
            page = slot.blogPostPage;
            setCommentMenu();
          }
          slot.blogComposerPage = null;
        } else if ("Upload".equals(value)) {
          page = slot.blogListPage;
          setPhotoMenu();
          // Upload sends title, content, date and any pending picture data with its crop, then
          // resets the slot.
          ChatController.getInstance().uploadBlog(this.statusInput.getText(), this.aboutInput.getText(), this.birthDateInput.getTimeMillis(), slot.data, slot.cropX, slot.cropY, slot.cropWidth, slot.cropHeight);

          slot.reset();
          slot.blogComposerPage = null;
        } else if ("Comment".equals(value)) {
          ChatController.getInstance().commentBlog(slot.itemId, this.aboutInput.getText());
          page = slot.blogPostPage;
          slot.blogComposerPage = null;
          setCommentMenu();
        } else if ("Add Picture".equals(value)) {
          // The camera form's result comes back through onPhotoSelected, which adds the preview to
          // this composer.
          if (this.blogPhotoCount >= Settings.maxBlogPhotos) {
            redraw = false;
            showInfo("Blog", "Slot photo untuk blog kamu sudah habis. Silahkan hapus photo kamu yang ada di blog.");
          }
          else {
            Buzzme.show(new TakePictureForm());
          }
        } else if ("Delete".equals(value)) {
          redraw = false;
          Object item = page.body.getItem(page.body.getSelectedIndex());
          if ((item instanceof MultiTapTextBox))
            ((MultiTapTextBox)item).backspace();
        }
      }
      else if (page == this.photoSlots[this.tabBar.getSelectedIndex()].blogPostPage) {
        // Post page: "Del Photo" removes the post's image, comment paging asks for the stored
        // comment page minus or plus one.
        ProfileData slot = this.photoSlots[this.tabBar.getSelectedIndex()];
        if ("Back".equals(value)) {
          page = slot.blogListPage;
          slot.blogPostPage = null;
          redraw = true;
          setPhotoMenu();
        } else if ("Del Photo".equals(value)) {
          ChatController.getInstance().deleteBlogPhoto(slot.itemId);
        } else if ("Comment".equals(value)) {
          showBlogComposer(false);
        } else if ("Next Comment".equals(value)) {
          ChatController.getInstance().requestBlogComments(slot.itemId, slot.commentPage + 1);
        } else if ("Prev. Comment".equals(value)) {
          ChatController.getInstance().requestBlogComments(slot.itemId, slot.commentPage - 1);
        }
      }
      else if (page == this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage) {
        ProfileData slot = this.photoSlots[this.tabBar.getSelectedIndex()];
        // the photos on the page, less the header row
        int count = slot.photoListPage.body.getItemCount() - 1;
        if ("Detail".equals(value)) {
          if (slot.photoListPage.body.getSelectedIndex() > 0)
            ChatController.getInstance().previewPhoto(slot.itemIds.get(slot.photoListPage.body.getSelectedIndex() - 1));
        }
        else if ("Delete".equals(value)) {
          if (slot.photoListPage.body.getSelectedIndex() > 0)
            ChatController.getInstance().deletePhoto(slot.itemIds.get(slot.photoListPage.body.getSelectedIndex() - 1));
        }
        else if ("Upload".equals(value)) {
          // The limit is checked against the rows on the current page, e.g. 5 photos shown with a
          // limit of 5 refuses the upload.
          if (count >= Settings.maxPhotos)
            showInfo("Photo", "Slot photo kamu sudah habis");
          else {
            Buzzme.show(new TakePictureForm());
          }
        }
        else if ("Set on Profile".equals(value)) {
          if (slot.photoListPage.body.getSelectedIndex() > 0)
            ChatController.getInstance().setDefaultPhoto(slot.itemIds.get(slot.photoListPage.body.getSelectedIndex() - 1));
        }
        else if ("Next".equals(value)) {
          ChatController.getInstance().requestPhotoList(slot.ownerNick, slot.listPage + 1);
        }
        else if ("Previous".equals(value)) {
          ChatController.getInstance().requestPhotoList(slot.ownerNick, slot.listPage - 1);
        } else {
          // Any unmatched value, such as Back, returns to the tab's root page.
          page = null;
        }
      }
      else if (page == this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage) {
        // Delete sends the removal and drops the detail page; any value other than Back, Delete or
        // Edit, such as "Rate", opens the rating popup.
        if ("Back".equals(value)) {
          page = this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage;
          setPhotoViewMenu();
          this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage = null;
        } else if ("Delete".equals(value)) {
          ChatController.getInstance().deletePhoto(this.photoSlots[this.tabBar.getSelectedIndex()].itemId);

          this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage = null;
        } else if ("Edit".equals(value)) {
          showPhotoEdit();
        } else {
          showPhotoRating();
        }
      }
      else if (page == this.photoSlots[this.tabBar.getSelectedIndex()].photoUploadPage) {
        if ("OK".equals(value)) {
          // Item 1 is the title and item 2 the description, as built by showPhotoUpload.
          String title = ((MultiTapTextBox)page.body.getItem(1)).getText();
          String description = ((MultiTapTextBox)page.body.getItem(2)).getText();
          ChatController.getInstance().uploadPhoto(title, description, this.photoSlots[this.tabBar.getSelectedIndex()].data, this.photoSlots[this.tabBar.getSelectedIndex()].cropX, this.photoSlots[this.tabBar.getSelectedIndex()].cropY, this.photoSlots[this.tabBar.getSelectedIndex()].cropWidth, this.photoSlots[this.tabBar.getSelectedIndex()].cropHeight);

          this.photoSlots[this.tabBar.getSelectedIndex()].reset();
        } else if ("Back".equals(value)) {
          page = this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage;
        } else if ("Delete".equals(value)) {
          BaseItem item = (BaseItem)page.body.getItem(page.body.getSelectedIndex());
          if ((item instanceof MultiTapTextBox))
            ((MultiTapTextBox)item).backspace();
        }
      } else if ("Edit Photo".equals(page.getTitle())) {
        if ("Back".equals(value)) {
          page = this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage;
          setPhotoEditMenu();
        }
        else if ("Update".equals(value)) {
          // Both title and description must be non-empty after trimming; then both photo pages are
          // dropped and the tab returns to its root.
          String title = ((MultiTapTextBox)page.body.getItem(1)).getText().trim();
          String description = ((MultiTapTextBox)page.body.getItem(2)).getText().trim();
          if ((title.length() > 0) && (description.length() > 0)) {
            ChatController.getInstance().updatePhoto(this.photoSlots[this.tabBar.getSelectedIndex()].itemId, title, description);

            this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage = null;
            this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage = null;
            page = null;
            redraw = true;
          }
        }
        else if ("Delete".equals(value)) {
          Object item = page.body.getItem(page.body.getSelectedIndex());
          if ((item instanceof MultiTapTextBox))
            ((MultiTapTextBox)item).backspace();
        }
      }
      // A null page means "back to the tab's root page and menu"; otherwise the new page is
      // installed for the selected tab.
      if (redraw) {
        if (page == null)
          restorePage();
        else
          setCurrentPage(page);
        refresh();
      }
    }
  }

  /**
   * Drops the per-tab records and the singleton so the next getInstance starts over.
   */
  void clear()
  {
    this.photoSlots = null;
    instance = null;
  }

  /**
   * Chat tabs have no page and return null.
   */
  private LabeledItem2 currentPage() {
    switch (this.tabBar.getSelectedIndex()) {
    case 0:
      return this.currentPage;
    case 1:
      return this.contactsPage;
    case 2:
      return this.friendsPage;
    }
    return null;
  }

  /**
   * Builds the create or join form straight onto tab 0 and rebuilds logoutMenu. A given room name
   * is shown read-only; a password row, at most 32 characters, is added only when joining a room
   * with passwordEnabled.
   */
  public void createRoomForm(String roomName, boolean join, boolean passwordEnabled, boolean membersOnly)
  {
    String title = join ? "Join Room" : "Buat Room";
    LabeledItem2 page = createPage(title, false, false, Settings.paletteSky);
    this.statusInput = new MaskableTextField("Room Name:", this.width - 20, true, 127);
    if (roomName != null) {
      this.statusInput.setText(roomName);
      this.statusInput.setEnabled(false);
    }
    page.body.addItem(this.statusInput);

    if ((join) && (passwordEnabled)) {
      this.passwordInput = new MaskableTextField("Password:", this.width - 20, true, 32);

      page.body.addItem(this.passwordInput);
    }
    // currentPage is set directly, so this form always appears on tab 0.
    this.currentPage = page;
    refresh();
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Delete");
    if (join)
      this.logoutMenu.addOption("Join", null);
    else {
      this.logoutMenu.addOption("OK", null);
    }
    this.logoutMenu.addOption("Back", null);
  }

  /**
   * The setters from here on that name logoutMenu rebuild the tab-0 menu; those using
   * currentMenu() act on the selected tab's menu.
   */
  public void setBackMenu()
  {
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Back");
    this.logoutMenu.setLeftCommand("Select");
  }

  public void setLogoutMenu() {
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Log out");
    this.logoutMenu.setLeftCommand("Select");
  }

  public void setRoomMenu() {
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Back");
    this.logoutMenu.addOption("Join Room", null);
    this.logoutMenu.addOption("Buat Room", null);
  }

  /**
   * Blog list menu: the owner, whose lowercased nick equals Settings.username, also gets Write and
   * Delete.
   */
  public void setPhotoMenu() {
    CommandPanel panel = currentMenu();
    panel.clearOptions();
    panel.setRightCommand("Back");
    panel.addOption("Open", null);
    if (Settings.username.equals(this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick.toLowerCase())) {
      panel.addOption("Write", null);
      panel.addOption("Delete", null);
    }

    panel.addOption("Next 10", null);
    panel.addOption("Previous 10", null);
  }

  /**
   * Menu for a user row on tab 0: profile, photo, blog, add-friend and chat options.
   */
  public void setNewsMenu() {
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Back");
    this.logoutMenu.addOption("Profile", null);
    this.logoutMenu.addOption("Photo", null);
    this.logoutMenu.addOption("Blog", null);
    this.logoutMenu.addOption("Jadi in Temen", null);
    this.logoutMenu.addOption("Chat", null);
  }

  /**
   * Menu for another user's profile page on the selected tab; its labels are handled by the "'s
   * Profile" branch.
   */
  public void setFriendMenu() {
    CommandPanel menu = currentMenu();
    menu.clearOptions();
    menu.setRightCommand("Back");
    menu.addOption("Chat", null);
    menu.addOption("Jadi in Temen", null);
    menu.addOption("Blog", null);
    menu.addOption("Photo", null);
  }

  public void setBackOkMenu() {
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Back");
    this.logoutMenu.setLeftCommand("OK");
  }

  /**
   * Photo list menu: the owner can also set a profile photo, upload and delete; everyone can open
   * details and page.
   */
  public void setPhotoViewMenu() {
    CommandPanel menu = currentMenu();
    menu.clearOptions();
    menu.setRightCommand("Back");
    if (Settings.username.equals(this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick.toLowerCase())) {
      menu.addOption("Detail", null);
      menu.addOption("Set on Profile", null);
      menu.addOption("Upload", null);
      menu.addOption("Delete", null);
    } else {
      menu.addOption("Detail", null);
    }
    menu.addOption("Next", null);
    menu.addOption("Previous", null);
  }

  /**
   * Detail page menu: the owner gets Edit and Delete; others get a "Rate" left command, which
   * opens the rating popup.
   */
  public void setPhotoEditMenu() {
    CommandPanel menu = currentMenu();
    menu.clearOptions();
    menu.setRightCommand("Back");
    if (Settings.username.equals(this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick.toLowerCase())) {
      menu.addOption("Edit", null);
      menu.addOption("Delete", null);
    } else {
      menu.setLeftCommand("Rate");
    }
  }

  public void setContactsMenu() {
    this.contactsMenu.clearOptions();
    this.contactsMenu.setRightCommand("Chat");
    this.contactsMenu.addOption("Profile", null);
    this.contactsMenu.addOption("Photo", null);
    this.contactsMenu.addOption("Blog", null);
    this.contactsMenu.addOption("Delete Contact", null);
    this.contactsMenu.addOption("Invite", null);
    this.contactsMenu.addOption("Tambah Temen", null);
  }

  public void setFriendsMenu() {
    this.friendsMenu.clearOptions();
    this.friendsMenu.setRightCommand("Chat");
    this.friendsMenu.addOption("Refresh", null);
    this.friendsMenu.addOption("Profile", null);
    this.friendsMenu.addOption("Jadi in Temen", null);
    this.friendsMenu.addOption("Photo", null);
    this.friendsMenu.addOption("Blog", null);
  }

  /**
   * Chat tabs always get roomMenu here, whatever kind of chat is selected.
   */
  public CommandPanel currentMenu() {
    switch (this.tabBar.getSelectedIndex()) {
    case 0:
      return this.logoutMenu;
    case 1:
      return this.contactsMenu;
    case 2:
      return this.friendsMenu;
    }
    return this.roomMenu;
  }

  /**
   * Each argument seeds the field shown below, not the field of the same name, e.g. location seeds
   * sexChoice and job seeds locationChoice; the OK handler reads the fields back by selected
   * index.
   */
  public void showDatingProfile(int location, int age, int job, int purpose, int smoke, int hair, int skin, int body, int drink)
  {
    // Written straight to tab 0's page, with the back/OK menu.
    LabeledItem2 profilePage = createPage("Dating Profile", false, false, new int[] { 16777215, 255, 12303359 });

    this.sexChoice = new SexChoice(this.width - 20);
    this.sexChoice.setSelectedIndex(location);

    profilePage.body.addItem(this.sexChoice);

    this.datingAgeChoice = new AgeChoice(this.width - 20);
    this.datingAgeChoice.setSelectedIndex(age);
    profilePage.body.addItem(this.datingAgeChoice);

    this.locationChoice = new LocationChoice(this.width - 20);
    this.locationChoice.setSelectedIndex(job);
    profilePage.body.addItem(this.locationChoice);

    this.bodyChoice = new BodyChoice(this.width - 20);
    this.bodyChoice.setSelectedIndex(purpose);
    profilePage.body.addItem(this.bodyChoice);

    this.ageChoice = new SkinChoice(this.width - 20);
    this.ageChoice.setSelectedIndex(smoke);

    profilePage.body.addItem(this.ageChoice);

    this.purposeChoice = new HairField(this.width - 20);
    this.purposeChoice.setSelectedIndex(skin);

    profilePage.body.addItem(this.purposeChoice);

    this.jobChoice = new JobField(this.width - 20);
    this.jobChoice.setSelectedIndex(hair);
    profilePage.body.addItem(this.jobChoice);

    this.hairChoice = new HairField(this.width - 20);
    this.hairChoice.setSelectedIndex(body);
    profilePage.body.addItem(this.hairChoice);

    this.skinChoice = new SkinChoice(this.width - 20);
    this.skinChoice.setSelectedIndex(drink);
    profilePage.body.addItem(this.skinChoice);

    this.currentPage = profilePage;
    setBackOkMenu();
    refresh();
  }

  /**
   * Read-only profile of another user; its "<nick>'s Profile" title is what onValueChanged parses
   * to find the nick. It appears on whichever base tab is selected.
   */
  public void showProfileDetail(Image image, String nick, String realName, String height, String sex, String age, String location, String status, String skin, String purpose, String hair, String body, String job, String hobby, String about, String intro)
  {
    LabeledItem2 profilePage = createPage(new StringBuffer().append(nick).append("'s Profile").toString(), false, true, new int[] { 16777215, 255, 12303359 });

    int labelColor = 16744448;
    int valueColor = 16316664;
    profilePage.body.addItem(new TextBlock(intro, image, this.width - 20, this.width - 20, null, null, 2));

    profilePage.body.addItem(new LabelPair("Nickname:", nick, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Realname:", realName, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Height:", height, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Sex:", sex, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Age:", age, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Body:", body, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Job:", job, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Location:", location, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Status:", status, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Hair:", hair, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Skin:", skin, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Purpose:", purpose, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("Hobby:", hobby, this.width - 20, labelColor, valueColor));

    profilePage.body.addItem(new LabelPair("About:", about, this.width - 20, labelColor, valueColor));

    // Kept in profilePage before installing it for the selected tab.
    this.profilePage = profilePage;
    setCurrentPage(this.profilePage);
    setFriendMenu();
    refresh();
  }

  /**
   * Editable own profile on tab 0. Field order matters to the submit handler: preview, real name,
   * height, birth date, sex, location, body, purpose, age, job, hair, skin, hobby, about.
   */
  public void showProfileForm(Image photo, String realName, int height, int gender, long birthday, int location, int body, int age, int job, int purpose, int hair, int skin, String hobby, String about)
  {
    LabeledItem2 profilePage = createPage("Profile", false, false, Settings.paletteSky);

    ImagePreview view = new ImagePreview();
    view.setImage(photo);
    profilePage.body.addItem(view);

    this.statusInput = new MaskableTextField("Realname:", this.width - 20, true, 127);
    this.statusInput.setText(realName);
    profilePage.body.addItem(this.statusInput);

    // Height is shown as text, up to 50 characters, and parsed back as a decimal number on submit.
    this.passwordInput = new MaskableTextField("Height:", this.width - 20, true, 50);
    this.passwordInput.setText(new StringBuffer().append("").append(height).toString());
    profilePage.body.addItem(this.passwordInput);

    this.birthDateInput = new DateTimeField("Tanggal Lahir:", this.width - 20, 0);
    Date birthDate = new Date();
    birthDate.setTime(birthday);
    this.birthDateInput.setDate(birthDate);
    profilePage.body.addItem(this.birthDateInput);

    this.sexChoice = new SexChoice(this.width - 20);
    this.sexChoice.setSelectedIndex(gender);
    profilePage.body.addItem(this.sexChoice);

    this.locationChoice = new LocationChoice(this.width - 20);
    this.locationChoice.setSelectedIndex(location);
    profilePage.body.addItem(this.locationChoice);

    this.bodyChoice = new BodyChoice(this.width - 20);
    this.bodyChoice.setSelectedIndex(body);
    profilePage.body.addItem(this.bodyChoice);

    this.purposeChoice = new PurposeChoice(this.width - 20);
    this.purposeChoice.setSelectedIndex(purpose);
    profilePage.body.addItem(this.purposeChoice);

    this.ageChoice = new AgeChoice(this.width - 20);
    this.ageChoice.setSelectedIndex(age);

    profilePage.body.addItem(this.ageChoice);

    this.jobChoice = new JobField(this.width - 20);
    this.jobChoice.setSelectedIndex(job);

    profilePage.body.addItem(this.jobChoice);

    this.hairChoice = new HairField(this.width - 20);
    this.hairChoice.setSelectedIndex(hair);

    profilePage.body.addItem(this.hairChoice);

    this.skinChoice = new SkinChoice(this.width - 20);
    this.skinChoice.setSelectedIndex(skin);

    profilePage.body.addItem(this.skinChoice);

    // Hobby and About accept up to 9999 characters over 3 visible lines and must be non-empty to
    // submit.
    this.hobbyInput = new MultiLineTextBox("Hobby:", this.width - 20, 3, 9999);

    this.hobbyInput.setText(hobby);
    profilePage.body.addItem(this.hobbyInput);

    this.aboutInput = new MultiLineTextBox("About Me:", this.width - 20, 3, 9999);

    this.aboutInput.setText(about);
    profilePage.body.addItem(this.aboutInput);

    // Set directly on tab 0, with a Delete/OK/Back menu.
    this.currentPage = profilePage;
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Delete");
    this.logoutMenu.addOption("OK", null);
    this.logoutMenu.addOption("Back", null);
    refresh();
  }

  /**
   * Builds a user list page on tab 0 from parallel lists; the same page field is used by the room
   * list, so the Back handler tells them apart by title.
   */
  public void showRoomMembers(String title, ItemList members, IntList genders, ItemList status, int[] theme, int[] bubbleColors)
  {
    this.roomListPage = createPage(title, true, false, theme);

    BubbleFrame bubble = new BubbleFrame(this.width - 10, 0, 5, 5);
    bubble.setColors(bubbleColors);
    // roomContacts is rebuilt to the same order as the rows.
    this.roomContacts = new JabberId[members.size()];
    Image icon = null;
    // icon starts as null and is set only when genders is given: gender 0 picks the male icons and an
    // "online" status the online ones.
    for (int i = 0; i < members.size(); i++) {
      JabberId jid = (JabberId)members.get(i);
      this.roomContacts[i] = jid;
      if (genders != null) {
        if ("online".equals(status.get(i)))
          icon = genders.get(i) == 0 ? this.maleOnlineIcon : this.femaleOnlineIcon;
        else {
          icon = genders.get(i) == 0 ? this.maleOfflineIcon : this.femaleOfflineIcon;
        }
      }
      // Rows show only the user part of each jid.
      this.roomListPage.body.addItem(new ListItem(jid.user, null, icon, bubble, null, this.width - 20));
    }

    this.currentPage = this.roomListPage;
    refresh();
  }

  /**
   * Builds the room list on tab 0; each row's text is the room jid and roomEntries keeps the entry
   * for that row index.
   */
  public void showRoomList(ItemList rooms) {
    this.roomListPage = createPage("Room List", true, false, Settings.paletteSky);
    BubbleFrame bubble = new BubbleFrame(this.width - 10, 0, 5, 5);
    bubble.setColors(Settings.palettePurple);
    this.roomEntries = new RosterItem[rooms.size()];
    Image icon = null;
    for (int i = 0; i < rooms.size(); i++) {
      RosterItem entry = (RosterItem)rooms.get(i);
      this.roomEntries[i] = entry;
      // Subtext is the status, plus a second line with the topic when the entry's nickname is set.
      String statusText = new StringBuffer().append("Satpam:").append(entry.status).toString();
      if (entry.nickname != null) {
        statusText = new StringBuffer().append(statusText).append("\nTopik: ").append(entry.nickname).toString();
      }
      // Icon precedence: subscribed picks the member icon, else online picks the password icon,
      // else the plain room icon.
      icon = this.roomIcon;
      if (entry.subscribed)
        icon = this.roomMemberIcon;
      else if (entry.online)
        icon = this.roomPasswordIcon;
      this.roomListPage.body.addItem(new ListItem(entry.jid, statusText, icon, bubble, null, this.width - 20));
    }

    this.currentPage = this.roomListPage;
    refresh();
  }

  /**
   * Lists names stored for the selected chat tab's jid; mode 1 adds a Kick command, 2 a Ban
   * command, 0 only Back.
   */
  public void showRoomDialog(int mode)
  {
    this.dialog = new PopupDialog("Room List", true, false);
    Object[] entries = this.roomStore.getValues(this.tabBar.getTabJid(this.tabBar.getSelectedIndex()));
    this.roomNames = new String[entries.length];
    BubbleFrame bubble = new BubbleFrame(this.dialog.body.getWidth2() - 10, 0, 5, 5);

    bubble.setColors(0, 15198183, 16777215);
    for (int i = 0; i < entries.length; i++) {
      this.roomNames[i] = ((String)entries[i]);
      this.dialog.body.addItem(new ListItem(this.roomNames[i], null, null, bubble, null, this.dialog.body.getWidth2() - 20));
    }

    this.dialog.buttons.setListener(this);
    this.dialog.buttons.setRightCommand("Back");
    if (mode == 1)
      this.dialog.buttons.setLeftCommand("Kick");
    else if (mode == 2) {
      this.dialog.buttons.setLeftCommand("Ban");
    }
    Buzzme.show(this.dialog);
  }

  /**
   * Installs a page for the selected base tab; on chat tabs it does nothing.
   */
  public void setCurrentPage(LabeledItem2 page) {
    switch (this.tabBar.getSelectedIndex()) {
    case 0:
      this.currentPage = page;
      break;
    case 1:
      this.contactsPage = page;
      break;
    case 2:
      this.friendsPage = page;
    }
  }

  /**
   * Returns the selected base tab to its root page and rebuilds that tab's menu.
   */
  public void restorePage()
  {
    switch (this.tabBar.getSelectedIndex()) {
    case 0:
      this.currentPage = this.homePage;
      setLogoutMenu();
      break;
    case 1:
      this.contactsPage = this.myFriendsPage;
      setContactsMenu();
      break;
    case 2:
      this.friendsPage = this.newsPage;
      setFriendsMenu();
    }
  }

  /**
   * Queues an incoming contact request as an alert; the handler parses the jid from the text
   * before the first space of row 0.
   */
  public void showSubscription(String jid, String message)
  {
    PopupDialog dialog = new PopupDialog("Subscription", false, true);
    dialog.body.addItem(new TextBlock(new StringBuffer().append(jid).append(" menambahkan kamu ke tong sampah.").toString(), null, dialog.body.getWidth2() - 20, dialog.body.getWidth2() - 20, null, null, 0));

    // The message row is added only when the message is non-null and not blank.
    if ((message != null) && (!"".equals(message.trim())))
    {
      dialog.body.addItem(new TextBlock(new StringBuffer().append("Message: ").append(message).toString(), null, dialog.body.getWidth2() - 20, dialog.body.getWidth2() - 20, null, null, 0));
    }

    dialog.buttons.setLeftCommand("Terima");
    dialog.buttons.setRightCommand("Tolak");
    dialog.buttons.setListener(this);
    if (this.dialogStack == null)
      this.dialogStack = new ItemList();
    this.dialogStack.add(dialog);
    showNextAlert();
  }

  /**
   * Pushes a one-button alert and shows the top alert at once unless a picture is being taken.
   */
  public void showAlert(String title, TextFlow msg) {
    PopupDialog dialog = new PopupDialog(title, false, true);
    dialog.body.addItem(msg);
    dialog.buttons.setLeftCommand("OK");
    dialog.buttons.setListener(this);
    if (this.dialogStack == null)
      this.dialogStack = new ItemList();
    this.dialogStack.add(dialog);
    showNextAlert();
  }

  /**
   * Wraps plain text in a TextFlow 50 pixels narrower than the screen before queuing it.
   */
  public void showInfo(String title, String text)
  {
    showAlert(title, new TextFlow(this.width - 50, null, 0, new Object[] { text }, 0, 0, 0));
  }

  /**
   * Rating popup with one RatingItem at row 0, read by the "Photo Rating" branch.
   */
  public void showPhotoRating()
  {
    this.dialog = new PopupDialog("Photo Rating", false, false);
    this.dialog.body.addItem(new RatingItem());
    this.dialog.buttons.setRightCommand("Back");
    this.dialog.buttons.setLeftCommand("OK");
    this.dialog.buttons.setListener(this);
    Buzzme.show(this.dialog);
  }

  /**
   * Add-friend popup: nickname at row 0 (up to 20 characters, prefilled with nick) and message at
   * row 1 (up to 100).
   */
  public void showAddFriend(String nick)
  {
    this.dialog = new PopupDialog("Tambah Temen", false, false);
    MaskableTextField textBox = new MaskableTextField("Nickname:", this.dialog.body.getWidth2() - 20, true, 20);
    textBox.setText(nick);
    MultiLineTextBox message = new MultiLineTextBox("Message:", this.dialog.body.getWidth2() - 20, 3, 100);

    this.dialog.body.addItem(textBox);
    this.dialog.body.addItem(message);
    this.dialog.buttons.setRightCommand("Delete");
    this.dialog.buttons.addOption("OK", null);
    this.dialog.buttons.addOption("Back", null);
    this.dialog.buttons.setListener(this);
    Buzzme.show(this.dialog);
  }

  /**
   * Appends text to an open chat window; a jid with no tab is ignored.
   */
  public void appendMessage(String jid, String message)
  {
    int index = this.tabBar.indexOfTab(jid);
    if (index == -1)
      return;
    ((ChatWindow)this.windows.get(index - 3)).appendText(message);
    if (this.tabBar.getSelectedIndex() == index)
      refresh();
  }

  /**
   * Returns the selected row text of list pages and null for any other body.
   */
  public String getPageJid(LabeledItem2 page)
  {
    if ((page.body instanceof ChoiceList)) {
      return ((ChoiceList)page.body).getSelectedText();
    }
    return null;
  }

  /**
   * Every page sits under the tab bar with contentHeight and reports its list selections to
   * onValueChanged.
   */
  public LabeledItem2 createPage(String title, boolean customSelect, boolean altAction)
  {
    LabeledItem2 page = new LabeledItem2(title, this.width, this.contentHeight, customSelect, altAction);
    page.setOwner(this);
    page.setPosition(0, this.tabBar.getHeight2());
    page.body.setListener(this);
    return page;
  }

  public LabeledItem2 createPage(String title, boolean customSelect, boolean altAction, int[] themeColors) {
    LabeledItem2 page = new LabeledItem2(title, this.width, this.contentHeight, customSelect, altAction, themeColors);
    page.setOwner(this);
    page.setPosition(0, this.tabBar.getHeight2());
    page.body.setListener(this);
    return page;
  }

  /**
   * Chooses what to show after a popup closes: this screen when no alerts are stacked, otherwise
   * the top alert.
   */
  public void showNextDialog() {
    if (this.dialogStack == null) {
      Buzzme.show(this);
    } else if (this.dialogStack.size() == 0) {
      // An emptied stack is cleared, then any pending form dialog is shown, or this screen.
      this.dialogStack = null;
      if (this.dialog != null)
        Buzzme.show(this.dialog);
      else
        Buzzme.show(this);
    }
    else {
      Buzzme.show((PopupDialog)this.dialogStack.get(this.dialogStack.size() - 1));
    }
  }

  /**
   * Blog list page for the selected tab; row 0 is a header such as "Total blog: 23" and "page 2 of
   * 3", and row i + 1 shows post i, with a photo icon when hasImages holds a non-zero value.
   */
  public void showBlog(String name, ItemList titles, ItemList previews, IntList ids, int total, int page, int pageCount, IntList hasImages)
  {
    LabeledItem2 blogPage = createPage(new StringBuffer().append(name).append("'s Blog").toString(), true, false, Settings.paletteLight);

    BubbleFrame bubble = new BubbleFrame(this.width - 10, 0, 5, 5);
    bubble.setColors(Settings.paletteLight);
    PagerItem pager = new PagerItem(this.width - 10, 0, true);
    pager.setColor(Settings.paletteLight[0]);

    Image photoIcon = null;
    try {
      photoIcon = Image.createImage("/photo.png");
    }
    catch (IOException e)
    {
    }

    ListItem title = new ListItem(new StringBuffer().append("Total blog: ").append(total).toString(), new StringBuffer().append("page ").append(page).append(" of ").append(pageCount).toString(), null, pager, null, this.width - 20);

    blogPage.body.addItem(title);
    for (int i = 0; i < titles.size(); i++) {
      Image icon = hasImages.get(i) == 0 ? null : photoIcon;
      ListItem item = new ListItem((String)titles.get(i), (String)previews.get(i), icon, bubble, null, this.width - 20);

      blogPage.body.addItem(item);
    }
    setCurrentPage(blogPage);

    // The slot keeps ids, owner and page number so Open, Delete and paging can act later.
    this.photoSlots[this.tabBar.getSelectedIndex()].itemIds = ids;
    this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick = name;
    this.photoSlots[this.tabBar.getSelectedIndex()].blogListPage = blogPage;
    this.photoSlots[this.tabBar.getSelectedIndex()].listPage = page;
    setPhotoMenu();
    refresh();
  }

  /**
   * Post page: an optional image row, then a block with title, date and content; hasImage records
   * whether the image row exists.
   */
  public void showBlogPost(String nick, String title, String content, String date, Image image, String postId)
  {
    LabeledItem2 page = createPage(new StringBuffer().append(nick).append("'s Blog").toString(), false, true, Settings.paletteLight);

    if (image == null) {
      this.photoSlots[this.tabBar.getSelectedIndex()].hasImage = false;
    } else {
      TextBlock block = new TextBlock("", image, this.width - 20, this.width - 20, null, null, 1);

      page.body.addItem(block);
      this.photoSlots[this.tabBar.getSelectedIndex()].hasImage = true;
    }
    page.body.addItem(new CommentBlock(this.width - 20, new String[] { title, date, content }, new int[] { 255, 16316664, 255 }, new int[] { 1, 0, 0 }, new int[] { 0, 8, 0 }));

    setCurrentPage(page);
    this.photoSlots[this.tabBar.getSelectedIndex()].blogPostPage = page;
    // postId must be decimal text; it becomes the slot's item id used by commenting and paging.
    this.photoSlots[this.tabBar.getSelectedIndex()].itemId = Integer.parseInt(postId);

    setCommentMenu();
    refresh();
  }

  /**
   * Refreshes the comment rows of the open post; returns when no post page exists.
   */
  public void showComments(int comments, ItemList authors, ItemList commentTexts, ItemList dates, int page)
  {
    ProfileData slot = this.photoSlots[this.tabBar.getSelectedIndex()];
    if (slot.blogPostPage == null)
      return;
    // keep the post itself (and its image, if any), drop the old comments
    int startIndex = 1;
    if (slot.hasImage)
      startIndex = 2;
    while (slot.blogPostPage.body.getItemCount() > startIndex) {
      slot.blogPostPage.body.removeItem(startIndex);
    }
    // The page count assumes 10 comments per page, e.g. 25 comments give (25 - 1) / 10 + 1 = 3,
    // 10 give 1, and none still give page 1. The font is monospace, plain, small.
    TextBlock title = new TextBlock(new StringBuffer().append("Total Comment: ").append(comments).append(".\nPage ").append(page).append(" of ").append((comments - 1) / 10 + 1).toString(), null, this.width - 20, this.width - 20, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, 0);

    title.setColor(25855);
    slot.blogPostPage.body.addItem(title);

    // Each comment becomes a block headed "<author> wrote:" with its text and date.
    for (int i = 0; i < authors.size(); i++) {
      slot.blogPostPage.body.addItem(new CommentBlock(this.width - 20, new String[] { new StringBuffer().append((String)authors.get(i)).append(" wrote:").toString(), (String)commentTexts.get(i), (String)dates.get(i) }, new int[] { 0, 16711935, 255 }, new int[] { 0, 0, 0 }, new int[] { 0, 8, 0 }));
    }

    // Stored so "Next Comment" and "Prev. Comment" can ask for the adjacent page.
    slot.commentPage = page;
  }

  /**
   * A post form has a title, a date and content, while a comment form only has the text box;
   * Upload reads all three, so it needs the post form.
   */
  public void showBlogComposer(boolean isPost) {
    LabeledItem2 page = createPage(isPost ? "Write Blog" : "Comment Blog", false, false, Settings.paletteLight);

    String text = isPost ? "Content:" : "Comment:";
    if (isPost) {
      this.statusInput = new MaskableTextField("Title:", this.width - 20, true, 127);
      page.body.addItem(this.statusInput);

      this.birthDateInput = new DateTimeField("Tanggal:", this.width - 20, 1);
      page.body.addItem(this.birthDateInput);
    }
    this.aboutInput = new MultiLineTextBox(text, this.width - 20, 3, 9999);

    page.body.addItem(this.aboutInput);
    setCurrentPage(page);
    // Stored so the composer branch and onPhotoUploaded can find this page.
    this.photoSlots[this.tabBar.getSelectedIndex()].blogComposerPage = page;
    setBlogMenu(isPost);
  }

  /**
   * Options go to currentMenu() and the right command and Back to activeMenu; these are the same
   * panel when updateMenu has set activeMenu for the selected tab.
   */
  private void setBlogMenu(boolean isPost) {
    CommandPanel panel = currentMenu();
    panel.clearOptions();
    this.activeMenu.setRightCommand("Delete");
    String okCommand = isPost ? "Upload" : "Comment";
    if (isPost) {
      panel.addOption(okCommand, null);
      panel.addOption("Add Picture", null);
      this.activeMenu.addOption("Back", null);
    } else {
      this.activeMenu.addOption(okCommand, null);
      this.activeMenu.addOption("Back", null);
    }
  }

  /**
   * Post menu: "Del Photo" appears only for the owner's own post that has an image.
   */
  private void setCommentMenu() {
    CommandPanel panel = currentMenu();
    panel.clearOptions();
    panel.setRightCommand("Back");
    if ((Settings.username.equals(this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick.toLowerCase())) && 
      (this.photoSlots[this.tabBar.getSelectedIndex()].hasImage)) {
      panel.addOption("Del Photo", null);
    }
    panel.addOption("Comment", null);
    panel.addOption("Next Comment", null);
    panel.addOption("Prev. Comment", null);
  }

  /**
   * Inserts a preview of a chosen picture at the top of the open blog composer; returns when no
   * composer exists.
   */
  public void onPhotoUploaded(Image image, byte[] data, int cropX, int cropY, int cropWidth, int cropHeight)
  {
    if (this.photoSlots[this.tabBar.getSelectedIndex()].blogComposerPage == null) {
      return;
    }
    ImagePreview view = new ImagePreview();
    view.setImage(image);
    this.photoSlots[this.tabBar.getSelectedIndex()].blogComposerPage.body.insertItem(0, view);
    setCurrentPage(this.photoSlots[this.tabBar.getSelectedIndex()].blogComposerPage);
  }

  /**
   * Photo list page for the selected tab; total and page arrive as text, and row 0 is a header
   * with the count and page.
   */
  public void showPhotos(String nick, ItemList previews, ItemList titles, IntList dataIds, IntList ratings, int maxRating, String total, String page)
  {
    LabeledItem2 photoPage = createPage(new StringBuffer().append(nick).append("'s Photo").toString(), true, false, Settings.paletteSky);

    BubbleFrame bubble = new BubbleFrame(this.width - 10, 0, 5, 5);
    bubble.setColors(Settings.palettePurple);
    int pageCount = 1;
    try {
      // Five photos per page, e.g. "12" gives (12 - 1) / 5 + 1 = 3, "5" gives 1 and "0" gives 1.
      // A non-numeric total keeps 1.
      pageCount = (Integer.parseInt(total) - 1) / 5 + 1;
    }
    catch (Exception e) {
    }
    PagerItem pager = new PagerItem(this.width - 10, 0, true);
    pager.setColor(Settings.palettePurple[0]);
    photoPage.body.addItem(new ListItem(new StringBuffer().append("Total photo: ").append(total).toString(), new StringBuffer().append("page ").append(page).append(" of ").append(pageCount).toString(), null, pager, null, this.width - 20));

    // Row i + 1 shows photo i with its title, preview and rating out of maxRating.
    for (int i = 0; i < previews.size(); i++) {
      ImageTextItem item = new ImageTextItem((String)titles.get(i), (Image)previews.get(i), ratings.get(i), maxRating, this.width - 20, bubble);

      photoPage.body.addItem(item);
    }
    setCurrentPage(photoPage);
    this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage = photoPage;
    this.photoSlots[this.tabBar.getSelectedIndex()].itemIds = dataIds;
    this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick = nick;
    // page must be decimal.
    this.photoSlots[this.tabBar.getSelectedIndex()].listPage = Integer.parseInt(page);
    setPhotoViewMenu();
    refresh();
  }

  /**
   * Detail page: row 0 title with image, row 1 description, row 2 rating bar; showPhotoEdit reads
   * rows 0 and 1 back.
   */
  public void showPhotoDetail(String uploader, String title, String description, Image image, int photoId, int rating, int maximum)
  {
    LabeledItem2 page = createPage(new StringBuffer().append(uploader).append("'s Photo").toString(), false, true, Settings.paletteSky);

    TextBlock text = new TextBlock(title, image, this.width - 20, this.width - 20, null, null, 2);
    text.setColor(0);
    page.body.addItem(text);

    page.body.addItem(new TextBlock(description, null, this.width - 20, this.width - 20, null, null, 0));

    RatingBar bar = new RatingBar(rating, maximum);
    page.body.addItem(bar);

    setCurrentPage(page);
    this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage = page;
    this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick = uploader;
    this.photoSlots[this.tabBar.getSelectedIndex()].itemId = photoId;
    // The page is installed and refreshed before its menu is set.
    refresh();
    setPhotoEditMenu();
  }

  /**
   * Upload form on the selected tab: preview at row 0, title at row 1 (up to 127 characters),
   * description at row 2, matching the OK handler.
   */
  public void showPhotoUpload(Image image, byte[] data, int cropX, int cropY, int cropWidth, int cropHeight)
  {
    LabeledItem2 page = createPage("Upload Photo", false, false, Settings.paletteSky);

    ImagePreview preview = new ImagePreview();
    preview.setImage(image);
    page.body.addItem(preview);

    MaskableTextField nameTextBox = new MaskableTextField("Title:", this.width - 20, true, 127);

    page.body.addItem(nameTextBox);

    MultiLineTextBox textBox = new MultiLineTextBox("Description:", this.width - 20, 3, 9999);

    page.body.addItem(textBox);
    setCurrentPage(page);
    this.photoSlots[this.tabBar.getSelectedIndex()].photoUploadPage = page;
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Delete");
    this.logoutMenu.addOption("OK", null);
    this.logoutMenu.addOption("Back", null);
    refresh();
  }

  /**
   * Stores the chosen picture's bytes and crop in the selected tab's slot, then routes by the
   * current page: the blog composer gets a preview, the photo list opens the upload form, any
   * other page only keeps the data.
   */
  public void onPhotoSelected(Image img, byte[] data, int cropX, int cropY, int cropWidth, int cropHeight)
  {
    this.photoSlots[this.tabBar.getSelectedIndex()].data = data;
    this.photoSlots[this.tabBar.getSelectedIndex()].cropX = cropX;
    this.photoSlots[this.tabBar.getSelectedIndex()].cropY = cropY;
    this.photoSlots[this.tabBar.getSelectedIndex()].cropWidth = cropWidth;
    this.photoSlots[this.tabBar.getSelectedIndex()].cropHeight = cropHeight;
    if (currentPage() == this.photoSlots[this.tabBar.getSelectedIndex()].blogComposerPage) {
      onPhotoUploaded(img, data, cropX, cropY, cropWidth, cropHeight);
    }
    else if (currentPage() == this.photoSlots[this.tabBar.getSelectedIndex()].photoListPage)
      showPhotoUpload(img, data, cropX, cropY, cropWidth, cropHeight);
  }

  /**
   * Edit form built from the detail page's rows; Update reads the title at row 1 and the
   * description at row 2.
   */
  private void showPhotoEdit()
  {
    LabeledItem2 page = createPage("Edit Photo", false, false, Settings.paletteSky);
    LabeledItem2 dataPage = this.photoSlots[this.tabBar.getSelectedIndex()].photoDetailPage;
    Image img = ((TextBlock)dataPage.body.getItem(0)).getImage();
    String title = ((TextBlock)dataPage.body.getItem(0)).getText();
    String description = ((TextBlock)dataPage.body.getItem(1)).getText();

    ImagePreview preview = new ImagePreview();
    preview.setImage(img);
    page.body.addItem(preview);

    MaskableTextField titleBox = new MaskableTextField("Title:", this.width - 20, true, 127);

    titleBox.setText(title);
    page.body.addItem(titleBox);

    MultiLineTextBox descBox = new MultiLineTextBox("Description:", this.width - 20, 3, 9999);

    descBox.setText(description);
    page.body.addItem(descBox);
    setCurrentPage(page);
    this.photoSlots[this.tabBar.getSelectedIndex()].photoEditPage = page;
    refresh();
    // The menu is set after refresh, so it is rebuilt once the new page is on screen.
    CommandPanel panel = currentMenu();
    panel.clearOptions();
    panel.setRightCommand("Delete");
    panel.addOption("Update", null);
    panel.addOption("Back", null);
  }

  /**
   * Result page of the New Info "Creat Room" entry; its title routes any value other than Select
   * back to the New Info page.
   */
  public void showRoomListPage(ItemList rooms)
  {
    LabeledItem2 page = createPage("Creat Room", false, true, Settings.paletteViolet);

    for (int i = 0; i < rooms.size(); i++) {
      Record entry = (Record)rooms.get(i);
      page.body.addItem(new CommentBlock(this.width - 20, new String[] { entry.title, entry.details }, new int[] { entry.titleColor, entry.detailsColor }, new int[] { 1, 0 }, new int[] { 0, 0 }));
    }

    // Clears the left command, leaving only Back.
    this.logoutMenu.clearOptions();
    this.logoutMenu.setRightCommand("Back");
    this.logoutMenu.setLeftCommand("");
    this.currentPage = page;
    refresh();
  }

  /**
   * Invite popup: recipient at row 0 (up to 20 characters) and message at row 1 (up to 100), read
   * by the "Invite" branch.
   */
  public void showInvite() {
    this.dialog = new PopupDialog("Invite", false, false);
    this.dialog.body.addItem(new MaskableTextField("To:", this.dialog.body.getWidth2() - 20, true, 20));

    this.dialog.body.addItem(new MultiLineTextBox("Message:", this.dialog.body.getWidth2() - 20, 3, 100));

    this.dialog.buttons.setListener(this);
    this.dialog.buttons.setRightCommand("Delete");
    this.dialog.buttons.addOption("OK", null);
    this.dialog.buttons.addOption("Back", null);
    Buzzme.show(this.dialog);
  }

  public String getSlotOwner()
  {
    return this.photoSlots[this.tabBar.getSelectedIndex()].ownerNick;
  }

  /**
   * Kick or ban form: user at row 0 and room at row 1, both prefilled and disabled, reason at row
   * 2, matching the dialog handlers.
   */
  public void kickUser(boolean ban, String nick, String roomId)
  {
    String title = ban ? "Ban User" : "Kick User";
    this.dialog = new PopupDialog(title, false, false);

    this.dialog.buttons.setListener(this);
    MaskableTextField roomField = new MaskableTextField("Room:", this.dialog.body.getWidth2() - 20, true, 127);

    roomField.setText(roomId);
    roomField.setEnabled(false);
    MaskableTextField userField = new MaskableTextField("User:", this.dialog.body.getWidth2() - 20, true, 127);

    userField.setText(nick);
    userField.setEnabled(false);

    this.dialog.body.addItem(userField);
    this.dialog.body.addItem(roomField);
    this.dialog.body.addItem(new MaskableTextField("Reason:", this.dialog.body.getWidth2() - 20, true, 127));

    this.dialog.buttons.setRightCommand("Delete");
    this.dialog.buttons.addOption("OK", null);
    this.dialog.buttons.addOption("Back", null);
    Buzzme.show(this.dialog);
  }

  /**
   * Ban list popup; a null list gives an empty popup whose OK sends nothing.
   */
  public void showBanRelease(ItemList bans)
  {
    this.dialog = new PopupDialog("Ban Release", true, false);

    this.dialog.buttons.setListener(this);
    BubbleFrame bubble = new BubbleFrame(this.dialog.body.getWidth2() - 10, 0, 5, 5);
    bubble.setColors(0, 15198183, 16777215);
    if (bans != null) {
      for (int i = 0; i < bans.size(); i++) {
        ListItem item = new ListItem((String)bans.get(i), null, null, bubble, null, this.dialog.body.getWidth2() - 20);

        this.dialog.body.addItem(item);
      }
    }

    this.dialog.buttons.setRightCommand("Back");
    this.dialog.buttons.setLeftCommand("OK");
    Buzzme.show(this.dialog);
  }

  /**
   * Shows the top stacked alert, else the pending form dialog, else this screen; while a picture
   * is being taken nothing is shown, so the camera stays on screen.
   */
  public void showNextAlert() {
    if (Settings.takingPicture) {
      return;
    }
    boolean showed = false;
    if (this.dialogStack != null) {
      // The top alert stays on the stack; it is popped only when answered in onValueChanged.
      if (this.dialogStack.size() > 0) {
        Buzzme.show((Screen)this.dialogStack.get(this.dialogStack.size() - 1));
        showed = true;
      }
      if (this.dialogStack.size() == 0)
        this.dialogStack = null;
    }
    if ((!showed) && (this.dialog != null)) {
      Buzzme.show(this.dialog);
      showed = true;
    }
    if (!showed)
      Buzzme.show(this);
  }

  public int getPhotoId()
  {
    return this.photoSlots[this.tabBar.getSelectedIndex()].itemId;
  }

  /**
   * Pushes a screen onto the alert stack without showing it.
   */
  void pushDialog(Screen dialog) {
    if (this.dialogStack == null) {
      this.dialogStack = new ItemList();
    }
    this.dialogStack.add(dialog);
  }

  /**
   * Precondition: the stack is non-null and non-empty; the stack is set to null once its last
   * element is removed.
   */
  public void popDialog()
  {
    this.dialogStack.remove(this.dialogStack.size() - 1);
    if (this.dialogStack.size() == 0)
      this.dialogStack = null;
  }

  /**
   * Marks whether the user owns the room tab for jid; updateMenu then gives that tab the owner
   * menu.
   */
  public void setRoomOwner(JabberId jid, boolean isOwner)
  {
    this.tabBar.setRoomOwner(jid, isOwner);
  }
}

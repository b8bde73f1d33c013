/*
 * Runs one animated menu screen, either a list of selectable lines (layoutMode 0) or a single
 * scrolling text box (layoutMode 1). One of the create methods lays out the MenuItems and resets
 * the state, and activate restarts the entry animation. update then steps a state machine held in
 * itemStatus: it waits for the items to appear, reads keys to move the selection or scroll, and
 * after a soft key either reports to the manager at once or counts down and animates the items
 * out. Once every item is finished it switches to resultScreen and/or calls the manager's
 * onAction. paint draws the current frame and then clears the per-frame dirty flags. The static
 * engine, selectKeySprite and backKeySprite must be assigned before a screen is built or painted,
 * since the create methods and paint use them.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
  extends GameScreen
  implements ColorTable
{
  /**
   * Index 0 is the select soft key and index 1 the back key; update accepts the matching press
   * only while the flag is set, and paint draws only enabled keys.
   */
  public boolean[] softKeyEnabled = { false, false };
  /**
   * Set to 0 when select is accepted and 1 when back is accepted, then handed to onAction; the
   * left and right keys pass 2 and 3 straight to onAction without storing them.
   */
  private byte actionType;
  private byte layoutMode;
  /**
   * Must be assigned by the caller before setItemChecked is used, with one entry per item.
   */
  public boolean[] checkedFlags;
  /**
   * One entry per list item; while true, a select on that item in list layout makes the whole menu
   * animate out before reporting, while false reports at once and leaves the menu idle.
   */
  public boolean[] closesOnSelect;
  // 0 = items appearing, 1 = idle, 2 = selection made, 3 = items leaving
  public byte itemStatus;
  public static GameEngine engine;
  /**
   * Shown at frame 1 while its key is pressed and reset to frame 0 when the press is handled.
   */
  public static Sprite selectKeySprite;
  public static Sprite backKeySprite;
  public int selectedIndex;
  /**
   * Index of the first visible row; in text layout it is a line offset that update copies into
   * items[0].scrollIndex.
   */
  public int scrollOffset;
  public MenuItem[] items;
  private MenuItem[] headerItems;
  public MenuItem titleItem;
  public MenuItem footerItem;
  private String[] headerLabels;
  /**
   * Number of rows shown at once; in text layout it is the box's lines per page.
   */
  public int visibleCount;
  public int rowHeight;
  public int totalRows;
  /**
   * contentTop and contentBottom bound the list area in pixels, and paint places the scroll arrows
   * just outside them.
   */
  public int contentTop;
  private int contentBottom;
  private GameScreen menuManager;
  private GameEngine infoPanel;
  /**
   * Screen shown once the back action's leaving animation has finished.
   */
  public GameScreen resultScreen;
  /**
   * Update count left before the items start leaving after a soft key press.
   */
  private int closeDelay;
  /**
   * When true, up and down move a highlighted selection; when false they scroll the view by
   * scrollStep.
   */
  private boolean cycleSelection;
  public boolean indicatorsOnly;
  public int scrollStep = 1;
  public boolean fullRepaint;
  public boolean scrolled;
  private boolean softKeysChanged;
  /**
   * Nested screen that is updated, painted under items[0] and animated out together with this one.
   */
  public MenuScreen subMenu = null;
  /**
   * While set and not at its end, this screen ignores input; its presence also hides this screen's
   * title and scroll arrows.
   */
  public MenuScreen defaultScreen = null;
  public boolean noBackground = false;
  /**
   * Set when down is pressed at the bottom while a subMenu exists; from then on update stops after
   * updating the subMenu.
   */
  public boolean reachedEnd = false;
  /**
   * Turns off selection movement so up and down only scroll, and moves the side arrows.
   */
  public boolean autoPlay = false;
  public boolean showDecor = false;
  public int extraHeight = 0;
  private int arrowY;
  private int arrowX;
  public int autoPlayTicks;
  /**
   * -1 means the list height is the screen height minus topOffset; any other value replaces that
   * height.
   */
  public int fixedHeight = -1;
  public boolean showSideArrows = false;
  public boolean pagedScroll = false;
  public boolean confirmEnabled = false;
  public boolean showPortrait = false;
  
  public MenuScreen(MillionaireCanvas canvas)
  {
    super(canvas);
  }
  
  /**
   * Stores the screen to show after back and enables the back soft key; a null screen leaves the
   * back key flag as it was.
   */
  public final void setBackScreen(GameScreen screen, Displayable canvas)
  {
    this.resultScreen = screen;
    if (screen != null) {
      this.softKeyEnabled[1] = true;
    }
  }

  /**
   * Same as the four-argument form with shrinkToFit false.
   */
  public final void createTextScreen(String title, String text, GameScreen manager)
  {
    createTextScreen(title, text, manager, false);
  }

  public final void createTextScreen(String title, String text, GameScreen manager, boolean shrinkToFit)
  {
    this.menuManager = manager;
    if (title != null)
    {
      this.titleItem = new MenuItem(null, title, 0, 4, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
      this.contentTop = (MenuItem.spriteSheet.getHeight() + 8);
      this.titleItem.setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
    }
    // Room for the up arrow sprite is reserved above the box.
    this.contentTop += MillionaireCanvas.sprites[3].height;
    // The box ends above the back soft key and the down arrow.
    this.contentBottom = (super.screenHeight - backKeySprite.getHeight() - MillionaireCanvas.sprites[3].height);
    this.visibleCount = 1;
    this.items = new MenuItem[1];
    this.items[0] = new MenuItem(null, text, 0, this.contentTop + 4, 0, MenuItem.ITEM_TYPE_BOX, this.contentBottom - this.contentTop - 8, this);
    // From here on rows are text lines: visibleCount is the lines per page and totalRows the line
    // count, so scrolling moves by lines.
    this.visibleCount = this.items[0].linesPerPage;
    this.totalRows = this.items[0].lines.length;
    if ((shrinkToFit) && (this.visibleCount >= this.totalRows))
    {
      // shrink the text box to its lines and keep it centred on its old middle
      int centerY = this.items[0].posY + this.items[0].boxHeight / 2;
      // Height fits the lines exactly: with a baseline of 10, 3 lines and extraHeight 0 it is
      // (10+6)*3+24 = 72.
      this.items[0].boxHeight = ((TextRenderer.getBaseline(4) + 6) * this.totalRows + 24 + this.extraHeight);
      this.items[0].setText(null, text, 0);
      this.items[0].setPosition(this.items[0].posX, centerY - this.items[0].boxHeight / 2);
    }
    // Each up or down press moves the text six lines.
    this.scrollStep = 6;
    this.itemStatus = 0;
    this.selectedIndex = 0;
    this.scrollOffset = 0;
    this.layoutMode = 1;
  }

  /**
   * Sizes the window of visible rows to the space between the title, the arrows and the soft keys,
   * centres it vertically and builds one line item per entry.
   */
  public final void createListScreen(String title, String[] labels, String[] entries, boolean selectable, int topOffset, GameScreen manager)
  {
    this.menuManager = manager;this.cycleSelection = selectable;this.contentTop = 0;
    int available = (this.fixedHeight == -1 ? super.screenHeight - topOffset : this.fixedHeight);
    if (title != null)
    {
      this.titleItem = new MenuItem(null, title, 0, 4, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
      this.contentTop = (MenuItem.spriteSheet.getHeight() + 8);
      this.titleItem.setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      available -= this.contentTop;
    }
    this.contentTop += topOffset;
    // listHeight leaves room for one arrow sprite, and innerHeight also for the select key sprite.
    int listHeight = available - MillionaireCanvas.sprites[3].height;
    int innerHeight = listHeight - selectKeySprite.getHeight();

    this.contentTop += MillionaireCanvas.sprites[3].height;
    if (this.indicatorsOnly)
    {
      this.visibleCount = 10;
      this.rowHeight = 0;
    }
    else
    {
      // Each row takes a sprite height plus 4: with innerHeight 200 and a sprite 20 high,
      // (200-4)/24 gives 8 rows.
      this.visibleCount = ((innerHeight - 4) / (MenuItem.spriteSheet.getHeight() + 4));
      this.rowHeight = 4;
    }
    if (this.visibleCount > entries.length) {
      this.visibleCount = entries.length;
    }
    // Paged scrolling always shows two rows and moves two at a time.
    if (this.pagedScroll) {
      this.visibleCount = 2;this.scrollStep = 2;
    }
    // Centres the rows in the inner space: 8 rows of 24 in 200 pixels adds (200-192)/2 = 4.
    this.contentTop += (innerHeight - this.visibleCount * (MenuItem.spriteSheet.getHeight() + this.rowHeight)) / 2;
    this.contentBottom = (this.contentTop + this.visibleCount * (MenuItem.spriteSheet.getHeight() + this.rowHeight) + this.rowHeight);
    this.items = new MenuItem[entries.length];
    this.closesOnSelect = new boolean[entries.length];
    // labels, when given, must be at least as long as entries.
    for (int i = 0; i < entries.length; i++)
    {
      String subLabel = null;
      if (labels != null) {
        subLabel = labels[i];
      }
      // Items start at 0,0 because paint positions each visible row every frame.
      this.items[i] = new MenuItem(subLabel, entries[i], 0, 0, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
      this.items[i].setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      this.closesOnSelect[i] = true;
    }
    this.totalRows = this.items.length;
    if (selectable) {
      this.softKeyEnabled[0] = true;
    }
    this.itemStatus = 0;
    this.selectedIndex = 0;
    this.scrollOffset = 0;
    this.layoutMode = 0;

    // When the first entry equals text 132, the initial selection starts on the second entry.
    if ((entries != null) && (entries.length > 0) && (MillionaireCanvas.texts != null) && (entries[0].equals(MillionaireCanvas.texts[132]))) {
      this.selectedIndex = 1;
    }
  }

  /**
   * Places two header lines, the prize for the current level and the panel's score, under the
   * panel's timer sprite, then builds a selectable untitled list below them.
   */
  public final void setItemList(String[] entries, GameEngine panel, GameScreen manager)
  {
    // The shift binds after the addition, so this is twice (line height + sprite height + 4); with
    // 12 and 20 it is 36 << 1 = 72.
    this.infoPanel = panel;int headerHeight = TextRenderer.getLineHeight(0) + MenuItem.spriteSheet.getHeight() + 4 << 1;
    int panelHeight;
    // panelHeight is the timer sprite height plus 2; the list starts after that and the two header
    // lines.
    int listTop = (panelHeight = panel.timerSprite.getHeight() + 2) + headerHeight;
    int top = panelHeight + (TextRenderer.getLineHeight(0) + 2);
    top -= 9;
    // When the screen's contentHeight is taller, the list starts there and the header moves down
    // by half the spare space.
    if (super.contentHeight > listTop)
    {
      listTop = super.contentHeight;
      top += (super.contentHeight - panel.timerSprite.getHeight() - 2 - headerHeight) / 2;
    }
    this.headerItems = new MenuItem[2];
    this.headerLabels = new String[2];
    this.headerLabels[0] = MillionaireCanvas.texts[48];
    // Level 15 takes prize text 0 in place of entry 15.
    if (GameEngine.level == 15) {
      this.headerItems[0] = new MenuItem(null, GameEngine.prizeTexts[0], 0, top, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
    } else {
      this.headerItems[0] = new MenuItem(null, GameEngine.prizeTexts[GameEngine.level], 0, top, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
    }
    this.headerLabels[1] = MillionaireCanvas.texts[42];
    // The score line sits one sprite height, one text line and 4 pixels below the prize, which
    // leaves room for the label paint draws above it.
    int scoreY = top + (MenuItem.spriteSheet.getHeight() + TextRenderer.getLineHeight(0) + 4);
    this.headerItems[1] = new MenuItem(null, "" + panel.score, 0, scoreY, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
    for (int i = 0; i < this.headerItems.length; i++) {
      this.headerItems[i].setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
    }
    // The list starts 5 pixels above listTop.
    createListScreen(null, null, entries, true, listTop - 5, manager);
  }

  /**
   * Restarts the entry animation of every element, so update runs through status 0 again.
   */
  public final void activate()
  {
    if (this.titleItem != null) {
      this.titleItem.setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
    }
    int i;
    if (this.headerItems != null) {
      for (i = 0; i < this.headerItems.length; i++) {
        this.headerItems[i].setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      }
    }
    if (this.items != null) {
      for (i = 0; i < this.items.length; i++) {
        this.items[i].setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      }
    }
    if (this.footerItem != null) {
      this.footerItem.setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
    }
    this.itemStatus = 0;
    this.fullRepaint = true;
  }

  public final void setActive(boolean interrupted) {}

  /**
   * Appends text 34 or 35 to the label according to the checked state and shows the item
   * highlighted; index must be valid for both checkedFlags and items.
   */
  public final void setItemChecked(int index, String label, boolean checked)
  {
    this.checkedFlags[index] = checked;
    if (this.checkedFlags[index]) {
      this.items[index].setText(null, label + " " + MillionaireCanvas.texts[34], 0);
    } else {
      this.items[index].setText(null, label + " " + MillionaireCanvas.texts[35], 0);
    }
    this.items[index].setState(MenuItem.MENU_SHOW);
  }

  /**
   * Advances each element's animation by one step, including the subMenu's items.
   */
  private void updateAll()
  {
    if (this.titleItem != null) {
      this.titleItem.advance();
    }
    int i;
    if (this.headerItems != null) {
      for (i = 0; i < this.headerItems.length; i++) {
        this.headerItems[i].advance();
      }
    }
    for (i = 0; i < this.items.length; i++) {
      this.items[i].advance();
    }
    if (this.footerItem != null) {
      this.footerItem.advance();
    }
    if (this.subMenu != null) {
      for (i = 0; i < this.subMenu.items.length; i++) {
        this.subMenu.items[i].advance();
      }
    }
  }

  public final void update()
    throws Exception
  {
    if (this.showDecor) {
      MillionaireCanvas.bottomBar.advance();
    }
    // Status 0: the screen stays here until every item reaches MENU_SHOW_SMALL_ANIM.
    if (this.itemStatus == 0)
    {
      boolean allShown = true;
      updateAll();
      for (int j = 0; j < this.items.length; j++) {
        if (this.items[j].state != MenuItem.MENU_SHOW_SMALL_ANIM) {
          allShown = false;
        }
      }
      // An empty list waits for its title instead.
      if ((this.items.length == 0) && (this.titleItem != null) && (this.titleItem.state != MenuItem.MENU_SHOW_SMALL_ANIM)) {
        allShown = false;
      }
      if (allShown)
      {
        // Once all are shown, the selection is highlighted and hidden items are put in state 5.
        if (this.cycleSelection) {
          this.items[this.selectedIndex].setState(MenuItem.MENU_SHOW);
        }
        for (int j = 0; j < this.items.length; j++) {
          if (this.items[j].hidden) {
            this.items[j].setState((byte)5);
          }
        }
        if (this.indicatorsOnly) {
          // In indicator mode every even row is highlighted.
          for (int j = 0; j < this.items.length; j += 2)
          {
            this.items[j].setState(MenuItem.MENU_SHOW);
          }
        }
        this.itemStatus = 1;
      }
      this.fullRepaint = true;
      return;
    }
    // Status 3: when every item is MENU_FINISHED, a back action switches to resultScreen and the
    // manager gets the selected item's first line, or null for an empty list.
    if (this.itemStatus == 3)
    {
      boolean allGone = true;
      for (int k = 0; k < this.items.length; k++) {
        if (this.items[k].state != MenuItem.MENU_FINISHED) {
          allGone = false;
        }
      }
      if (allGone)
      {
        if ((this.actionType == 1) && (this.resultScreen != null))
        {
          MillionaireCanvas.setScreen(this.resultScreen);
        }
        if (this.menuManager != null) {
          this.menuManager.onAction(this, this.selectedIndex, this.items.length == 0 ? null : this.items[this.selectedIndex].lines[0], this.actionType);
        }
      }
      updateAll();
      this.fullRepaint = true;
      return;
    }
    // Status 2 follows an accepted soft key; back always takes the closing path below.
    if (this.itemStatus == 2)
    {
      // items that do not close the menu, and a text screen while confirmEnabled is set, report the
      // action right away
      if ((this.actionType != 1) && ((this.confirmEnabled) || (this.layoutMode != 1) && ((this.layoutMode != 0) || (!this.closesOnSelect[this.selectedIndex]))))
      {
        if (this.menuManager != null) {
          this.menuManager.onAction(this, this.selectedIndex, this.items[this.selectedIndex].lines[0], this.actionType);
        }
        // The soft keys return to their released frame and the menu goes idle, so it keeps taking
        // input.
        selectKeySprite.setFrame(0);
        backKeySprite.setFrame(0);
        this.softKeysChanged = true;
        this.itemStatus = 1;
        return;
      }
      // closeDelay starts at 4, so the pressed soft key shows for four updates before the items
      // begin to leave.
      if (--this.closeDelay <= 0)
      {
        // Every element, including the subMenu, switches to MENU_SHOW_ANIM as its leaving
        // animation; status 3 then waits until each item reports MENU_FINISHED.
        if (this.titleItem != null) {
          this.titleItem.setState(MenuItem.MENU_SHOW_ANIM);
        }
        int k;
        if (this.headerItems != null) {
          for (k = 0; k < this.headerItems.length; k++) {
            this.headerItems[k].setState(MenuItem.MENU_SHOW_ANIM);
          }
        }
        for (k = 0; k < this.items.length; k++) {
          this.items[k].setState(MenuItem.MENU_SHOW_ANIM);
        }
        if (this.subMenu != null)
        {
          for (k = 0; k < this.subMenu.items.length; k++) {
            this.subMenu.items[k].setState(MenuItem.MENU_SHOW_ANIM);
          }
          this.subMenu.itemStatus = 3;
        }
        if (this.footerItem != null) {
          this.footerItem.setState(MenuItem.MENU_SHOW_ANIM);
        }
        this.itemStatus = 3;
        selectKeySprite.setFrame(0);
        backKeySprite.setFrame(0);
        this.softKeysChanged = true;
        this.fullRepaint = true;
        return;
      }
    }
    else
    {
      // Status 1, idle: the subMenu is updated first and then keys are read.
      if (this.subMenu != null)
      {
        this.subMenu.update();
        if (this.reachedEnd) {
          return;
        }
      }
      // Input is ignored while a name is being typed.
      if (MillionaireCanvas.inputState != -1) {
        return;
      }
      if ((this.defaultScreen != null) && (!this.defaultScreen.reachedEnd)) {
        return;
      }
      // Key bits follow keyToFlag: 1 up, 2 down, 4 left, 8 right, 16 fire, 64 and 128 the soft
      // keys.
      if (MillionaireCanvas.consumeKey(1))
      {
        if ((this.cycleSelection) && (!this.autoPlay))
        {
          // The old selection drops back to the plain shown state before the index moves.
          this.items[this.selectedIndex].setState(MenuItem.MENU_SHOW_SMALL_ANIM);
          if (this.items[this.selectedIndex].hidden) {
            this.items[this.selectedIndex].setState((byte)5);
          }
          this.selectedIndex -= 1;
          if (this.selectedIndex < 0)
          {
            // Going up from the first item wraps to the last and scrolls to the final page: with
            // 12 items and 8 visible, scrollOffset becomes 4.
            this.selectedIndex = (this.items.length - 1);
            if (this.items.length > this.visibleCount)
            {
              this.scrollOffset = (this.items.length - this.visibleCount);
              if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
              }
              this.scrolled = true;
            }
            // Wrapping lets a default screen that has more rows than it shows take input again.
            if ((this.defaultScreen != null) && (this.defaultScreen.totalRows != this.defaultScreen.visibleCount)) {
              this.defaultScreen.reachedEnd = false;
            }
          }
          else if (this.selectedIndex < this.scrollOffset)
          {
            this.scrollOffset = this.selectedIndex;
            this.scrolled = true;
          }
          this.items[this.selectedIndex].setState(MenuItem.MENU_SHOW);
        }
        else
        {
          // Scrolling up is clamped at 0; at the top, a list wraps to its last page.
          if (this.scrollOffset > 0)
          {
            if (this.pagedScroll) {
              // In paged mode the current top row's marqueeOffset is reset before the view moves.
              this.items[this.scrollOffset].marqueeOffset = 0;
            }
            this.scrollOffset -= this.scrollStep;
            if (this.scrollOffset < 0) {
              this.scrollOffset = 0;
            }
            this.scrolled = true;
          }
          else if (this.layoutMode == 0)
          {
            this.scrollOffset = (this.totalRows - this.visibleCount);
          }
        }
      }
      else if (MillionaireCanvas.consumeKey(2))
      {
        if ((this.cycleSelection) && (!this.autoPlay))
        {
          this.items[this.selectedIndex].setState(MenuItem.MENU_SHOW_SMALL_ANIM);
          if (this.items[this.selectedIndex].hidden) {
            this.items[this.selectedIndex].setState((byte)5);
          }
          this.selectedIndex += 1;
          if (this.selectedIndex >= this.items.length)
          {
            // Going down from the last item wraps to the first and back to the top.
            this.selectedIndex = 0;
            if (this.items.length > this.visibleCount)
            {
              this.scrollOffset = 0;
              this.scrolled = true;
            }
          }
          else if (this.selectedIndex >= this.scrollOffset + this.visibleCount)
          {
            // Keeps the selection in the last visible row: with 8 visible and selectedIndex 8,
            // scrollOffset becomes 1.
            this.scrollOffset = (this.selectedIndex - this.visibleCount + 1);
            this.scrolled = true;
          }
          this.items[this.selectedIndex].setState(MenuItem.MENU_SHOW);
        }
        else if (this.scrollOffset + this.visibleCount < this.totalRows)
        {
          if (this.pagedScroll)
          {
            this.items[this.scrollOffset].marqueeOffset = 0;
          }
          this.scrollOffset += this.scrollStep;
          // Clamps to the last page: with 20 rows, 6 visible and offset 12, a step of 6 gives 18,
          // which is cut to 14.
          if (this.scrollOffset + this.visibleCount > this.totalRows) {
            this.scrollOffset = (this.totalRows - this.visibleCount);
          }
          this.scrolled = true;
        }
        else
        {
          // At the bottom a list wraps to its top, and with a subMenu present control passes to it
          // through reachedEnd.
          if (this.layoutMode == 0) {
            this.scrollOffset = 0;
          }
          if (this.subMenu != null) {
            this.reachedEnd = true;
          }
        }
      }
      else if ((MillionaireCanvas.consumeKey(16)) || (MillionaireCanvas.consumeKey(64)))
      {
        if (this.softKeyEnabled[0])
        {
          // Pending input is cleared so the same press is not read again.
          MillionaireCanvas.clearInput();
          selectKeySprite.setFrame(1);
          this.softKeysChanged = true;
          if (this.cycleSelection)
          {
            this.items[this.selectedIndex].setState(MenuItem.MENU_SELECT);
          }
          this.itemStatus = 2;
          this.closeDelay = 4;
          this.actionType = 0;
        }
      }
      else if (MillionaireCanvas.consumeKey(128))
      {
        // Back is accepted from soft key 128 when the back key is enabled or side arrows are
        // shown.
        if ((this.softKeyEnabled[1]) || (this.showSideArrows))
        {
          MillionaireCanvas.clearInput();
          backKeySprite.setFrame(1);
          this.softKeysChanged = true;
          this.itemStatus = 2;
          this.closeDelay = 4;
          this.actionType = 1;
        }
      }
      else if (MillionaireCanvas.consumeKey(4))
      {
        // Left and right report actions 2 and 3 at once with the text " ", leave itemStatus
        // unchanged and skip the scroll sync below.
        if (this.menuManager != null) {
          this.menuManager.onAction(this, this.selectedIndex, " ", (byte)2);
        }
        return;
      }
      else if (MillionaireCanvas.consumeKey(8))
      {
        if (this.menuManager != null) {
          this.menuManager.onAction(this, this.selectedIndex, " ", (byte)3);
        }
        return;
      }
      // In text layout the box follows scrollOffset, and scrolled tells paint to redraw.
      if ((this.layoutMode == 1) && (this.items[0].scrollIndex != this.scrollOffset))
      {
        this.scrolled = true;
        this.items[0].scrollIndex = this.scrollOffset;
      }
    }
  }

  public final void paint(Graphics g)
  {
    // fullRepaint is set on every call, so the whole screen is always redrawn and the clipped branch
    // below never runs.
    this.fullRepaint = true;
    if (this.subMenu != null) {
      this.fullRepaint = true;
    }
    if (this.fullRepaint)
    {
      // noBackground leaves whatever is already drawn under the menu.
      if (!this.noBackground) {
        engine.drawBackground(g);
      }
      if (this.showDecor) {
        MillionaireCanvas.bottomBar.draw(g);
      }
      if ((this.titleItem != null) && (this.defaultScreen == null)) {
        this.titleItem.draw(g);
      }
      if (this.infoPanel != null) {
        this.infoPanel.drawLifelines(g, 0);
      }
      if (this.footerItem != null) {
        this.footerItem.draw(g);
      }
      if (this.headerItems != null) {
        for (int i = 0; i < this.headerItems.length; i++)
        {
          // Header labels are drawn only while idle or selecting, just above each header value.
          if ((this.itemStatus == 1) || (this.itemStatus == 2)) {
            TextRenderer.draw(0, g, this.headerLabels[i], this.centerX, this.headerItems[i].posY - TextRenderer.getBaseline(0) - 2, Graphics.TOP | Graphics.HCENTER);
          }
          this.headerItems[i].draw(g);
        }
      }
    }
    else if (this.scrolled)
    {
      if (!this.noBackground)
      {
        g.setClip(0, this.contentTop - MillionaireCanvas.sprites[3].height, super.screenWidth, this.contentBottom - this.contentTop + (MillionaireCanvas.sprites[3].height << 1));
        engine.drawBackground(g);
      }
      g.setClip(0, 0, super.screenWidth, super.screenHeight);
    }
    // Rows are laid out from contentTop+rowHeight, each one its own height plus rowHeight below
    // the previous, stopping at visibleCount rows or the end of the list.
    if (this.layoutMode == 0)
    {
      int y = this.contentTop + this.rowHeight;
      int index;
      for (int row = 0; (row < this.visibleCount) && ((index = row + this.scrollOffset) < this.items.length); row++)
      {
        this.items[index].setPosition(0, y);
        this.items[index].draw(g);
        y += this.items[index].getHeight() + this.rowHeight;
      }
    }
    else
    {
      if (this.subMenu != null) {
        // With a subMenu, the text box is placed under the title with room for the up arrow.
        this.items[0].posY = (this.titleItem.posY + this.titleItem.getHeight() + MillionaireCanvas.sprites[3].height + 2);
      }
      this.items[0].draw(g);
    }
    // The chosen friend's portrait sits in the room the text item leaves at its foot.
    if ((this.showPortrait) && (MillionaireCanvas.friendPortraits != null) && (this.itemStatus != 0) && (this.itemStatus != 3)) {
      MillionaireCanvas.friendPortraits[engine.friendOrder[engine.friendSelection]].drawAnchored(g, this.centerX, this.items[0].posY + this.items[0].boxHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }
    // The up arrow shows when scrolled down, in paged mode, or when a list is longer than its
    // window, and the down arrow likewise; indicator mode moves both 12 pixels further out.
    if ((this.fullRepaint) || (this.scrolled))
    {
      if ((this.itemStatus == 1) && (this.defaultScreen == null) && (this.subMenu == null))
      {
        int arrowGap = 0;
        if (this.indicatorsOnly) {
          arrowGap = 12;
        }
        if ((this.scrollOffset > 0) || (this.pagedScroll) || ((this.layoutMode == 0) && (this.visibleCount < this.totalRows))) {
          MillionaireCanvas.sprites[3].draw(g, (super.screenWidth - MillionaireCanvas.sprites[3].width) / 2, this.contentTop - MillionaireCanvas.sprites[3].height - arrowGap);
        }
        if ((this.scrollOffset + this.visibleCount < this.totalRows) || (this.pagedScroll) || ((this.layoutMode == 0) && (this.visibleCount < this.totalRows))) {
          MillionaireCanvas.sprites[2].draw(g, (super.screenWidth - MillionaireCanvas.sprites[3].width) / 2, this.contentBottom + arrowGap);
        }
      }
    }
    // Soft keys are drawn only while idle or selecting, not during the entry or leaving animation.
    if (((this.fullRepaint) || (this.softKeysChanged) || (this.scrolled)) && (this.itemStatus != 0) && (this.itemStatus != 3))
    {
      if (this.softKeyEnabled[0]) {
        engine.drawSoftkey(g, 64, selectKeySprite);
      }
      if (this.softKeyEnabled[1]) {
        engine.drawSoftkey(g, 128, backKeySprite);
      }
    }
    if (this.subMenu != null)
    {
      // The subMenu's content starts 3 pixels below the text box.
      this.subMenu.contentTop = (this.items[0].posY + this.items[0].boxHeight + 3);
      this.subMenu.paint(g);
    }
    // Side arrows are drawn only while idle; unless autoPlay is set, this branch reads titleItem,
    // which must then be present.
    if ((this.showSideArrows) && (this.itemStatus == 1))
    {
      this.arrowY = MillionaireCanvas.scale150(8);
      this.arrowY -= 2;
      engine.updateStats();
      if (this.autoPlay)
      {
        this.arrowY -= 2;
        this.arrowX = MillionaireCanvas.scale150(23);
      }
      else
      {
        // Without autoPlay the arrows' height is scale150(8) - 2 + 39 minus half the title height.
        this.arrowY += 39 - (this.titleItem.getHeight() >> 1);
        this.arrowX = MillionaireCanvas.scale150(5);
      }
      // arrows bounce outwards every few frames
      int bounce = (MillionaireCanvas.frameCounter & 0x8) > 0 ? MillionaireCanvas.scale150(2) : 0;
      // frameCounter & 8 is non-zero for frames 8 to 15 of every 16, so the arrows sit out for
      // eight frames and in for eight; the left arrow moves left by bounce.
      MillionaireCanvas.sideArrows[0].draw(g, this.arrowX - bounce, this.arrowY);
      // The right arrow is mirrored across the screen width.
      MillionaireCanvas.sideArrows[1].draw(g, bounce + super.screenWidth - (MillionaireCanvas.sideArrows[1].width + this.arrowX), this.arrowY);
    }
    // The dirty flags last one frame and are raised again by update or the next paint.
    this.fullRepaint = false;
    this.scrolled = false;
    this.softKeysChanged = false;
  }
}

/*
 * Draws a two-page menu with a system submenu, confirmation prompts and message overlays, and
 * turns key presses into changes of the single mode field or into calls on the MobilePet midlet.
 * keyPressed, activateMenuItem and confirmSubmenu write mode, the three cursors and messageText.
 * render reads only those fields plus the shared UiUtil and GameStrings data to draw the current
 * state. Each key path ends with repaint so the new state is shown. loadImages must run before the
 * first paint, since render draws the title and arrow images without a null check.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen drawn on a canvas.
 * Mode 0 = first menu page, 10 = second menu page, 4/44 = message boxes,
 * 1/2/3 = confirmation prompts, 5 = system submenu,
 * 6/7 = reset/suspend confirmation, 8/9 = their result messages.
 */
public class MenuScreen extends AnimatedCanvas {
    /**
     * Drives both drawing and key handling. Modes 4 and 44 are overlays on the first and second
     * page, so render draws the page beneath them. Modes 8 and 9 are overlays drawn over the bare
     * background.
     */
    private int mode = 0;
    private MobilePet midlet = null;
    /**
     * Queried in activateMenuItem to gate first-page entries: getState() == 2 and getGender() ==
     * -1 each block an entry and show a message instead.
     */
    private Sim session = null;
    private Image titleImage = null;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private int menuGap = 10;
    private int titleHeight = 19;
    private int rowHeight = 18;
    /**
     * Selected index in mainMenuItems. Like the other cursors it is kept across mode changes, so
     * returning to a page restores its selection.
     */
    private int titleCursor = 0;
    /**
     * Selected index in optionsMenuItems, the list on the second page (modes 10 and 44).
     */
    private int menuCursor = 0;
    private boolean dirty = false;
    /**
     * Selected index in systemMenuItems for mode 5; confirmSubmenu maps 0, 1 and 2 to actions.
     */
    private int submenuCursor = 0;
    /**
     * Text shown in the overlay of modes 4, 44, 8 and 9; it is set just before switching into one
     * of those modes.
     */
    private String messageText = "";

    public MenuScreen(MobilePet midlet, Sim session) {
        super();
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.session = session;
        UiUtil.refreshSoundItems();
    }

    public void loadImages() {
        this.titleImage = UiUtil.loadImage("/menu_title.png");
        this.arrowLeftImage = UiUtil.loadImage("/arrow_left.png");
        this.arrowRightImage = UiUtil.loadImage("/arrow_right.png");
        // Resetting to mode 0 makes a freshly loaded screen open on the first page, whatever
        // prompt or overlay was showing before.
        this.mode = 0;
    }

    /**
     * Drops the image references so the heap can reclaim them. render dereferences these fields,
     * so it cannot run again until loadImages has been called.
     */
    public void releaseImages() {
        this.titleImage = null;
        this.arrowRightImage = null;
        this.arrowLeftImage = null;
        System.gc();
    }

    /**
     * Sets the mode with no range check. A value that render and keyPressed do not handle leaves
     * only the background drawn, and every key does nothing but repaint.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Empty: nothing changes per tick, and the screen is redrawn only after key events call
     * repaint.
     */
    public void update(int tick) {
    }

    public void render(Graphics g, int width, int height) {
        // The width and height arguments are ignored. Full-screen mode is reasserted and the
        // canvas size is re-read each frame, so the layout below uses the current dimensions.
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        int headerH = UiUtil.horizonY;
        // Two gradient bands split at UiUtil.horizonY, with a black line drawn on the split.
        UiUtil.drawGradient(0x00979083, 0x00BBB19F, g, 0, 0, this.width, headerH);
        UiUtil.drawGradient(0x00737373, 0x00CCCCCC, g, 0, headerH, this.width, this.height - headerH);
        g.setColor(0);
        g.drawLine(0, headerH, this.width, headerH);
        if (UiUtil.defaultBackground != null) {
            // With BOTTOM | LEFT anchoring, the image is right-aligned and its bottom edge sits 27
            // pixels below the horizon line.
            g.drawImage(UiUtil.defaultBackground, this.width - UiUtil.defaultBackground.getWidth(), headerH + 27, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Centres the dialog panel; e.g. a 240-pixel-wide canvas and dialogWidth 200 give panelX =
        // (240 - 200) / 2 = 20.
        int panelX = (this.getWidth() - UiUtil.dialogWidth) / 2;
        int panelY = (this.getHeight() - UiUtil.dialogHeight) / 2;

        // Modes without a menu page underneath: 5, the prompts 1/2/3, 6 and 7. Modes 8 and 9 also
        // land here but match no inner case, so only the background is drawn before the overlay at
        // the end.
        if (this.mode != 0 && this.mode != 10 && this.mode != 4 && this.mode != 44) {
            if (this.mode == 5) {
                UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
                // The title straddles the top edge of the panel by half its height. It is clamped
                // to y = 2 so it stays on screen when the panel is near the top.
                int ty = panelY - this.titleImage.getHeight() / 2;
                if (ty < 2) ty = 2;
                g.drawImage(this.titleImage, (this.getWidth() - this.titleImage.getWidth()) / 2, ty, Graphics.TOP | Graphics.LEFT);
                // The start y centres the list using 15 pixels per item, although each row
                // advances 17. E.g. height 320 and three items give y = (320 - 45) / 2 = 137.
                int y = (this.getHeight() - GameStrings.systemMenuItems.length * 15) / 2;
                for (int i = 0; i < GameStrings.systemMenuItems.length; i++) {
                    if (this.submenuCursor == i) {
                        // The selected item is drawn twice, the second copy one pixel up and left,
                        // so it stands out from the fontDisabled rows.
                        UiUtil.fontAliased.drawString(g, GameStrings.systemMenuItems[i], (this.getWidth() - UiUtil.fontAliased.stringWidth(GameStrings.systemMenuItems[i])) / 2, y - 2);
                        UiUtil.fontAliased.drawString(g, GameStrings.systemMenuItems[i], (this.getWidth() - UiUtil.fontAliased.stringWidth(GameStrings.systemMenuItems[i])) / 2 - 1, y - 2 - 1);
                        y += 17;
                    } else {
                        UiUtil.fontDisabled.drawString(g, GameStrings.systemMenuItems[i], (this.getWidth() - UiUtil.fontDisabled.stringWidth(GameStrings.systemMenuItems[i])) / 2, y - 2);
                        y += 17;
                    }
                }
                // Item 0 calls toggleSound in confirmSubmenu, so its soft key shows the change
                // label rather than select.
                if (this.submenuCursor == 0) {
                    UiUtil.drawLeftLabel(g, this, GameStrings.changeCommand);
                } else {
                    UiUtil.drawLeftLabel(g, this, GameStrings.selectCommand);
                }
                UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
            } else if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
                UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
                // Modes 1 and 2 share one text and differ only in where the right soft key returns
                // (mode 0 or mode 10). Mode 3 uses another text, and confirming it calls
                // showMoreGames.
                String msg = (this.mode == 1 || this.mode == 2) ? GameStrings.exitConfirmTitle : GameStrings.exitConfirmMessage;
                // Text is wrapped to the panel width less 20 pixels of margin, then split on
                // newlines. Each line is centred and advanced by the font height plus 3.
                String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(msg, UiUtil.dialogWidth - 20));
                // The vertical start centres the whole block; e.g. 2 lines at font height 12 on a
                // 320 canvas give (320 - 2 * 15) / 2 = 145.
                int ly = (this.getHeight() - lines.length * (UiUtil.fontThin.getHeight() + 3)) / 2;
                for (int i = 0; i < lines.length; i++) {
                    UiUtil.fontThin.drawString(g, lines[i], (this.getWidth() - UiUtil.fontThin.stringWidth(lines[i])) / 2, ly);
                    ly += UiUtil.fontThin.getHeight() + 3;
                }
                UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
                // The left soft key confirms (Yes) and the right soft key cancels (No), matching
                // keyPressed.
                UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);
            } else if (this.mode == 6) {
                // Same layout as the prompts above, with the reset question; confirming runs
                // resetIdol and resetLook.
                UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
                String msg = GameStrings.resetConfirmMessage;
                String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(msg, UiUtil.dialogWidth - 20));
                int ly = (this.getHeight() - lines.length * (UiUtil.fontThin.getHeight() + 3)) / 2;
                for (int i = 0; i < lines.length; i++) {
                    UiUtil.fontThin.drawString(g, lines[i], (this.getWidth() - UiUtil.fontThin.stringWidth(lines[i])) / 2, ly);
                    ly += UiUtil.fontThin.getHeight() + 3;
                }
                UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
                UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);
            } else if (this.mode == 7) {
                // Same layout again for the hibernate question; confirming calls hibernate and
                // moves to mode 9.
                UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
                String msg = GameStrings.hibernateConfirmMessage;
                String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(msg, UiUtil.dialogWidth - 20));
                int ly = (this.getHeight() - lines.length * (UiUtil.fontThin.getHeight() + 3)) / 2;
                for (int i = 0; i < lines.length; i++) {
                    UiUtil.fontThin.drawString(g, lines[i], (this.getWidth() - UiUtil.fontThin.stringWidth(lines[i])) / 2, ly);
                    ly += UiUtil.fontThin.getHeight() + 3;
                }
                UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
                UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);
            }
        } else {
            // Modes 0, 10, 4 and 44: the menu page is drawn here, and for 4 and 44 the message
            // overlay is added on top at the end.
            UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
            // The arrow points toward the other page: right on the first page (RIGHT or 6 moves to
            // mode 10), left on the second (LEFT or 4 returns to mode 0).
            if (this.mode == 0 || this.mode == 4) {
                g.drawImage(this.arrowRightImage, panelX + UiUtil.dialogWidth - this.arrowRightImage.getWidth() - 15, panelY + UiUtil.dialogHeight - this.arrowRightImage.getHeight() - 15, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.arrowLeftImage, panelX + 15, panelY + UiUtil.dialogHeight - this.arrowLeftImage.getHeight() - 15, Graphics.TOP | Graphics.LEFT);
            }
            int ty = panelY - this.titleImage.getHeight() / 2;
            if (ty < 2) ty = 2;
            g.drawImage(this.titleImage, (this.getWidth() - this.titleImage.getWidth()) / 2, ty, Graphics.TOP | Graphics.LEFT);
            if (this.mode == 0 || this.mode == 4) {
                // Rows advance 17 pixels, with 25 after the second-to-last item to set the last
                // one apart. E.g. height 320 and seven items start at y = 107, put item 5 at 192
                // and the last item at 217.
                int y = (this.getHeight() - GameStrings.mainMenuItems.length * 15) / 2;
                for (int i = 0; i < GameStrings.mainMenuItems.length; i++) {
                    if (this.titleCursor == i) {
                        UiUtil.fontAliased.drawString(g, GameStrings.mainMenuItems[i], (this.getWidth() - UiUtil.fontAliased.stringWidth(GameStrings.mainMenuItems[i])) / 2, y - 2);
                        UiUtil.fontAliased.drawString(g, GameStrings.mainMenuItems[i], (this.getWidth() - UiUtil.fontAliased.stringWidth(GameStrings.mainMenuItems[i])) / 2 - 1, y - 2 - 1);
                        if (i == GameStrings.mainMenuItems.length - 2) y += 25; else y += 17;
                    } else {
                        UiUtil.fontDisabled.drawString(g, GameStrings.mainMenuItems[i], (this.getWidth() - UiUtil.fontDisabled.stringWidth(GameStrings.mainMenuItems[i])) / 2, y - 2);
                        if (i == GameStrings.mainMenuItems.length - 2) y += 25; else y += 17;
                    }
                }
            } else if (this.mode == 10 || this.mode == 44) {
                int y = (this.getHeight() - GameStrings.optionsMenuItems.length * 15) / 2;
                for (int i = 0; i < GameStrings.optionsMenuItems.length; i++) {
                    // A hidden entry is skipped with continue before y advances, so it leaves no
                    // gap in the list. The up/down handling in keyPressed jumps around it.
                    if (!this.midlet.showMoreGamesMenu && i == GameStrings.moreGamesIndex) continue;
                    if (this.menuCursor == i) {
                        UiUtil.fontAliased.drawString(g, GameStrings.optionsMenuItems[i], (this.getWidth() - UiUtil.fontAliased.stringWidth(GameStrings.optionsMenuItems[i])) / 2, y - 2);
                        UiUtil.fontAliased.drawString(g, GameStrings.optionsMenuItems[i], (this.getWidth() - UiUtil.fontAliased.stringWidth(GameStrings.optionsMenuItems[i])) / 2 - 1, y - 2 - 1);
                        if (i == GameStrings.optionsMenuItems.length - 2) y += 25; else y += 17;
                    } else {
                        UiUtil.fontDisabled.drawString(g, GameStrings.optionsMenuItems[i], (this.getWidth() - UiUtil.fontDisabled.stringWidth(GameStrings.optionsMenuItems[i])) / 2, y - 2);
                        if (i == GameStrings.optionsMenuItems.length - 2) y += 25; else y += 17;
                    }
                }
            }
            // Soft key labels are drawn here only for the bare pages; for 4 and 44 the overlay
            // draws its own.
            if (this.mode == 0 || this.mode == 10) {
                UiUtil.drawLeftLabel(g, this, GameStrings.selectCommand);
                UiUtil.drawRightLabel(g, this, GameStrings.showIdolCommand);
            }
        }

        // Message overlay on the smaller list-sized panel, drawn last so it covers whatever the
        // mode drew beneath it.
        if (this.mode == 4 || this.mode == 44 || this.mode == 8 || this.mode == 9) {
            UiUtil.drawPanel(g, (this.getWidth() - UiUtil.listWidth) / 2, (this.getHeight() - UiUtil.listHeight) / 2, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);
            String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(this.messageText, UiUtil.listWidth - 20));
            int ly = (this.getHeight() - lines.length * (UiUtil.fontThin.getHeight() + 3)) / 2;
            for (int i = 0; i < lines.length; i++) {
                UiUtil.fontThin.drawString(g, lines[i], (this.getWidth() - UiUtil.fontThin.stringWidth(lines[i])) / 2, ly);
                ly += UiUtil.fontThin.getHeight() + 3;
            }
            // The label side follows keyPressed. Mode 44 closes on the right soft key, while 8 and
            // 9 close only on the left. Mode 4 closes on either.
            if (this.mode == 44) {
                UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
            } else {
                UiUtil.drawLeftLabel(g, this, GameStrings.okCommand);
            }
        }
    }

    /**
     * Acts on submenuCursor: 0 toggles sound and stays in mode 5, while 1 and 2 open the reset and
     * hibernate prompts. The high woodblock plays for every choice, and serviceRepaints makes the
     * redraw finish before returning.
     */
    private void confirmSubmenu() {
        switch (this.submenuCursor) {
            case 0:
                UiUtil.toggleSound();
                break;
            case 1:
                this.mode = 6;
                break;
            case 2:
                this.mode = 7;
                break;
        }
        UiUtil.playWoodblockHigh();
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Runs the selected entry of the current page. keyPressed calls it on the left soft key or
     * FIRE/5, and only in modes 0 and 10.
     */
    private void activateMenuItem() {
        if (this.mode == 0) {
            switch (this.titleCursor) {
                case 0:
                    // For entries 0 to 2 the state check comes first, so when state is 2 and
                    // gender is -1, noReviewMessage is the one shown.
                    if (this.session.getState() == 2) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.noReviewMessage;
                    } else if (this.session.getGender() == -1) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.incompleteProfileMessage;
                    } else {
                        UiUtil.playWoodblockHighAgain();
                        this.midlet.showWardrobe();
                    }
                    break;
                case 1:
                    if (this.session.getState() == 2) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.noReviewMessage;
                    } else if (this.session.getGender() == -1) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.incompleteProfileMessage;
                    } else {
                        UiUtil.playWoodblockHighAgain();
                        this.midlet.showDance();
                    }
                    break;
                case 2:
                    if (this.session.getState() == 2) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.noReviewMessage;
                    } else if (this.session.getGender() == -1) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.incompleteProfileMessage;
                    } else {
                        UiUtil.playWoodblockHighAgain();
                        this.midlet.showFestival();
                    }
                    break;
                case 3:
                    // Entries 3 to 5 only need a gender to be set; state 2 does not block them.
                    if (this.session.getGender() == -1) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.incompleteProfileMessage;
                    } else {
                        UiUtil.playWoodblockHigh();
                        this.midlet.showHighScores();
                    }
                    break;
                case 4:
                    if (this.session.getGender() == -1) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.incompleteProfileMessage;
                    } else {
                        UiUtil.playWoodblockHigh();
                        this.midlet.showOptions();
                    }
                    break;
                case 5:
                    if (this.session.getGender() == -1) {
                        UiUtil.playWoodblockLow();
                        this.mode = 4;
                        this.messageText = GameStrings.incompleteProfileMessage;
                    } else {
                        UiUtil.playWoodblockHigh();
                        this.midlet.showPauseMenu();
                    }
                    break;
                // The last entry opens prompt 1, whose right soft key returns to this page.
                case 6:
                    UiUtil.playWoodblockHigh();
                    this.mode = 1;
                    break;
            }
        } else if (this.mode == 10) {
            // Every second-page entry plays the high woodblock before acting, while the first page
            // picks its sound per outcome.
            UiUtil.playWoodblockHigh();
            switch (this.menuCursor) {
                case 0:
                    this.mode = 5;
                    break;
                case 1:
                    // No mode change here, so mode stays 10.
                    this.midlet.showShop();
                    break;
                case 2:
                    // Fills aboutFormat with the MIDlet-Name, MIDlet-Version and MIDlet-Vendor
                    // application properties and shows it in overlay 44, which returns to mode 10.
                    this.messageText = GameStrings.formatThree(GameStrings.aboutFormat, this.midlet.getAppProperty("MIDlet-Name"), this.midlet.getAppProperty("MIDlet-Version"), this.midlet.getAppProperty("MIDlet-Vendor"));
                    this.mode = 44;
                    break;
                case 3:
                    this.mode = 3;
                    break;
                case 4:
                    this.mode = 2;
                    break;
            }
        }
        this.repaint();
        this.serviceRepaints();
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Soft keys are checked first and each of their branches returns, so game actions are read
     * only for other keys. The left soft key and FIRE/5 confirm the same actions in most modes,
     * while the right soft key backs out one level.
     */
    public void keyPressed(int keyCode) {
        if (UiUtil.isLeftSoftKey(keyCode)) {
            // Modes 1 and 2 both lead to showExitScreen(true); mode 3 leads to showMoreGames.
            if (this.mode == 1 || this.mode == 2) {
                UiUtil.playWoodblockHigh();
                this.midlet.showExitScreen(true);
            } else if (this.mode == 3) {
                UiUtil.playWoodblockHigh();
                this.midlet.showMoreGames();
            } else if (this.mode == 0 || this.mode == 10) {
                this.activateMenuItem();
            } else if (this.mode == 5) {
                this.confirmSubmenu();
            } else if (this.mode == 6) {
                UiUtil.playWoodblockHigh();
                this.midlet.resetIdol();
                this.midlet.resetLook();
                this.messageText = GameStrings.resetDoneMessage;
                // Mode 8 shows resetDoneMessage; confirming it sets mode 0 and calls showIdol.
                this.mode = 8;
            } else if (this.mode == 7) {
                UiUtil.playWoodblockHigh();
                this.midlet.hibernate();
                this.messageText = GameStrings.hibernateDoneMessage;
                this.mode = 9;
            } else if (this.mode == 8) {
                this.mode = 0;
                this.midlet.showIdol();
            } else if (this.mode == 9) {
                this.midlet.showExitScreen(true);
            } else if (this.mode == 4) {
                this.mode = 0;
                this.repaint();
                return;
            }
            this.repaint();
            this.serviceRepaints();
            return;
        }
        if (UiUtil.isRightSoftKey(keyCode)) {
            if (this.mode == 1) {
                UiUtil.playWoodblockLow();
                this.mode = 0;
            } else if (this.mode == 2) {
                UiUtil.playWoodblockLow();
                this.mode = 10;
            } else if (this.mode == 3) {
                UiUtil.playWoodblockLow();
                this.mode = 10;
            } else if (this.mode == 0 || this.mode == 10) {
                UiUtil.playWoodblockLow();
                this.midlet.showIdol();
            } else if (this.mode == 5) {
                UiUtil.playWoodblockLow();
                this.mode = 10;
            } else if (this.mode == 6 || this.mode == 7) {
                UiUtil.playWoodblockLow();
                this.mode = 5;
            } else if (this.mode == 4) {
                this.mode = 0;
                this.repaint();
                return;
            } else if (this.mode == 44) {
                this.mode = 10;
                this.repaint();
                return;
            }
            this.repaint();
            this.serviceRepaints();
            return;
        }
        // getGameAction lets the directional keys and the number keys 2, 4, 5, 6 and 8 drive the
        // same moves.
        int action = this.getGameAction(keyCode);
        if (this.mode == 0) {
            if (keyCode == KEY_NUM2 || action == UP) {
                // UP and DOWN wrap at both ends; with seven items, UP from 0 goes to 6 and DOWN
                // from 6 goes to 0.
                this.titleCursor = this.titleCursor == 0 ? GameStrings.mainMenuItems.length - 1 : this.titleCursor - 1;
            } else if (keyCode == KEY_NUM8 || action == DOWN) {
                this.titleCursor = this.titleCursor == GameStrings.mainMenuItems.length - 1 ? 0 : this.titleCursor + 1;
            } else if (keyCode == KEY_NUM6 || action == RIGHT) {
                this.mode = 10;
            } else if (keyCode == KEY_NUM5 || action == FIRE) {
                this.activateMenuItem();
            }
        } else if (this.mode == 10) {
            if (keyCode == KEY_NUM2 || action == UP) {
                // While the entry at moreGamesIndex is hidden, UP from the last item goes to
                // moreGamesIndex - 1, and DOWN from moreGamesIndex - 1 goes to the last item. This
                // steps over the slot between them; e.g. with five items and moreGamesIndex 3, UP
                // from 4 gives 2.
                if (!this.midlet.showMoreGamesMenu) {
                    if (this.menuCursor == 0) {
                        this.menuCursor = GameStrings.optionsMenuItems.length - 1;
                    } else {
                        this.menuCursor = this.menuCursor == GameStrings.optionsMenuItems.length - 1 ? GameStrings.moreGamesIndex - 1 : this.menuCursor - 1;
                    }
                } else {
                    this.menuCursor = this.menuCursor == 0 ? GameStrings.optionsMenuItems.length - 1 : this.menuCursor - 1;
                }
            } else if (keyCode == KEY_NUM8 || action == DOWN) {
                if (!this.midlet.showMoreGamesMenu) {
                    if (this.menuCursor == GameStrings.optionsMenuItems.length - 1) {
                        this.menuCursor = 0;
                    } else {
                        this.menuCursor = this.menuCursor == GameStrings.moreGamesIndex - 1 ? GameStrings.optionsMenuItems.length - 1 : this.menuCursor + 1;
                    }
                } else {
                    this.menuCursor = this.menuCursor == GameStrings.optionsMenuItems.length - 1 ? 0 : this.menuCursor + 1;
                }
            } else if (keyCode == KEY_NUM4 || action == LEFT) {
                this.mode = 0;
            } else if (keyCode == KEY_NUM5 || action == FIRE) {
                this.activateMenuItem();
            }
        } else if (this.mode == 5) {
            if (keyCode == KEY_NUM2 || action == UP) {
                this.submenuCursor = this.submenuCursor == 0 ? GameStrings.systemMenuItems.length - 1 : this.submenuCursor - 1;
            } else if (keyCode == KEY_NUM8 || action == DOWN) {
                this.submenuCursor = this.submenuCursor == GameStrings.systemMenuItems.length - 1 ? 0 : this.submenuCursor + 1;
            } else if (keyCode == KEY_NUM5 || action == FIRE) {
                this.confirmSubmenu();
            }
        } else if (this.mode == 4) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                this.mode = 0;
                this.repaint();
            }
            return;
        } else if (this.mode == 44) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                this.mode = 10;
                this.repaint();
            }
            return;
        } else if (this.mode == 1 || this.mode == 2) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                UiUtil.playWoodblockHigh();
                this.midlet.showExitScreen(true);
            }
        } else if (this.mode == 3) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                UiUtil.playWoodblockHigh();
                this.midlet.showMoreGames();
            }
        } else if (this.mode == 6) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                UiUtil.playWoodblockHigh();
                this.midlet.resetIdol();
                this.midlet.resetLook();
                this.messageText = GameStrings.resetDoneMessage;
                this.mode = 8;
            }
        } else if (this.mode == 7) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                UiUtil.playWoodblockHigh();
                this.midlet.hibernate();
                this.messageText = GameStrings.hibernateDoneMessage;
                this.mode = 9;
            }
        } else if (this.mode == 8) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                // Mode is set to 0 before showIdol so the menu reopens on the first page.
                this.mode = 0;
                this.midlet.showIdol();
            }
        } else if (this.mode == 9) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                this.midlet.showExitScreen(true);
            }
        }

        // Every path that reaches here repaints and waits for the paint, so a cursor move shows at
        // once.
        this.repaint();
        this.serviceRepaints();
    }
}

/*
 * Shows the pet on a sky-and-ground backdrop with a mood bubble. While the game state is 0, a
 * dialog lets the player pick a gender and type a name of up to eight characters by phone-keypad
 * multi-tap. update() tracks state changes and blinking, render() chooses what to draw from
 * stateChanged, entering and showNameError, and keyPressed edits nameCodes through typeDigit,
 * which rebuilds petName from them. Confirming a non-blank name stores it and the gender in the
 * Sim and opens the wardrobe. render uses images that onShow loads and onHide releases.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PetNameScreen extends AnimatedCanvas
{
   /**
    * Multi-tap rows indexed by key: 0 to 9 are the number keys and 10 is the fire key, which only
    * yields a space. Each repeat press of a key steps one entry further and wraps, so key 2 goes
    * a, b, c, A, B, C, 2, space.
    */
   private char[][] charTable =
   {
      {'0', ' '},
      {'1', ' '},
      {'a', 'b', 'c', 'A', 'B', 'C', '2', ' '},
      {'d', 'e', 'f', 'D', 'E', 'F', '3', ' '},
      {'g', 'h', 'i', 'G', 'H', 'I', '4', ' '},
      {'j', 'k', 'l', 'J', 'K', 'L', '5', ' '},
      {'m', 'n', 'o', 'M', 'N', 'O', '6', ' '},
      {'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7', ' '},
      {'t', 'u', 'v', 'T', 'U', 'V', '8', ' '},
      {'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9', ' '},
      {' '}
   };
   
   private MobilePet pet = null;
   private Sim gameState = null;
   private WardrobeScreen wardrobe = null;
   private NameInput avatar = null;
   private int refreshDelay = 50;
   private boolean loaded = false;
   private Thread animThread = null;
   private boolean entering = false;
   private boolean exiting = false;
   private Image backgroundImage = null;
   private Image boySelectImage = null;
   private Image girlSelectImage = null;
   private boolean boySelected = true;
   private Image bubbleImage;
   /**
    * Name slot under the cursor, 0 to 7.
    */
   public int cursorPos = 0;
   /**
    * 0 is the gender row and 1 the name field.
    */
   public int focusField = 0;
   private String petName = "Rocker   ";
   /**
    * One [key, entry] pair per name character, addressing charTable. petName is rebuilt entirely
    * from these, so they must match its initial text: {7, 6} is row 7, entry 6, 'R'. Only the
    * first eight pairs are drawn and editable; the ninth stays a space that trim() removes.
    */
   private int[][] nameCodes = {{7, 6}, {6, 2}, {2, 2}, {5, 1}, {3, 1}, {7, 2}, {0, 1}, {0, 1}, {0, 1}};
   /**
    * Last state read from Sim: -100 before onShow and -1 after onHide; paintAvatar uses it as an
    * index into the mood string arrays.
    */
   private int lastState = -100;
   /**
    * False makes render paint only the loading placeholder.
    */
   private boolean stateChanged = false;
   /**
    * Set by a 3% roll in update and cleared on the next update, giving a one-tick blink.
    */
   private boolean blinkOn = false;
   private boolean showNameError = false;
   private int frameCount = 1;
   private int screenWidth = 0;
   private int screenHeight = 0;
   
   
   
   /**
    * Image loading is left to onShow; here the NameInput avatar is only built from the wardrobe
    * and Sim.
    */
   public PetNameScreen(MobilePet petRef, Sim state, WardrobeScreen res, int width, int height)
   {
      super(width, height);
      
      screenWidth = width;
      screenHeight = height;
      
      pet = petRef;
      gameState = state;
      wardrobe = res;
      
      avatar = new NameInput(res, state);
   }
   
   
   /**
    * Syncing lastState here keeps the next update from treating the current state as a change.
    */
   public void onShow()
   {
      boySelectImage = UiUtil.loadImage("/boy_girl_select.png");
      girlSelectImage = UiUtil.loadImage("/boy_girl_deselect.png");
      
      showNameError = false;
      bubbleImage = UiUtil.loadImage("/bubble.png");
      
      avatar.loadImages(false);
      lastState = gameState.getState();
      stateChanged = true;
   }
   
   
   /**
    * Dropping stateChanged means a render before the next onShow paints only the placeholder, not
    * the released images.
    */
   public void onHide()
   {
      animThread = null;
      boySelectImage = null;
      girlSelectImage = null;
      bubbleImage = null;
      
      avatar.releaseImages();
      stateChanged = false;
      lastState = -1;
      
      System.gc();
   }
   
   
   /**
    * Plays music for the state recorded by onShow or update: 'snore' for state 5, nothing for
    * state 0 and 'fanfare' for any other.
    */
   public void onStart()
   {
      if (lastState == 5)
         UiUtil.playMidi("snore");
      else if (lastState != 0)
         UiUtil.playMidi("fanfare");
   }
   
   
   public void reset()
   {
   }
   
   
   /**
    * On a state change, stateChanged is lowered and raised again around the mouth refresh. State 0
    * switches name entry on, and only confirming a name in keyPressed switches it off.
    */
   public void update(int delta)
   {
      if (gameState.getState() != lastState)
      {
         stateChanged = false;
         
         if (gameState.getState() != 0)
            avatar.refreshMouth();
         
         lastState = gameState.getState();
         stateChanged = true;
      }
      
      if (gameState.getState() == 0)
         entering = true;
      
      //Random blinking, independent of the state.
      
      if (!blinkOn)
      {
         if (UiUtil.randomInt(100) < 3)
            blinkOn = true;
      }
      else
         blinkOn = false;
   }
   
   
   /**
    * Sky and ground gradients meet at UiUtil.horizonY under a black line, and the default
    * background is right-aligned with its bottom 27 px below the horizon. The local screenWidth
    * and screenHeight hide the fields of the same name.
    */
   public void render(Graphics g, int width, int height)
   {
      setFullScreenMode(true);      
      
      int screenWidth = getWidth(), screenHeight = getHeight();
      int horizonY = UiUtil.horizonY;
      
      
      //Sky
      UiUtil.drawGradient(0x979083, 0xBBB19F, g, 0, 0, screenWidth, horizonY);
      //Ground
      UiUtil.drawGradient(0x737373, 0xCCCCCC, g, 0, horizonY, screenWidth, screenHeight - horizonY);
      
      
      g.setColor (0x000000);
      g.drawLine(0, horizonY, screenWidth, horizonY);
      
      if (UiUtil.defaultBackground != null)
         g.drawImage(UiUtil.defaultBackground, screenWidth - UiUtil.defaultBackground.getWidth(), horizonY + 27, Graphics.BOTTOM | Graphics.LEFT);
      
      // The name dialog is drawn after the avatar, and the hint dialog after that, so each later
      // one sits on top.
      if (!stateChanged)
         paintPlaceholder(g);
      else
      {
         if (gameState.getState() != 0)
            paintAvatar(g, screenWidth, screenHeight);

         if (entering)
            paintNameEntry(g);

         if (showNameError)
            paintMessage(g, GameStrings.nameEntryHint);
      }
      
      // The menu label is hidden during entry because paintNameEntry draws its own soft-key
      // labels.
      if (!entering)
         UiUtil.drawRightLabel(g, this, GameStrings.menuCommand);
   }
   
   
   /**
    * Blank or all-space names count as no name.
    */
   private boolean hasName()
   {
      if (petName.trim().equals(""))
         return false;
      
      return true;
   }
   
   
   public void paintAvatar(Graphics g, int screenWidth, int screenHeight)
   {
      // Subtraction binds tighter than >>, so this is (screenWidth - width) / 2, the centred left
      // edge.
      int middle = screenWidth - avatar.getWidth() >> 1;
      int border = 15;
      
      
      //Shadow under the avatar.
      g.setColor(0x8E8E8E);
      // Shadow ellipse centred horizontally, with its centre at the first shoe offset below the 15
      // px border.
      g.fillArc((screenWidth - UiUtil.shadowWidth) >> 1, border + WardrobeScreen.shoeOffsets[0][1] - (UiUtil.shadowHeight >> 1), UiUtil.shadowWidth, UiUtil.shadowHeight, 0, 360);
      
      avatar.draw(g, middle, border, blinkOn);
      
      // Whether the bubble appears depends on the neutral mood string for lastState; the text
      // shown comes from the gender-specific array, with gender 1 choosing the girl texts.
      if (GameStrings.moodMessages[lastState].length() > 0)
      {
         int sub = screenWidth - bubbleImage.getWidth() >> 1;
         int stateY = border + 20 - (bubbleImage.getHeight() >> 1);
         
         g.drawImage(bubbleImage, sub, stateY, Graphics.TOP | Graphics.LEFT);
         
         String text;
         
         if (gameState.getGender() == 1)
            text = GameStrings.girlMoodMessages[lastState];
         else
            text = GameStrings.boyMoodMessages[lastState];
         
         UiUtil.fontAliased.drawString(g, text, sub + (bubbleImage.getWidth() -
         UiUtil.fontAliased.stringWidth(text) >> 1), stateY + 12);
      }
   }
   
   
   /**
    * The loading screen's image is centred only when one is available; the background is always
    * drawn first at the origin.
    */
   public void paintPlaceholder(Graphics g)
   {
      g.drawImage(UiUtil.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
      
      Image image = pet.loadingScreen.getImage();
      
      if (image != null)
         g.drawImage(image, (getWidth() - image.getWidth()) / 2,
         (getHeight() - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }
   
   
   /**
    * The message is wrapped to 150 px, split on newlines and drawn as a block centred on the whole
    * canvas with 3 px between lines. With 3 lines of 12 px on a 208 px canvas the first line is at
    * (208 - 45) >> 1 = 81. The right label reads backCommand, which keyPressed handles by closing
    * the message.
    */
   public void paintMessage(Graphics g, String msg)
   {
      int startX = screenWidth - UiUtil.dialogWidth >> 1;
      int startY = screenHeight - UiUtil.dialogHeight >> 1;
      
      UiUtil.drawPanel(g, startX, startY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
               
      startY += 40;
      
      String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(msg, 150));
      int height = getHeight() - lines.length * (UiUtil.fontThin.getHeight() + 3) >> 1;

      for (int i = 0; i < lines.length; i++)
      {
         UiUtil.fontThin.drawString(g, lines[i],
         getWidth() - UiUtil.fontThin.stringWidth(lines[i]) >> 1, height);
   
         height += UiUtil.fontThin.getHeight() + 3;
      }
      
      UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
   }
   
   
   /**
    * Lays out the entry dialog top to bottom, advancing startY past a reserved title gap, the
    * wrapped hint (drawString's return value times the line height), the gender row, the name
    * label and the eight name boxes.
    */
   public void paintNameEntry(Graphics g)
   {
      int startX = screenWidth - UiUtil.dialogWidth >> 1;
      int startY = screenHeight - UiUtil.dialogHeight >> 1;
      
      UiUtil.drawPanel(g, startX, startY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
      
      startY += 6;
      
      //Title
      startY += 6 + UiUtil.fontAliased.getHeight() + 14;
      
      //Description
      startY += UiUtil.fontThin.drawString(g, GameStrings.nameSelectHint, startX + 15, startY, -1, UiUtil.dialogWidth - 20) * UiUtil.fontThin.getHeight();
      
      //Gender
      int genSub = 60;
      int width = startX;
      
      UiUtil.fontThin.drawString(g, GameStrings.genderBoy, width + genSub, startY);
      UiUtil.fontThin.drawString(g, GameStrings.genderGirl, width + genSub + 50, startY);
      
      int barSize = 6;
      
      // The highlight's x shows the selected gender, 60 or 110 px into the panel; boySelectImage
      // marks that the gender row has focus and girlSelectImage that it has not.
      if (boySelected)
      {
         if (focusField == 0)
            g.drawImage(boySelectImage, width + genSub - barSize, startY - barSize - 1, Graphics.TOP | Graphics.LEFT);
         else
            g.drawImage(girlSelectImage, width + genSub - barSize, startY - barSize - 1, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
         if (focusField == 0)
            g.drawImage(boySelectImage, width + genSub + 50 - barSize, startY - barSize - 1, Graphics.TOP | Graphics.LEFT);
         else
            g.drawImage(girlSelectImage, width + genSub + 50 - barSize, startY - barSize - 1, Graphics.TOP | Graphics.LEFT);
      }
      
      
      startY += boySelectImage.getHeight();
      
      //Pet name label
      UiUtil.fontThin.drawString(g, GameStrings.nameLabel, startX + 16, startY);
      startY += UiUtil.fontThin.getHeight() + 3;
      
      //Name field
      int w = 17;
      int h = 18;

      int tempX = startX + 20;

      // Boxes are 17 by 18 px on a 20 px pitch. The outline is black while the name field has
      // focus, and the cursor slot gets a second outline one pixel further out.
      for (int i = 0; i < nameCodes.length - 1; i++)
      {
         if (focusField == 1)
            g.setColor(0x0);
         else
            g.setColor(0x576E72);

         g.drawRect(tempX, startY, w, h);

         if (focusField == 1 && i == cursorPos)
            g.drawRect(tempX - 1, startY - 1, w + 2, h + 2);

         char c = petName.charAt(i);
         // Centres the character in its box, but never closer than 1 px to the box's left side.
         int x = (w - UiUtil.fontThin.charWidth(c)) / 2;

         if (x <= 0)
            x = 1;

         UiUtil.fontThin.drawString(g, petName.substring(i, i + 1), tempX + x, startY + 4);
         tempX += w + 3;
      }
      
      // While the hint dialog is up, its back label owns the right soft key, so continue and
      // delete are hidden.
      if (!showNameError)
      {
         UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
         UiUtil.drawRightLabel(g, this, GameStrings.deleteCommand);
      }
   }
   
   
   /**
    * Left soft confirms a non-blank name, storing it trimmed with gender 0 for boy and 1 for girl
    * before opening the wardrobe; a blank name shows the hint instead. Right soft opens the menu
    * outside entry, closes the hint if it is shown, or deletes in the name field.
    */
   public void keyPressed(int keyCode)
   {
      if (UiUtil.isLeftSoftKey(keyCode))
      {
         if (entering)
         {
            if (hasName())
            {
               UiUtil.playWoodblockHigh();
               gameState.setName(petName.trim());
               gameState.setGender(boySelected ? 0 : 1);
               
               pet.resetLook();
               pet.showCreateWardrobe();
               
               entering = false;
            }
            else
               showNameError = true;
         }
      }
      else if (UiUtil.isRightSoftKey(keyCode))
      {
         if (!entering)
         {
            UiUtil.playWoodblockHigh();
            pet.showMenu(0);
         }
         else
         {
            if (!showNameError)
            {
               // A fire key code makes typeDigit select charTable row 10, which holds only a
               // space, so the slot under the cursor is blanked.
               if (focusField == 1)
                  typeDigit(UiUtil.fireKeys[0]);
            }
            else
            {
               UiUtil.playWoodblockHigh();
               showNameError = false;
            }
         }
      }
      else
      {
         int action = getGameAction(keyCode);

         if (entering && !showNameError)
         {
            if (focusField == 0)
            {
               if (action == LEFT || action == RIGHT)
                  this.boySelected = !boySelected;
            }
            else if (focusField == 1)
            {
               // Digits are tried before the game-action checks and return early, because
               // getGameAction may map number keys such as 4 and 6 to LEFT and RIGHT on many
               // devices.
               if (typeDigit(keyCode))
                  return;
               
               //The cursor stays on the slots that paintNameEntry draws.
               if (action == RIGHT)
               {
                  // The cursor wraps over slots 0 to nameCodes.length - 2, the eight boxes that
                  // are drawn.
                  if (cursorPos == nameCodes.length - 2)
                     cursorPos = 0;
                  else
                     cursorPos++;
               }
               else if (action == LEFT)
               {
                  if (cursorPos == 0)
                     cursorPos = nameCodes.length - 2;
                  else
                     cursorPos--;
               }
            }

            // With two fields, UP and DOWN both just toggle focus between gender and name.
            if (action == UP)
               focusField = focusField == 0 ? 1 : focusField - 1;
            else if (action == DOWN)
               focusField = focusField == 1 ? 0 : focusField + 1;
         }
      }
   }

   /**
    * Applies one multi-tap press to the slot under the cursor and returns false for keys that are
    * neither digits nor fire. Repeating the slot's key advances its entry and wraps: on {2, 2}
    * ('c'), pressing 2 gives {2, 3} ('A'), and after entry 7 it returns to 0. A different key, say
    * 3, gives {3, 0} ('d'). The cursor does not advance.
    */
   private boolean typeDigit(int keyCode)
   {
      int numpad = -1;

      switch (keyCode)
      {
         case KEY_NUM0:
            numpad = 0;
            break;
         case KEY_NUM1:
            numpad = 1;
            break;
         case KEY_NUM2:
            numpad = 2;
            break;
         case KEY_NUM3:
            numpad = 3;
            break;
         case KEY_NUM4:
            numpad = 4;
            break;
         case KEY_NUM5:
            numpad = 5;
            break;
         case KEY_NUM6:
            numpad = 6;
            break;
         case KEY_NUM7:
            numpad = 7;
            break;
         case KEY_NUM8:
            numpad = 8;
            break;
         case KEY_NUM9:
            numpad = 9;
            break;
      }

      if (UiUtil.isFireKey(keyCode))
         numpad = 10;

      if (numpad == -1)
         return false;

      if (nameCodes[cursorPos][0] == numpad)
      {
         if (nameCodes[cursorPos][1] == charTable[numpad].length - 1)
            nameCodes[cursorPos][1] = 0;
         else
            nameCodes[cursorPos][1]++;
      }
      else
      {
         nameCodes[cursorPos][0] = numpad;
         nameCodes[cursorPos][1] = 0;
      }
      
      // petName is rebuilt from all nine pairs, so its length stays nine.
      petName = "";
        
      for (int i = 0; i < nameCodes.length; i++)
         petName = petName + charTable[nameCodes[i][0]][nameCodes[i][1]];
      
      return true;
   }
}

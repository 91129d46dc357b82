/*
 * Runs a one-minute rhythm mini-game on an animated canvas: numbered pads scroll up both sides of
 * the screen, and the player presses the matching number key as each one passes its target pad,
 * which makes the pet's legs strike a pose. A static state value moves between intro, playing,
 * paused, results and replay. keyPressed changes that state from input, update advances timers,
 * scrolls and recycles notes and ends the round, and render draws whichever screen the state
 * selects. Moves made during play are logged with the remaining second so that the results screen
 * can replay the dance. loadResources must run before reset and render, because reset reads the
 * profile to build the notes and render draws the loaded images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DanceGameCanvas extends AnimatedCanvas {
   private MobilePet midlet = null;
   private Sim profile = null;
   private WardrobeScreen petAppearance = null;
   /**
    * State codes for the static state field; they are plain static ints, not final, and every
    * check compares them by value.
    */
   private static int STATE_INTRO = 0;
   private static int STATE_PLAYING = 1;
   private static int STATE_RESULTS = 2;
   private static int STATE_PAUSED = 3;
   private static int STATE_REPLAY = 4;
   /**
    * Static, so every instance of this canvas shares one current state; the constructor and reset
    * both put it back to intro.
    */
   private static int state = STATE_INTRO;
   /**
    * State to return to when the pause menu resumes; pauseGame stores either playing or replay
    * here.
    */
   private static int stateBeforePause = state;
   private int score;
   private boolean confirmingQuit;
   private int menuIndex;
   private Image arrowsImage;
   private boolean showingHelp;
   private int helpScroll;
   private boolean helpOverflow;
   private Image bigNumbers;
   private Image buttonDown;
   private Image greenUp;
   private Image redUp;
   private Image greenDown;
   private Image redDown;
   private Image statSame;
   private Image moneyIcon;
   private Image targetOn;
   private Image targetImage;
   private Image targetHit;
   private Image messagesImage;
   private Image messagesBadImage;
   /**
    * Height of one frame in the message strips; reset and render set it to a quarter of the
    * strip's height, so each strip holds four stacked frames.
    */
   private int messageHeight;
   /**
    * messageFrame picks one of those four frames, messageTimer counts down the updates the message
    * stays up, messageBad selects the miss strip, and messagePending marks a message raised during
    * play.
    */
   private int messageFrame;
   private int messageTimer;
   private int messageDuration;
   private boolean messageBad;
   private boolean messagePending;
   /**
    * Wall-clock milliseconds at which the round began; resumeGame pushes it later by the paused
    * time, so the countdown and the scroll speed skip pauses.
    */
   private long startTime;
   private long pauseStartTime;
   /**
    * Round length in seconds; update compares it, times 1000, with the milliseconds since
    * startTime.
    */
   private long gameDuration;
   private int canvasWidth;
   private int canvasHeight;
   private boolean hasReplay;
   private boolean endingPlayed;
   private int frameCounter;
   // each note: key id, y position, hit flag
   private int[][] notes;
   /**
    * Vertical step in pixels between notes; each note sits one or two steps below its predecessor.
    */
   private int noteSpacing;
   /**
    * Keys a note may carry; key 5 is not among them, so no note asks for it.
    */
   private int[] lanes;
   private int legAnimTimer;
   private int legOffset;
   /**
    * Pixels each note rises per update, recomputed at the end of every update from elapsed time.
    */
   private long scrollSpeed;
   private int minScrollSpeed;
   private int maxScrollSpeed;
   /**
    * The note a key press is tested against; update picks the unhit note closest to the target
    * line and keeps the old index when none qualifies.
    */
   private int nearestNoteIndex;
   private int bounceLimit;
   /**
    * Score is hits * 100 / totalNotes; totalNotes starts at 1 and grows by one for each note that
    * scrolls off, so the division never sees zero.
    */
   private int hits;
   private int totalNotes;
   private int leftOffset;
   /**
    * Y of the top edge of both target pads, set by reset to 5 pixels past the top panel's height.
    */
   private int targetY;
   private int scratchIndex;
   /**
    * Horizontal sway added to the head parts, swinging between -2 and 2 one pixel per update.
    */
   private int bobOffset;
   private int legTimer;
   private int legCounter;
   private boolean bobUp;
   private int scratchX;
   private int scratchY;
   private int scratchWidth;
   private int scratchCounter;
   private int scratchHeight;
   private int scratchFrame;
   private int scratchTimer;
   /**
    * Six leg frames per side; frame 0 is the resting pose shown whenever legMoving is false.
    */
   private Image[] legRightImages;
   /**
    * Only index 0 is read: the x where the right leg's left edge and the left leg's right edge
    * meet.
    */
   private int[] legRightX;
   private Image[] legLeftImages;
   private int[] legLeftX;
   /**
    * Top of the legs, measured from the pet's y origin.
    */
   private int legY;
   private int leftLegFrame;
   private int rightLegFrame;
   // side (0 left, 1 right) of the last sideways move, used by the down and up keys
   private int downLegSide;
   /**
    * Same side flag, read by key 2 while key 8 reads downLegSide; every sideways key sets both to
    * the same side.
    */
   private int upLegSide;
   /**
    * True while a struck pose is shown; update counts legMoveTimer down from 20 and then returns
    * both legs to frame 0.
    */
   private boolean legMoving;
   private int streak;
   private int missStreak;
   private int legMoveTimer;
   private int legMoveDuration;
   /**
    * Updates left for each pad's lit image, set to legMoveDuration by moveLeg; render shows the
    * hit image for the first few of them.
    */
   private int leftPadFlash;
   private int rightPadFlash;
   private int topId;
   private int hatId;
   private int hairId;
   /**
    * Three judge portraits, one beside each stat row on the results screen; judgeWidth and
    * judgeHeight end up holding the size of the last one loaded.
    */
   private Image[] judgeImages;
   private int judgeWidth;
   private int judgeHeight;
   private Image resultsTitle;
   private Image baseHead;
   private Image eyesImage;
   private Image mouthImage;
   private Image hatImage;
   private Image topImage;
   private Image hairImage;
   private Image hairBackImage;
   private Image chestImage;
   /**
    * Capacity of the replay log; presses beyond 100 in a round are not recorded.
    */
   private final int maxLogEntries;
   /**
    * Parallel arrays: the leg key of each logged move and the remaining second at which it was
    * made.
    */
   private int[] keyLog;
   private long[] timeLog;
   /**
    * Entries written while playing, then the read position while replaying; logLength freezes the
    * written count at round end.
    */
   private int logCount;
   private int logLength;
   /**
    * Whole seconds since startTime, refreshed only by render while playing or replaying; moveLeg
    * and update read it for log times.
    */
   private long elapsedSeconds;
   /**
    * Set when the results screen starts a replay, and keeps the end of that replay from paying the
    * profile a second time.
    */
   private boolean replaying;
   /**
    * Last tick passed to update, read by render to blink the replay caption.
    */
   private int currentTick;
   private int referenceWidth;
   /**
    * Distance from the screen bottom to the top of the stage floor gradient and its corner
    * triangles.
    */
   private int stageBottom;

   /**
    * Only stores collaborators and default values; images come from loadResources and the note set
    * from reset, and both must have run before render or update touch notes or images.
    */
   public DanceGameCanvas(MobilePet midlet, Sim profile, WardrobeScreen petAppearance, int width, int height) {
      super(width, height);
      this.confirmingQuit = false;
      this.menuIndex = 0;
      this.showingHelp = false;
      this.helpScroll = 0;
      this.helpOverflow = false;
      this.messageHeight = 57;
      this.messageFrame = 0;
      this.messageTimer = 0;
      this.messageDuration = 30;
      this.messageBad = false;
      this.messagePending = false;
      this.startTime = 0L;
      this.pauseStartTime = 0L;
      this.gameDuration = 60L;
      this.hasReplay = false;
      this.endingPlayed = false;
      this.frameCounter = 0;
      this.noteSpacing = 30;
      this.lanes = new int[]{8, 6, 4, 2, 9, 7, 3, 1};
      this.legAnimTimer = 0;
      this.legOffset = 0;
      this.scrollSpeed = 2L;
      // reset overwrites this range with 2 and 4 before any round starts.
      this.minScrollSpeed = 1;
      this.maxScrollSpeed = 3;
      this.nearestNoteIndex = 0;
      this.bounceLimit = 2;
      this.hits = 0;
      this.totalNotes = 1;
      this.leftOffset = 0;
      this.targetY = 0;
      this.scratchIndex = 0;
      this.bobOffset = 0;
      this.legTimer = 0;
      this.legCounter = 0;
      this.bobUp = true;
      this.scratchX = 0;
      this.scratchY = 0;
      this.scratchWidth = 0;
      this.scratchCounter = 0;
      this.scratchHeight = 0;
      this.scratchFrame = 0;
      this.scratchTimer = 0;
      // Six frames per side, filled by loadResources from leg_0 to leg_5.
      this.legRightImages = new Image[6];
      this.legRightX = new int[]{0, 0};
      this.legLeftImages = new Image[6];
      this.legLeftX = new int[]{0, 0};
      this.legY = 197;
      this.leftLegFrame = 0;
      this.rightLegFrame = 0;
      this.downLegSide = 0;
      this.upLegSide = 0;
      this.legMoving = false;
      this.streak = 0;
      this.missStreak = 0;
      this.legMoveTimer = 20;
      this.legMoveDuration = 20;
      this.leftPadFlash = 0;
      this.rightPadFlash = 0;
      this.topId = 0;
      this.hatId = 0;
      this.hairId = 0;
      this.judgeImages = new Image[3];
      this.judgeWidth = 0;
      this.judgeHeight = 0;
      this.maxLogEntries = 100;
      this.keyLog = new int[this.maxLogEntries];
      this.timeLog = new long[this.maxLogEntries];
      this.logCount = 0;
      this.logLength = 0;
      this.elapsedSeconds = 0L;
      this.replaying = false;
      this.currentTick = 0;
      this.referenceWidth = 240;
      this.stageBottom = 125;
      this.midlet = midlet;
      this.profile = profile;
      this.petAppearance = petAppearance;
      this.canvasWidth = width;
      this.canvasHeight = height;
      // Because state is static, building a new canvas also returns any other instance to intro.
      state = STATE_INTRO;
   }

   /**
    * Loads every image the game draws; render and drawResults use the chest, leg, pad, number and
    * result images without null checks, so this must run first.
    */
   public void loadResources() {
      this.bigNumbers = UiUtil.loadImage("/games/dance/bignumbers.png");
      this.buttonDown = UiUtil.loadImage("/games/dance/button_down.png");
      this.greenUp = UiUtil.loadImage("/games/green_up.png");
      this.greenDown = UiUtil.loadImage("/games/green_down.png");
      this.redUp = UiUtil.loadImage("/games/red_up.png");
      this.redDown = UiUtil.loadImage("/games/red_down.png");
      this.statSame = UiUtil.loadImage("/games/stat_same.png");
      this.moneyIcon = UiUtil.loadImage("/money.png");
      this.targetImage = UiUtil.loadImage("/games/dance/target.png");
      this.targetOn = UiUtil.loadImage("/games/dance/target_on.png");
      this.targetHit = UiUtil.loadImage("/games/dance/target_hit.png");
      this.resultsTitle = UiUtil.loadImage("/games/results_title.png");

      int i;
      // Leg frames are numbered 0 to 5, with _r and _l suffixes for the two sides.
      for (i = 0; i < this.legRightImages.length; ++i) {
         this.legRightImages[i] = UiUtil.loadImage("/games/dance/leg_" + i + "_r.png");
      }

      for (i = 0; i < this.legLeftImages.length; ++i) {
         this.legLeftImages[i] = UiUtil.loadImage("/games/dance/leg_" + i + "_l.png");
      }

      this.baseHead = UiUtil.loadImage("/games/wardrobe/base_head.png");
      // Eye art is chosen by the profile's gender name.
      this.eyesImage = UiUtil.loadImage("/games/wardrobe/eyes_" + this.profile.getGenderName() + ".png");
      this.mouthImage = UiUtil.loadImage("/games/wardrobe/mouth_happy.png");
      this.chestImage = UiUtil.loadImage("/games/dance/chest.png");
      // Look slot 0 is the hat, slot 1 the hair and slot 2 the top, each given as an item id; a
      // negative id leaves that layer's image null so drawPet skips it.
      if (this.petAppearance.getLookItem(0) >= 0) {
         this.hatId = this.petAppearance.getLookItem(0);
         this.hatImage = UiUtil.loadImage("/games/wardrobe/hat" + this.hatId + ".png");
      }

      if (this.petAppearance.getLookItem(1) >= 0) {
         this.hairId = this.petAppearance.getLookItem(1);
         // Hair comes in two layers: the a image drawn in front of the head and the b image behind
         // it.
         this.hairImage = UiUtil.loadImage("/games/wardrobe/hair" + this.hairId + "a.png");
         this.hairBackImage = UiUtil.loadImage("/games/wardrobe/hair" + this.hairId + "b.png");
      }

      if (this.petAppearance.getLookItem(2) >= 0) {
         this.topId = this.petAppearance.getLookItem(2);
         this.topImage = UiUtil.loadImage("/games/wardrobe/top" + this.topId + ".png");
      } else {
         this.topId = 4;
         this.topImage = UiUtil.loadImage("/games/wardrobe/top4.png");
      }

      this.messagesImage = UiUtil.loadImage("/games/dance/messages.png");
      this.messagesBadImage = UiUtil.loadImage("/games/dance/messages_bad.png");
      this.arrowsImage = UiUtil.loadImage("/arrows_vert.png");

      // Every portrait overwrites judgeWidth and judgeHeight, so after the loop they describe
      // judge2.
      for (i = 0; i < this.judgeImages.length; ++i) {
         this.judgeImages[i] = UiUtil.loadImage("/games/results_judges/judge" + i + ".png");
         this.judgeWidth = this.judgeImages[i].getWidth();
         this.judgeHeight = this.judgeImages[i].getHeight();
      }

      System.out.println("DanceGameCanvas resources loaded");
   }

   /**
    * Drops references to every image and to the replay log so they can be collected; reset
    * recreates the log arrays, but images come back only through loadResources.
    */
   public void unloadResources() {
      this.bigNumbers = null;
      this.buttonDown = null;
      this.greenUp = null;
      this.redUp = null;
      this.greenDown = null;
      this.redDown = null;
      this.statSame = null;
      this.moneyIcon = null;
      this.messagesBadImage = null;
      this.messagesImage = null;
      this.resultsTitle = null;
      this.keyLog = null;
      this.timeLog = null;
      this.targetHit = null;
      this.targetOn = null;
      this.targetImage = null;

      int i;
      for (i = 0; i < this.legRightImages.length; ++i) {
         this.legRightImages[i] = null;
      }

      for (i = 0; i < this.legLeftImages.length; ++i) {
         this.legLeftImages[i] = null;
      }

      this.chestImage = null;
      this.hairBackImage = null;
      this.hairImage = null;
      this.topImage = null;
      this.hatImage = null;
      this.mouthImage = null;
      this.eyesImage = null;
      this.baseHead = null;
      this.arrowsImage = null;

      for (i = 0; i < this.judgeImages.length; ++i) {
         this.judgeImages[i] = null;
      }

      System.gc();
      System.out.println("DanceGameCanvas resources purged");
   }

   /**
    * Does nothing while UiUtil.soundEnabled is false; otherwise calls releaseSounds before playing
    * the dance MIDI track.
    */
   public void startMusic() {
      if (UiUtil.soundEnabled) {
         UiUtil.releaseSounds();
         UiUtil.playSound("ny19.mid", "audio/midi", -1);
      }

   }

   /**
    * Called on pause and at round end regardless of the sound setting.
    */
   public void stopMusic() {
      UiUtil.releaseSounds();
   }

   /**
    * Prepares a new round: clears the replay log, menus, message and score state, puts the legs at
    * screen centre, and builds a fresh column of random notes below the screen. It also sets
    * startTime, though keyPressed sets it again when play actually begins.
    */
   public void reset() {
      this.confirmingQuit = false;
      this.replaying = false;
      this.logCount = 0;
      this.logLength = 0;
      // Starting elapsedSeconds at the full duration makes gameDuration - elapsedSeconds read 0
      // until render first refreshes it.
      this.elapsedSeconds = this.gameDuration;
      this.keyLog = new int[this.maxLogEntries];
      this.timeLog = new long[this.maxLogEntries];
      this.menuIndex = 0;
      this.showingHelp = false;
      this.helpScroll = 0;
      this.helpOverflow = false;
      if (this.messagesBadImage != null) {
         // Four frames are stacked in each message strip, so one frame is a quarter of its height;
         // the null check skips this when images are not loaded yet.
         this.messageHeight = this.messagesBadImage.getHeight() >> 2;
      }

      state = STATE_INTRO;
      stateBeforePause = state;
      this.legMoveTimer = 20;
      this.legMoving = false;
      this.legCounter = 0;
      this.legTimer = 60;
      this.bobUp = true;
      this.scratchCounter = 0;
      // Both legs hang from the centre line: the right leg extends right from this x and the left
      // leg ends at it.
      this.legLeftX[0] = this.canvasWidth >> 1;
      this.legRightX[0] = this.canvasWidth >> 1;
      if (this.messagesBadImage != null) {
         this.messageHeight = this.messagesBadImage.getHeight() >> 2;
      }

      this.messageFrame = 0;
      this.messageTimer = 0;
      this.messageDuration = 30;
      this.messageBad = false;
      this.messagePending = false;
      this.streak = 0;
      this.hits = 0;
      this.totalNotes = 1;
      this.score = 0;
      this.pauseStartTime = 0L;
      this.startTime = System.currentTimeMillis();
      this.legAnimTimer = 0;
      this.rightPadFlash = 0;
      this.leftPadFlash = 0;
      this.hasReplay = false;
      // Speed range for the round in pixels per update; update ramps from 2 toward 4 as time
      // passes.
      this.minScrollSpeed = 2;
      this.maxScrollSpeed = 4;
      // Owning at least one item of type 0 widens the gap between notes, which at the same speed
      // leaves more time between presses.
      if (this.profile.getOwnedCount(0) > 0) {
         this.noteSpacing = 55;
      } else {
         this.noteSpacing = 40;
      }

      // Enough notes to cover four screen heights at one spacing each: a 320-pixel screen gives
      // 1280 / 40 = 32 notes, or 1280 / 55 = 23.
      int noteCount = this.canvasHeight * 2 * 2 / this.noteSpacing;
      // The first note already starts one or two spacings below the bottom edge, so play begins
      // with an empty track.
      int noteY = this.canvasHeight;
      this.notes = new int[noteCount][4];

      for (int i = 0; i < noteCount; ++i) {
         this.notes[i][0] = this.lanes[UiUtil.randomInt(this.lanes.length)];
         int gap = UiUtil.randomInt(2) + 1;
         noteY += gap * this.noteSpacing;
         this.notes[i][1] = noteY;
         this.notes[i][2] = 0;
      }

      // Pads sit 5 pixels past the top panel's height.
      this.targetY = UiUtil.panelHeight + 5;
   }

   /**
    * Carries out the highlighted pause-menu item; the case numbers follow the order of
    * GameStrings.pauseMenuItems, whose text drawMenu shows for the same index.
    */
   private void handleSelect() {
      switch (this.menuIndex) {
         case 0:
            this.resumeGame();
            break;
         case 1:
            UiUtil.toggleSound();
            break;
         case 2:
            this.showingHelp = true;
            break;
         case 3:
            // Quitting only raises the confirmation; the left soft key or the fire key then leaves
            // to the menu.
            this.confirmingQuit = true;
      }

   }

   /**
    * Shows the pose for one dance key and lights the pad on that key's side, then logs the move
    * when a live round is running. Keys 1, 4 and 7 pose the left leg and 3, 6 and 9 the right leg,
    * each recording its side; keys 2 and 8 pose whichever leg the last sideways key used. During
    * replay the same method replays logged keys but writes nothing, since the log guard needs the
    * playing state.
    */
   private void moveLeg(int key) {
      System.out.println("move leg: " + key);
      // Each call shows the new pose, but legMoveTimer is not reset here, so a pose struck
      // mid-countdown ends when the running countdown in update reaches zero.
      this.legMoving = true;
      switch (key) {
         case 1:
            this.upLegSide = 0;
            this.downLegSide = 0;
            this.rightLegFrame = 0;
            this.leftLegFrame = 2;
            this.leftPadFlash = this.legMoveDuration;
            break;
         case 2:
            // Key 2 shows leg frame 1 on the side of the last sideways move; side 0 means the left
            // leg.
            if (this.upLegSide == 0) {
               this.leftLegFrame = 1;
               this.rightLegFrame = 0;
            } else {
               this.rightLegFrame = 1;
               this.leftLegFrame = 0;
            }

            this.leftPadFlash = this.legMoveDuration;
            break;
         case 3:
            this.upLegSide = 1;
            this.downLegSide = 1;
            this.leftLegFrame = 0;
            this.rightLegFrame = 2;
            this.rightPadFlash = this.legMoveDuration;
            break;
         case 4:
            this.upLegSide = 0;
            this.downLegSide = 0;
            this.leftLegFrame = 3;
            this.rightLegFrame = 0;
            this.leftPadFlash = this.legMoveDuration;
            break;
         case 6:
            this.upLegSide = 1;
            this.downLegSide = 1;
            this.leftLegFrame = 0;
            this.rightLegFrame = 3;
            this.rightPadFlash = this.legMoveDuration;
            break;
         case 7:
            this.upLegSide = 0;
            this.downLegSide = 0;
            this.leftLegFrame = 4;
            this.rightLegFrame = 0;
            this.leftPadFlash = this.legMoveDuration;
            break;
         case 8:
            // Key 8 shows leg frame 5 on the side of the last sideways move, lighting the right
            // pad either way.
            if (this.downLegSide == 0) {
               this.leftLegFrame = 5;
               this.rightLegFrame = 0;
            } else {
               this.rightLegFrame = 5;
               this.leftLegFrame = 0;
            }

            this.rightPadFlash = this.legMoveDuration;
            break;
         case 9:
            this.upLegSide = 1;
            this.downLegSide = 1;
            this.leftLegFrame = 0;
            this.rightLegFrame = 4;
            this.rightPadFlash = this.legMoveDuration;
      }

      // record the move for the replay while the log has room
      if (state == STATE_PLAYING && this.logCount < this.keyLog.length) {
         this.keyLog[this.logCount] = key;
         // The stored time is the remaining whole seconds, for example 42 when 18 seconds have
         // passed, which update later compares with the replay's own countdown.
         this.timeLog[this.logCount] = this.gameDuration - this.elapsedSeconds;
         System.out.println("timeindex: " + this.timeLog[this.logCount] + "  key id: " + this.keyLog[this.logCount]);
         if (this.logCount < this.keyLog.length) {
            ++this.logCount;
         }
      }

   }

   /**
    * Routes keys by state: soft keys start, pause, confirm, go back or start the replay. In the
    * pause menu 2 or UP and 8 or DOWN move the selection or the help text and 5 or FIRE selects;
    * during play a number key scores only when it matches the nearest unhit note inside the target
    * window.
    */
   public void keyPressed(int keyCode) {
      if (UiUtil.isLeftSoftKey(keyCode)) {
         // The left soft key in intro starts the round; music and startTime begin here, not in
         // reset, so the countdown runs from this press.
         if (state == STATE_INTRO) {
            this.startMusic();
            this.startTime = System.currentTimeMillis();
            state = STATE_PLAYING;
         } else if (state == STATE_RESULTS) {
            // Leaving the results calls stop() before handing control to the midlet's menu.
            this.stop();
            this.midlet.showMenu(0);
         } else if (state == STATE_PAUSED) {
            if (this.confirmingQuit) {
               UiUtil.playWoodblockLow();
               this.midlet.showMenu(0);
            } else {
               this.handleSelect();
            }
         }

      } else if (UiUtil.isRightSoftKey(keyCode)) {
         if (state == STATE_PAUSED) {
            if (this.confirmingQuit) {
               this.confirmingQuit = false;
            } else if (this.showingHelp) {
               this.showingHelp = false;
               this.helpScroll = 0;
               this.helpOverflow = false;
            }
         } else if (state != STATE_PLAYING && state != STATE_REPLAY) {
            if (state == STATE_RESULTS) {
               System.out.println("----REPLAY DATA LOGGED----");

               for (int i = 0; i < logLength; i++) {
                  System.out.println("timeindex: " + timeLog[i] + "  key id: " + keyLog[i]);
               }

               System.out.println("----START REPLAY----");
               // The replay restarts the round timer from zero and reads the log from its first
               // entry; replaying marks it so its end pays out nothing.
               this.startMusic();
               this.messageTimer = 0;
               this.startTime = System.currentTimeMillis();
               this.logCount = 0;
               state = STATE_REPLAY;
               this.replaying = true;
            }
         } else {
            // During play or replay the right soft key opens the pause menu.
            this.pauseGame();
         }

      } else {
         int gameAction = this.getGameAction(keyCode);
         if (state == STATE_PAUSED) {
            // The nested tests read as: 2 or UP moves up, otherwise 8 or DOWN moves down,
            // otherwise 5 or FIRE selects.
            if (keyCode != KEY_NUM2 && gameAction != UP) {
               if (keyCode != KEY_NUM8 && gameAction != DOWN) {
                  if (keyCode == KEY_NUM5 || gameAction == FIRE) {
                     if (this.confirmingQuit) {
                        UiUtil.playWoodblockLow();
                        this.midlet.showMenu(0);
                     } else {
                        this.handleSelect();
                     }
                  }
               } else if (this.showingHelp) {
                  // Scrolling down is allowed only while the last drawMenu call found lines below
                  // the box.
                  if (this.helpOverflow) {
                     ++this.helpScroll;
                  }
               } else if (!this.confirmingQuit && this.menuIndex < GameStrings.pauseMenuItems.length - 1) {
                  ++this.menuIndex;
               }
            } else if (this.showingHelp) {
               if (this.helpScroll > 0) {
                  --this.helpScroll;
               }
            } else if (!this.confirmingQuit && this.menuIndex > 0) {
               --this.menuIndex;
            }

         } else if (state == STATE_INTRO) {
            if (keyCode == KEY_NUM5 || gameAction == FIRE) {
               this.startMusic();
               this.startTime = System.currentTimeMillis();
               state = STATE_PLAYING;
            }

         } else {
            // After leaving to the menu the state is still results, so the playing test below does
            // nothing on this press.
            if (state == STATE_RESULTS && (keyCode == KEY_NUM5 || gameAction == FIRE)) {
               this.stop();
               this.midlet.showMenu(0);
            }

            if (state == STATE_PLAYING) {
               // Maps number keys 1 to 9 to leg keys; any other key leaves -1, which matches no
               // note.
               int legKey = -1;
               if (keyCode == KEY_NUM1) {
                  legKey = 1;
               }

               if (keyCode == KEY_NUM2) {
                  legKey = 2;
               }

               if (keyCode == KEY_NUM3) {
                  legKey = 3;
               }

               if (keyCode == KEY_NUM4) {
                  legKey = 4;
               }

               if (keyCode == KEY_NUM5) {
                  legKey = 5;
               }

               if (keyCode == KEY_NUM6) {
                  legKey = 6;
               }

               if (keyCode == KEY_NUM7) {
                  legKey = 7;
               }

               if (keyCode == KEY_NUM8) {
                  legKey = 8;
               }

               if (keyCode == KEY_NUM9) {
                  legKey = 9;
               }

               // Only the note chosen by the last update is tested, so one press can hit at most
               // one note.
               int[] note = this.notes[this.nearestNoteIndex];
               // Hit window: the note's top must lie from half a pad above targetY to one and a
               // half pads below it, so with targetY 30 and a 40-pixel pad that is 10 up to but
               // not including 90. Wrong keys and presses outside the window cost nothing; only
               // notes that scroll away unhit break the streak.
               if (note[2] == 0 && note[0] == legKey && note[1] >= this.targetY - (this.buttonDown.getHeight() >> 1) && note[1] < this.targetY + this.buttonDown.getHeight() + (this.buttonDown.getHeight() >> 1)) {
                  this.notes[this.nearestNoteIndex][2] = 1;
                  ++this.hits;
                  ++this.streak;
                  this.missStreak = 0;
                  // Every third hit in a row, at streak 3, 6, 9 and so on, shows a random one of
                  // the four praise frames.
                  if (this.streak > 0 && this.streak % 3 == 0) {
                     this.messagePending = true;
                     this.messageTimer = this.messageDuration;
                     this.messageFrame = UiUtil.randomInt(4);
                     this.messageBad = false;
                  }

                  // The leg moves only on a hit, so the replay log holds hits alone.
                  this.moveLeg(legKey);
               }
            }

         }
      }
   }

   public void keyReleased(int keyCode) {
   }

   /**
    * Draws one frame for the current state. A pending message during replay takes the whole frame
    * by itself; otherwise the stage backdrop is drawn, then the intro box, pause menu, results, or
    * the live dance with pet, notes, pads, countdown panel and any praise or miss message on top.
    */
   public void render(Graphics g, int width, int height) {
      // The pending flag is raised only while playing and cleared only here, so this flash, over a
      // white or red fill, appears on the first replay frame after a message was raised.
      if (this.messagePending && state == STATE_REPLAY) {
         g.setColor(this.messageBad ? 0xFF0000 : 0xFFFFFF);
         g.fillRect(0, 0, width, height);
         // Shift binds looser than subtraction, so this is (width - imageWidth) / 2; a 240-wide
         // screen and a 200-wide strip give x = 20.
         int messageX = width - this.messagesImage.getWidth() >> 1;
         int messageY = height - this.messageHeight >> 1;
         if (this.messageBad) {
            messageX = width - this.messagesBadImage.getWidth() >> 1;
         }

         // shake the message while it is fresh
         if (this.messageTimer > this.messageDuration - 6) {
            // messageTimer starts at messageDuration, so the shake covers timer values 30 down to
            // 25, moving x one pixel left on odd values and right on even ones.
            if ((this.messageTimer & 1) == 1) {
               --messageX;
            } else {
               ++messageX;
            }
         }

         // The clip shows one frame of the strip using the height already stored, which the next
         // line then refreshes from the chosen strip.
         if (this.messageBad) {
            g.setClip(messageX, messageY, this.messagesBadImage.getWidth(), this.messageHeight);
            this.messageHeight = this.messagesBadImage.getHeight() >> 2;
         } else {
            g.setClip(messageX, messageY, this.messagesImage.getWidth(), this.messageHeight);
            this.messageHeight = this.messagesImage.getHeight() >> 2;
         }

         // Drawing the strip messageFrame frames higher brings that frame into the clip; frame 2
         // with a 57-pixel frame draws the strip 114 pixels up.
         g.drawImage(this.messageBad ? this.messagesBadImage : this.messagesImage, messageX, messageY - this.messageHeight * this.messageFrame, Graphics.TOP | Graphics.LEFT);
         this.messagePending = false;
      } else {
         g.setColor(0);
         g.fillRect(0, 0, width, height);
         // Backdrop: a dark-to-gold gradient over the top 195 pixels, a floor gradient starting
         // stageBottom pixels above the bottom edge, a few ruled floor lines and a triangle in
         // each lower corner.
         UiUtil.drawGradient(0x000000, 0xC19A00, g, 0, 0, width, 195);
         UiUtil.drawGradient(0x575448, 0xCCCC9A, g, 0, height - this.stageBottom, width, height - this.stageBottom);
         g.setColor(0x838064);
         g.drawLine(0, height - 20, width, height - 20);
         g.setColor(0x060203);
         g.drawLine(0, height - 19, width, height - 19);
         g.setColor(0x575448);
         g.drawLine(0, height - 18, width, height - 18);
         g.setColor(0x616263);
         g.fillRect(0, height - 17, width, 17);
         g.setColor(0x575448);
         // Each corner triangle is drawn twice, the second a pixel smaller in a darker colour,
         // leaving a thin light edge.
         g.fillTriangle(0, height - this.stageBottom + 26, 30, height - this.stageBottom + 26, 0, height - this.stageBottom + 26 + 35);
         g.setColor(0x1F190E);
         g.fillTriangle(0, height - this.stageBottom + 26, 29, height - this.stageBottom + 26, 0, height - this.stageBottom + 26 + 34);
         g.setColor(0x575448);
         g.fillTriangle(width - 30, height - this.stageBottom + 26, width, height - this.stageBottom + 26, width, height - this.stageBottom + 26 + 35);
         g.setColor(0x1F190E);
         g.fillTriangle(width - 30, height - this.stageBottom + 26, width, height - this.stageBottom + 26, width, height - this.stageBottom + 26 + 34);
         int panelX = width - UiUtil.panelWidth >> 1;
         int panelY = 2;
         String text;
         int introY;
         if (state == STATE_INTRO) {
            this.drawMessageBox(g, width, height, "Dance to the right moves by pressing the correct number key when it passes over the pads on each side of the screen.");
            panelX = width - UiUtil.panelWidth >> 1;
            // The title panel sits one panel height above where the centred list box begins.
            introY = (height - UiUtil.listHeight >> 1) - UiUtil.panelHeight;
            UiUtil.drawPanel(g, panelX, introY, UiUtil.panelWidth, UiUtil.panelHeight, Graphics.TOP | Graphics.LEFT);
            text = "Dance Star!";
            UiUtil.fontAliased.drawString(g, text, width - UiUtil.fontAliased.stringWidth(text) >> 1, introY + 10);
            UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
         } else if (state != STATE_PLAYING && state != STATE_REPLAY) {
            if (state == STATE_PAUSED) {
               if (this.confirmingQuit) {
                  this.drawMessageBox(g, width, height, GameStrings.quitConfirmMessage);
                  UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);
                  UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
               } else {
                  this.drawMenu(g, width, height);
               }
            } else if (state == STATE_RESULTS) {
               this.drawResults(g, width, height);
            }
         } else {
            // The pet is centred as if the chest had 44 pixels of room on each side, and stands 10
            // pixels from the top.
            int petX = width - (this.chestImage.getWidth() + 44 + 44) >> 1;
            int petY = 10;
            g.setColor(0xB0B08D);
            // The shadow ellipse is centred horizontally and placed at the shoe line given by
            // WardrobeScreen.shoeOffsets[0].
            g.fillArc(width - UiUtil.shadowWidth >> 1, petY + WardrobeScreen.shoeOffsets[0][1] - (UiUtil.shadowHeight >> 1), UiUtil.shadowWidth, UiUtil.shadowHeight, 0, 360);
            if (this.hairBackImage != null) {
               int hairStyle = this.petAppearance.getLookItem(1);
               g.drawImage(this.hairBackImage, petX + WardrobeScreen.hairBackOffsets[hairStyle][0] + this.bobOffset, petY + WardrobeScreen.hairBackOffsets[hairStyle][1], Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(this.chestImage, petX + WardrobeScreen.bodyOffset[0], petY + WardrobeScreen.bodyOffset[1], Graphics.TOP | Graphics.LEFT);
            // Legs show frame 0 at rest and the pose frames from moveLeg while legMoving lasts.
            g.drawImage(this.legRightImages[this.legMoving ? this.rightLegFrame : 0], this.legRightX[0], petY + this.legY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.legLeftImages[this.legMoving ? this.leftLegFrame : 0], this.legLeftX[0], petY + this.legY, Graphics.TOP | Graphics.RIGHT);
            this.drawPet(g, petX, petY);
            if (this.legAnimTimer > 0) {
               if (this.legOffset < -2 * this.bounceLimit) {
                  this.legAnimTimer = 0;
                  this.legOffset = 0;
               } else if (this.legOffset < -this.bounceLimit) {
                  this.legAnimTimer = 5;
               }
            }

            --this.legOffset;
            // Reset the clip so notes can draw anywhere on screen.
            g.setClip(0, 0, width, height);
            // Notes and pads appear only in live play; a replay shows the pet and its logged moves
            // without them.
            if (state == STATE_PLAYING) {
               this.leftOffset = this.canvasWidth - 20 - this.buttonDown.getWidth();

               for (int i = 0; i < this.notes.length; ++i) {
                  int[] note = this.notes[i];
                  int key = note[0];
                  int noteY = note[1];
                  int noteX;
                  // keys 1, 2, 4 and 7 scroll on the left side, the rest on the right
                  if (key != 1 && key != 4 && key != 7 && key != 2) {
                     noteX = width - this.buttonDown.getWidth() - 10;
                  } else {
                     noteX = 10;
                  }

                  // Notes below the bottom edge are skipped; ones above the top still draw until
                  // update recycles them.
                  if (noteY <= height) {
                     g.drawImage(this.buttonDown, noteX, noteY, Graphics.TOP | Graphics.LEFT);
                     // bigNumbers is a strip of 20-pixel digit cells; clipping to one 20 by 24
                     // cell and shifting the strip left by (key - 1) * 20 shows the key's digit,
                     // 40 pixels for key 3.
                     g.setClip(noteX + 7, noteY + 5, 20, 24);
                     g.drawImage(this.bigNumbers, noteX + 7 - (key - 1) * 20, noteY + 5, Graphics.TOP | Graphics.LEFT);
                     g.setClip(0, 0, width, height);
                  }
               }

               g.setColor(0xFFFFFF);
               // A pad shows the hit image while its flash is 20 down to 15 with legMoveDuration
               // 20, then the lit image until the flash reaches 0.
               if (this.leftPadFlash > 0) {
                  g.drawImage(this.leftPadFlash >= this.legMoveDuration - 5 ? this.targetHit : this.targetOn, 2, this.targetY, Graphics.TOP | Graphics.LEFT);
               } else {
                  g.drawImage(this.targetImage, 2, this.targetY, Graphics.TOP | Graphics.LEFT);
               }

               if (this.rightPadFlash > 0) {
                  // The right pad is placed 9 pixels left of the right note column's x.
                  g.drawImage(this.rightPadFlash >= this.legMoveDuration - 5 ? this.targetHit : this.targetOn, this.canvasWidth - (this.buttonDown.getWidth() + 10) - 9, this.targetY, Graphics.TOP | Graphics.LEFT);
               } else {
                  g.drawImage(this.targetImage, this.canvasWidth - (this.buttonDown.getWidth() + 10) - 9, this.targetY, Graphics.TOP | Graphics.LEFT);
               }
            }

            UiUtil.drawPanel(g, panelX, panelY, UiUtil.panelWidth, UiUtil.panelHeight, Graphics.TOP | Graphics.LEFT);
            // Elapsed seconds are derived here on each play or replay frame, so the countdown
            // text, the log times and replay matching all follow the drawn clock.
            this.elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000L;
            text = " ";
            if (state == STATE_PLAYING) {
               text = "Time:  " + (this.gameDuration - this.elapsedSeconds);
            } else if (state == STATE_REPLAY) {
               // The replay caption blinks, hidden on every fourth tick.
               int blinkPhase = this.currentTick % 4;
               if (blinkPhase != 0) {
                  text = GameStrings.replayButton;
               }
            }

            UiUtil.fontAliased.drawString(g, text, width - UiUtil.fontAliased.stringWidth(text) >> 1, panelY + 10);
            UiUtil.drawRightLabel(g, this, GameStrings.menuCommand);
            // The same praise or miss message drawn over the live scene while its timer runs,
            // after which the clip is restored.
            if (this.messageTimer > 0) {
               int messageX = width - this.messagesImage.getWidth() >> 1;
               int messageY = height - this.messageHeight >> 1;
               if (this.messageBad) {
                  messageX = width - this.messagesBadImage.getWidth() >> 1;
               }

               if (this.messageTimer > this.messageDuration - 6) {
                  if ((this.messageTimer & 1) == 1) {
                     --messageX;
                  } else {
                     ++messageX;
                  }
               }

               if (this.messageBad) {
                  g.setClip(messageX, messageY, this.messagesBadImage.getWidth(), this.messageHeight);
                  this.messageHeight = this.messagesBadImage.getHeight() >> 2;
               } else {
                  g.setClip(messageX, messageY, this.messagesImage.getWidth(), this.messageHeight);
                  this.messageHeight = this.messagesImage.getHeight() >> 2;
               }

               g.drawImage(this.messageBad ? this.messagesBadImage : this.messagesImage, messageX, messageY - this.messageHeight * this.messageFrame, Graphics.TOP | Graphics.LEFT);
               g.setClip(0, 0, width, height);
            }
         }
      }
   }

   /**
    * Draws the pause box: either the help text starting at line helpScroll, or the title with the
    * current item and up and down arrows. It also recomputes helpOverflow, which keyPressed reads
    * to decide whether scrolling down is allowed.
    */
   private void drawMenu(Graphics g, int width, int height) {
      int boxX = width - UiUtil.listWidth >> 1;
      int boxY = height - UiUtil.listHeight >> 1;
      UiUtil.drawPanel(g, boxX, boxY, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);
      int textY;
      if (this.showingHelp) {
         textY = boxY + 10;
         // The help text is wrapped to the box width less 30 pixels, then split into lines on
         // newline characters.
         String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(GameStrings.helpTexts[GameStrings.danceHelpIndex], UiUtil.listWidth - 30));
         this.helpOverflow = false;

         for (int i = 0; i < lines.length; ++i) {
            // Lines above helpScroll are skipped; drawing stops after the line that brings textY
            // within two line heights of the box bottom, which marks more text below.
            if (i >= this.helpScroll) {
               UiUtil.fontThin.drawString(g, lines[i], boxX + 15, textY);
               textY += UiUtil.fontThin.getHeight();
               if (textY > boxY + UiUtil.listHeight - (UiUtil.fontThin.getHeight() << 1)) {
                  this.helpOverflow = true;
                  break;
               }
            }
         }

         if (this.helpScroll > 0 || this.helpOverflow) {
            // The arrows show whenever the text can scroll in either direction.
            g.drawImage(this.arrowsImage, boxX + UiUtil.listWidth - this.arrowsImage.getWidth() + 3, boxY + (UiUtil.listHeight >> 1) - (this.arrowsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
         }

         UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
      } else {
         UiUtil.fontAliased.drawString(g, GameStrings.gamePausedTitle, width - UiUtil.fontAliased.stringWidth(GameStrings.gamePausedTitle) >> 1, boxY + 10);
         // arrowsImage holds an up arrow above a down arrow; the upper half is shown above the
         // item text only when an earlier item exists.
         int arrowY = height - this.arrowsImage.getHeight() - UiUtil.fontAliased.getHeight() >> 1;
         int arrowX = width - this.arrowsImage.getWidth() >> 1;
         if (this.menuIndex > 0) {
            g.setClip(arrowX, arrowY, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() >> 1);
            g.drawImage(this.arrowsImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
         }

         // The lower half is shown below the text by drawing the whole strip one image height
         // higher and clipping to its bottom half.
         arrowY += UiUtil.fontAliased.getHeight() + this.arrowsImage.getHeight();
         if (this.menuIndex < GameStrings.pauseMenuItems.length - 1) {
            g.setClip(arrowX, arrowY - (this.arrowsImage.getHeight() >> 1), this.arrowsImage.getWidth(), this.arrowsImage.getHeight() >> 1);
            g.drawImage(this.arrowsImage, arrowX, arrowY - this.arrowsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         g.setClip(0, 0, width, height);
         textY = height - UiUtil.fontAliased.getHeight() >> 1;
         UiUtil.fontAliased.drawString(g, GameStrings.pauseMenuItems[this.menuIndex], width - UiUtil.fontAliased.stringWidth(GameStrings.pauseMenuItems[this.menuIndex]) >> 1, textY);
         // The sound item is labelled change instead of select, since selecting it toggles sound
         // in place.
         if (this.menuIndex != GameStrings.soundPauseItem) {
            UiUtil.drawLeftLabel(g, this, GameStrings.selectCommand);
         } else {
            UiUtil.drawLeftLabel(g, this, GameStrings.changeCommand);
         }
      }

   }

   /**
    * Layers the outfit back to front: back hair, top, head, eyes, mouth, front hair, hat, each
    * placed from a WardrobeScreen offset table indexed by the item id; every layer but the top
    * sways with bobOffset. A null image skips its layer.
    */
   public void drawPet(Graphics g, int x, int y) {
      if (this.hairBackImage != null) {
         g.drawImage(this.hairBackImage, x + WardrobeScreen.hairBackOffsets[this.hairId][0] + this.bobOffset, y + WardrobeScreen.hairBackOffsets[this.hairId][1], Graphics.TOP | Graphics.LEFT);
      }

      if (this.topImage != null) {
         g.drawImage(this.topImage, x + WardrobeScreen.topOffsets[this.topId][0], y + WardrobeScreen.topOffsets[this.topId][1], Graphics.TOP | Graphics.LEFT);
      }

      if (this.baseHead != null) {
         g.drawImage(this.baseHead, x + WardrobeScreen.headOffset[0] + this.bobOffset, y + WardrobeScreen.headOffset[1], Graphics.TOP | Graphics.LEFT);
      }

      if (this.eyesImage != null) {
         g.drawImage(this.eyesImage, x + WardrobeScreen.eyesOffset[0] + this.bobOffset, y + WardrobeScreen.eyesOffset[1], Graphics.TOP | Graphics.LEFT);
      }

      if (this.mouthImage != null) {
         g.drawImage(this.mouthImage, x + WardrobeScreen.mouthOffset[0] + this.bobOffset, y + WardrobeScreen.mouthOffset[1], Graphics.TOP | Graphics.LEFT);
      }

      if (this.hairImage != null) {
         g.drawImage(this.hairImage, x + WardrobeScreen.hairOffsets[this.hairId][0] + this.bobOffset, y + WardrobeScreen.hairOffsets[this.hairId][1], Graphics.TOP | Graphics.LEFT);
      }

      if (this.hatImage != null) {
         g.drawImage(this.hatImage, x + WardrobeScreen.hatOffsets[this.hatId][0] + this.bobOffset, y + WardrobeScreen.hatOffsets[this.hatId][1], Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Centres a panel and draws the message wrapped to 20 pixels narrower than it, each line
    * centred with 2 pixels between lines; three 12-pixel lines make a 42-pixel block starting at
    * (height - 42) / 2.
    */
   private void drawMessageBox(Graphics g, int width, int height, String message) {
      UiUtil.drawPanel(g, width - UiUtil.listWidth >> 1, height - UiUtil.listHeight >> 1, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);
      String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(message, UiUtil.listWidth - 20));
      int lineY = height - (UiUtil.fontThin.getHeight() + 2) * lines.length >> 1;

      for (int i = 0; i < lines.length; ++i) {
         UiUtil.fontThin.drawString(g, lines[i], width - UiUtil.fontThin.stringWidth(lines[i]) >> 1, lineY);
         lineY += UiUtil.fontThin.getHeight() + 2;
      }

   }

   /**
    * Shows the percent score, the money earned as three times that score, which matches what
    * update pays, and three stat rows each with a judge portrait to the left. A score of 0 shows
    * the unchanged icon on every row, and any other score the green up arrow.
    */
   private void drawResults(Graphics g, int width, int height) {
      int x = width - UiUtil.dialogWidth >> 1;
      int boxY = height - UiUtil.dialogHeight >> 1;
      UiUtil.drawPanel(g, x, boxY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
      int titleY = boxY - (this.resultsTitle.getHeight() >> 1) + 7;
      // The title straddles the panel's top edge but is kept at least 2 pixels below the screen
      // top.
      if (titleY < 2) {
         titleY = 2;
      }

      g.drawImage(this.resultsTitle, width - this.resultsTitle.getWidth() >> 1, titleY, Graphics.TOP | Graphics.LEFT);
      int y = boxY + (this.resultsTitle.getHeight() >> 1) + 15;
      // Rows below the score line are laid out from 60 pixels inside the panel.
      x += 60;
      String text = Integer.toString(this.score) + "% Cool Moves";
      UiUtil.fontThin.drawString(g, text, width - UiUtil.fontThin.stringWidth(text) >> 1, y);
      y += UiUtil.fontThin.getHeight() + 15;
      int statOffset = 65;
      int judgeOffset = -10;
      int rowGap = 20;
      int arrowOffset = -3;
      int moneyOffset = -10;
      UiUtil.fontThin.drawString(g, GameStrings.currencyName, x + moneyOffset, y);
      g.drawImage(this.moneyIcon, x + statOffset + moneyOffset, y, Graphics.TOP | Graphics.LEFT);
      text = Integer.toString(this.score * 3);
      UiUtil.fontThin.drawString(g, text, x + statOffset + this.moneyIcon.getWidth() + 3 + moneyOffset, y);
      y += UiUtil.fontThin.getHeight() + rowGap;
      // Each judge portrait ends 10 pixels left of its label and is centred vertically on the text
      // line.
      g.drawImage(this.judgeImages[0], x - this.judgeImages[0].getWidth() + judgeOffset, y - (this.judgeImages[0].getHeight() - UiUtil.fontThin.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      UiUtil.fontThin.drawString(g, GameStrings.rhythmStat, x, y);
      if (this.score == 0) {
         g.drawImage(this.statSame, x + statOffset, y + arrowOffset, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(this.greenUp, x + statOffset, y + arrowOffset, Graphics.TOP | Graphics.LEFT);
      }

      y += UiUtil.fontThin.getHeight() + rowGap;
      g.drawImage(this.judgeImages[1], x - this.judgeImages[1].getWidth() + judgeOffset, y - (this.judgeImages[1].getHeight() - UiUtil.fontThin.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      UiUtil.fontThin.drawString(g, GameStrings.stardomStat, x, y);
      if (this.score == 0) {
         g.drawImage(this.statSame, x + statOffset, y + arrowOffset, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(this.greenUp, x + statOffset, y + arrowOffset, Graphics.TOP | Graphics.LEFT);
      }

      y += UiUtil.fontThin.getHeight() + rowGap;
      g.drawImage(this.judgeImages[2], x - this.judgeImages[2].getWidth() + judgeOffset, y - (this.judgeImages[2].getHeight() - UiUtil.fontThin.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      UiUtil.fontThin.drawString(g, GameStrings.egoStat, x, y);
      if (this.score == 0) {
         g.drawImage(this.statSame, x + statOffset, y + arrowOffset, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(this.greenUp, x + statOffset, y + arrowOffset, Graphics.TOP | Graphics.LEFT);
      }

      UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
      UiUtil.drawRightLabel(g, this, GameStrings.watchReplayCommand);
   }

   public void onStart() {
   }

   /**
    * When the canvas stops, a running round or replay is paused, so time spent away is not counted
    * after resume.
    */
   public void onStop() {
      this.pauseGame();
   }

   /**
    * Only play and replay can pause; other states ignore the call, so a second call while paused
    * keeps the first pause time.
    */
   private void pauseGame() {
      if (state == STATE_PLAYING || state == STATE_REPLAY) {
         this.pauseStartTime = System.currentTimeMillis();
         stateBeforePause = state;
         state = STATE_PAUSED;
         this.stopMusic();
      }

   }

   private void resumeGame() {
      state = stateBeforePause;
      // shift the start time so the paused period does not count
      if (this.pauseStartTime > 0L) {
         // A 7-second pause moves startTime 7000 ms later, so the remaining time reads as it did
         // when paused.
         this.startTime += System.currentTimeMillis() - this.pauseStartTime;
      }

      // Clearing pauseStartTime keeps a later resume without a pause from shifting the clock
      // again.
      this.pauseStartTime = 0L;
      System.out.println("Sound Enabled = " + UiUtil.soundEnabled);
      this.startMusic();
   }

   /**
    * Advances one tick. While playing or replaying it ends the round once gameDuration seconds
    * have passed, feeds logged moves back during replay, and runs the bob, pose, flash and message
    * countdowns; in live play it also tracks the nearest note and scrolls and recycles the notes.
    * The scroll speed is recomputed on every call whatever the state.
    */
   public void update(int tick) {
      this.currentTick = tick;
      if (state == STATE_PLAYING || state == STATE_REPLAY) {
         // The end test uses milliseconds from startTime, so the round ends gameDuration seconds
         // of unpaused time after play began.
         if (System.currentTimeMillis() >= this.startTime + this.gameDuration * 1000L) {
            if (!this.endingPlayed) {
               this.stopMusic();
               // Setting results keeps this block from running on later ticks, since the outer
               // test needs play or replay; the rest of this tick still runs once.
               state = STATE_RESULTS;
               this.logLength = this.logCount;
               System.out.println("final index: " + this.logLength);
               // Score is the hit percentage, for example 12 hits over a totalNotes of 16 gives
               // 75. Notes hit but not yet scrolled off count in hits but not in totalNotes, so
               // the result can pass 100 and is capped.
               this.score = this.hits * 100 / this.totalNotes;
               if (this.score > 100) {
                  this.score = 100;
               }

               // Only a live round pays out; a replay reaches here with replaying set and skips
               // it.
               if (!this.replaying) {
                  this.profile.perform(this.score);
                  this.profile.addMoney(3 * this.score);
               }
            }

            // Plays groans for a zero score and fanfare otherwise.
            if (this.score == 0) {
               UiUtil.playMidi("groans");
            } else {
               UiUtil.playMidi("fanfare");
            }
         }

         // Replays at most one logged move per tick, when the remaining second equals its logged
         // time; several moves logged in the same second come out on consecutive ticks, and the
         // log is read strictly in order.
         if (state == STATE_REPLAY && this.logCount < this.logLength) {
            System.out.println("here: time " + Long.toString(this.gameDuration - this.elapsedSeconds) + "   --looking to match " + this.timeLog[this.logCount]);
            if (this.gameDuration - this.elapsedSeconds == this.timeLog[this.logCount]) {
               System.out.println(logCount + " Bingo! We have a MATCH");
               this.moveLeg(this.keyLog[this.logCount]);
               ++this.logCount;
            }
         }

         // The bob runs 0, 1, 2, turns back at the step to 3, falls to -2, turns back at the step
         // to -3, and repeats, so the sway stays within -2 to 2.
         if (this.bobUp) {
            ++this.bobOffset;
            if (this.bobOffset == 3) {
               this.bobOffset = 2;
               this.bobUp = false;
            }
         } else {
            --this.bobOffset;
            if (this.bobOffset == -3) {
               this.bobOffset = -2;
               this.bobUp = true;
            }
         }

         // A pose lasts until this countdown, restarted at 20 each time it runs out, reaches zero;
         // then the legs return to rest.
         if (this.legMoving) {
            --this.legMoveTimer;
            if (this.legMoveTimer == 0) {
               this.legMoving = false;
               this.legMoveTimer = 20;
            }
         }

         if (this.leftPadFlash > 0) {
            --this.leftPadFlash;
         }

         if (this.rightPadFlash > 0) {
            --this.rightPadFlash;
         }

         if (this.messageTimer > 0) {
            --this.messageTimer;
         }

         // Nearest-note search: among unhit notes no more than half a pad above targetY, pick the
         // one closest to it; keyPressed tests only that note.
         if (state == STATE_PLAYING) {
            int nearestDistance = Integer.MAX_VALUE;

            for (int i = 0; i < this.notes.length; ++i) {
               int[] note = this.notes[i];
               int noteY = note[1];
               if (note[2] == 0 && noteY > this.targetY - this.buttonDown.getHeight() / 2 && Math.abs(this.targetY - noteY) < nearestDistance) {
                  nearestDistance = Math.abs(this.targetY - noteY);
                  this.nearestNoteIndex = i;
               }

               // Notes rise by scrollSpeed until fully above the top edge, that is, until y falls
               // below minus one pad height.
               if (noteY >= -this.buttonDown.getHeight()) {
                  this.notes[i][1] -= this.scrollSpeed;
               } else {
                  // the note left the screen: recycle it behind the previous one
                  if (i == 0) {
                     this.notes[i][1] = this.notes[this.notes.length - 1][1] + this.noteSpacing * (UiUtil.randomInt(2) + 1);
                     this.notes[i][0] = this.lanes[UiUtil.randomInt(this.lanes.length)];
                  } else {
                     this.notes[i][1] = this.notes[i - 1][1] + this.noteSpacing * (UiUtil.randomInt(2) + 1);
                     this.notes[i][0] = this.lanes[UiUtil.randomInt(this.lanes.length)];
                  }

                  // An unhit note leaving the screen is a miss: the streak ends and the miss run
                  // grows.
                  if (note[2] == 0) {
                     this.streak = 0;
                     ++this.missStreak;
                  }

                  // A miss message appears on misses 1, 4, 7 and so on of a run; the test runs for
                  // every recycled note.
                  if (this.missStreak > 0 && this.missStreak % 3 == 1) {
                     this.messagePending = true;
                     this.messageTimer = this.messageDuration;
                     this.messageFrame = UiUtil.randomInt(4);
                     this.messageBad = true;
                  }

                  // Every recycled note counts toward totalNotes, hit or not, and is cleared for
                  // reuse.
                  ++this.totalNotes;
                  note[2] = 0;
               }

            }
         }
      }

      // Speed is minScrollSpeed plus one for each quarter of the round elapsed, clamped to the min
      // and max: at 15 of 60 seconds, 15000 * 100 / 60000 = 25 and 25 / 25 = 1, giving 3, and from
      // 30 seconds on it is 4.
      this.scrollSpeed = this.minScrollSpeed + (System.currentTimeMillis() - this.startTime) * 100L / (this.gameDuration * 1000L) / 25L;
      if (this.scrollSpeed < this.minScrollSpeed) {
         this.scrollSpeed = this.minScrollSpeed;
      }

      if (this.scrollSpeed > this.maxScrollSpeed) {
         this.scrollSpeed = this.maxScrollSpeed;
      }

      // frameCounter cycles through 0 to 5, one step per call.
      if (this.frameCounter >= 5) {
         this.frameCounter = 0;
      } else {
         ++this.frameCounter;
      }

   }
}

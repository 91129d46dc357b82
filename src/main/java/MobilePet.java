/*
 * Drives a MIDlet pet game as a machine of stages. Each show method stores a stage number in
 * currentStage, puts up the loading screen and starts a worker thread. That thread's run method
 * frees the screens the new stage does not need, loads the one it does and makes it current.
 * Start-up reads application properties for the language and an optional more-games link, prepares
 * help texts, loads the intro and splash screens and the saved Sim, then shows the intro. The
 * splash later calls startInitialLoad to build the start screen, and startGameplay builds the
 * in-game screens that every later stage relies on.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobilePet extends MIDlet implements Runnable {
   /**
    * Stage ids, assigned in constructorMainApp as 0 to 14 with gaps; run compares currentStage
    * against each of them, so the values must stay distinct.
    */
   public int stageInitial;
   public int stageIdol;
   public int stageFestival;
   public int stageWardrobe;
   public int stageDance;
   public int stageOptions;
   public int stagePause;
   public int stageMenu;
   public int stageShop;
   public int stageGameplay;
   public int stageCreateWardrobe;
   public int stageHighScores;
   /**
    * Stage the worker thread in run builds; startLoading and startInitialLoad write it just before
    * starting each thread.
    */
   private int currentStage;
   public Display display;
   public SplashScreen splashScreen;
   /**
    * Shown first by constructorMainApp, then released and nulled when the initial stage runs.
    */
   public SplashScreen3 introScreen;
   public StartScreen startScreen;
   public LoadingScreen loadingScreen;
   private Sim sim;
   private PetNameScreen idolScreen;
   private MenuScreen menuScreen;
   private OptionsScreen optionsScreen;
   private ShopScreen shopScreen;
   private SoundPromptScreen soundPromptScreen;
   private PauseScreen pauseScreen;
   private HighScoresScreen highScoresScreen;
   private FestivalScreen festivalScreen;
   private WardrobeScreen wardrobeScreen;
   private DanceGameCanvas danceScreen;
   /**
    * Canvas size measured from the loading screen in the initial stage and passed to the screens
    * that take dimensions; zero until then.
    */
   private int screenWidth;
   private int screenHeight;
   public String moreGamesUrl;
   public boolean showMoreGamesMenu;
   public boolean showMoreGamesOutro;
   /**
    * Index into GameStrings.LOCALES used to build property keys; a -1 from selectLanguage is
    * mapped to 0.
    */
   private int languageIndex;
   /**
    * Stored by showMenu and applied through MenuScreen.setMode when the menu stage loads.
    */
   public int menuMode;
   /**
    * One flag per entry of GameStrings.LOCALES, filled by selectLanguage.
    */
   public boolean[] languageEnabled;
   public boolean usingEnglishVariant;
   /**
    * Rebuilt with the same two entries each time a VservManager is created.
    */
   static Hashtable configHashTable;
   /**
    * Makes only the first startApp call create a start-time VservManager; later calls return
    * early.
    */
   static boolean isStartInstanceRunning;

   /**
    * The language is chosen first because the link URL and title keys are built from
    * languageIndex. With a link, the menu flag tests the menu keyword and the outro flag tests
    * exit. Without one, both flags test exit.
    */
   private void readAppSettings() {
      this.languageIndex = this.selectLanguage();
      if (this.languageIndex < 0) {
         this.languageIndex = 0;
      }

      this.moreGamesUrl = this.readWapLinkUrl();
      if (this.moreGamesUrl != null) {
         this.showMoreGamesMenu = this.readMoreGamesFlag(true);
         this.showMoreGamesOutro = this.readMoreGamesFlag(false);
         String title = this.readMoreGamesTitle();
         // A title longer than 16 characters is cut: a 20-character title keeps its first 16
         // before it replaces the more-games options item.
         if (title.length() > 16) {
            title = title.substring(0, 16);
         }

         GameStrings.optionsMenuItems[GameStrings.moreGamesIndex] = title;
      } else {
         this.showMoreGamesMenu = this.readMoreGamesFlag(false);
         this.showMoreGamesOutro = this.readMoreGamesFlag(false);
      }

   }

   /**
    * Depends on readAppSettings having stored the link URL and written the title into
    * optionsMenuItems.
    */
   private void prepareTexts() {
      if (this.moreGamesUrl != null) {
         // Help entry 8 is rebuilt around the link title only when a link was read; otherwise it
         // keeps its text from GameStrings.
         GameStrings.helpTitles[8] = GameStrings.optionsMenuItems[GameStrings.moreGamesIndex];
         GameStrings.helpTexts[8] = GameStrings.optionsMenuItems[GameStrings.moreGamesIndex] + GameStrings.moreGamesPrefix + GameStrings.optionsMenuItems[GameStrings.moreGamesIndex] + GameStrings.moreGamesSuffix;
      }

      GameStrings.helpTexts[7] = GameStrings.format(GameStrings.helpTexts[7], "Press the right soft key to delete. Press the left soft key to finish.");
   }

   public void run() {
      try {
         // setCurrent only requests a screen change, so the worker polls every 10 ms until the
         // loading screen is actually shown. In the initial stage it waits for the splash screen
         // instead, because loadingScreen has not been created yet.
         while(this.display.getCurrent() != this.loadingScreen && this.display.getCurrent() != this.splashScreen) {
            try {
               Thread.sleep(10L);
            } catch (Exception e) {
            }
         }

         if (this.currentStage == this.stageInitial) {
            // Initial stage: the intro is dropped and collected before shared resources load. The
            // loading screen is then built and measured so the wardrobe and start screens receive
            // the real canvas size.
            this.introScreen.releaseSplash();
            this.introScreen = null;
            System.gc();
            UiUtil.loadResources();
            this.loadingScreen = new LoadingScreen();
            this.loadingScreen.setText("LOADING...");
            this.loadingScreen.initialize();
            this.loadingScreen.setPadding(32, 8);
            this.loadingScreen.setOffset(-10, -10);
            this.loadingScreen.setTextColor(0xFFFFFF);
            this.loadingScreen.setBackground(UiUtil.defaultBackground);
            this.screenWidth = this.loadingScreen.getWidth();
            this.screenHeight = this.loadingScreen.getHeight();
            this.wardrobeScreen = new WardrobeScreen(this, this.sim, this.screenWidth, this.screenHeight);
            this.startScreen = new StartScreen(this, this.sim, this.wardrobeScreen, this.screenWidth, this.screenHeight);
            this.startScreen.setBackground(UiUtil.defaultBackground);
            this.startScreen.loadResources();
            this.soundPromptScreen = new SoundPromptScreen(this);
            this.soundPromptScreen.reset();
            this.display.setCurrent(this.startScreen);
         } else if (this.currentStage == this.stageGameplay) {
            // Gameplay stage: the start-up screens are freed only on the first pass, because they
            // are nulled here and the guard fails on later passes.
            if (this.startScreen != null) {
               this.startScreen.releaseResources();
               this.splashScreen.releaseImages();
               this.soundPromptScreen.releaseMemory();
               this.startScreen = null;
               this.soundPromptScreen = null;
               this.splashScreen = null;
               System.gc();
            }

            // The in-game screens are created here, and the branches below call them without null
            // checks. startGameplay must therefore run before showMenu, showShop or any other
            // stage-loading method.
            this.pauseScreen = new PauseScreen(this, this.sim);
            this.highScoresScreen = new HighScoresScreen(this, this.sim, this.wardrobeScreen, this.screenWidth, this.screenHeight);
            this.menuScreen = new MenuScreen(this, this.sim);
            this.optionsScreen = new OptionsScreen(this, this.sim);
            this.shopScreen = new ShopScreen(this, this.sim);
            this.festivalScreen = new FestivalScreen(this, this.sim, this.screenWidth, this.screenHeight);
            this.danceScreen = new DanceGameCanvas(this, this.sim, this.wardrobeScreen, this.screenWidth, this.screenHeight);
            this.idolScreen = new PetNameScreen(this, this.sim, this.wardrobeScreen, this.screenWidth, this.screenHeight);
            this.idolScreen.onShow();
            this.idolScreen.reset();
            this.idolScreen.start();
            this.display.setCurrent(this.idolScreen);
         } else if (this.currentStage == this.stageIdol) {
            this.menuScreen.releaseImages();
            this.pauseScreen.releaseResources();
            this.highScoresScreen.releaseResources();
            this.optionsScreen.releaseResources();
            // Each stage frees the images of the other screens before loading its own, so the
            // large screens are not all loaded at the same time.
            this.releaseScreensExcept(this.currentStage);
            this.shopScreen.releaseResources();
            this.idolScreen.onShow();
            this.idolScreen.reset();
            this.idolScreen.start();
            this.display.setCurrent(this.idolScreen);
         } else if (this.currentStage != this.stageDance && this.currentStage != this.stageWardrobe && this.currentStage != this.stageCreateWardrobe && this.currentStage != this.stageFestival) {
            if (this.currentStage == this.stageOptions) {
               this.menuScreen.releaseImages();
               this.pauseScreen.releaseResources();
               this.idolScreen.onHide();
               this.releaseScreensExcept(this.currentStage);
               this.shopScreen.releaseResources();
               this.optionsScreen.loadResources();
               this.display.setCurrent(this.optionsScreen);
            } else if (this.currentStage != this.stageMenu && this.currentStage != this.stagePause) {
               if (this.currentStage == this.stageShop) {
                  this.idolScreen.onHide();
                  this.optionsScreen.releaseResources();
                  this.releaseScreensExcept(this.currentStage);
                  this.menuScreen.releaseImages();
                  this.pauseScreen.releaseResources();
                  this.shopScreen.loadResources();
                  this.shopScreen.setSelection(0);
                  this.display.setCurrent(this.shopScreen);
               } else if (this.currentStage == this.stageHighScores) {
                  this.idolScreen.onHide();
                  this.optionsScreen.releaseResources();
                  this.releaseScreensExcept(this.currentStage);
                  this.shopScreen.releaseResources();
                  this.highScoresScreen.loadResources();
                  this.highScoresScreen.reset();
                  this.display.setCurrent(this.highScoresScreen);
               }
            } else {
               this.idolScreen.onHide();
               this.optionsScreen.releaseResources();
               this.releaseScreensExcept(this.currentStage);
               this.shopScreen.releaseResources();
               UiUtil.loadResources();
               this.menuScreen.loadImages();
               this.pauseScreen.loadResources();
               // The pause stage only activates the pause screen; the menu stage applies the mode
               // stored by showMenu.
               if (this.currentStage == this.stagePause) {
                  this.pauseScreen.setActive(true);
                  this.display.setCurrent(this.pauseScreen);
               } else {
                  this.menuScreen.setMode(this.menuMode);
                  this.display.setCurrent(this.menuScreen);
               }
            }
         } else {
            this.menuScreen.releaseImages();
            this.pauseScreen.releaseResources();
            this.optionsScreen.releaseResources();
            this.idolScreen.onHide();
            this.shopScreen.releaseResources();
            // For the create-wardrobe stage, releaseScreensExcept does not match stageWardrobe, so
            // the wardrobe images are released here and loaded again just below.
            this.releaseScreensExcept(this.currentStage);
            if (this.currentStage == this.stageFestival) {
               this.festivalScreen.loadImages();
               this.festivalScreen.reset();
               this.display.setCurrent(this.festivalScreen);
            } else if (this.currentStage != this.stageWardrobe && this.currentStage != this.stageCreateWardrobe) {
               if (this.currentStage == this.stageDance) {
                  this.danceScreen.loadResources();
                  this.danceScreen.reset();
                  this.display.setCurrent(this.danceScreen);
               }
            } else {
               this.wardrobeScreen.loadImages();
               // Wardrobe and create-wardrobe use the same screen, which is told its mode before
               // reset.
               if (this.currentStage == this.stageCreateWardrobe) {
                  this.wardrobeScreen.setCreating(true);
               } else {
                  this.wardrobeScreen.setCreating(false);
               }

               this.wardrobeScreen.reset();
               this.display.setCurrent(this.wardrobeScreen);
            }
         }
      } catch (Exception e) {
         // A failure while building a stage is only printed, and the loading screen stays current.
         e.printStackTrace();
      }

   }

   /**
    * Each call starts a new worker thread. loadingScreen is set here, but it is only non-null
    * after the initial stage has run.
    */
   public void startLoading(int stage) {
      System.out.println("Starting loading stage: " + stage);
      this.currentStage = stage;
      this.display.setCurrent(this.loadingScreen);
      new Thread(this).start();
   }

   /**
    * The null checks matter because the festival and dance screens exist only after the gameplay
    * stage. Passing any stage other than these three frees all three screens.
    */
   public void releaseScreensExcept(int screen) {
      if (screen != this.stageFestival && this.festivalScreen != null) {
         this.festivalScreen.unloadImages();
      }

      if (screen != this.stageWardrobe && this.wardrobeScreen != null) {
         this.wardrobeScreen.releaseImages();
      }

      if (screen != this.stageDance && this.danceScreen != null) {
         this.danceScreen.unloadResources();
      }

   }

   public void showMenu(int mode) {
      this.menuMode = mode;
      this.startLoading(this.stageMenu);
   }

   public void showIdol() {
      this.startLoading(this.stageIdol);
   }

   public void showHighScores() {
      this.startLoading(this.stageHighScores);
   }

   public void showPauseMenu() {
      this.startLoading(this.stagePause);
   }

   public void showShop() {
      this.startLoading(this.stageShop);
   }

   public void showDance() {
      this.startLoading(this.stageDance);
   }

   public void showFestival() {
      this.startLoading(this.stageFestival);
   }

   public void showWardrobe() {
      this.startLoading(this.stageWardrobe);
   }

   public void showCreateWardrobe() {
      this.startLoading(this.stageCreateWardrobe);
   }

   public void showOptions() {
      this.startLoading(this.stageOptions);
   }

   public void hibernate() {
      this.sim.hibernate();
   }

   public void resetIdol() {
      this.sim.reset();
   }

   public void resetLook() {
      this.wardrobeScreen.resetLook();
   }

   public void destroyMainApp(boolean unconditional) throws MIDletStateChangeException {
   }

   /**
    * The Sim and the idol screen are stopped before the game is saved. With showLogo a separate
    * logo screen is shown; otherwise a VservManager end view is shown.
    */
   public void showExitScreen(boolean showLogo) {
      this.sim.stop();
      this.idolScreen.stop();
      this.sim.saveGame();
      if (showLogo) {
         SplashScreen2 logoScreen = new SplashScreen2(this);
         logoScreen.loadImages();
         this.display.setCurrent(logoScreen);
      } else {
         configHashTable = new Hashtable();
         configHashTable.put("appId", "YOUR_APP_ID");
         configHashTable.put("viewMandatory", "true");
         VservManager vservManager = new VservManager(this, configHashTable);
         vservManager.showAtEnd();
      }

   }

   public void showSoundPrompt() {
      this.display.setCurrent(this.soundPromptScreen);
   }

   public void startGameplay() {
      this.startLoading(this.stageGameplay);
   }

   /**
    * Unlike startLoading, this leaves the splash screen current and only turns on its loading
    * image, which is the screen run waits for in the initial stage.
    */
   public void startInitialLoad() {
      System.out.println("Starting initial loading stage");
      this.currentStage = this.stageInitial;
      this.splashScreen.setLoadingVisible(true);
      new Thread(this).start();
   }

   public void showSplash() {
      this.display.setCurrent(this.splashScreen);
   }

   public void startMainApp() {
   }

   public void pauseMainApp() {
   }

   /**
    * Saves before stopping, the reverse of the order in showExitScreen. Nothing more happens
    * unless a more-games flag is set. Then the link is opened through platformRequest when one was
    * read, any exception from it is ignored, and the end view is shown either way.
    */
   public void showMoreGames() {
      this.sim.saveGame();
      this.sim.stop();
      this.idolScreen.stop();
      if (this.showMoreGamesMenu || this.showMoreGamesOutro) {
         System.out.println("@ SHOW MORE GAMES MENU: " + this.showMoreGamesMenu);
         System.out.println("@ SHOW MORE GAMES OUTRO: " + this.showMoreGamesOutro);

         try {
            if (this.moreGamesUrl != null) {
               System.out.println("@ wapLinkURL != null");
               this.platformRequest(this.moreGamesUrl);
            }
         } catch (Exception e) {
         }

         configHashTable = new Hashtable();
         configHashTable.put("appId", "YOUR_APP_ID");
         configHashTable.put("viewMandatory", "true");
         VservManager vservManager = new VservManager(this, configHashTable);
         vservManager.showAtEnd();
      }
   }

   private String readWapLinkUrl() {
      // The key is a prefix plus the current locale code, so languageIndex must already be set. A
      // missing or empty property returns null, which turns the link off.
      String url = this.getAppProperty(GameStrings.spriteUrlPrefix + GameStrings.LOCALES[this.languageIndex]);
      return url != null && url.length() != 0 ? url : null;
   }

   /**
    * true tests the setup property for menu, false tests it for exit, so a value of menu,exit
    * enables both. An absent or empty property, or a read that throws, gives false.
    */
   public boolean readMoreGamesFlag(boolean menu) {
      String setup = null;

      try {
         setup = this.getAppProperty(GameStrings.spriteBuySetup);
      } catch (Exception e) {
      }

      if (setup != null && setup.length() != 0) {
         return menu ? setup.indexOf("menu") > -1 : setup.indexOf("exit") > -1;
      } else {
         return false;
      }
   }

   private String readMoreGamesTitle() {
      String key = GameStrings.spriteLabelPrefix + GameStrings.LOCALES[this.languageIndex];
      String title = null;

      try {
         title = this.getAppProperty(key);
      } catch (Exception e) {
      }

      if (title != null && title.length() != 0) {
         // Each backslash-u is followed by four hex digits. The backslash is overwritten with the
         // decoded char and the u plus the digits are deleted, so the buffer shrinks by five per
         // escape. An eight-character value with one escape between two letters ends up three
         // characters long.
         if (title.indexOf("\\u") >= 0) {
            // decode Java-style unicode escapes written in the property value
            StringBuffer buffer = new StringBuffer(title);
            int index = 0;
            char[] hexDigits = new char[4];

            do {
               if (buffer.charAt(index++) == '\\' && buffer.charAt(index) == 'u') {
                  buffer.getChars(index + 1, index + 5, hexDigits, 0);
                  buffer.setCharAt(index - 1, (char)Integer.parseInt(new String(hexDigits), 16));
                  buffer.delete(index, index + 5);
               }
            } while(index < buffer.length());

            title = buffer.toString();
         }

         return title;
      } else {
         // Fallback title when the property is absent or empty.
         return "More Games";
      }
   }

   // returns the index of the only listed language, or -1 when none or several are listed
   private int selectLanguage() {
      int localeCount = GameStrings.LOCALES.length;
      this.languageEnabled = new boolean[localeCount];
      int matchCount = 0;
      int lastMatch = -1;
      String langList = null;

      try {
         langList = this.getAppProperty("Sprite-LangList");
      } catch (Exception e) {
      }

      // A locale is enabled when its code appears anywhere in the list. en-GB and en-US also
      // accept each other's code and set usingEnglishVariant. So if LOCALES holds both and the
      // list names only one, both match and the count becomes 2.
      if (langList != null) {
         for(int i = 0; i < localeCount; ++i) {
            if (langList.indexOf(GameStrings.LOCALES[i]) >= 0) {
               this.languageEnabled[i] = true;
               lastMatch = i;
               ++matchCount;
            } else if (GameStrings.LOCALES[i].compareTo("en-GB") == 0 && langList.indexOf("en-US") >= 0 || GameStrings.LOCALES[i].compareTo("en-US") == 0 && langList.indexOf("en-GB") >= 0) {
               this.usingEnglishVariant = true;
               this.languageEnabled[i] = true;
               lastMatch = i;
               ++matchCount;
            }
         }
      }

      if (matchCount == 1) {
         return lastMatch;
      } else {
         // With no matches every language is enabled; with several matches the flags stay as
         // matched.
         if (matchCount == 0) {
            for(int i = 0; i < localeCount; ++i) {
               this.languageEnabled[i] = true;
            }
         }

         return -1;
      }
   }

   public void pauseApp() {
      // Forwards the pause only after VservManager.startMainApp has been set.
      if (VservManager.startMainApp) {
         this.pauseMainApp();
      }

   }

   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      this.destroyMainApp(unconditional);
   }

   /**
    * Fields are set here rather than in a constructor. readAppSettings runs before prepareTexts
    * because the texts use the link and title it stores. The Sim is loaded and started, and the
    * splash images are loaded for later, before the intro is made current.
    */
   public void constructorMainApp() {
      this.stageInitial = 0;
      this.stageIdol = 1;
      this.stageFestival = 2;
      this.stageWardrobe = 3;
      this.stageDance = 4;
      this.stageOptions = 6;
      this.stagePause = 7;
      this.stageMenu = 8;
      this.stageShop = 10;
      this.stageGameplay = 12;
      this.stageCreateWardrobe = 13;
      this.stageHighScores = 14;
      this.currentStage = 0;
      this.screenWidth = 0;
      this.screenHeight = 0;
      this.moreGamesUrl = null;
      this.showMoreGamesMenu = false;
      this.showMoreGamesOutro = false;
      this.languageIndex = 0;
      this.menuMode = 0;
      this.usingEnglishVariant = false;
      this.display = Display.getDisplay(this);
      this.readAppSettings();
      this.prepareTexts();
      this.introScreen = new SplashScreen3(this);
      this.introScreen.loadSplash();
      this.splashScreen = new SplashScreen(this);
      this.splashScreen.loadImages();
      this.sim = new Sim();
      this.sim.loadGame();
      this.sim.start();
      this.display.setCurrent(this.introScreen);
   }

   protected void startApp() {
      // Once VservManager.startMainApp is true the call goes to startMainApp, which does nothing
      // here. Before that, only the first call builds a VservManager and shows its start view.
      if (VservManager.startMainApp) {
         this.startMainApp();
      } else {
         if (isStartInstanceRunning) {
            return;
         }

         isStartInstanceRunning = true;
         configHashTable = new Hashtable();
         configHashTable.put("appId", "YOUR_APP_ID");
         configHashTable.put("viewMandatory", "true");
         VservManager vservManager = new VservManager(this, configHashTable);
         vservManager.showAtStart();
      }

   }
}

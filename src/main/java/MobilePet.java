import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobilePet extends MIDlet implements Runnable {
   public int stageInitial;
   public int stageMenu;
   public int stageAbout;
   public int stageResults;
   public int stageCredits;
   public int stageOptions;
   public int stagePause;
   public int stageLevelSelect;
   public int stageShop;
   public int stageGameplay;
   public int stageVictory;
   public int stageHighScores;
   private int currentStage;
   public Display display;
   public SplashScreen splashScreen;
   public SplashScreen3 introScreen;
   public StartScreen gameScreen;
   public LoadingScreen loadingScreen;
   private Sim gameEngine;
   private PetNameScreen gameplayScreen;
   private MenuScreen menuScreen;
   private OptionsScreen optionsScreen;
   private ShopScreen shopScreen;
   private SoundPromptScreen soundPromptScreen;
   private PauseScreen pauseScreen;
   private HighScoresScreen highScoresScreen;
   private FestivalScreen aboutScreen;
   private WardrobeScreen resultScreen;
   private DanceGameCanvas creditsScreen;
   private int screenWidth;
   private int screenHeight;
   public String moreGamesUrl;
   public boolean showMoreGamesMenu;
   public boolean showMoreGamesOutro;
   private int languageIndex;
   public int levelIndex;
   public boolean[] languageEnabled;
   public boolean usingEnglishVariant;
   static Hashtable configHashTable;
   static boolean isStartInstanceRunning;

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
         if (title.length() > 16) {
            title = title.substring(0, 16);
         }

         GameStrings.optionsMenuItems[3] = title;
      } else {
         this.showMoreGamesMenu = this.readMoreGamesFlag(false);
         this.showMoreGamesOutro = this.readMoreGamesFlag(false);
      }

   }

   private void prepareTexts() {
      if (this.moreGamesUrl != null) {
         GameStrings.helpTitles[8] = GameStrings.optionsMenuItems[3];
         GameStrings.helpTexts[8] = GameStrings.optionsMenuItems[3] + GameStrings.moreGamesPrefix + GameStrings.optionsMenuItems[3] + GameStrings.moreGamesSuffix;
      }

      GameStrings.helpTexts[7] = GameStrings.format(GameStrings.helpTexts[7], "Press the right soft key to delete. Press the left soft key to finish.");
   }

   public void run() {
      try {
         while(this.display.getCurrent() != this.loadingScreen && this.display.getCurrent() != this.splashScreen) {
            try {
               Thread.sleep(10L);
            } catch (Exception e) {
            }
         }

         if (this.currentStage == this.stageInitial) {
            this.introScreen.releaseSplash();
            this.introScreen = null;
            System.gc();
            UiUtil.loadResources();
            this.loadingScreen = new LoadingScreen();
            this.loadingScreen.setText("LOADING...");
            this.loadingScreen.initialize();
            this.loadingScreen.setPadding(32, 8);
            this.loadingScreen.setOffset(-10, -10);
            this.loadingScreen.setTextColor(16777215);
            this.loadingScreen.setBackground(UiUtil.defaultBackground);
            this.screenWidth = this.loadingScreen.getWidth();
            this.screenHeight = this.loadingScreen.getHeight();
            this.resultScreen = new WardrobeScreen(this, this.gameEngine, this.screenWidth, this.screenHeight);
            this.gameScreen = new StartScreen(this, this.gameEngine, this.resultScreen, this.screenWidth, this.screenHeight);
            this.gameScreen.setBackground(UiUtil.defaultBackground);
            this.gameScreen.loadResources();
            this.soundPromptScreen = new SoundPromptScreen(this);
            this.soundPromptScreen.reset();
            this.display.setCurrent(this.gameScreen);
         } else if (this.currentStage == this.stageGameplay) {
            if (this.gameScreen != null) {
               this.gameScreen.releaseResources();
               this.splashScreen.releaseImages();
               this.soundPromptScreen.releaseMemory();
               this.gameScreen = null;
               this.soundPromptScreen = null;
               this.splashScreen = null;
               System.gc();
            }

            this.pauseScreen = new PauseScreen(this, this.gameEngine);
            this.highScoresScreen = new HighScoresScreen(this, this.gameEngine, this.resultScreen, this.screenWidth, this.screenHeight);
            this.menuScreen = new MenuScreen(this, this.gameEngine);
            this.optionsScreen = new OptionsScreen(this, this.gameEngine);
            this.shopScreen = new ShopScreen(this, this.gameEngine);
            this.aboutScreen = new FestivalScreen(this, this.gameEngine, this.screenWidth, this.screenHeight);
            this.creditsScreen = new DanceGameCanvas(this, this.gameEngine, this.resultScreen, this.screenWidth, this.screenHeight);
            this.gameplayScreen = new PetNameScreen(this, this.gameEngine, this.resultScreen, this.screenWidth, this.screenHeight);
            this.gameplayScreen.onShow();
            this.gameplayScreen.reset();
            this.gameplayScreen.start();
            this.display.setCurrent(this.gameplayScreen);
         } else if (this.currentStage == this.stageMenu) {
            this.menuScreen.releaseImages();
            this.pauseScreen.releaseResources();
            this.highScoresScreen.releaseResources();
            this.optionsScreen.releaseResources();
            this.releaseScreensExcept(this.currentStage);
            this.shopScreen.releaseResources();
            this.gameplayScreen.onShow();
            this.gameplayScreen.reset();
            this.gameplayScreen.start();
            this.display.setCurrent(this.gameplayScreen);
         } else if (this.currentStage != this.stageCredits && this.currentStage != this.stageResults && this.currentStage != this.stageVictory && this.currentStage != this.stageAbout) {
            if (this.currentStage == this.stageOptions) {
               this.menuScreen.releaseImages();
               this.pauseScreen.releaseResources();
               this.gameplayScreen.onHide();
               this.releaseScreensExcept(this.currentStage);
               this.shopScreen.releaseResources();
               this.optionsScreen.loadResources();
               this.display.setCurrent(this.optionsScreen);
            } else if (this.currentStage != this.stageLevelSelect && this.currentStage != this.stagePause) {
               if (this.currentStage == this.stageShop) {
                  this.gameplayScreen.onHide();
                  this.optionsScreen.releaseResources();
                  this.releaseScreensExcept(this.currentStage);
                  this.menuScreen.releaseImages();
                  this.pauseScreen.releaseResources();
                  this.shopScreen.loadResources();
                  this.shopScreen.setSelection(0);
                  this.display.setCurrent(this.shopScreen);
               } else if (this.currentStage == this.stageHighScores) {
                  this.gameplayScreen.onHide();
                  this.optionsScreen.releaseResources();
                  this.releaseScreensExcept(this.currentStage);
                  this.shopScreen.releaseResources();
                  this.highScoresScreen.loadResources();
                  this.highScoresScreen.reset();
                  this.display.setCurrent(this.highScoresScreen);
               }
            } else {
               this.gameplayScreen.onHide();
               this.optionsScreen.releaseResources();
               this.releaseScreensExcept(this.currentStage);
               this.shopScreen.releaseResources();
               UiUtil.loadResources();
               this.menuScreen.loadImages();
               this.pauseScreen.loadResources();
               if (this.currentStage == this.stagePause) {
                  this.pauseScreen.setActive(true);
                  this.display.setCurrent(this.pauseScreen);
               } else {
                  this.menuScreen.setMode(this.levelIndex);
                  this.display.setCurrent(this.menuScreen);
               }
            }
         } else {
            this.menuScreen.releaseImages();
            this.pauseScreen.releaseResources();
            this.optionsScreen.releaseResources();
            this.gameplayScreen.onHide();
            this.shopScreen.releaseResources();
            this.releaseScreensExcept(this.currentStage);
            if (this.currentStage == this.stageAbout) {
               this.aboutScreen.loadImages();
               this.aboutScreen.reset();
               this.display.setCurrent(this.aboutScreen);
            } else if (this.currentStage != this.stageResults && this.currentStage != this.stageVictory) {
               if (this.currentStage == this.stageCredits) {
                  this.creditsScreen.loadResources();
                  this.creditsScreen.reset();
                  this.display.setCurrent(this.creditsScreen);
               }
            } else {
               this.resultScreen.loadImages();
               if (this.currentStage == this.stageVictory) {
                  this.resultScreen.setCreating(true);
               } else {
                  this.resultScreen.setCreating(false);
               }

               this.resultScreen.reset();
               this.display.setCurrent(this.resultScreen);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void startLoading(int stage) {
      System.out.println("Starting loading stage: " + stage);
      this.currentStage = stage;
      this.display.setCurrent(this.loadingScreen);
      new Thread(this).start();
   }

   public void releaseScreensExcept(int screen) {
      if (screen != this.stageAbout && this.aboutScreen != null) {
         this.aboutScreen.unloadImages();
      }

      if (screen != this.stageResults && this.resultScreen != null) {
         this.resultScreen.releaseImages();
      }

      if (screen != this.stageCredits && this.creditsScreen != null) {
         this.creditsScreen.unloadResources();
      }

   }

   public void selectLevel(int level) {
      this.levelIndex = level;
      this.startLoading(this.stageLevelSelect);
   }

   public void startMenu() {
      this.startLoading(this.stageMenu);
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

   public void showCredits() {
      this.startLoading(this.stageCredits);
   }

   public void showAbout() {
      this.startLoading(this.stageAbout);
   }

   public void showResults() {
      this.startLoading(this.stageResults);
   }

   public void showResultsWon() {
      this.startLoading(this.stageVictory);
   }

   public void showOptions() {
      this.startLoading(this.stageOptions);
   }

   public void suspendEngine() {
      this.gameEngine.delete();
   }

   public void resumeEngine() {
      this.gameEngine.reset();
   }

   public void resumeResults() {
      this.resultScreen.resetLook();
   }

   public void destroyMainApp(boolean unconditional) throws MIDletStateChangeException {
   }

   public void showExitScreen(boolean showLogo) {
      this.gameEngine.stop();
      this.gameplayScreen.stop();
      this.gameEngine.saveGame();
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

   public void showHelpScreen() {
      this.display.setCurrent(this.soundPromptScreen);
   }

   public void startGameplay() {
      this.startLoading(this.stageGameplay);
   }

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

   public void showMoreGames() {
      this.gameEngine.saveGame();
      this.gameEngine.stop();
      this.gameplayScreen.stop();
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
      String url = this.getAppProperty(GameStrings.spriteUrlPrefix + GameStrings.LOCALES[this.languageIndex]);
      return url != null && url.length() != 0 ? url : null;
   }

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
         if (matchCount == 0) {
            for(int i = 0; i < localeCount; ++i) {
               this.languageEnabled[i] = true;
            }
         }

         return -1;
      }
   }

   public void pauseApp() {
      if (VservManager.startMainApp) {
         this.pauseMainApp();
      }

   }

   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      this.destroyMainApp(unconditional);
   }

   public void constructorMainApp() {
      this.stageInitial = 0;
      this.stageMenu = 1;
      this.stageAbout = 2;
      this.stageResults = 3;
      this.stageCredits = 4;
      this.stageOptions = 6;
      this.stagePause = 7;
      this.stageLevelSelect = 8;
      this.stageShop = 10;
      this.stageGameplay = 12;
      this.stageVictory = 13;
      this.stageHighScores = 14;
      this.currentStage = 0;
      this.screenWidth = 0;
      this.screenHeight = 0;
      this.moreGamesUrl = null;
      this.showMoreGamesMenu = false;
      this.showMoreGamesOutro = false;
      this.languageIndex = 0;
      this.levelIndex = 0;
      this.usingEnglishVariant = false;
      this.display = Display.getDisplay(this);
      this.readAppSettings();
      this.prepareTexts();
      this.introScreen = new SplashScreen3(this);
      this.introScreen.loadSplash();
      this.splashScreen = new SplashScreen(this);
      this.splashScreen.loadImages();
      this.gameEngine = new Sim();
      this.gameEngine.loadGame();
      this.gameEngine.start();
      this.display.setCurrent(this.introScreen);
   }

   protected void startApp() {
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

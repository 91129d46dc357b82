/*
 * Splash canvas that draws a logo and a text image centred on black, with an optional loading
 * image in the bottom-right corner. After 2.5 seconds from onStart, or on any key press, it asks
 * MobilePet to start its initial load.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends AnimatedCanvas {
   private MobilePet app = null;
   private Image logoImage;
   private Image textImage;
   private Image loadingImage;
   private boolean transitionDone = false;
   /**
    * Milliseconds the splash waits before update triggers loading.
    */
   private long delayMillis = 2500L;
   /**
    * Set by onStart; while it is still -1, the elapsed-time test in update passes at once.
    */
   private long startTime = -1L;
   private boolean loadingVisible = false;

   public SplashScreen(MobilePet app) {
      this.app = app;
      this.transitionDone = false;
   }

   public void setLoadingVisible(boolean loadingVisible) {
      this.loadingVisible = loadingVisible;
   }

   public void loadImages() {
      this.logoImage = UiUtil.loadImage("/logos/i.png");
      this.textImage = UiUtil.loadImage("/logos/text.png");
      this.loadingImage = UiUtil.loadImage("/logos/loading.png");
   }

   public void releaseImages() {
      this.textImage = null;
      this.logoImage = null;
      System.gc();
   }

   /**
    * The arguments are replaced by the canvas size after switching to full screen. The logo's
    * bottom edge sits 5 pixels below the middle and the text starts 20 below it. With height 320
    * and a 100-pixel logo, the logo spans 65 to 165 and the text starts at 180.
    */
   public void render(Graphics graphics, int width, int height) {
      this.setFullScreenMode(true);
      width = this.getWidth();
      height = this.getHeight();
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.drawImage(this.logoImage, (width - this.logoImage.getWidth()) / 2, height / 2 - this.logoImage.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.textImage, (width - this.textImage.getWidth()) / 2, height / 2 + 20, Graphics.TOP | Graphics.LEFT);
      if (this.loadingVisible) {
         // The loading image is placed 6 pixels in from the right and bottom edges.
         graphics.drawImage(this.loadingImage, width - this.loadingImage.getWidth() - 6, height - this.loadingImage.getHeight() - 6, Graphics.TOP | Graphics.LEFT);
      }

   }

   public void update(int delta) {
      // transitionDone makes the timed path call startInitialLoad at most once.
      if (!this.transitionDone && System.currentTimeMillis() - this.startTime > this.delayMillis) {
         this.transitionDone = true;
         this.app.startInitialLoad();
      }

   }

   public void onStart() {
      this.startTime = System.currentTimeMillis();
   }

   public void onStop() {
   }

   public void keyPressed(int keyCode) {
      // Any key skips the remaining wait.
      this.app.startInitialLoad();
   }
}

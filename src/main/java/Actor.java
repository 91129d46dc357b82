/*
 * Moves a single map actor over the shared FestivalScreen tile map, keeping its pixel position,
 * cell, goal cell, facing, animation frame and timers. The numeric type picks the behaviour. Type
 * 0 wanders or follows the player. Type 1 wanders or follows while it is the selectedSprite. Types
 * 2 and 3 never move. Other types either wander and stop on contact with the player or, when
 * chasesPlayer is set, step from held keys and scroll the map. Each step is checked with
 * world.canMove before pixelX and pixelY change, and update() writes type-specific state back to
 * the screen.
 */
import javax.microedition.lcdui.Image;

public class Actor
{
   private FestivalScreen world;
   
   /**
    * Pixel position on the map; move() recomputes col and row from it at the start of every call.
    */
   public int pixelX, pixelY;
   /**
    * Target cell that the greedy stepping in move() walks towards, one axis per call.
    */
   public int goalCol;
   public int goalRow;
   public int col;
   public int row;
   /**
    * Cell the proposed step would land in, passed to world.canMove together with col and row.
    */
   public int nextCol;
   public int nextRow;
   /**
    * Index into world.directions and world.hudPositions for type 0 actors.
    */
   public int id = 0;
   /**
    * Set only for type 6 in the constructor; it selects the key-driven, map-scrolling branch of
    * move() instead of wandering.
    */
   public boolean chasesPlayer = false;
   public Image[] images = null;
   public int animFrame = 0;
   /**
    * Width and height in pixels. Each instance gets its own array, so the constructor can
    * overwrite it per type; type 2 keeps 15x18 and type 1 gets 20x36 from the last constructor
    * branch.
    */
   public int[] size = {15, 18};
   /**
    * Facing set by the stepping code: 1 up, 2 down, 3 left, 4 right.
    */
   public int direction = 1;
   /**
    * Cycles 0 to 3 and picks which side of the current cell the next wander goal is drawn from.
    */
   public int wanderStep = 0;
   /**
    * Earliest world.now at which a non-chasing actor may start another contact with the player;
    * set 5 seconds after a contact ends.
    */
   public long nextActionTime = 0;
   /**
    * Nonzero marks a running hold: in the last branch of move() the actor stands still until 2000
    * ms past this time. Types 2 and 3 start with it ten seconds ahead, and update() on type 2
    * clears it.
    */
   public long timerEnd = 0;
   /**
    * End of a type 0 actor's 60-second follow period, set in update(); move() compares it with
    * world.now, getTimerPercent() with the system clock.
    */
   public long deadline = 0;
   /**
    * Until world.now passes this, the last branch of move() keeps the previous step and ignores
    * the direction keys.
    */
   public long stunnedUntil = 0;
   public int type = 0;
   public String label;
   /**
    * Pixels per horizontal step; vertical steps use two thirds of it, except in the key-driven
    * branch.
    */
   public int speed = 5;
   public int stepX = 0;
   public int stepY = 0;
   /**
    * Only setPaused changes this, and only for type 0.
    */
   private boolean paused = false;
   private boolean timerFrozen = false;
   /**
    * Remaining deadline time captured by freezeTimer and shown by getTimerPercent while frozen.
    */
   private long frozenRemaining = 0;
   
   /**
    * Adding half a tile puts an xpos at a tile's left edge into that tile's centre: with tileWidth
    * 16, xpos 32 gives pixelX 40 and col 2.
    */
   public Actor(FestivalScreen screen, int typeInit, String labelObj, int xpos, int ypos, int speedObj)
   {
      world = screen;
      type = typeInit;
      label = labelObj;
      speed = speedObj;
      
      pixelX = (xpos + (screen.tileWidth >> 1));
      pixelY = (ypos + (screen.tileHeight >> 1));
      col = nextCol = pixelX / screen.tileWidth;
      row = nextRow = pixelY / screen.tileHeight;
      
      paused = false;

      // Type 6 is the key-driven actor and starts facing down.
      if (type == 6)
      {
         size[0] = 23;
         size[1] = 36;
         chasesPlayer = true;
         direction = 2;
      }
      else if (type == 0)
      {
         size[0] = 20;
         size[1] = 41;
         // Type 0 ignores speedObj and moves at 3 px; its vertical step is (3 << 1) / 3 = 2.
         speed = 3;
         direction = (UiUtil.randomInt(4) + 1);
         
         // tileMap is indexed [row][col], so row 0's length is the column count and the goal can
         // be anywhere on the map.
         goalCol = UiUtil.randomInt(world.tileMap[0].length);
         goalRow = UiUtil.randomInt(world.tileMap.length);
      }
      else if (type == 2)
      {
         // Types 2 and 3 start with timerEnd ten seconds ahead of world.now.
         timerEnd = world.now + 10000;
      }
      else if (type == 3)
      {
         timerEnd = world.now + 10000;
         size[0] = 20;
         size[1] = 20;
         
         // Writes 629 into the shared tile map at the actor's own cell, so type 0's tile check in
         // move() sees a non-negative value there.
         world.tileMap[row][col] = 629;
      }
      else
      {
         size[0] = 20;
         size[1] = 36;
         direction = (UiUtil.randomInt(4) + 1);
         
         goalCol = UiUtil.randomInt(world.tileMap[0].length);
         goalRow = UiUtil.randomInt(world.tileMap.length);
      }
   }
   
   public boolean isPaused()
   {
      return paused;
   }

   /**
    * Only type 0 reacts and logs the call, whether pausing or unpausing; every other type keeps
    * paused false.
    */
   public void setPaused(boolean p)
   {
      if (type == 0)
      {
         System.out.println("GameObject: " + id + " band member is on stage!");

         paused = p;
         return;
      }
   }

   /**
    * Replaces images with a one-element array, dropping any earlier frames.
    */
   public void setImage(Image img)
   {
      images = new Image[1];
      images[0] = img;
   }

   public Image[] getImages()
   {
      return images;
   }

   /**
    * A free, unpaused type 0 actor re-arms a 60-second deadline and plays the jingle only once the
    * old deadline is more than a second past, so at most once every 61 seconds. Type 1 claims
    * selectedSprite, which move() uses to follow the player. Type 2 sets pendingSortDelay to 40000
    * and clears its own timerEnd.
    */
   public void update()
   {
      if (type == 0 && world.selectedSprite == null && !isPaused())
      {
         if (world.now - deadline > 1000)
         {
            deadline = world.now + 60000;
            world.playSuccessJingle();
         }
      }
      else if (type == 1)
      {
         world.selectedSprite = this;
      }
      else if (type == 2)
      {
         world.pendingSortDelay = 40000;
         timerEnd = 0;
      }
   }
   
   /**
    * Maps the time left on deadline to a bar level from 1 to 11, or -1 once the deadline has
    * passed while not frozen. Example: 30000 ms left gives 30000 * 100 / 60000 = 50, then 50 / 10
    * + 1 = 6; a minute or more gives 11.
    */
   public int getTimerPercent()
   {
      long pct = 100;
      long ms;
      
      if (timerFrozen)
         ms = frozenRemaining;
      else
      {
         if (deadline - System.currentTimeMillis() < 0)
            return -1;
         
         ms = deadline - System.currentTimeMillis();
      }
      
      pct = ms * 100 / 60000;
      if (pct > 100)
         pct = 100;
      if (pct < 0)
         pct = 0;
      
      return (int)pct / 10 + 1;
   }
   
   /**
    * The bar then shows a fixed level, but deadline itself is not moved until resumeTimer.
    */
   public void freezeTimer()
   {
      frozenRemaining = deadline - System.currentTimeMillis();
      timerFrozen = true;
   }
   
   /**
    * The caller passes the measured pause length so the time left matches the moment of
    * freezeTimer; frozenRemaining is not read here.
    */
   public void resumeTimer(long pausedMillis)
   {
      deadline += pausedMillis;
      timerFrozen = false;
   }
   
   /**
    * Advances the actor by at most one step per call, choosing the behaviour by type and
    * chasesPlayer, and updates goal, facing and animation frame.
    */
   public void move()
   {
      // Recomputing the cell first keeps col and row in line with the pixels, and nextCol and
      // nextRow stay on the current cell for any axis that is not stepped.
      col = nextCol = pixelX / world.tileWidth;
      row = nextRow = pixelY / world.tileHeight;

      int originalCol = col;
      int originalRow = row;

      if (type == 0)
      {
         // A negative tile under a type 0 actor sends it to the else branch below, which pauses it
         // and pins it to its HUD slot.
         if (world.tileMap[row][col] >= 0)
         {
            stepX = 0;
            stepY = 0;

            // Greedy stepping: only one axis moves per call, tried in the order left, up, right,
            // down. With speed 3 a step up is -(6) / 3 = -2 px.
            if (col > goalCol)
            {
               stepX = -speed;
               nextCol = (pixelX + stepX) / world.tileWidth;
               direction = 3;
            }
            else
            {
               if (row > goalRow)
               {
                  stepY = -(speed << 1) / 3;
                  nextRow = (pixelY + stepY) / world.tileHeight;
                  direction = 1;
               }
               else
               {
                  if (col < goalCol)
                  {
                     stepX = speed;
                     nextCol = (pixelX + stepX) / world.tileWidth;
                     direction = 4;
                  }
                  else
                  {
                     if (row < goalRow)
                     {
                        stepY = (speed << 1) / 3;
                        nextRow = (pixelY + stepY) / world.tileHeight;
                        direction = 2;
                     }
                  }
               }
            }

            // On refusal both steps are zeroed, which also makes the code below draw a new wander
            // goal.
            if (world.canMove(this, originalCol, originalRow, nextCol, nextRow))
            {
               int spriteOffsetX = size[0] >> 1;

               //Don't step past the left edge.
               if (pixelX + stepX < spriteOffsetX)
                  stepX = 0;

               pixelX += stepX;
               pixelY += stepY;
            }
            else
            {
               stepX = 0;
               stepY = 0;
            }

            // During the follow period an unpaused actor re-aims every call at the player's cell
            // plus its own offset from world.directions[id].
            if (deadline - world.now > 0 && !paused)
            {
               goalCol = world.player.col + world.directions[id][0];
               goalRow = world.player.row + world.directions[id][1];
            }
            else if (stepX == 0 && stepY == 0)
            {

               // A new goal is drawn only when the actor did not move this call, because it
               // arrived or was blocked. Columns come from randomInt(col) or col plus a random
               // part of the remaining width, rows likewise, and each of the four wander steps
               // combines them differently.
               if (wanderStep == 0)
               {
                  goalCol = UiUtil.randomInt(col);
                  goalRow = UiUtil.randomInt(row);
               }
               else if (wanderStep == 1)
               {
                  goalCol = col + UiUtil.randomInt(Math.abs(world.tileMap[0].length - col));
                  goalRow = UiUtil.randomInt(row);
               }
               else if (wanderStep == 2)
               {
                  goalCol = col + UiUtil.randomInt(Math.abs(world.tileMap[0].length - col));
                  goalRow = row + UiUtil.randomInt(Math.abs(world.tileMap.length - row));
               }
               else
               {
                  goalCol = UiUtil.randomInt(col);
                  goalRow = row + UiUtil.randomInt(Math.abs(world.tileMap.length - row));
               }

               //Go through wander steps.
               if (wanderStep == 3)
                  wanderStep = 0;
               else
                  wanderStep++;
            }

            // The walk cycle has four frames, 0 to 3; a call without movement resets it to frame
            // 0.
            if (stepX == 0 && stepY == 0)
               animFrame = 0;
            else
            {
               //Cycle through animation frames.
               if (animFrame == 3)
                  animFrame = 0;
               else
                  animFrame++;
            }
         }
         else
         {
            // The first call on a negative tile only pauses the actor; a later call that still
            // finds a negative tile places it at hudPositions[id] facing down.
            if (isPaused())
            {
               pixelX = world.hudPositions[id][0];
               pixelY = world.hudPositions[id][1];
               direction = 2;
            }
            else
            {
               setPaused(true);
            }
         }
      }
      else if (type == 1)
      {
         // Same stepping as type 0, but without the tile check.
         stepX = 0;
         stepY = 0;

         if (col > goalCol)
         {
            stepX = -speed;
            nextCol = (pixelX + stepX) / world.tileWidth;
            direction = 3;
         }
         else
         {
            if (row > goalRow)
            {
               stepY = -(speed << 1) / 3;
               nextRow = (pixelY + stepY) / world.tileHeight;
               direction = 1;
            }
            else
            {
               if (col < goalCol)
               {
                  stepX = speed;
                  nextCol = (pixelX + stepX) / world.tileWidth;
                  direction = 4;
               }
               else
               {
                  if (row < goalRow)
                  {
                     stepY = (speed << 1) / 3;
                     nextRow = (pixelY + stepY) / world.tileHeight;
                     direction = 2;
                  }
               }
            }
         }

         if (world.canMove(this, originalCol, originalRow, nextCol, nextRow))
         {
            int spriteOffsetX = size[0] >> 1;

            //Don't step past the left edge.
            if (pixelX + stepX < spriteOffsetX)
               stepX = 0;

            pixelX += stepX;
            pixelY += stepY;
         }
         else
         {
            stepX = 0;
            stepY = 0;
         }

         // While selected, the actor follows to the cell just above the player. Drifting more than
         // 6 cells away on either axis drops the selection and returns before the animation
         // update, so the frame holds.
         if (world.selectedSprite == this)
         {
            if (Math.abs(col - world.player.col) > 6 || Math.abs(row - world.player.row) > 6)
            {
               world.selectedSprite = null;
               return;
            }
            
            goalCol = world.player.col;
            goalRow = world.player.row - 1;
         }
         else if (stepX == 0 && stepY == 0)
         {
            try
            {
               if (wanderStep == 0)
               {
                  goalCol = UiUtil.randomInt(col);
                  goalRow = UiUtil.randomInt(row);
               }
               else if (wanderStep == 1)
               {
                  goalCol = col + UiUtil.randomInt(Math.abs(world.tileMap[0].length - col));
                  goalRow = UiUtil.randomInt(row);
               }
               else if (wanderStep == 2)
               {
                  goalCol = col + UiUtil.randomInt(Math.abs(world.tileMap[0].length - col));
                  goalRow = row + UiUtil.randomInt(Math.abs(world.tileMap.length - row));
               }
               else
               {
                  goalCol = UiUtil.randomInt(col);
                  goalRow = row + UiUtil.randomInt(Math.abs(world.tileMap.length - row));
               }
            }
            catch (Exception e)
            {
               //Keep the current goal if picking a new one fails.
            }

            //Go through wander steps.
            if (wanderStep == 3)
               wanderStep = 0;
            else
               wanderStep++;
         }

         if (stepX == 0 && stepY == 0)
            animFrame = 0;
         else
         {
            //Cycle through animation frames.
            if (animFrame == 3)
               animFrame = 0;
            else
               animFrame++;
         }
      }
      else if (type == 2 || type == 3)
      {
         //No movement whatsoever.
         stepX = 0;
         stepY = 0;
         animFrame = 0;
      }
      else
      {
         // Steps only reset once stunnedUntil has passed; while stunned, the previous call's step
         // stays and is applied again below if canMove allows.
         if (stunnedUntil < world.now)
            stepX = 0;

         if (stunnedUntil < world.now)
            stepY = 0;

         // A positive timerEnd skips all movement and scrolling until 2000 ms after the contact
         // began; then a 5-second cooldown starts in nextActionTime.
         if (timerEnd > 0)
         {
            //We wait 2 seconds after start.
            if (world.now - timerEnd >= 2000)
            {
               timerEnd = 0;
               nextActionTime = world.now + 5000;
            }
         }
         else
         {
            if (!chasesPlayer)
            {
               // After the cooldown, coming within 15 px horizontally and 10 px vertically of the
               // player starts a hold for both actors at the same world.now.
               if (world.now > nextActionTime &&
             Math.abs(pixelX - world.player.pixelX) < 15 &&
             Math.abs(pixelY - world.player.pixelY) < 10)
               {
                  timerEnd = world.player.timerEnd = world.now;

                  //Stop animation.
                  world.player.animFrame = 0;
                  animFrame = 0;
               }
               else
               {
                  // Same left, up, right, down priority as the other types, with two-thirds
                  // vertical speed; the frame advances here even if canMove later refuses the
                  // step.
                  if (col > goalCol)
                  {
                     stepX = -speed;
                     nextCol = (pixelX + stepX) / world.tileWidth;
                     direction = 3;
                  }
                  else
                  {
                     if (row > goalRow)
                     {
                        stepY = -(speed << 1) / 3;
                        nextRow = (pixelY + stepY) / world.tileHeight;
                        direction = 1;
                     }
                     else
                     {
                        if (col < goalCol)
                        {
                           stepX = speed;
                           nextCol = (pixelX + stepX) / world.tileWidth;
                           direction = 4;
                        }
                        else
                        {
                           if (row < goalRow)
                           {
                              stepY = (speed << 1) / 3;
                              nextRow = (pixelY + stepY) / world.tileHeight;
                              direction = 2;
                           }
                        }
                     }
                  }

                  //Cycle through animation frames.
                  if (animFrame == 3)
                     animFrame = 0;
                  else
                     animFrame++;
               }
            }
            else
            {
               //Only move if we are not stunned
               if (stunnedUntil < world.now)
               {
                  // hitActive 1 reverses the controls with factor -1, hitActive 2 doubles the
                  // step, and any other value leaves factor 1.
                  int boostFactor = 1;
                  if (world.hitActive == 1)
                     boostFactor = -1;
                  if (boostFactor == 1 && world.hitActive == 2)
                     boostFactor = 2;
                  
                  
                  // Only one held key counts per call, in the order left, right, up, down;
                  // vertical steps here use the full speed.
                  if (world.holdLeft)
                  {
                     stepX = -speed * boostFactor;
                     // Tile 444 cuts the step to a third with integer division: speed 5 gives -5 /
                     // 3 = -1, and a doubled 10 gives 3.
                     if (world.tileMap[row][col] == 444)
                        stepX /= 3;
                     nextCol = (pixelX + stepX) / world.tileWidth;
                     direction = 3;

                     //Cycle through animation frames.
                     if (animFrame == 3)
                        animFrame = 0;
                     else
                        animFrame++;
                  }
                  else if (world.holdRight)
                  {
                     stepX = speed * boostFactor;
                     if (world.tileMap[row][col] == 444)
                        stepX /= 3;
                     nextCol = (pixelX + stepX) / world.tileWidth;
                     direction = 4;

                     //Cycle through animation frames.
                     if (animFrame == 3)
                        animFrame = 0;
                     else
                        animFrame++;
                  }
                  else if (world.holdUp)
                  {
                     stepY = -speed * boostFactor;
                     if (world.tileMap[row][col] == 444)
                        stepY /= 3;
                     nextRow = (pixelY + stepY) / world.tileHeight;
                     direction = 1;

                     //Cycle through animation frames.
                     if (animFrame == 3)
                        animFrame = 0;
                     else
                        animFrame++;
                  }
                  else if (world.holdDown)
                  {
                     stepY = speed * boostFactor;
                     if (world.tileMap[row][col] == 444)
                        stepY /= 3;
                     nextRow = (pixelY + stepY) / world.tileHeight;
                     direction = 2;

                     //Cycle through animation frames.
                     if (animFrame == 3)
                        animFrame = 0;
                     else
                        animFrame++;
                  }
                  else
                  {
                     //When you don't press a key, stop animating.
                     animFrame = 0;
                  }
               }
            }

            if (world.canMove(this, originalCol, originalRow, nextCol, nextRow))
            {
               //If we go against left side, stop moving.
               int spriteOffsetX = size[0] / 3;

               // This branch keeps a third of the sprite width from the left edge, where types 0
               // and 1 use half.
               if (pixelX + stepX < spriteOffsetX)
                  stepX = 0;

               pixelX += stepX;
               pixelY += stepY;

               // pixelX + mapOffsetX is the actor's screen x. One scroll happens per call, checked
               // for the left margin, right margin, upper half and lower half in that order. With
               // screenWidth 176, mapPixelWidth 400, mapOffsetX 0 and pixelX reaching 130 by a
               // step of 5, 130 > 126 and 0 > -224, so mapOffsetX becomes -5.
               if (chasesPlayer)
               {
                  if (Math.abs(pixelX + world.mapOffsetX) < 50 && world.mapOffsetX < 0)
                     world.mapOffsetX -= stepX;
                  else
                  {
                     if (Math.abs(pixelX + world.mapOffsetX) > world.screenWidth - 50 &&
                   world.mapOffsetX > world.screenWidth - world.mapPixelWidth)
                        world.mapOffsetX -= stepX;
                     else
                     {
                        if (Math.abs(pixelY + world.mapOffsetY) < (world.screenHeight >> 1) &&
                      world.mapOffsetY < 0)
                           world.mapOffsetY -= stepY;
                        else
                        {
                           // Downward scrolling stops when the offset reaches screenHeight -
                           // mapPixelHeight - 26, leaving the map's bottom edge 26 px above the
                           // screen bottom.
                           if (Math.abs(pixelY + world.mapOffsetY) > (world.screenHeight >> 1) &&
                         world.mapOffsetY > world.screenHeight - world.mapPixelHeight - 26)
                              world.mapOffsetY -= stepY;
                        }
                     }
                  }

                  // Offsets are never positive, so the map's top-left corner never moves inside
                  // the screen.
                  if (world.mapOffsetX > 0)
                     world.mapOffsetX = 0;
                  if (world.mapOffsetY > 0)
                     world.mapOffsetY = 0;
               }
            }
            else
            {
               stepX = 0;
               stepY = 0;
            }

            // Only non-chasing actors pick wander goals; if a randomInt call throws, the step and
            // cell are logged and the old goal is kept.
            if (!chasesPlayer && stepX == 0 && stepY == 0)
            {
               try
               {
                  if (wanderStep == 0)
                  {
                     goalCol = UiUtil.randomInt(col);
                     goalRow = UiUtil.randomInt(row);
                  }
                  else if (wanderStep == 1)
                  {
                     goalCol = col + UiUtil.randomInt(Math.abs(world.tileMap[0].length - col));
                     goalRow = UiUtil.randomInt(row);
                  }
                  else if (wanderStep == 2)
                  {
                     goalCol = col + UiUtil.randomInt(Math.abs(world.tileMap[0].length - col));
                     goalRow = row + UiUtil.randomInt(Math.abs(world.tileMap.length - row));
                  }
                  else
                  {
                     goalCol = UiUtil.randomInt(col);
                     goalRow = row + UiUtil.randomInt(Math.abs(world.tileMap.length - row));
                  }
               }
               catch (Exception e)
               {
                  world.log(wanderStep + " / " + col + " / " + row);
               }

               //Go through wander steps.
               if (wanderStep == 3)
                  wanderStep = 0;
               else
                  wanderStep++;
            }
         }
      }
   }
   
   public int getWidth()
   {
      return size[0];
   }
   
   public int getHeight()
   {
      return size[1];
   }
}

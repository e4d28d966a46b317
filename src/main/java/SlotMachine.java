/*
 * Runs a three-reel slot machine screen whose result sets a game variable. Each reel holds
 * m_attrs[17] symbol items, and row 1 starts on the target symbol from m_attrs[18 + reel]. Mode 0
 * waits for a key, mode 1 scrolls the reels and lets keys stop them one by one, and mode 8
 * compares the stopped symbols with the targets. All positions come from the rectangles of
 * GameUi.getMainLayout, read as x, y, width and height in columns 1 to 4.
 */
import javax.microedition.lcdui.Graphics;

public class SlotMachine extends Actor {
   /**
    * items[reel][row] holds the x, y and symbol index of one item.
    */
   private short[][][] items;
   /**
    * states[reel] holds the phase (0 spinning, 1 stopping, 2 stopped) and the stopped symbol.
    */
   private short[][] states;
   private int speed;
   private int[][] layout;
   private int itemWidth;
   private int itemHeight;

   public void setupSubclass() {
      this.m_params = new int[this.getParamCount()];
      this.layout = GameUi.getMainLayout();
      this.itemWidth = this.layout[1][3];
      // A reel window shows three items.
      this.itemHeight = this.layout[1][4] / 3;
      this.speed = this.m_attrs[16];
      this.items = new short[3][this.m_attrs[17]][3];
      this.resetReels();
   }

   public int getParamCount() {
      return 21;
   }

   public void onModeChanged() {
   }

   public void resetReels() {
      if (this.states == null) {
         this.states = new short[3][2];
      }

      int reel;
      int row;
      for(reel = 0; reel < this.states.length; ++reel) {
         for(row = 0; row < this.states[reel].length; ++row) {
            this.states[reel][row] = 0;
         }
      }

      for(reel = 0; reel < this.items.length; ++reel) {
         for(row = 0; row < this.items[reel].length; ++row) {
            // Items are one item height apart and centred in their slots, so row 1 sits at the
            // middle of the window.
            this.items[reel][row][0] = (short)(this.layout[1 + reel][1] + this.itemWidth / 2);
            this.items[reel][row][1] = (short)(this.layout[1 + reel][2] + this.itemHeight * row + this.itemHeight / 2);
            if (row == 1) {
               this.items[reel][row][2] = this.m_attrs[18 + reel];
            } else {
               this.items[reel][row][2] = (short)Util.randomInt(this.m_attrs[17]);
            }
         }
      }

      this.setMode((short)0);
   }

   public void onState0() {
      if (KeyState.isAnyPressed()) {
         KeyState.reset();
         this.setMode((short)1);
      }

   }

   public void onState1() {

      int reel;
      int row;
      for(reel = 0; reel < this.items.length; ++reel) {
         for(int index = 0; index < this.items[reel].length; ++index) {
            short[] item = this.items[reel][index];
            // A stopping reel creeps one pixel per frame, so the first item whose centre lands
            // exactly on the window middle stops the reel and gives the result. Later items of
            // that reel then stay put.
            if (this.states[reel][0] == 1) {
               ++item[1];
               if (item[1] == this.layout[1 + reel][2] + this.layout[1 + reel][4] / 2) {
                  this.states[reel][0] = 2;
                  this.states[reel][1] = item[2];
               }
            } else if (this.states[reel][0] == 0) {
               // With speed 6, for example, the reels move 6, 5 and 4 pixels per frame.
               item[1] += this.speed - reel;
            }
         }

         // Items that scrolled past the bottom wrap around above the following item.
         for(row = this.items[reel].length - 1; row >= 0; --row) {
            short[] item = this.items[reel][row];
            if (item[1] > this.layout[reel + 1][2] + this.layout[reel + 1][4] + this.itemHeight / 2) {
               int next = row + 1;
               if (next == this.items[reel].length) {
                  next = 0;
               }

               item[1] = (short)(this.items[reel][next][1] - this.itemHeight);
            }
         }
      }

      // Key masks 4, 16512 and 8 stop reels 0, 1 and 2; a reel already stopping or stopped ignores
      // its key.
      if (KeyState.matchesPressed(4)) {
         KeyState.reset();
         if (this.states[0][0] == 0) {
            this.states[0][0] = 1;
         }
      } else if (KeyState.matchesPressed(16512)) {
         KeyState.reset();
         if (this.states[1][0] == 0) {
            this.states[1][0] = 1;
         }
      } else if (KeyState.matchesPressed(8)) {
         KeyState.reset();
         if (this.states[2][0] == 0) {
            this.states[2][0] = 1;
         }
      }

      boolean allStopped = true;

      // Mode 8 starts only when every reel has stopped.
      for(row = 0; row < this.states.length; ++row) {
         if (this.states[row][0] != 2) {
            allStopped = false;
            break;
         }
      }

      if (allStopped) {
         this.setMode((short)8);
      }

   }

   public void onState8() {
      // Runs once on entering mode 8, using m_modeTimer as a done flag. If m_attrs[21] is 0 or
      // above, that Engine.m_vars entry is set to m_attrs[22] on a full match and to m_attrs[23]
      // otherwise.
      if (this.m_modeTimer == 0) {
         ++this.m_modeTimer;
         boolean matches = true;

         int reel;
         for(reel = 0; reel < this.states.length; ++reel) {
            if (this.states[reel][1] != this.m_attrs[18 + reel]) {
               matches = false;
               break;
            }
         }

         if (this.m_attrs[21] >= 0) {
            if (matches) {
               Engine.m_vars[this.m_attrs[21]] = this.m_attrs[22];
            } else {
               Engine.m_vars[this.m_attrs[21]] = this.m_attrs[23];
            }
         }
      }

   }

   public void paint(Graphics g, int x, int y) {
      Animation sprite = Engine.m_animations[this.m_attrs[6]];
      // The passed position is ignored; everything is placed by the layout.
      x = this.layout[0][1] + this.layout[0][3] / 2;
      y = this.layout[0][2] + this.layout[0][4] / 2;
      sprite.drawSubframe(g, 0, 0, x, y, false);

      int reel;
      int index;
      for(reel = 0; reel < this.items.length; ++reel) {
         // Each reel is clipped to its window, so items scrolling past the edges are cut off.
         Engine.pushClip(g, this.layout[1 + reel], true);

         for(index = 0; index < this.items[reel].length; ++index) {
            sprite.drawSubframe(g, 7 + this.items[reel][index][2], 0, this.items[reel][index][0], this.items[reel][index][1], false);
         }

         Engine.popClip(g);
      }

      x = this.layout[4][1] + this.layout[4][3] / 2;
      y = this.layout[4][2] + this.layout[4][4] / 2;
      sprite.drawSubframe(g, 16, 0, x, y, false);
      switch (this.m_attrs[3]) {
         case 0:
            g.setColor(16777215);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, centring the prompt horizontally in
            // its rectangle.
            g.drawString("Нажмите любую клавишу", this.layout[8][1] + this.layout[8][3] / 2, this.layout[8][2], 17);
            return;
         case 1:
         case 8:
            // Indicators show subframe 1 + 2*reel while spinning, 2 + 2*reel while stopping, and
            // the stopped symbol once done.
            for(reel = 0; reel < this.items.length; ++reel) {
               x = this.layout[5 + reel][1] + this.layout[5 + reel][3] / 2;
               y = this.layout[5 + reel][2] + this.layout[5 + reel][4] / 2;
               index = 0;
               if (this.states[reel][0] == 0) {
                  index = 1 + reel * 2;
                  sprite.drawSubframe(g, index, 0, x, y, false);
               } else if (this.states[reel][0] == 1) {
                  index = 2 + reel * 2;
                  sprite.drawSubframe(g, index, 0, x, y, false);
               } else if (this.states[reel][0] == 2) {
                  index = 7 + this.states[reel][1];
                  sprite.drawSubframe(g, index, 0, x, y, false);
               }
            }
      }

   }
}

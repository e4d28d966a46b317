/*
 * Runs a fixed pool of ten projectiles and ten shared impact effects, and initPool must run before
 * any other static call. fire claims the first idle bullet and puts it in flight. updateAll then
 * advances each bullet through move, which walks the path in sub-steps, tests terrain and actors,
 * and passes a struck actor to hitByBullet. When a bullet stops it claims an effect slot, plays
 * the impact, then returns the slot and itself to their pools. addNodes registers active bullets
 * with TileMap by pool index, and drawPooled draws a bullet by that index.
 */
import javax.microedition.lcdui.Graphics;

public class Bullet {
   private static Bullet[] pool;
   /**
    * Impact effects shared by all bullets; slotFree[i] tells whether slots[i] may be claimed.
    */
   private static Effect[] slots = new Effect[10];
   private static boolean[] slotFree = new boolean[10];
   private byte[] byteValues;
   private short[] shortValues;
   private byte age;
   private Actor owner;
   private Effect impact;
   private byte mode = -1;
   /**
    * Corners of an 8 by 8 box around the bullet point, copied into bounds at each sub-step for the
    * actor overlap test.
    */
   private static final short[] BOUNDS_OFFSET = new short[]{-4, -4, 4, 4};
   private static short[] bounds = new short[4];
   private int steps;
   /**
    * Scratch values that each move call overwrites before use.
    */
   private static int velX;
   private static int velY;
   private static int startX;
   private static int startY;
   private static int curX;
   private static int curY;
   private static int stepCount;
   private static int stepX;
   private static int stepY;
   private static int angle;

   public static void initPool() {
      if (pool == null) {
         pool = new Bullet[10];
      }

      for(int i = 0; i < pool.length; ++i) {
         pool[i] = new Bullet();
         pool[i].reset();
         // Key 3 holds the bullet's pool index.
         pool[i].byteValues[3] = (byte)i;
      }

      initSlots();
   }

   /**
    * Returns null when all ten bullets are busy. Key 0 is the state (0 idle, 1 in flight, 2
    * impact). Keys 1 and 2 hold the velocity per update, stored as bytes, so only the low 8 bits
    * are kept. The sine is negated because screen y grows downward.
    */
   public static Bullet fire(Actor source, int x, int y, int height, int direction, int speed, int damage, int hurtVariant) {
      Bullet shot = null;

      int index;
      for(index = 0; index < pool.length; ++index) {
         if (pool[index].byteValues[0] == 0) {
            shot = pool[index];
            break;
         }
      }

      if (shot == null) {
         return null;
      } else {
         shot.setValue(-1, x);
         shot.setValue(-2, y);
         shot.setValue(-3, height);
         shot.setValue(1, Util.mulCos(speed, direction));
         shot.setValue(2, -Util.mulSin(speed, direction));
         shot.setValue(-4, direction);
         shot.setValue(-5, damage);
         shot.setValue(0, 1);
         shot.setValue(4, hurtVariant);
         shot.owner = source;
         return shot;
      }
   }

   public static void updateAll() {
      for(int i = 0; i < pool.length; ++i) {
         pool[i].update();
      }

   }

   public static void drawPooled(Graphics g, int index) {
      if (index >= 0 && index < pool.length) {
         pool[index].draw(g);
      }

   }

   /**
    * Any bullet not in state 0 is registered as node kind 2, so bullets playing their impact are
    * passed to the map as well as those in flight.
    */
   public static void addNodes() {
      for(int i = 0; i < pool.length; ++i) {
         if (pool[i].getValue(0) != 0) {
            short x = pool[i].getValue(-1);
            short y = pool[i].getValue(-2);
            short height = pool[i].getValue(-3);
            TileMap.addNode((short)i, (byte)2, x, y, height);
         }
      }

   }

   private static void initSlots() {
      for(int i = 0; i < slots.length; ++i) {
         slots[i] = new Effect((short)-1, (short)-1, 1);
         slotFree[i] = true;
      }

   }

   /**
    * Claims the first free slot, or returns null when all ten are taken.
    */
   private static Effect findFreeSlot() {
      for(int i = 0; i < slots.length; ++i) {
         if (slotFree[i]) {
            slotFree[i] = false;
            return slots[i];
         }
      }

      return null;
   }

   /**
    * Slots are matched by identity, and the effect is cleared to animation -1, which draw treats
    * as nothing to show.
    */
   private static void releaseSlot(Effect slot) {
      for(int i = 0; i < slots.length; ++i) {
         if (slots[i] == slot) {
            slotFree[i] = true;
            slots[i].reset((short)-1, (short)-1, -1);
            break;
         }
      }

   }

   // Non-negative keys address the byte values, negative keys the short values.
   public void setValue(int key, int value) {
      if (key >= 0) {
         this.byteValues[key] = (byte)value;
      } else {
         this.shortValues[-key] = (short)value;
      }

   }

   public short getValue(int key) {
      return key >= 0 ? this.byteValues[key] : this.shortValues[-key];
   }

   /**
    * Allocates fresh value arrays, so every key reads 0, including state 0, which is what fire
    * looks for.
    */
   private void reset() {
      this.byteValues = new byte[5];
      this.shortValues = new short[6];
      this.setValue(0, 0);
      this.setValue(1, 0);
      this.setValue(2, 0);
      this.setValue(-4, 0);
      this.age = 0;
      this.steps = 0;
      this.mode = -1;
   }

   // State 1: in flight, state 2: playing the impact effect.
   private void update() {
      boolean finished;
      boolean unused;
      switch (this.getValue(0)) {
         case 1:
            ++this.age;
            finished = false;
            unused = false;
            // Leaving the map's pixel area ends the flight with impact mode 0.
            if (!Util.isInsideRect(this.getValue(-1), this.getValue(-2), 0, 0, Engine.m_map.getPixelWidth(), Engine.m_map.getPixelHeight())) {
               finished = true;
               this.mode = 0;
            }

            int result;
            if ((result = this.move()) != 0) {
               finished = true;
               if (result == -1) {
                  this.mode = 0;
               } else if (result == -2) {
                  this.mode = 1;
               }
            }

            // A bullet flies for at most four updates. This check runs last, so its mode 2
            // overrides what the bounds and move checks chose.
            if (this.age > 3) {
               finished = true;
               this.mode = 2;
            }

            if (finished) {
               this.setValue(0, 2);
               // Mode 0 plays impact sequence 1 plus Util.randomInt(2) and mode 2 plays sequence
               // 0. Mode 1 keeps the slot's cleared effect, so a unit hit shows nothing.
               this.impact = findFreeSlot();
               switch (this.mode) {
                  case 0:
                     this.impact.reset(Engine.m_effectsAnim, (short)(1 + Util.randomInt(2)), 1);
                     return;
                  case 1:
                  default:
                     return;
                  case 2:
                     this.impact.reset(Engine.m_effectsAnim, (short)0, 1);
               }
            }
            break;
         case 2:
            // Once the impact is done, the slot and the bullet both go back to their pools.
            if (this.impact.isDone()) {
               releaseSlot(this.impact);
               this.reset();
            }
         default:
      }
   }

   // Returns -1 when blocked by the map or out of steps, -2 when a unit was hit, 0 otherwise.
   private int move() {
      ++this.steps;
      // steps counts move calls over the bullet's life; after ten the shot counts as blocked.
      if (this.steps > 10) {
         return -1;
      } else {
         byte hit = 0;
         velX = this.getValue(1);
         velY = this.getValue(2);
         startX = this.getValue(-1);
         startY = this.getValue(-2);
         curX = startX;
         curY = startY;
         int lastX = curX;
         int lastY = curY;
         angle = this.getValue(-4);
         // Slow shots move in one step. Faster ones split the velocity into steps of about 4
         // pixels on the larger axis, using 8 fractional bits. For velocity (20, 8): stepCount =
         // 20*256/4 >> 8 = 5, stepX = 20*256/5 >> 8 = 4, stepY = 8*256/5 >> 8 = 1.
         if (Math.abs(velX) < 4 && Math.abs(velY) < 4) {
            stepCount = 1;
            stepX = velX;
            stepY = velY;
         } else {
            stepCount = ((Math.abs(velX) > Math.abs(velY) ? Math.abs(velX) : Math.abs(velY)) << 8) / 4 >> 8;
            stepX = (velX << 8) / stepCount >> 8;
            stepY = (velY << 8) / stepCount >> 8;
         }

         for(int i = 0; i < stepCount; ++i) {
            try {
               // The dominant axis advances by its step, and the other coordinate is recomputed
               // from the start point and the tangent, which has 12 fractional bits. This keeps
               // points on the exact line instead of adding rounded steps. At 90 and 270 degrees
               // the minor coordinate is left as it is.
               if (Math.abs(stepX) >= Math.abs(stepY)) {
                  curX += stepX;
                  if (angle != 90 && angle != 270) {
                     curY = (-(curX - startX) * Util.tan(angle) >> 12) + startY;
                  }
               } else {
                  curY += stepY;
                  if (angle != 90 && angle != 270) {
                     curX = ((-(curY - startY) << 16) / Util.tan(angle) >> 4) + startX;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Terrain bit 2 blocks the shot.
            if ((Engine.m_map.getTerrainType(curX, curY) & 2) == 2) {
               hit = -1;
               break;
            }

            Actor unit = null;

            for(int j = 0; j < Engine.m_activeCount; ++j) {
               unit = Engine.getActor(Engine.m_activeIds[j]);
               // Only actors with type flag 1 and flag 8, and without flag 128, can be struck. The
               // first whose box overlaps the 8 by 8 box takes the hit.
               if (unit != null && unit.hasTypeFlag(1) && unit.hasFlag(8) && !unit.hasFlag(128)) {
                  Util.offsetRectCopy(BOUNDS_OFFSET, bounds, curX, curY);
                  if (unit.overlapType(bounds) > 0) {
                     unit.hitByBullet(this);
                     hit = -2;
                     break;
                  }
               }
            }

            if (hit != 0) {
               break;
            }

            lastX = curX;
            lastY = curY;
         }

         // The stored position is the last point tested before a hit, so a blocked bullet rests
         // just short of the obstacle. Without a hit it is the end of the full step.
         this.setValue(-1, lastX);
         this.setValue(-2, lastY);
         return hit;
      }
   }

   private void draw(Graphics g) {
      int x;
      int y;
      short direction;
      int length;
      int endX;
      int endY;
      int innerX;
      switch (this.getValue(0)) {
         // In flight, a yellow streak of a length from Util.randomRange(20, 40) runs back from the
         // screen position against the direction of travel, raised by the height.
         case 1:
            x = this.getValue(-1) - Camera.getViewX();
            y = this.getValue(-2) - Camera.getViewY() - this.getValue(-3);
            direction = this.getValue(-4);
            length = Util.randomRange(20, 40);
            endX = x - Util.mulCos(length, direction);
            endY = y - -Util.mulSin(length, direction);
            innerX = x - Util.mulCos(length - 6, direction);
            int innerY = y - -Util.mulSin(length - 6, direction);
            g.setColor(16776960);
            g.drawLine(x, y, endX, endY);
            break;
         // The impact is drawn at the bullet's height when blocked, at height 1 when expired and
         // at 0 for a unit hit.
         case 2:
            if (this.impact != null && this.impact.m_animId > -1 && this.impact.m_seq > -1) {
               short height = 0;
               if (this.mode == 0) {
                  height = this.getValue(-3);
               } else if (this.mode == 2) {
                  height = 1;
               }

               this.impact.draw(g, this.getValue(-1), this.getValue(-2), height, true);
            }
      }

   }
}

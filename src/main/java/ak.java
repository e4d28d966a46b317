import javax.microedition.lcdui.Graphics;

public class ak {
   private static ak[] pool;
   private static ac[] slots = new ac[10];
   private static boolean[] slotFree = new boolean[10];
   private byte[] byteValues;
   private short[] shortValues;
   private byte age;
   private Actor owner;
   private ac target;
   private byte mode = -1;
   private static final short[] BOUNDS_OFFSET = new short[]{-4, -4, 4, 4};
   private static short[] bounds = new short[4];
   private int steps;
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

   public static void _dV() {
      if (pool == null) {
         pool = new ak[10];
      }

      for(int i = 0; i < pool.length; ++i) {
         pool[i] = new ak();
         pool[i].reset();
         pool[i].byteValues[3] = (byte)i;
      }

      initSlots();
   }

   public static ak _acanIIIIIIIcak(Actor source, int x, int y, int height, int direction, int speed, int extraShort, int extraByte) {
      ak shot = null;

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
         index = -1;
         shot._aIIV(index, x);
         index = -2;
         shot._aIIV(index, y);
         index = -3;
         shot._aIIV(index, height);
         shot._aIIV(1, aj.mulCos(speed, direction));
         shot._aIIV(2, -aj.mulSin(speed, direction));
         shot._aIIV(-4, direction);
         shot._aIIV(-5, extraShort);
         shot._aIIV(0, 1);
         shot._aIIV(4, extraByte);
         shot.owner = source;
         return shot;
      }
   }

   public static void _gV() {
      for(int i = 0; i < pool.length; ++i) {
         pool[i].update();
      }

   }

   public static void _acGraphicsIV(Graphics g, int index) {
      if (index >= 0 && index < pool.length) {
         pool[index].draw(g);
      }

   }

   public static void _eV() {
      for(int i = 0; i < pool.length; ++i) {
         if (pool[i]._aIS(0) != 0) {
            short x = pool[i]._aIS(-1);
            short y = pool[i]._aIS(-2);
            short height = pool[i]._aIS(-3);
            TileMap.addNode((short)i, (byte)2, x, y, height);
         }
      }

   }

   private static void initSlots() {
      for(int i = 0; i < slots.length; ++i) {
         slots[i] = new ac((short)-1, (short)-1, 1);
         slotFree[i] = true;
      }

   }

   private static ac findFreeSlot() {
      for(int i = 0; i < slots.length; ++i) {
         if (slotFree[i]) {
            slotFree[i] = false;
            return slots[i];
         }
      }

      return null;
   }

   private static void releaseSlot(ac slot) {
      for(int i = 0; i < slots.length; ++i) {
         if (slots[i] == slot) {
            slotFree[i] = true;
            slots[i]._aSSIV((short)-1, (short)-1, -1);
            break;
         }
      }

   }

   // Non-negative keys address the byte values, negative keys the short values.
   public void _aIIV(int key, int value) {
      if (key >= 0) {
         this.byteValues[key] = (byte)value;
      } else {
         this.shortValues[-key] = (short)value;
      }

   }

   public short _aIS(int key) {
      return (short)(key >= 0 ? this.byteValues[key] : this.shortValues[-key]);
   }

   private void reset() {
      this.byteValues = new byte[5];
      this.shortValues = new short[6];
      this._aIIV(0, 0);
      this._aIIV(1, 0);
      this._aIIV(2, 0);
      this._aIIV(-4, 0);
      this.age = 0;
      this.steps = 0;
      this.mode = -1;
   }

   // State 1: in flight, state 2: playing the impact effect.
   private void update() {
      boolean finished;
      boolean unused;
      switch (this._aIS(0)) {
         case 1:
            ++this.age;
            finished = false;
            unused = false;
            if (!aj.isInsideRect(this._aIS(-1), this._aIS(-2), 0, 0, v.m_bRco.getPixelWidth(), v.m_bRco.getPixelHeight())) {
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

            if (this.age > 3) {
               finished = true;
               this.mode = 2;
            }

            if (finished) {
               this._aIIV(0, 2);
               this.target = findFreeSlot();
               switch (this.mode) {
                  case 0:
                     this.target._aSSIV(v.m_uS, (short)(1 + aj.randomInt(2)), 1);
                     return;
                  case 1:
                  default:
                     return;
                  case 2:
                     this.target._aSSIV(v.m_uS, (short)0, 1);
               }
            }
            break;
         case 2:
            if (this.target._dZ()) {
               releaseSlot(this.target);
               this.reset();
            }
         default:
      }
   }

   // Returns -1 when blocked by the map or out of steps, -2 when a unit was hit, 0 otherwise.
   private int move() {
      ++this.steps;
      if (this.steps > 10) {
         return -1;
      } else {
         byte hit = 0;
         velX = this._aIS(1);
         velY = this._aIS(2);
         startX = this._aIS(-1);
         startY = this._aIS(-2);
         curX = startX;
         curY = startY;
         int lastX = curX;
         int lastY = curY;
         angle = this._aIS(-4);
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
               if (Math.abs(stepX) >= Math.abs(stepY)) {
                  curX += stepX;
                  if (angle != 90 && angle != 270) {
                     curY = (-(curX - startX) * aj.tan(angle) >> 12) + startY;
                  }
               } else {
                  curY += stepY;
                  if (angle != 90 && angle != 270) {
                     curX = ((-(curY - startY) << 16) / aj.tan(angle) >> 4) + startX;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            if ((v.m_bRco.getTerrainType(curX, curY) & 2) == 2) {
               hit = -1;
               break;
            }

            Actor unit = null;

            for(int j = 0; j < v.m_bfS; ++j) {
               unit = v._fIcan(v.m_aMar_S[j]);
               if (unit != null && unit.hasTypeFlag(1) && unit.hasFlag(8) && !unit.hasFlag(128)) {
                  aj.offsetRectCopy(BOUNDS_OFFSET, bounds, curX, curY);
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

         this._aIIV(-1, lastX);
         this._aIIV(-2, lastY);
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
      switch (this._aIS(0)) {
         case 1:
            x = this._aIS(-1) - Camera.getViewX();
            y = this._aIS(-2) - Camera.getViewY() - this._aIS(-3);
            direction = this._aIS(-4);
            length = aj.randomRange(20, 40);
            endX = x - aj.mulCos(length, direction);
            endY = y - -aj.mulSin(length, direction);
            innerX = x - aj.mulCos(length - 6, direction);
            int innerY = y - -aj.mulSin(length - 6, direction);
            g.setColor(16776960);
            g.drawLine(x, y, endX, endY);
            break;
         case 2:
            if (this.target != null && this.target.m_eS > -1 && this.target.m_hS > -1) {
               short height = 0;
               if (this.mode == 0) {
                  height = this._aIS(-3);
               } else if (this.mode == 2) {
                  height = 1;
               }

               this.target._acGraphicsIIIZZ(g, this._aIS(-1), this._aIS(-2), height, true);
            }
      }

   }
}

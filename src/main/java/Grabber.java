/*
 * Enemy that can grab the player and can rise once after its first death when m_attrs[38] is 1.
 * chase chooses between a normal attack, a grab attempt and moving, and update adds modes 14
 * (grab), 15 (recoil) and 16 (rise) to those the base class handles. onModeChanged maps the mode
 * in m_attrs[3] through m_stateGroups to an animation group, then picks from that group's
 * m_groupAnims row with m_attrs[15]. The risen flag changes animations, attack choice and death
 * variant, and it is saved after the base state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Grabber extends Enemy {
   /**
    * Rows are animation groups; the column is m_attrs[15], the same value passed to moveDistance
    * as direction.
    */
   public static final short[][] m_groupAnims = new short[][]{{0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8}, {12, 12, 13, 14}, {39, 39, 40, 41}, {18, 18, 19, 20}, {21, 21, 22, 23}, {24, 24, 25, 26}, {27, 27, 28, 29}, {30, 30, 31, 32}, {33, 33, 34, 35}, {42, 42, 43, 44}, {36, 36, 37, 38}, {9, 9, 10, 11}, {15, 15, 16, 17}};
   /**
    * Indexed by mode. Each entry lists the groups a variant can pick, and an empty entry leaves
    * the current animation.
    */
   public static final short[][] m_stateGroups = new short[][]{{0, 12}, {1, 12}, new short[0], {0}, {1}, {2, 3, 4}, {5, 6, 7}, {0}, {8, 9, 11}, {1, 12}, new short[0], new short[0], {1, 12}, {0}, {13}, {14}, {10}};
   private boolean risen;

   public void onModeChanged() {
      byte variant = 0;
      // For example, mode 0 while risen gives variant 1, so group 12 and the row {36, 36, 37, 38}.
      switch (this.m_attrs[3]) {
         case 0:
         case 1:
         case 12:
            if (this.risen) {
               variant = 1;
            }
            break;
         case 5:
            variant = this.m_attackVariant;
            break;
         case 6:
            variant = this.m_hurtVariant;
            if (this.risen) {
               variant = 1;
            }
            break;
         case 8:
            variant = this.m_deathVariant;
      }

      // Mode 11 with m_attrs[32] at 0 or above plays that animation directly and clears the group.
      if (this.m_attrs[3] == 11 && this.m_attrs[32] >= 0) {
         this.m_animGroup = -1;
         this.setAnim(this.m_attrs[32]);
      } else if (m_stateGroups[this.m_attrs[3]].length > 0) {
         this.m_animGroup = m_stateGroups[this.m_attrs[3]][variant];
         this.setAnim(m_groupAnims[this.m_animGroup][this.m_attrs[15]]);
      }

   }

   public boolean update() {
      if (super.update()) {
         return true;
      } else {
         switch (this.m_attrs[3]) {
            case 14:
               this.tryGrab();
               return true;
            case 15:
               this.recoil();
               return true;
            case 16:
               this.rise();
               return true;
            default:
               return false;
         }
      }
   }

   public void chase() {
      ++this.m_modeTimer;
      if (this.m_aiTarget == null) {
         this.setMode((short)0);
      } else {
         // Turns toward the target on the first chase tick or when the animation ends, then waits
         // for m_turnTimer to return to 0.
         if ((this.m_modeTimer == 1 || this.atEnd()) && this.m_turnTimer == 0) {
            this.setDirection(this.dirTo(this.m_aiTarget));
            this.m_turnTimer = 10;
         }

         // Once risen it always uses attack variant 2 and never grabs. Otherwise it grabs the
         // player with the chance in m_attrs[35], and mode 14 is only entered for Engine.m_player,
         // which tryGrab casts to Hero.
         if (this.isInAttackZone(this.m_aiTarget) && this.m_cooldown == 0) {
            if (this.risen) {
               this.m_attackVariant = 2;
               this.setMode((short)5);
            } else if (this.m_aiTarget == Engine.m_player && Util.chance(this.m_attrs[35])) {
               this.setMode((short)14);
            } else {
               this.m_attackVariant = 0;
               this.setMode((short)5);
            }
         } else {
            short step = (short)getFrameStep();
            boolean moved = this.moveDistance(this.m_attrs[15], step) > 0;
            // Gives up for 15 pause ticks when the target leaves sight, or when a non-zero frame
            // step moved nothing.
            if (!this.isInSightZone(this.m_aiTarget) || !moved && step > 0) {
               this.m_pauseTimer = 15;
               this.setMode((short)0);
            }
         }

      }
   }

   public void tryGrab() {
      short step = (short)getFrameStep();
      this.moveDistance(this.m_attrs[15], step);
      // A grab lands only on a frame event, with the boxes overlapping and the Hero accepting; it
      // then plays attack variant 1.
      if (this.getFrameEvent() >= 0 && Util.rectsIntersect(this.getBounds(), this.m_aiTarget.getWorldBox()) && ((Hero)this.m_aiTarget).acceptGrab(this)) {
         this.m_attackVariant = 1;
         this.setMode((short)5);
      }

      if (this.atEnd()) {
         this.setMode((short)0);
      }

   }

   public void recoil() {
      short step = (short)getFrameStep();
      this.moveDistance((short)this.getOppositeDir(), step);
      if (this.atEnd()) {
         this.setMode((short)0);
      }

   }

   public void rise() {
      if (this.atEnd()) {
         this.setMode((short)0);
      }

   }

   /**
    * Bullets and melee do nothing while it is rising.
    */
   public int hitByBullet(Bullet shot) {
      switch (this.m_attrs[3]) {
         case 16:
            return 0;
         default:
            return super.hitByBullet(shot);
      }
   }

   public int hitByMelee(Actor other) {
      switch (this.m_attrs[3]) {
         case 16:
            return 0;
         default:
            return super.hitByMelee(other);
      }
   }

   public void hurt(Actor source, Bullet shot) {
      super.hurt(source, shot);
   }

   public void die(Actor source, Bullet shot) {
      // The first lethal blow with canRise set revives it with 1 health. After rising, the next
      // death uses death variant 2 and clears the flag.
      if (!this.risen && this.canRise()) {
         this.risen = true;
         this.addHealth(1);
         this.setMode((short)16);
      } else {
         if (this.risen) {
            this.m_deathVariant = 2;
         }

         super.die(source, shot);
         this.risen = false;
      }

   }

   public boolean canRise() {
      return this.m_attrs[38] == 1;
   }

   /**
    * risen is written after the base data, and load reads it in the same order.
    */
   public void save(DataOutputStream out) throws Exception {
      super.save(out);
      out.writeBoolean(this.risen);
   }

   public void load(DataInputStream in) throws Exception {
      super.load(in);
      this.risen = in.readBoolean();
   }
}

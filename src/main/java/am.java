import java.io.DataInputStream;
import java.io.DataOutputStream;

public class am extends d {
   public static final short[][] m_aqar_ar_S = new short[][]{{0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8}, {12, 12, 13, 14}, {39, 39, 40, 41}, {18, 18, 19, 20}, {21, 21, 22, 23}, {24, 24, 25, 26}, {27, 27, 28, 29}, {30, 30, 31, 32}, {33, 33, 34, 35}, {42, 42, 43, 44}, {36, 36, 37, 38}, {9, 9, 10, 11}, {15, 15, 16, 17}};
   public static final short[][] m_apar_ar_S = new short[][]{{0, 12}, {1, 12}, new short[0], {0}, {1}, {2, 3, 4}, {5, 6, 7}, {0}, {8, 9, 11}, {1, 12}, new short[0], new short[0], {1, 12}, {0}, {13}, {14}, {10}};
   private boolean pending;

   public void _mV() {
      byte variant = 0;
      switch (this.m_Lar_S[3]) {
         case 0:
         case 1:
         case 12:
            if (this.pending) {
               variant = 1;
            }
            break;
         case 5:
            variant = this.m_fB;
            break;
         case 6:
            variant = this.m_SB;
            if (this.pending) {
               variant = 1;
            }
            break;
         case 8:
            variant = this.m_iB;
      }

      if (this.m_Lar_S[3] == 11 && this.m_Lar_S[32] >= 0) {
         this.m_ajS = -1;
         short animation = this.m_Lar_S[32];
         this._dSV(animation);
      } else if (m_apar_ar_S[this.m_Lar_S[3]].length > 0) {
         this.m_ajS = m_apar_ar_S[this.m_Lar_S[3]][variant];
         this._dSV(m_aqar_ar_S[this.m_ajS][this.m_Lar_S[15]]);
      }

   }

   public boolean _yZ() {
      if (super._yZ()) {
         return true;
      } else {
         switch (this.m_Lar_S[3]) {
            case 14:
               this._SV();
               return true;
            case 15:
               this._ZV();
               return true;
            case 16:
               this._PV();
               return true;
            default:
               return false;
         }
      }
   }

   public void _RV() {
      ++this.m_adS;
      if (this.m_xcan == null) {
         this._bSV((short)0);
      } else {
         if ((this.m_adS == 1 || this._kZ()) && this.m_PB == 0) {
            this._cSV(this._ccanS(this.m_xcan));
            this.m_PB = 10;
         }

         if (this._ecanZ(this.m_xcan) && this.m_QS == 0) {
            if (this.pending) {
               this.m_fB = 2;
               this._bSV((short)5);
            } else if (this.m_xcan == v.m_brch && aj._fIZ(this.m_Lar_S[35])) {
               this._bSV((short)14);
            } else {
               this.m_fB = 0;
               this._bSV((short)5);
            }
         } else {
            short step = (short)_DI();
            boolean moved = this._bSSS(this.m_Lar_S[15], step) > 0;
            if (!this._fcanZ(this.m_xcan) || !moved && step > 0) {
               this.m_FS = 15;
               this._bSV((short)0);
            }
         }

      }
   }

   public void _SV() {
      short step = (short)_DI();
      this._bSSS(this.m_Lar_S[15], step);
      if (this._JB() >= 0 && aj._aar_Sar_SZ(this._iar_S(), this.m_xcan._Car_S()) && ((h)this.m_xcan)._ecanZ(this)) {
         this.m_fB = 1;
         this._bSV((short)5);
      }

      if (this._kZ()) {
         this._bSV((short)0);
      }

   }

   public void _ZV() {
      short step = (short)_DI();
      this._bSSS((short)this._oB(), step);
      if (this._kZ()) {
         this._bSV((short)0);
      }

   }

   public void _PV() {
      if (this._kZ()) {
         this._bSV((short)0);
      }

   }

   public int _acakI(ak shot) {
      switch (this.m_Lar_S[3]) {
         case 16:
            return 0;
         default:
            return super._acakI(shot);
      }
   }

   public int _dcanI(an other) {
      switch (this.m_Lar_S[3]) {
         case 16:
            return 0;
         default:
            return super._dcanI(other);
      }
   }

   public void _bcancakV(an source, ak shot) {
      super._bcancakV(source, shot);
   }

   public void _acancakV(an source, ak shot) {
      if (!this.pending && this._XZ()) {
         this.pending = true;
         this._eIV(1);
         this._bSV((short)16);
      } else {
         if (this.pending) {
            this.m_iB = 2;
         }

         super._acancakV(source, shot);
         this.pending = false;
      }

   }

   public boolean _XZ() {
      return this.m_Lar_S[38] == 1;
   }

   public void _acDataOutputStreamV(DataOutputStream out) throws Exception {
      super._acDataOutputStreamV(out);
      out.writeBoolean(this.pending);
   }

   public void _acDataInputStreamV(DataInputStream in) throws Exception {
      super._acDataInputStreamV(in);
      this.pending = in.readBoolean();
   }
}

/*
 * Static helpers for a 240x320 game: serializing arrays to and from data streams, random draws,
 * fixed-point trigonometry and geometry, and drawing text and a screen wipe. Each array writer
 * prefixes a presence flag and a length, so data must be read back with the matching reader, since
 * byte arrays carry int lengths and short and int arrays carry short lengths. Trig values are
 * scaled by 4096 from two lookup tables; sin, cos and tan read them, mulSin and mulCos shift the
 * scale back out, and atan2 and isInArc go from vectors back to degrees. Two pieces of static
 * state are shared between calls: the marquee offset used by drawScrollingString, and the arc
 * wipe, which setArcState starts and drawArcAnimation advances once per frame until isArcDone.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util
{
    /**
     * One generator shared by chance, randomInt and randomRange.
     */
    public static final Random random = new Random();
    /**
     * Pixels the marquee text has moved left; becomes negative to make the text enter again from
     * the right.
     */
    private static int scrollOffset = 0;
    /**
     * Text of the previous drawScrollingString call, kept to detect when the caller switches text.
     */
    private static String scrollText = "";

    /**
     * Writes a boolean presence flag, then an int length, then each byte; null writes only false,
     * and an empty array writes true and 0.
     */
    public static final void writeByteArray( final byte src[], final DataOutputStream ops ) throws Exception
    {
        if ( src == null )
            ops.writeBoolean( false );
        else
        {
            ops.writeBoolean( true );

            final int arrayLen = src.length;
            ops.writeInt( arrayLen );
            for ( int i = 0; i < arrayLen; i++ )
                ops.writeByte( src[i] );
        }
    }

    public static final byte[] readByteArray( final DataInputStream ips ) throws Exception
    {
        // A false flag means null was written and no length follows.
        if ( ips.readBoolean() == false )
            return null;

        final byte[] src = new byte[ips.readInt()];
        for ( int i = 0; i < src.length; i++ )
            src[i] = ips.readByte();

        return src;
    }

    /**
     * Format is flag, int row count, then an int length and the bytes for each row, so rows may
     * differ in length; every row must be non-null because its length is read.
     */
    public static final void writeByteArray2D( final byte src[][], final DataOutputStream ops ) throws Exception
    {
        if ( src == null )
            ops.writeBoolean( false );
        else
        {
            ops.writeBoolean( true );
            int arrayLen = src.length;
            ops.writeInt( arrayLen );
            for ( int i = 0; i < src.length; i++ )
            {
                arrayLen = src[i].length;
                ops.writeInt( arrayLen );
                for ( int j = 0; j < src[i].length; j++ )
                    ops.writeByte( src[i][j] );
            }
        }
    }

    public static final byte[][] readByteArray2D( final DataInputStream ips ) throws Exception
    {
        if ( ips.readBoolean() == false )
            return null;

        // Only the outer array is sized here; each row is allocated from its own length prefix.
        final byte[][] src = new byte[ips.readInt()][];
        int arrayLen;
        for ( int i = 0; i < src.length; i++ )
        {
            arrayLen = ips.readInt();
            src[i] = new byte[arrayLen];
            for ( int j = 0; j < src[i].length; j++ )
                src[i][j] = ips.readByte();
        }
        return src;
    }

    /**
     * The length goes out through writeShort and readShortArray reads it back as a signed short,
     * so arrays longer than 32767 do not round-trip.
     */
    public static final void writeShortArray( final short src[], final DataOutputStream ops ) throws Exception
    {
        if ( src == null )
            ops.writeBoolean( false );
        else
        {
            ops.writeBoolean( true );

            final int arrayLen = src.length;
            ops.writeShort( arrayLen );
            for ( int i = 0; i < arrayLen; i++ )
                ops.writeShort( src[i] );
        }
    }

    /**
     * Same layout as writeShortArray, with a short length prefix but int elements; readIntArray is
     * its reader.
     */
    public static final void writeIntArray( final int src[], final DataOutputStream ops ) throws Exception
    {
        if ( src == null )
            ops.writeBoolean( false );
        else
        {
            ops.writeBoolean( true );

            final int arrayLen = src.length;
            ops.writeShort( arrayLen );
            for ( int i = 0; i < arrayLen; i++ )
                ops.writeInt( src[i] );
        }
    }

    /**
     * Row count and every row length are written as shorts, matching readShortArray2D.
     */
    public static final void writeShortArray2D( final short src[][], final DataOutputStream ops ) throws Exception
    {
        if ( src == null )
            ops.writeBoolean( false );
        else
        {
            ops.writeBoolean( true );
            int arrayLen = src.length;
            ops.writeShort( arrayLen );
            for ( int i = 0; i < src.length; i++ )
            {
                ops.writeShort( src[i].length );
                for ( int j = 0; j < src[i].length; j++ )
                    ops.writeShort( src[i][j] );
            }
        }
    }

    public static final short[] readShortArray( final DataInputStream ips ) throws Exception
    {
        if ( ips.readBoolean() == false )
            return null;
        else
        {
            // Signed short length, matching the writeShort prefix from writeShortArray.
            final short length = ips.readShort();
            final short[] src = new short[length];
            for ( int i = 0; i < length; i++ )
                src[i] = ips.readShort();

            return src;
        }
    }

    public static final int[] readIntArray( final DataInputStream ips ) throws Exception
    {
        if ( ips.readBoolean() == false )
            return null;
        else
        {
            final short length = ips.readShort();
            final int[] src = new int[length];
            for ( int i = 0; i < length; i++ )
                src[i] = ips.readInt();

            return src;
        }
    }

    public static final short[][] readShortArray2D( final DataInputStream ips ) throws Exception
    {
        if ( ips.readBoolean() == false )
            return null;
        else
        {
            final short length = ips.readShort();
            final short[][] src = new short[length][];
            for ( int i = 0; i < length; i++ )
            {
                // Row length comes from its own short prefix.
                src[i] = new short[ips.readShort()];
                for ( int j = 0; j < src[i].length; j++ )
                    src[i][j] = ips.readShort();
            }

            return src;
        }
    }

    // big-endian read; 1 and 2 byte values are sign-extended
    public static final int readBytesAsInt( final byte[] src, final int startOfs, final int readBytes )
    {
        int result = 0;
        int shift = 0;

        // Bytes are assembled from the last one backwards. Example with bytes 0x12,0x34 and
        // readBytes 2: i=1 gives shift 0 and 0x34, i=0 gives shift 8 and 0x1200, so result is
        // 0x1234.
        for ( int i = readBytes - 1; i >= 0; i-- )
        {
            shift = ( readBytes - i - 1 ) << 3;
            // A negative byte sign-extends when shifted, so the mask keeps only the eight bits
            // that belong at this position.
            result |= ( ( src[startOfs + i] << shift ) & ( 0xFF << ( shift ) ) );
        }

        // Casting back sign-extends 1- and 2-byte values, so 0xFF,0xFE read as 2 bytes gives -2; a
        // 3-byte read takes the default path and is not sign-extended.
        switch ( readBytes )
        {
        case 1: return (byte) result;
        case 2: return (short) result;
        case 4: return result;
        default: break;
        }

        return result;
    }

    /**
     * Probability out of 100, so chance(25) succeeds about one time in four.
     */
    public static final boolean chance( final int successRate )
    {
        return Util.chance( successRate, 100 );
    }

    /**
     * Values at or below 0 always fail and values at or above maxValue always succeed. Example
     * chance(30, 100): the remainder falls in 0..99 and only 0..29 succeed, 30 of 100 outcomes.
     */
    public static final boolean chance( final int successRate, final int maxValue )
    {
        if ( successRate <= 0 ) return false;
        if ( successRate >= maxValue ) return true;

        return Math.abs( Util.random.nextInt() ) % maxValue < successRate;
    }

    /**
     * Returns 0..maxValue-1 for a positive maxValue; 0 returns 0 instead of dividing by zero.
     */
    public static final int randomInt( final int maxValue )
    {
        return ( maxValue == 0 ) ? 0 : Math.abs( Util.random.nextInt() ) % maxValue;
    }

    /**
     * Example randomRange(5, 10): interval 5 gives 0..4, shifted to 5..9; equal bounds return
     * minValue.
     */
    public static final int randomRange( final int minValue, final int maxValue )
    {
        final int interval = maxValue - minValue;

        return Util.randomInt( interval ) + minValue;   // rand interval [min,max)
    }

    public static final Image loadImage( final String filename )
    {
        Image img = null;
        try
        {
            // Images are read as resources under /bin with a .png suffix, so loadImage("hero")
            // opens /bin/hero.png.
            img = Image.createImage( "/bin/" + filename + ".png" );
        }
        catch (final Exception e)
        {
            // a missing image yields null
        }
        return img;
    }

    /**
     * Draws the text four times in the border color, offset one pixel left, right, up and down,
     * then once in the text color on top, and finally restores the color the Graphics had on
     * entry.
     */
    public static final void drawOutlinedString( final Graphics g, final String text, final int x, final int y, final int alignment, final int borderColor, final int textColor )
    {
        final int originalColor = g.getColor();

        // Only the exact BASELINE|HCENTER anchor is moved down by GameFont.m_baselineOffset; all
        // other anchors draw at y.
        final int newY = ( alignment == ( Graphics.BASELINE | Graphics.HCENTER ) ) ? y + GameFont.m_baselineOffset : y;

        g.setColor( borderColor );
        g.drawString( text, x - 1, newY, alignment );
        g.drawString( text, x + 1, newY, alignment );
        g.drawString( text, x, newY - 1, alignment );
        g.drawString( text, x, newY + 1, alignment );

        g.setColor( textColor );
        g.drawString( text, x, newY, alignment );

        g.setColor( originalColor );
    }

    /**
     * Fills through Nokia DirectGraphics as a four-corner polygon, with the color passed in the
     * ARGB form fillPolygon takes; the Graphics current color is left unchanged.
     */
    public static final void fillRectangle( final Graphics g, int x, int y, int width, int height, final int color )
    {
        final int left = x;
        final int right = x + width;
        final int top = y;
        final int bottom = y + height;

        final int[] xPoints = {left,
                               right,
                               right,
                               left};
        final int[] yPoints = {top,
                               top,
                               bottom,
                               bottom};
        DirectUtils.getDirectGraphics(g).fillPolygon( xPoints, 0, yPoints, 0, 4, color );
    }

    //
    // shift the rectangle in place
    //
    public static void offsetRect( final short[] rect, final int offX, final int offY )
    {
        if ( rect != null )
        {
            // Rectangles are stored as x1, y1, x2, y2, so both corners move. Example {10,20,30,40}
            // offset by (5,-5) becomes {15,15,35,35}; sums wrap to short range.
            rect[0] += offX;
            rect[1] += offY;
            rect[2] += offX;
            rect[3] += offY;
        }
    }

    //
    // get the offset copy of the input rectangle
    //
    public static void offsetRectCopy( final short[] rect, final short[] rectCp, final int offX, final int offY )
    {
        // Copies only when both arrays exist and have equal length; otherwise rectCp is left as it
        // was.
        if ( rect != null && rectCp != null && rect.length == rectCp.length )
        {
            rectCp[0] = (short) ( rect[0] + offX );
            rectCp[1] = (short) ( rect[1] + offY );
            rectCp[2] = (short) ( rect[2] + offX );
            rectCp[3] = (short) ( rect[3] + offY );
        }
    }

    /**
     * The corners may be given in either order, and edges count as inside. Example with
     * s1=(10,10), s2=(0,0): point (10,5) passes both axis checks and returns true.
     */
    public static final boolean isInsideRect( final int pX, final int pY, final int s1X, final int s1Y, final int s2X, final int s2Y )
    {
        if ( s1X > s2X )
        {
            if ( pX > s1X || pX < s2X )
                return false;
        }
        else
        {
            if ( pX < s1X || pX > s2X )
                return false;
        }

        if ( s1Y > s2Y )
        {
            if ( pY > s1Y || pY < s2Y )
                return false;
        }
        else
        {
            if ( pY < s1Y || pY > s2Y )
                return false;
        }
        return true;
    }

    public static final boolean rectsIntersect( final short[] areaA, final short[] areaB )
    {
        // Overlap test on x1, y1, x2, y2 arrays with x1 <= x2 and y1 <= y2; touching edges count
        // as intersecting and a null area gives false.
        return ( areaA != null && areaB != null ) ? ( areaA[0] <= areaB[2] &&
                                                      areaB[0] <= areaA[2] &&
                                                      areaA[1] <= areaB[3] &&
                                                      areaB[1] <= areaA[3] ) : false;
    }

    public static final void drawScrollingString( final Graphics g, final String text, final int x, final int y, final int length, final int height )
    {
        if ( text == null || text == "" )
            return;

        // New text restarts at offset 0; the same text keeps advancing from where the previous
        // call left it.
        if ( !scrollText.equals( text ) )
        {
            scrollOffset = 0;
            scrollText = text;
        }

        // The clip is set three pixels narrower than length.
        g.setClip( x, y, length - 3, height );
        g.drawString( text, x - scrollOffset, y, Graphics.LEFT | Graphics.TOP );
        // Moves 6 pixels per call, so scroll speed follows how often the caller draws.
        scrollOffset += 6;
        // Once the whole string has passed the left edge, the offset becomes -length, so the text
        // draws starting at x+length and slides in from the right edge.
        if ( scrollOffset > GameFont.m_font.stringWidth( text ) )
            scrollOffset = -length;

        // The clip is reset to the full 240x320 screen, not to the clip the caller had before.
        g.setClip( 0, 0, 240, 320 );
    }

    // approximate distance from the origin without a square root
    public static final int approxHypot( final int x, final int y )
    {
        final int   x0 = x >= 0 ? x : -x;
        final int   y0 = y >= 0 ? y : -y;
        final int   smaller;
        int         result = 0;
        smaller = ( x0 > y0 ) ? y0 : x0;
        // Computes larger + 3/8 of smaller using shifts. Example (30, 40): 70 - 15 - 7 + 3 = 51
        // against a true 50; small values lose more to truncation, (3, 4) gives 6.
        result = x0 + y0 - ( smaller >> 1 ) - ( smaller >> 2 ) + ( smaller >> 3 );
        return result;
    }

    /**
     * Sine for each whole degree 0..90 scaled by 4096, so sinTable[30] is 2048 and sinTable[90] is
     * 4096; the >>12 in mulSin undoes the scale.
     */
    private final static int sinTable[] =
    {
        0, 71, 142, 214, 285, 357, 428, 499,
        570, 641, 711, 781, 851, 921, 990, 1060,
        1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600,
        1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109,
        2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
        2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995,
        3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355,
        3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649,
        3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872,
        3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
        4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090,
        4093, 4095, 4096
    };


    /**
     * Tangent for each whole degree 0..89 scaled by 4096, with tanTable[45] equal to 4096; values
     * rise strictly, which the search in atan2 relies on.
     */
    private final static int tanTable[] =
    {
        0, 71, 142, 214, 285, 358, 430, 502,
        575, 649, 722, 795, 870, 945, 1020, 1097,
        1173, 1251, 1330, 1410, 1489, 1572, 1654, 1738,
        1822, 1908, 1997, 2086, 2177, 2269, 2364, 2461,
        2559, 2659, 2762, 2867, 2975, 3085, 3199, 3316,
        3436, 3559, 3688, 3819, 3955, 4096, 4241, 4392,
        4548, 4713, 4881, 5059, 5243, 5437, 5637, 5850,
        6072, 6307, 6555, 6816, 7094, 7391, 7706, 8039,
        8399, 8788, 9203, 9651, 10138, 10666, 11261, 11897,
        12611, 13403, 14296, 15286, 16441, 17749, 19281, 21083,
        23233, 25847, 29146, 33367, 38978, 46811, 58723, 78283,
        118062, 236241
    };

    public static final int sin( final int degrees )
    {
        int current_d = degrees;
        // Any int is folded to 0..359, then above 180 the sign flips and 180 is removed, then
        // above 90 the angle is mirrored. Example sin(-30): 330, then sign -1 and 150, then 30,
        // giving -2048.
        current_d %= 360;

        if ( current_d < 0 )
            current_d += 360;

        int sign = 1;

        if ( current_d > 180 )
        {
            sign = -1;
            current_d -= 180;
        }

        if ( current_d > 90 )
            current_d = 180 - current_d;

        return ( sinTable[current_d] * sign );
    }

    public static final int cos( final int degrees )
    {
        int current_d = degrees;
        current_d %= 360;
        if ( current_d < 0 )
            current_d += 360;

        int sign = 1;

        // The sign is negative between 90 and 270 exclusive, and the angle is then folded into
        // 0..90. Example cos(200): sign -1, 200 becomes 20, sinTable[70] gives -3849.
        if ( current_d > 90 && current_d < 270 )
            sign = -1;


        if ( current_d >= 270 )
            current_d = 360 - current_d;
        if ( current_d >= 180 )
            current_d -= 180;

        if ( current_d >= 90 )
            current_d = 180 - current_d;

        return ( sinTable[90 - current_d] * sign );
    }

    public static final int tan( final int degrees ) throws Exception
    {
        int current_d = degrees;
        // Tangent repeats every 180 degrees, so only 0..179 is handled; 90 and every angle 180
        // apart from it throw. Example tan(-45): -45 becomes 135, sign -1, mirrored to 45, giving
        // -4096.
        current_d %= 180;
        if ( current_d < 0 )
            current_d += 180;

        if ( current_d == 90 )
            throw new Exception( "tan(int angle):angle is unavailable!" );

        int sign = 1;
        if ( current_d > 90 )
            sign = -1;

        if ( current_d > 90 )
            current_d = 180 - current_d;

        return ( tanTable[current_d] * sign );
    }

    public static int mulSin( final int length, final int degrees )
    {
        // Example mulSin(100, 30) is 100*2048 >> 12 = 50; lengths above about 524287 overflow the
        // int product.
        return ( length * sin( degrees ) ) >> 12;
    }

    public static int mulCos( final int length, final int degrees )
    {
        // Example mulCos(10, 60) is 10*2048 >> 12 = 5.
        return ( length * cos( degrees ) ) >> 12;
    }

    /**
     * Takes x first and returns whole degrees 0..359 counter-clockwise from positive x; (0,0)
     * returns 90.
     */
    public static final int atan2( int x, int y )
    {
        int degrees = 0;
        if ( x == 0 )
        {
            if ( y >= 0 )
                degrees = 90;
            else
                degrees = 270;
        }
        else
        {
            final int absX = x >= 0 ? x : -x;
            final int absY = y >= 0 ? y : -y;

            // The ratio |y|/|x| scaled by 4096 is matched to the nearest tanTable entry, giving
            // 0..89 for the first quadrant; |y| must stay below 524288 for the shift to fit an
            // int.
            degrees = binarySearch( ( absY << 12 ) / absX, tanTable );
            // Mirrors the first-quadrant angle into the right quadrant. Example (-10, 10): ratio
            // 4096 gives 45, x<0 and y>=0 gives 135; (10, -10) gives 315.
            if ( x < 0 || y < 0 )
            {
                if ( x < 0 && y >= 0 )
                    degrees = 180 - degrees;
                else if ( x < 0 && y < 0 )
                    degrees = 180 + degrees;
                else if ( x >= 0 && y < 0 )
                    degrees = 360 - degrees;
            }
        }
        return degrees;
    }

    // index of the closest value in a sorted array
    public static final int binarySearch( final int key, final int[] array )
    {
        // The array must be ascending with at least one element. The range start..end keeps both
        // ends and shrinks until two entries are left, then the closer one wins, with ties going
        // to end. Example {0,10,20,30} and key 12: half 2 holds 20, so end=2; half 1 holds 10, so
        // start=1; 12 is closer to 10, giving 1.
        int start = 0;
        int end = array.length - 1;
        int half = end >> 1;
        int arrayFragmentLength = array.length;

        while ( arrayFragmentLength > 2 )
        {
            half = start + ( arrayFragmentLength >> 1 );

            if ( array[half] == key )
                return half;

            if ( key > array[half] )
            {
                start = half;
                arrayFragmentLength = end - half + 1;
            }
            else
            {
                end = half;
                arrayFragmentLength = half - start + 1;
            }
        }

        return ( ( key - array[start] ) < ( array[end] - key ) ) ? start : end;
    }

    /**
     * Newton iteration for the integer floor square root, starting from v and stopping once the
     * estimate no longer falls; non-positive input gives 0. Example sqrt(10): 10, 5, 3, then 3
     * again, so 3.
     */
    public static final int sqrt( final int v )
    {
        if ( v <= 0 )
            return 0;
        int value = v;
        int prevValue;

        do
        {
            prevValue = value;
            value = ( value + ( v / value ) ) >> 1;
        }
        while ( value < prevValue && value > 0 );

        return value;
    }

    public static final boolean isInArc( final int arcAngle, final int pX, final int pY, final int arcSpread, final int radius, final int pPointX, final int pPointY )
    {
        final int offsetX = pPointX - pX;
        final int offsetY = pPointY - pY;

        // Points farther than radius are out; exactly at radius passes.
        if ( sqrt( Math.abs( offsetX * offsetX ) +  Math.abs( offsetY * offsetY ) ) > radius )
            return false;

        // The sector spans arcAngle minus half the spread to arcAngle plus half.
        int startAngle = arcAngle - ( arcSpread >> 1 );
        int endAngle = arcAngle + ( arcSpread >> 1 );
        // offsetY is negated because screen y grows downward, so 90 degrees points up the screen.
        final int pointAngle = Util.atan2( offsetX, -offsetY );

        // A sector crossing 360 is shifted down so that startAngle turns negative and the wrapped
        // test below handles it.
        if ( endAngle >= 360 )
        {
            endAngle -= 360;
            startAngle -= 360;
        }

        // For a wrapped sector the point must lie in startAngle+360..359 or 0..endAngle, with both
        // ends included. Example arcAngle 350, spread 40: start -30 and end 10, so 5 and 340 both
        // pass. The unwrapped test below excludes its ends.
        if ( startAngle < 0 )
            if ( ( pointAngle <= endAngle ) || ( pointAngle >= 360 + startAngle ) )
                return true;
            else
                return false;
        else if ( ( pointAngle > startAngle ) && ( pointAngle < endAngle ) )
            return true;
        else
            return false;
    }

    public static int drawWrappedString( final Graphics g, final String text, final int offsetY, final int x, final int y, final int width, final int height, final int anchor )
    {
        final char ENDLINE_CHAR = '&';
        String renderString = null;
        int stringStart = 0; // pointer to start of string
        int pixelCount = 0; // how far into the string
        int pX = x;	  // current x
        int pY = y;	  // current y
        int lastY = 0;    // store last position
        final int lineGap = 2;	  // spacing between lines

        for ( int a = 0; a < text.length(); a++ )
        {
            // The character's width is added before the checks, so the character that overflows
            // triggers the break.
            pixelCount += g.getFont().charWidth( text.charAt( a ) );
            // explicit line break
            if ( text.charAt( a ) == ENDLINE_CHAR )
            {
                // The '&' ends the line and is not drawn; the next line starts after it.
                renderString = text.substring( stringStart, a - 1 + 1 );
                stringStart = a + 1;
                pixelCount = 0;
            }

            // else we have gone too far...
            else if ( pixelCount > width )
            {
                // finish off the line
                a--; // so we can reuse this letter...
                // copy the string
                renderString = text.substring( stringStart, a + 1 );
                // With a stepped back, the overflowing character is read again by the next
                // iteration and begins the new line.
                pixelCount = 0;
                stringStart = a + 1;
            }

            // end of the whole string
            else if ( a == text.length() - 1 )
            {
                // The last character flushes whatever is left, unless it was an '&' or overflowed
                // on this pass.
                renderString = text.substring( stringStart, a + 1 );
                pixelCount = 0;
            }

            if ( renderString != null )
            {
                // clip to the text box
                Engine.pushClip( g, x, y, width, height, true );

                // Only HCENTER|TOP and LEFT|TOP are drawn. Any other anchor draws nothing but
                // still advances pY, so the returned height still counts those lines.
                switch ( anchor )
                {
                case Graphics.HCENTER | Graphics.TOP:
                    pX = x + width / 2;
                    g.drawString( renderString, pX, pY + offsetY, anchor );
                    break;
                case Graphics.LEFT | Graphics.TOP:
                    g.drawString( renderString, pX, pY + offsetY, anchor );
                    break;
                default:
                    break;
                }

                // Each line advances the font height plus lineGap.
                pY += g.getFont().getHeight() + lineGap;
                lastY = pY;

                renderString = null;
                Engine.popClip( g );
            }
        }

        // Returns the height used, line count times (font height + 2), gap after the last line
        // included. Example: three lines in a 14-pixel font give 48. offsetY moves the drawing but
        // is not part of this height.
        return ( lastY - y );
    }

    public static int drawWrappedString( final Graphics g, final String text, final int offsetY, final int[] viewport, final int anchor )
    {
        // The viewport supplies x, y, width and height from indices 1..4; index 0 is not read.
        return drawWrappedString( g, text, offsetY, viewport[1], viewport[2], viewport[3], viewport[4], anchor );
    }

    public static boolean intersectRect( final int[] rect, final int[] bounds )
    {
        // Both rectangles are x1, y1, x2, y2. Returns false and leaves rect unchanged when it lies
        // fully outside bounds; otherwise rect is clipped in place.
        if ( rect[0] < bounds[0] && rect[2] < bounds[0] )
            return false;

        if ( rect[0] > (  bounds[2] ) )
            return false;

        if ( rect[1] < ( bounds[1] ) && rect[3] < ( bounds[1] ) )
            return false;
        if ( rect[1] >  ( bounds[3] ) )
            return false;

        // Example rect {-5,10,50,300} inside bounds {0,0,240,320} becomes {0,10,50,300}.
        rect[0] = rect[0] >= bounds[0] ?  rect[0] : bounds[0];
        rect[1] = rect[1] >= bounds[1] ?  rect[1] : bounds[1];
        rect[2] = rect[2] <= bounds[2] ?  rect[2] : bounds[2];
        rect[3] = rect[3] <= bounds[3] ?  rect[3] : bounds[3];

        return true;
    }
    
    // ARC WIPE ANIMATION
    
    private static short[] arcAngles = null;
    private static byte    arcState = 0; // -1, 0 (idle) or 1
    /**
     * Allocates the four quadrant angles on first use. -1 starts them at 0, 90, 180 and 270, and 1
     * starts them at 90, 180, 270 and 360. Any other value sets the state and leaves the angles
     * unchanged, and 0 stops the wipe.
     */
    public static void setArcState( final byte value )
    {
        if( arcAngles == null )
            arcAngles = new short[4];
        arcState = value;
        if( arcState == -1 )
        {
            arcAngles[0] = 0;
            arcAngles[1] = 90;
            arcAngles[2] = 180;
            arcAngles[3] = 270;
        }
        else if( arcState == 1 )
        {
            arcAngles[0] = 90;
            arcAngles[1] = 180;
            arcAngles[2] = 270;
            arcAngles[3] = 360;
        }
    }
    
    public static boolean isArcDone()
    {
        // Also true before any wipe has been started.
        return arcState == 0;
    }
    
    public static void drawArcAnimation( final Graphics g )
    {
        if( arcState != 0 )
        {
            g.setColor( 0x000000 );
            // Radius 200 centered on (120,160) covers the whole 240x320 screen.
            final int rad = sqrt( 40000 );
            final int x = 120 - ( rad );
            final int y = 160 - ( rad );
            int i = 0;
            for( i = 0; i < arcAngles.length; ++i )
            {
                // fillArc angles run counter-clockwise, so starts are negated. Every quadrant uses
                // the sweep 90 - arcAngles[0]: state -1 begins at a full 90 per quadrant, a black
                // screen, and state 1 begins at 0.
                g.fillArc( x, y, rad << 1, rad << 1, -arcAngles[i], 90 - arcAngles[0] );
            }
            
            // update sweepAngle and startAngles
            for( i = 0; i < arcAngles.length; ++i )
            {
                // Each call moves the starts 8 degrees, shrinking the black area for -1 and
                // growing it for 1.
                arcAngles[i] += arcState == -1 ? 8: -8;
            }
            
            // Each direction ends after twelve calls: -1 finishes when arcAngles[0] reaches 96,
            // and 1 finishes when it falls to -6.
            if( ( arcState == -1 && arcAngles[0] >= 90 ) || ( arcState == 1 && arcAngles[0] < 0 ) )
            {
                arcState = 0;
            }
        }
    }
}

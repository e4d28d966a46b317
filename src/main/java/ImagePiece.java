import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame rectangles plus one PNG whose PLTE chunk is overwritten for each palette. Each palette's
 * Image is decoded on first use and then cached.
 */
public class ImagePiece
{
    private boolean m_hasRects; //have rect message?
    private short m_frameCount; //frame amount
    private short[] m_frameSizes; //rect messages (uWidth, uHeight)
    private short[] m_framePositions; //rect messages (x, y)
    private byte m_paletteCount; //pallette amount
    private short m_paletteLength;
    private byte[] m_palettes; //image palette
    private byte[] m_pngData; //image data
    private Image[] m_paletteImages; //one image per pallette
    private Image[] m_frameImages; //frame image
    private int m_currentPalette; //current pallette
    private Image m_currentImage;
    private boolean m_skipImage;
    private static int[] m_crcTable;

    //use current pallette definition
    public void setPalette(int iPalette)
    {
	// m_currentPalette starts at -1 in read, so the first call never returns here.
	if(iPalette == m_currentPalette)
	    return;
	if(iPalette < 0 || iPalette >= m_paletteCount)
	    throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");

	if(iPalette != m_currentPalette)
	{
	    m_currentPalette = iPalette;
	    m_currentImage = null;
	    // With m_skipImage set, only the index changes. m_currentImage stays null, so drawFrame
	    // takes the per-frame image path.
	    if(m_skipImage)
		return;

	    //if have image, tempImage to be image
	    if(m_paletteImages[m_currentPalette] != null)
	    {
		m_currentImage = m_paletteImages[m_currentPalette];
	    }
	    else
	    {
		//replace pallette in the png data and create new image
		replacePalette(m_pngData, m_palettes, m_currentPalette, m_paletteLength);
		//save new pallette image
		m_currentImage = m_paletteImages[m_currentPalette] = Image.createImage(m_pngData, 0, m_pngData.length);

		//Clear data if all pallette are finished outputing
		for(int iPallette = 0; iPallette < m_paletteCount; iPallette++)
		{
		    if(m_paletteImages[iPallette] == null)
		       return; //not finished
		}
		//no unfinished pallette

		m_palettes = null;
		m_pngData = null;
	    }
	}
    }

    /**
     * Walks the PNG chunks from offset 8, just past the signature, until the first PLTE chunk. It
     * copies chunkLength bytes, so each stored palette must be at least as long as the PNG's PLTE
     * data.
     */
    private void replacePalette(byte[] iDestAr, byte[] iSrcAr, int iPalette, int iPaletteLength)
    {
	//find PLTE
	int chunkOffset = 8;
	int chunkLength;
	boolean bIsPLTENotFound = true;
	do
	{
	    //WARNING! Length is BE (big-endian)
	    chunkLength = (((int)iDestAr[chunkOffset] & 0xff) << 24);
	    chunkLength |= (((int)iDestAr[chunkOffset + 1] & 0xff) << 16);
	    chunkLength |= (((int)iDestAr[chunkOffset + 2] & 0xff) << 8);
	    chunkLength |= ((int)iDestAr[chunkOffset + 3] & 0xff);
	    if(iDestAr[chunkOffset + 4] == 'P' &&
	       iDestAr[chunkOffset + 5] == 'L' &&
	       iDestAr[chunkOffset + 6] == 'T' &&
	       iDestAr[chunkOffset + 7] == 'E')
	    {
		bIsPLTENotFound = false;
		//Output to png file structure directly
		System.arraycopy(iSrcAr, iPalette * iPaletteLength, iDestAr, chunkOffset + 8, chunkLength);
		//modify crc
		writeCrc(iDestAr, chunkOffset + 4, 4 + chunkLength);
	    }

	    // Next chunk: 4 length + 4 type + data + 4 CRC. A 48-byte PLTE (16 colours) advances 60
	    // bytes.
	    chunkOffset += 8 + chunkLength + 4;
	} while(bIsPLTENotFound);
    }

    private static void initCrcTable()
    {
	//init
	m_crcTable = new int[256];
	int iCRCIndex,k,entry;
	for (iCRCIndex = 0; iCRCIndex < 256; iCRCIndex++)
	{
	    entry = iCRCIndex;
	    for (k = 0; k < 8; k++)
	    {
		// This is the reflected CRC-32 polynomial that PNG uses.
		if ((entry&1)==1)
		    entry = 0xedb88320 ^ (entry>>>1);
		else
		    entry >>>= 1;
	    }
	    m_crcTable[iCRCIndex] = entry;
	}
    }

    private static void writeCrc(byte[] iArr, int iOffset, int iLength)
    {
	int crc = -1; //always start from -1
	int iLastIndex = iLength + iOffset;

	//lazy load
	if(m_crcTable == null)
	    initCrcTable();

	for(int i = iOffset; i < iLastIndex; i++)
	{
	    // The byte is sign-extended, but masking the xor with 0xff keeps the table index in
	    // 0..255.
	    crc = m_crcTable[(crc ^ iArr[i]) & 0xff] ^ (crc >>> 8);
	}

	// Final inversion, then the CRC is stored big-endian as PNG requires.
	crc = ~crc;
	iArr[iLastIndex] = (byte)((crc & 0xFF000000) >> 24);
	iArr[iLastIndex + 1] = (byte)((crc & 0x00FF0000) >> 16);
	iArr[iLastIndex + 2] = (byte)((crc & 0x0000FF00) >> 8);
	iArr[iLastIndex + 3] = (byte)(crc & 0x000000FF);
    }

    //set this piece's rects from another one
    //and only for readonly usage (plt needs)
    public void copyRectsFrom(ImagePiece source, int iPalette)
    {
	// A piece with its own rects keeps them and also skips the palette change.
	if(m_hasRects)
	    return;

	//copy the rect tables
	m_frameSizes = source.m_frameSizes;
	// The arrays are shared with source, not copied, so a write through either piece shows in
	// both.
	m_framePositions = source.m_framePositions;

	setPalette(iPalette);
    }

    public void drawFrame(
     Graphics g,
     int iFrame,
     int x,
     int y,
     int iAnchor,
     int iTransform)
    {
	// Sizes and positions are stored as interleaved pairs: frame 3 uses indices 6 and 7.
	short sW = m_frameSizes[iFrame << 1];
	short sH = m_frameSizes[(iFrame << 1) + 1];

	//use per-frame image
	if(m_currentImage == null)
	{
	    // Per-frame images are grouped by palette. With 10 frames, palette 2 and frame 3 use slot
	    // 23.
	    Engine.drawRegion(
	     g,
	     m_frameImages[iFrame + m_frameCount * m_currentPalette],
	     0,
	     0,
	     sW,
	     sH,
	     x,
	     y,
	     iAnchor,
	     iTransform);
	}
	else  //use region of the pallette image
	{
	    short sX = m_framePositions[(iFrame << 1)];
	    short sY = m_framePositions[(iFrame << 1) + 1];
	    Engine.drawRegion(
	     g,
	     m_currentImage,
	     sX,
	     sY,
	     sW,
	     sH,
	     x,
	     y,
	     iAnchor,
	     iTransform);
	}
    }

    public int getFrameWidth(int iFrame)
    {
	return m_frameSizes[iFrame << 1];
    }

    public int getFrameHeight(int iFrame)
    {
	return m_frameSizes[(iFrame << 1) + 1];
    }

    public static ImagePiece read(DataInputStream dis) throws Exception
    {
	// Stream order: flag byte, frame count, sizes, positions, palette count (byte), palette length
	// (short), all palettes, PNG length (int), PNG bytes.
	ImagePiece piece = new ImagePiece();

	//Read flag
	piece.m_hasRects = dis.readByte() == 0;
	piece.m_frameCount = dis.readShort();
	int i = 0;

	if(piece.m_hasRects)
	{
	    //set length of rect
	    piece.m_frameSizes = new short[piece.m_frameCount << 1];
	    for(i = 0; i < piece.m_frameCount; i++)
	    {
		piece.m_frameSizes[i << 1] = dis.readShort();
		piece.m_frameSizes[(i << 1) + 1] = dis.readShort();
	    }
	    piece.m_framePositions = new short[piece.m_frameCount << 1];
	    for(i = 0; i < piece.m_frameCount; i++)
	    {
		piece.m_framePositions[i << 1] = dis.readShort();
		piece.m_framePositions[(i << 1) + 1] = dis.readShort();
	    }
	}

	//Read Image data
	piece.m_paletteCount = dis.readByte();
	piece.m_paletteImages = new Image[piece.m_paletteCount];
	//read pallette
	piece.m_paletteLength = dis.readShort();
	piece.m_palettes = new byte[piece.m_paletteCount * piece.m_paletteLength];
	dis.readFully(piece.m_palettes);
	//read png data
	piece.m_pngData = new byte[dis.readInt()];
	//read all data
	dis.readFully(piece.m_pngData);

	//DO NOT CREATE IMAGE DIRECTLY
	piece.m_frameImages = new Image[piece.m_frameCount * piece.m_paletteCount]; //reserve size
	// -1 lets setPalette(0) pass its early return and decode the first image.
	piece.m_currentPalette = -1;
	piece.setPalette(0); //set the first pallette

	return piece;
    }

    /**
     * After release the piece can no longer draw, because drawFrame reads the nulled arrays.
     */
    public void release()
    {
	//just released
	m_frameSizes = null;
	m_framePositions = null;
	m_palettes = null;
	m_pngData = null;
	m_paletteImages = null;
	m_frameImages = null;
	m_palettes = null;
	m_pngData = null;
	m_currentImage = null;
	m_frameImages = null;
    }
}

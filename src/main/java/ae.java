import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ae
{
    private boolean m_hasRects_Z; //have rect message?
    private short m_frameCount_S; //frame amount
    private short[] m_frameSizes_S; //rect messages (uWidth, uHeight)
    private short[] m_framePositions_S; //rect messages (x, y)
    private byte m_paletteCount_B; //pallette amount
    private short m_paletteLength_S;
    private byte[] m_palettes_B; //image palette
    private byte[] m_pngData_B; //image data
    private Image[] m_paletteImages; //one image per pallette
    private Image[] m_frameImages; //frame image
    private int m_currentPalette_I; //current pallette
    private Image m_currentImage;
    private boolean m_skipImage_Z;
    private static int[] m_crcTable_I;

    //use current pallette definition
    public void _cIV(int iPallette_I)
    {
	if(iPallette_I == m_currentPalette_I)
	    return;
	if(iPallette_I < 0 || iPallette_I >= m_paletteCount_B)
	    throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");

	if(iPallette_I != m_currentPalette_I)
	{
	    m_currentPalette_I = iPallette_I;
	    m_currentImage = null;
	    if(m_skipImage_Z)
		return;

	    //if have image, tempImage to be image
	    if(m_paletteImages[m_currentPalette_I] != null)
	    {
		m_currentImage = m_paletteImages[m_currentPalette_I];
	    }
	    else
	    {
		//replace pallette in the png data and create new image
		_replacePalette(m_pngData_B, m_palettes_B, m_currentPalette_I, m_paletteLength_S);
		//save new pallette image
		m_currentImage = m_paletteImages[m_currentPalette_I] = Image.createImage(m_pngData_B, 0, m_pngData_B.length);

		//Clear data if all pallette are finished outputing
		for(int iPallette = 0; iPallette < m_paletteCount_B; iPallette++)
		{
		    if(m_paletteImages[iPallette] == null)
		       return; //not finished
		}
		//no unfinished pallette

		m_palettes_B = null;
		m_pngData_B = null;
	    }
	}
    }

    private void _replacePalette(byte[] iDestAr_B, byte[] iSrcAr_B, int iPallette_I, int iPalletteLength_I)
    {
	//find PLTE
	int iPLTEIndex_I = 8;
	int iPLTELength_I;
	boolean bIsPLTENotFound_Z = true;
	do
	{
	    //WARNING! Length is BE (big-endian)
	    iPLTELength_I = (((int)iDestAr_B[iPLTEIndex_I] & 0xff) << 24);
	    iPLTELength_I |= (((int)iDestAr_B[iPLTEIndex_I + 1] & 0xff) << 16);
	    iPLTELength_I |= (((int)iDestAr_B[iPLTEIndex_I + 2] & 0xff) << 8);
	    iPLTELength_I |= ((int)iDestAr_B[iPLTEIndex_I + 3] & 0xff);
	    if(iDestAr_B[iPLTEIndex_I + 4] == 'P' &&
	       iDestAr_B[iPLTEIndex_I + 5] == 'L' &&
	       iDestAr_B[iPLTEIndex_I + 6] == 'T' &&
	       iDestAr_B[iPLTEIndex_I + 7] == 'E')
	    {
		bIsPLTENotFound_Z = false;
		//Output to png file structure directly
		System.arraycopy(iSrcAr_B, iPallette_I * iPalletteLength_I, iDestAr_B, iPLTEIndex_I + 8, iPLTELength_I);
		//modify crc
		_writeCrc(iDestAr_B, iPLTEIndex_I + 4, 4 + iPLTELength_I);
	    }

	    iPLTEIndex_I += 8 + iPLTELength_I + 4;
	} while(bIsPLTENotFound_Z);
    }

    private static void _initCrcTable()
    {
	//init
	m_crcTable_I = new int[256];
	int iCRCIndex_I,k,c2;
	for (iCRCIndex_I = 0; iCRCIndex_I < 256; iCRCIndex_I++)
	{
	    c2 = iCRCIndex_I;
	    for (k = 0; k < 8; k++)
	    {
		if ((c2&1)==1)
		    c2 = 0xedb88320 ^ (c2>>>1);
		else
		    c2 >>>= 1;
	    }
	    m_crcTable_I[iCRCIndex_I] = c2;
	}
    }

    private static void _writeCrc(byte[] iArr_B, int iOffset_I, int iLength_I)
    {
	int iCRCArr_I = -1; //always start from -1
	int iLastIndex_I = iLength_I + iOffset_I;

	//lazy load
	if(m_crcTable_I == null)
	    _initCrcTable();

	for(int i = iOffset_I; i < iLastIndex_I; i++)
	{
	    iCRCArr_I = m_crcTable_I[(iCRCArr_I ^ iArr_B[i]) & 0xff] ^ (iCRCArr_I >>> 8);
	}

	iCRCArr_I = ~iCRCArr_I;
	iArr_B[iLastIndex_I] = (byte)((iCRCArr_I & 0xFF000000) >> 24);
	iArr_B[iLastIndex_I + 1] = (byte)((iCRCArr_I & 0x00FF0000) >> 16);
	iArr_B[iLastIndex_I + 2] = (byte)((iCRCArr_I & 0x0000FF00) >> 8);
	iArr_B[iLastIndex_I + 3] = (byte)(iCRCArr_I & 0x000000FF);
    }

    //set this ae's rects from another one
    //and only for readonly usage (plt needs)
    public void _acaeIV(ae me, int iPallette_I)
    {
	if(m_hasRects_Z)
	    return;

	//copy the rect tables
	m_frameSizes_S = me.m_frameSizes_S;
	m_framePositions_S = me.m_framePositions_S;

	_cIV(iPallette_I);
    }

    public void _acGraphicsIIIIIV(
     Graphics g,
     int iFrame_I,
     int x_I,
     int y_I,
     int iAnchor_I,
     int iTransform_I)
    {
	short sW_S = m_frameSizes_S[iFrame_I << 1];
	short sH_S = m_frameSizes_S[(iFrame_I << 1) + 1];

	//use per-frame image
	if(m_currentImage == null)
	{
	    Engine.drawRegion(
	     g,
	     m_frameImages[iFrame_I + m_frameCount_S * m_currentPalette_I],
	     0,
	     0,
	     sW_S,
	     sH_S,
	     x_I,
	     y_I,
	     iAnchor_I,
	     iTransform_I);
	}
	else  //use region of the pallette image
	{
	    short sX_S = m_framePositions_S[(iFrame_I << 1)];
	    short sY_S = m_framePositions_S[(iFrame_I << 1) + 1];
	    Engine.drawRegion(
	     g,
	     m_currentImage,
	     sX_S,
	     sY_S,
	     sW_S,
	     sH_S,
	     x_I,
	     y_I,
	     iAnchor_I,
	     iTransform_I);
	}
    }

    public int _bII(int iFrame_I)
    {
	return m_frameSizes_S[iFrame_I << 1];
    }

    public int _aII(int iFrame_I)
    {
	return m_frameSizes_S[(iFrame_I << 1) + 1];
    }

    public static ae _acDataInputStreamcae(DataInputStream dis) throws Exception
    {
	ae mlg = new ae();

	//Read flag
	mlg.m_hasRects_Z = dis.readByte() == 0;
	mlg.m_frameCount_S = dis.readShort();
	int i = 0;

	if(mlg.m_hasRects_Z)
	{
	    //set length of rect
	    mlg.m_frameSizes_S = new short[mlg.m_frameCount_S << 1];
	    for(i = 0; i < mlg.m_frameCount_S; i++)
	    {
		mlg.m_frameSizes_S[i << 1] = dis.readShort();
		mlg.m_frameSizes_S[(i << 1) + 1] = dis.readShort();
	    }
	    mlg.m_framePositions_S = new short[mlg.m_frameCount_S << 1];
	    for(i = 0; i < mlg.m_frameCount_S; i++)
	    {
		mlg.m_framePositions_S[i << 1] = dis.readShort();
		mlg.m_framePositions_S[(i << 1) + 1] = dis.readShort();
	    }
	}

	//Read Image data
	mlg.m_paletteCount_B = dis.readByte();
	mlg.m_paletteImages = new Image[mlg.m_paletteCount_B];
	//read pallette
	mlg.m_paletteLength_S = dis.readShort();
	mlg.m_palettes_B = new byte[mlg.m_paletteCount_B * mlg.m_paletteLength_S];
	dis.readFully(mlg.m_palettes_B);
	//read png data
	mlg.m_pngData_B = new byte[dis.readInt()];
	//read all data
	dis.readFully(mlg.m_pngData_B);

	//DO NOT CREATE IMAGE DIRECTLY
	mlg.m_frameImages = new Image[mlg.m_frameCount_S * mlg.m_paletteCount_B]; //reserve size
	mlg.m_currentPalette_I = -1;
	mlg._cIV(0); //set the first pallette

	return mlg;
    }

    public void _bV()
    {
	//just released
	m_frameSizes_S = null;
	m_framePositions_S = null;
	m_palettes_B = null;
	m_pngData_B = null;
	m_paletteImages = null;
	m_frameImages = null;
	m_palettes_B = null;
	m_pngData_B = null;
	m_currentImage = null;
	m_frameImages = null;
    }
}

/*
 * Loads one map out of the packed "map.bin" resource and draws it on a 240x320 screen. Ground
 * tiles go into a static off-screen image that acts as a wrap-around cache: world pixel (px, py)
 * is kept at (px mod bufferWidth, py mod bufferHeight), so a camera move only redraws tiles that
 * have newly come into view. Buildings, actors, bullets and effects are not cached; they are
 * placed into a static fixed-size linked list, sorted by depth and y, and painted over the ground
 * in that order. loadMap calls initView to size the buffer, and the first drawView fills it; after
 * that, updateTileRange must run whenever the camera moves. Image pieces are loaded only for ids
 * that the map's tile and building tables reference.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{
    /**
     * Slots in this pool are handed out in insertion order by nodeCount. The links use -1 for
     * none, and the pool size of 141 caps how many drawables can be sorted at once.
     */
    private static short[][] nodeData = new short[141][6];//[][0]:prevNode,[][1]:data,[][2]:x,[][3]:y,[][4]:depth,[][5]:nextNode
    /**
     * Per-slot kind read by drawNodes: 0 is an actor id, 1 a building frame id, 2 a bullet slot
     * and 3 an effect slot; any other kind is skipped.
     */
    private static byte[] nodeKind=new byte[141];
    /**
     * First slot in sort order, or -1 when the list is empty; addNode starts its walk here.
     */
    private static int headNode;
    private static int tailNode;
    /**
     * Next free slot. Slots are not reused until resetNodes sets this back to 0, so the pool is
     * full after 141 adds.
     */
    private static int nodeCount;
    private short mapWidth, mapHeight;
    private byte tileWidth, tileHeight;
    private short pixelWidth, pixelHeight;
    /**
     * Three parallel width*height grids, each indexed by row * mapWidth + column: ground tile keys
     * (0xFF is empty), building frame ids (negative is empty), and per-tile data codes read by
     * getTerrainType.
     */
    private byte[] mapLayer;
    private byte[] buildLayer;
    private byte[] dataLayer;
    private byte tileTableIndex;
    /**
     * Piece ids referenced by the chosen tile table; loadMap sets their bits in the mask of needed
     * pieces.
     */
    private short[] groundIds;
    private short[][] groundNeighbors;
    /**
     * spriteRefs holds (pieceId, frameId) byte pairs and tileRefs holds (sprite ref, transform)
     * pairs. Ground key k therefore resolves through tileRefs[2k] and then spriteRefs[2*ref].
     */
    private byte[] spriteRefs;
    private byte[] tileRefs;
    private byte groundCount;
    private byte buildTableIndex;
    private short[] buildIds;
    private short[][] buildNeighbors;
    private byte[] buildSpriteRefs;
    /**
     * One entry per building id, made of 4-byte parts (sprite ref, transform, dx, dy); each sprite
     * ref is resolved through the buildSpriteRefs pairs.
     */
    private byte[][] buildFrames;
    private byte buildCount;
    /**
     * Static and indexed by global piece id; loadMap fills only the ids the current map
     * references.
     */
    public static ImagePiece[] pieces;
    /**
     * Visible tile range for the current frame. drawView writes it and drawVisibleTiles widens it
     * in place.
     */
    private static int startCol, startRow, offsetX, offsetY, endCol, endRow;
    private static byte viewCols, viewRows;
    private static int bufferWidth, bufferHeight;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    /**
     * Inclusive tile range currently held in bufferImage; updateTileRange compares against it to
     * redraw only the difference.
     */
    private static int cachedStartCol, cachedEndCol, cachedStartRow, cachedEndRow;
    private static boolean firstFrame;
    
    /**
     * Sets every slot field and kind to -1, then empties the list. resetNodes alone leaves old
     * slot contents in place, because new adds overwrite them.
     */
    public static void resetAll()
	{
		for(int i=0; i<nodeData.length; i++)
		{
			nodeKind[i]=-1;
			for(int j=0; j<nodeData[i].length; j++)
			{
				nodeData[i][j]=-1;
			}
		}
		resetNodes();
	}
    
    public static void resetNodes()
	{
		headNode=-1;
		tailNode=-1;
		nodeCount=0;
	}
	
	/**
	 * Walks from headNode until precedes places the new entry before the current one, or appends
	 * it after the tail. Returns false only when all 141 slots are used. Example: with a list of
	 * depth 1 (y=40) followed by depth -1, adding depth 1, y=40 passes the first entry, since
	 * equal y is not earlier, and lands before the -1 entry.
	 */
	public static boolean addNode(short data, byte kind, short x, short y, short depth)
	{
		if(nodeCount<0 || nodeCount>=nodeData.length)
		{
			return false;
		}
		boolean insertResult=false;
		if(headNode<0)//没有有效记录
		{
			nodeData[nodeCount][0]=-1;
			nodeData[nodeCount][1]=data;
			nodeData[nodeCount][2]=x;
			nodeData[nodeCount][3]=y;
			nodeData[nodeCount][4]=depth;
			nodeData[nodeCount][5]=-1;
			nodeKind[nodeCount]=kind;
			headNode=nodeCount++;
			return true;
		}
		else
		{
			int index=headNode;
			while(!insertResult)
			{
				if(precedes(x, y, depth, nodeData[index][2], nodeData[index][3], nodeData[index][4]))//插在这里
				{
					// Links the new slot between the current entry and its predecessor; with no
					// predecessor it becomes the new head.
					short tempNodeIndex=nodeData[index][0];
					nodeData[nodeCount][0]=tempNodeIndex;
					nodeData[nodeCount][1]=data;
					nodeData[nodeCount][2]=x;
					nodeData[nodeCount][3]=y;
					nodeData[nodeCount][4]=depth;
					nodeData[nodeCount][5]=(short)index;
					nodeKind[nodeCount]=kind;
					nodeData[index][0]=(short)nodeCount;
					if(nodeData[nodeCount][0]<0)//处理前面一条记录
					{
						headNode=nodeCount;
					}
					else
					{
						nodeData[tempNodeIndex][5]=(short)nodeCount;
					}
					nodeCount++;
					return true;
				}
				else
				{
					if(nodeData[index][5]==-1)//放到后面
					{
						nodeData[nodeCount][0]=(short)index;
						nodeData[nodeCount][1]=data;
						nodeData[nodeCount][2]=x;
						nodeData[nodeCount][3]=y;
						nodeData[nodeCount][4]=depth;
						nodeData[nodeCount][5]=-1;
						nodeKind[nodeCount]=kind;
						nodeData[index][5]=(short)nodeCount;
						nodeCount++;
						return true;
					}
					else
					{
						index=nodeData[index][5];
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Depth -1 sorts after every other depth; otherwise the smaller depth comes first, and at
	 * equal depth the smaller y comes first. Equal depth and y returns false, so equal entries
	 * keep their insertion order.
	 */
	private static boolean precedes(short x1, short y1, short dep1, short x2, short y2, short dep2)
	{
    	if(dep1 == -1 && dep2 != -1)
    	{
    		return false;
    	}
    	else if(dep1 != -1 && dep2 == -1)
    	{
    		return true;
    	}
    	else
    	{
        	if(dep1 > dep2)
        	{
        		return false;
        	}
        	else if(dep1 < dep2)
        	{
        		return true;
        	}
        	else
        	{
        		if(y1 < y2)
        		{
        			return true;
        		}
        		else
        		{
        			return false;
        		}
    		}
    	}
	}
	
	/**
	 * Paints entries from head to tail, so later ones cover earlier ones. Buildings and actors are
	 * converted from world pixels to screen pixels by subtracting the camera view origin; bullets
	 * and effects are drawn by slot id alone.
	 */
	private static void drawNodes(Graphics g)
	{
		if(headNode<0)
		{
			return;
		}
		boolean isEnd=false;
		Actor actor=null;
		int index=headNode, x, y;
		short data;
		while(!isEnd)
		{
			data=nodeData[index][1];
			switch(nodeKind[index])
			{
				case 0://monster
					actor=Engine.getActor((int)data);
					// Actors are drawn only with flag 16 set and flag 256 clear, at their current
					// m_attrs[8], m_attrs[9] rather than the x, y stored in the node.
					if(actor!=null && actor.hasFlag(16) && !actor.hasFlag(256))
					{
					  	x=actor.m_attrs[8]-Camera.getViewX();
						y=actor.m_attrs[9]-Camera.getViewY();
						actor.paint(g, x, y);
					}
					break;
				case 1://build
					x=nodeData[index][2]-Camera.getViewX();
					y=nodeData[index][3]-Camera.getViewY();
					// The building frames come from the map in Engine.m_map, since this static
					// method has no instance.
					Engine.m_map.drawBuild(g, x, y, (int)data);						
					break;
				case 2:
					Bullet.drawPooled(g, (int)data);
					break;
				case 3:
					Effect.drawSlot(g, (int)data);
					break;
			}
			index=nodeData[index][5];
			if(index<0)
			{
				isEnd=true;
			}
		}
	}
	
    /**
     * Widens the visible range by 4 tiles on each side, so a building anchored up to 4 tiles off
     * screen is still drawn with its dx, dy offsets. Every building in that range is queued at
     * depth 1, and then the whole list is drawn, including entries added elsewhere.
     */
    private void drawVisibleTiles(Graphics g) 
	{
        
        startRow = startRow - 4;
        endRow += 4;
        startCol = startCol - 4;
        endCol += 4;
        
        for (int j = startRow; j < endRow; j++) 
        {
        	if(j < 0)
        		continue;
        	if(j >= mapHeight)
        		break;
        	int rowStart = j * mapWidth;
            for (int i = startCol; i < endCol; i++) 
            {
            	if(i < 0)
            		continue;
            	if(i >= mapWidth)
            		break;
                int buildKey = buildLayer[rowStart + i];
                
                if(buildKey>-1)
                {
                	int x = i*Engine.m_map.getTileWidth();
                	int y = j*Engine.m_map.getTileHeight();
                	
                	addNode((short)buildKey, (byte)1, (short)x, (short)y, (short)1);
                }
            }
        }
        drawNodes(g);
    }
    
	/**
	 * Each 4-byte part is drawn at (x+dx, y+dy), where dx and dy are signed bytes. Example: a
	 * 12-byte frame has 3 parts; part 1 reads bytes 4..7, and a sprite ref of 5 takes its pieceId
	 * and frameId from buildSpriteRefs[10] and [11].
	 */
	private void drawBuild(Graphics g, int x, int y, int buildId)
	{
		int len = buildFrames[buildId].length >> 2;
		for (int i = 0; i < len; i++) 
		{
			int index = i << 2;
			byte refId = buildFrames[buildId][index++];
			byte transform = buildFrames[buildId][index++];
			byte dx = buildFrames[buildId][index++];
			byte dy = buildFrames[buildId][index++];
			
			index = refId << 1;
			byte pieceId = buildSpriteRefs[index++];
			byte frameId = buildSpriteRefs[index];
			pieces[pieceId].drawFrame(g, frameId, x + dx, y + dy, Graphics.LEFT|Graphics.TOP, transform);
		}
	}
    
    /**
     * Reads the stream strictly in order. Each section begins with count+1 int offsets, relative
     * to the end of that table, so entry i spans offsets[i] to offsets[i+1]. After the chosen
     * entry is read, the rest of the section is skipped as offsets[count] - offsets[i+1]. Any
     * exception prints a stack trace and yields null.
     */
    public static TileMap loadMap(int mapId) {

        DataInputStream input = null;
        try 
        {
            // Mask of needed piece ids, 64 per long; for example, id 70 sets bit 6 of word 1.
            long[] neededPieces = new long[Engine.m_pieceCount/64+1];
            	
        	input = Engine.openResource("map.bin");
        	int len = input.readByte();
        	int[] skippedOffsets = new int[len + 1];
        	for (int i = 0; i < skippedOffsets.length; i++) 
        	{
        		skippedOffsets[i] = input.readInt();
			}
        	
        	len = input.readByte();
        	int[] mapOffsets = new int[len + 1];
        	for (int i = 0; i < mapOffsets.length; i++) 
        	{
        		mapOffsets[i] = input.readInt();
			}
        	
        	input.skipBytes(mapOffsets[mapId]);
        	TileMap loadTileMap = new TileMap();
        	
			// Width and height are unsigned bytes, so a map holds 0..255 tiles on each axis.
			loadTileMap.mapWidth = (short)(input.readByte() & 0xFF);
			loadTileMap.mapHeight = (short)(input.readByte() & 0xFF);
			loadTileMap.tileWidth = input.readByte();
			loadTileMap.tileHeight = input.readByte();
			// With positive tile sizes the result is at most 255*127 = 32385 pixels, which fits in
			// a short.
			loadTileMap.pixelWidth = (short)(loadTileMap.mapWidth*loadTileMap.tileWidth);
			loadTileMap.pixelHeight = (short)(loadTileMap.mapHeight*loadTileMap.tileHeight);
			loadTileMap.tileTableIndex = input.readByte();
			loadTileMap.buildTableIndex = input.readByte();
			
			loadTileMap.mapLayer = new byte[loadTileMap.mapWidth*loadTileMap.mapHeight];
			input.readFully(loadTileMap.mapLayer);
			loadTileMap.buildLayer = new byte[loadTileMap.mapWidth*loadTileMap.mapHeight];
			input.readFully(loadTileMap.buildLayer);
			loadTileMap.dataLayer = new byte[loadTileMap.mapWidth*loadTileMap.mapHeight];
			input.readFully(loadTileMap.dataLayer);
			
			int skipSize = mapOffsets[len] - mapOffsets[mapId + 1];
			input.skipBytes(skipSize);
			
			int tilesDataCount = input.readByte() & 0xFF;
			int[] tilesDataIndexs = new int[tilesDataCount + 1];
			for (int i = 0; i < tilesDataIndexs.length; i++)
			{
				tilesDataIndexs[i] = input.readInt();
			}
			int neighborsCount;
			input.skipBytes(tilesDataIndexs[loadTileMap.tileTableIndex]);
			// This count and the building counts below are signed bytes, so a count byte above 127
			// gives a negative array size, which the catch turns into null.
			loadTileMap.groundCount = input.readByte();
			loadTileMap.groundIds = new short[loadTileMap.groundCount];
			loadTileMap.groundNeighbors = new short[loadTileMap.groundCount][];
			
			
			for(int i = 0; i < loadTileMap.groundCount; i++)
			{
				loadTileMap.groundIds[i] = input.readShort();
				
				neededPieces[loadTileMap.groundIds[i]/64] |= (1L << (loadTileMap.groundIds[i]%64));
			}
			for(int i = 0; i< loadTileMap.groundCount; i++)
			{
				neighborsCount = input.readShort();
				loadTileMap.groundNeighbors[i] = new short[neighborsCount];
				
				for(int j = 0; j < neighborsCount; j++)
				{
					loadTileMap.groundNeighbors[i][j] = input.readShort();
				}
			}
			// The pair-table counts are unsigned bytes, and each entry takes two bytes.
			int spriteRefsCount = input.readByte() & 0xFF;
			loadTileMap.spriteRefs = new byte[spriteRefsCount << 1];
			input.readFully(loadTileMap.spriteRefs);
			
			int tileRefsCount = input.readByte() & 0xFF;
			loadTileMap.tileRefs = new byte[tileRefsCount << 1];
			input.readFully(loadTileMap.tileRefs);
			
			skipSize = tilesDataIndexs[tilesDataCount] - tilesDataIndexs[loadTileMap.tileTableIndex + 1];
			input.skipBytes(skipSize);
			
			int buildsDataCount = input.readByte();
			int[] buildsDataIndexs = new int[buildsDataCount + 1];
			for (int i = 0; i < buildsDataIndexs.length; i++) 
			{
				buildsDataIndexs[i] = input.readInt();
			}
			input.skipBytes(buildsDataIndexs[loadTileMap.buildTableIndex]);
			
			loadTileMap.buildCount = input.readByte();
			loadTileMap.buildIds = new short[loadTileMap.buildCount];
			loadTileMap.buildNeighbors = new short[loadTileMap.buildCount][];
			for (int i = 0; i < loadTileMap.buildCount; i++) 
			{
				loadTileMap.buildIds[i] = input.readShort();
				
				neededPieces[loadTileMap.buildIds[i]/64] |= (1L << (loadTileMap.buildIds[i]%64));
			}

			for (int i = 0; i < loadTileMap.buildCount; i++) 
			{
				neighborsCount = input.readShort();
				loadTileMap.buildNeighbors[i] = new short[neighborsCount];
				for (int j = 0; j < neighborsCount; j++) 
				{
					loadTileMap.buildNeighbors[i][j] = input.readShort();
				}
			}
			
			int buildSpriteRefsCount = input.readByte();
			loadTileMap.buildSpriteRefs = new byte[buildSpriteRefsCount << 1];
			input.readFully(loadTileMap.buildSpriteRefs);
			
			int buildFramesCount = input.readByte();
			loadTileMap.buildFrames = new byte[buildFramesCount][];
			for (int i = 0; i < buildFramesCount; i++) 
			{
				int frameCount = input.readByte();
				loadTileMap.buildFrames[i] = new byte[frameCount<<2];
				input.readFully(loadTileMap.buildFrames[i]);
			}
				
			skipSize = buildsDataIndexs[buildsDataCount] - buildsDataIndexs[loadTileMap.buildTableIndex + 1];
			input.skipBytes(skipSize);
				
			// The piece section has its own table of m_pieceCount+1 offsets; the byte size of each
			// piece is the gap between neighbouring offsets.
			int piecesCount = Engine.m_pieceCount;
			int[] dataIndexs = new int[piecesCount + 1];

			for(int i = 0; i<dataIndexs.length; i++)
			{
				dataIndexs[i] = input.readInt();
			}
			
			// Pieces are stored in id order, so unneeded ones are skipped by their size to keep
			// the stream aligned. For a skipped id, pieces[i] keeps whatever an earlier load left
			// there.
			for(int i = 0; i < piecesCount; i++)
        	{
        		if((neededPieces[i/64]&(1L<<(i%64))) != 0)
        		{
        			pieces[i] = ImagePiece.read(input);
        		}
        		else
        		{
        			input.skipBytes(dataIndexs[i + 1] - dataIndexs[i]);
        		}
        	}
            
            input.close();
            // Sizes the view and the scroll buffer from this map's tile size before the map is
            // returned.
            loadTileMap.initView();
    		return loadTileMap;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return null;
        }finally
        {
        	input = null;
        }
    }
    
    /**
     * Counts the tiles needed to cover 240x320, rounding up, plus one more for a tile that is
     * partly shown at a scroll offset. Example: 24x24 tiles give 240/24 = 10 exactly, so 11
     * columns, and 320/24 = 13 remainder 8, so 15 rows.
     */
    private void initView() 
	{
        viewCols = (byte)(240 / tileWidth);
        viewRows = (byte)(320 / tileHeight);
        if(240 % tileWidth != 0)
        	viewCols++;
        if(320 % tileHeight != 0)
        	viewRows++;
        viewCols++;
        viewRows++;
        firstFrame = true;
        allocateBuffer();
	}
    
    /**
     * Layer 0 is ground, 1 is buildings and 2 is data; any other layer value changes nothing.
     */
    private void setLayerValue(byte layer, byte value, int tileNum)
    {
    	switch (layer) 
    	{
			case 0:
				this.mapLayer[tileNum] = value;
				break;
			case 1:
				this.buildLayer[tileNum] = value;
				break;
			case 2:
				this.dataLayer[tileNum] = value;
				break;
		}
    }
	
	/**
	 * Rejects a value above the largest valid id: the number of tileRefs pairs for ground, or the
	 * building frame count for buildings. For layer 2 the limit stays 0, so only negative values
	 * pass. c and r must lie inside the map. Returns the flat tile index, or -1. A ground change
	 * reaches the screen only when drawTileRange next covers that tile, while a building change
	 * shows on the next drawView.
	 */
	public short setLayerData(byte layer, int c, int r, byte value)
	{
		int length = 0;
		if(layer == 0)
		{
			length = tileRefs.length >> 1;
		}
		else if(layer == 1)
		{
			length = buildFrames.length;
		}
		if(value > length - 1)
		{
			String operate;
			if(layer == 0)
			{
				operate = "MAP";
			}
			else if(layer == 1)
			{
				operate = "BUILD";
			}
			else
			{
				operate = "DATA";
			}
			System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + operate  + "\", value=" + value);
			return -1;
		}
		int tileNum = r * this.mapWidth + c;
		setLayerValue(layer, value, tileNum);
		return (short)tileNum;
    }
	
	/**
	 * Converts a pixel position to a tile and maps its data code: 1 gives 3, 2 gives 1, 7 gives 4,
	 * and anything else gives 0. A flat index outside the layer also returns 3.
	 */
	public byte getTerrainType(int x, int y)
	{
		int r = y / this.tileHeight;
		int c = x / this.tileWidth;
		int index = r * this.mapWidth + c;
		
		if(index < 0 || index >= this.mapLayer.length)
		{
			return 3;
		}
		byte data = dataLayer[index];
		byte terrainType = 0;
		
		if(data <= 0)
		{
			terrainType = 0;
		}
		else
		{
			switch (data) 
	    	{
				case 1:
					terrainType = 3;
					break;
				case 2:
					terrainType = 1;
					break;
				case 7:
					terrainType = 4;
					break;
				default:
					terrainType = 0;
					break;
			}
		}
		return terrainType;
	}

    /**
     * Drops this map's arrays only; the static buffer, the pieces and the node pool are left as
     * they are, and releaseBuffer frees the buffer.
     */
    public void clearData()
    {
    	this.mapLayer = null;
    	this.buildLayer = null;
    	this.dataLayer = null;
    	this.groundIds = null;
    	this.groundNeighbors = null;
    	this.spriteRefs = null;
    	this.tileRefs = null;
    	this.buildIds = null;
    	this.buildNeighbors = null;
    	this.buildSpriteRefs = null;
    	this.buildFrames = null;
    }
    
    /**
     * x, y is the camera's top-left corner in world pixels. Because the buffer wraps, the screen
     * window may cross its right or bottom edge and is then copied in two or four pieces. Example:
     * with bufferWidth 256 and x = 100, left is 100 and right is 340 % 256 = 84; since 84 < 100,
     * buffer columns 100..255 go to screen x 0..155 and columns 0..83 to screen x 156..239.
     */
    public void drawView(Graphics g, int x, int y) 
    {
    	startRow = y / tileHeight;
    	startCol = x / tileWidth;
        endRow = startRow + viewRows;
        endCol = startCol + viewCols;
        offsetY = -(y % tileHeight);//将y的位置分割为像素级别
        offsetX = -(x % tileWidth);
        int bufferCacheLeft = x % bufferWidth;
        int bufferCacheTop = y % bufferHeight;
        int bufferCacheRight = (x + 240) % bufferWidth;
        int bufferCacheBottom = (y + 320) % bufferHeight;
        // Only the first frame refreshes the buffer here; later camera moves need updateTileRange
        // before this call, or stale tiles show.
        if (firstFrame)
        {
        	updateTileRange(x, y, firstFrame);
        	firstFrame = !firstFrame;
        }
        if (bufferCacheRight > bufferCacheLeft)//横向无需剪裁
        {
            if (bufferCacheBottom > bufferCacheTop) 
            {    
            	copyBuffer(g, bufferCacheLeft, bufferCacheTop, 240, 320, 0, 0);
            }
            else 
            {                                  //纵向剪裁
            	copyBuffer(g, bufferCacheLeft, bufferCacheTop, 240, 320 - bufferCacheBottom, 0, 0);
            	copyBuffer(g, bufferCacheLeft, 0, 240, bufferCacheBottom, 0, 320 - bufferCacheBottom);
            }
        }else
        {                                    //横向剪裁
            if (bufferCacheBottom > bufferCacheTop) 
            {	                   
            	copyBuffer(g, bufferCacheLeft, bufferCacheTop, 240 - bufferCacheRight, 320, 0, 0);
            	copyBuffer(g, 0, bufferCacheTop, bufferCacheRight, 320, 240 - bufferCacheRight, 0);
            }
            else 
            {                                  //横纵一起剪裁
            	copyBuffer(g, bufferCacheLeft, bufferCacheTop, 240 - bufferCacheRight, 320 - bufferCacheBottom, 0, 0);
            	copyBuffer(g, bufferCacheLeft, 0, 240 - bufferCacheRight, bufferCacheBottom, 0, 320 - bufferCacheBottom);
            	copyBuffer(g, 0, bufferCacheTop, bufferCacheRight, 320 - bufferCacheBottom, 240 - bufferCacheRight, 0);
            	copyBuffer(g, 0, 0, bufferCacheRight, bufferCacheBottom, 240 - bufferCacheRight, 320 - bufferCacheBottom);
            }
        }
        // Buildings and the sorted drawables are painted straight to g, on top of the copied
        // ground.
        drawVisibleTiles(g);
    }
    
    /**
     * The buffer is at least one tile wider and taller than the screen and always a whole number
     * of tiles, so no tile straddles the wrap edge. Example: 16x16 tiles give 256x352, and 24x24
     * tiles give 264x360.
     */
    private void allocateBuffer() 
    {
    	int newBufferWidth;
    	if (240 % tileWidth == 0) 
		{
    		newBufferWidth = 240 + tileWidth;
		} else 
		{
			newBufferWidth = ((240 / tileWidth) + 2) * tileWidth;
		}
    	int newBufferHeight;
    	if (320 % tileHeight == 0) 
		{
    		newBufferHeight = 320 + 2 * tileHeight;
		} else 
		{
			newBufferHeight = ((320 / tileHeight) + 2) * tileHeight;
		}
    	// The image is static and is recreated only when its size changes, so maps with equal tile
    	// sizes share it.
    	if (newBufferWidth != bufferWidth || newBufferHeight != bufferHeight) 
    	{
			bufferWidth = newBufferWidth;
			bufferHeight = newBufferHeight;
			bufferImage = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = bufferImage.getGraphics();
		}
    }
    
    public void releaseBuffer() 
    {
    	bufferGraphics = null;
    	bufferImage = null;
    }
    
    /**
     * Draws into the buffer only the columns or rows that entered the range since the last call,
     * or everything when force is true. Example with 16-pixel tiles: moving x from 0 to 20 shifts
     * columns 0..15 to 1..16, so only column 16 is drawn. Each axis update spans the other axis's
     * new range, so a diagonal move also fills the corner.
     */
    public void updateTileRange(int x, int y, boolean force) 
    {
    	int startColNew = x / tileWidth;
    	int endColNew = startColNew + (240 + tileWidth - 1) / tileWidth;
    	int startRowNew = y / tileHeight;
    	int endRowNew = startRowNew + 320 / tileHeight + 1;
    	// After a forced redraw the cached range equals the new one, so the checks below find
    	// nothing to do.
    	if (force) 
    	{
			drawTileRange(startColNew, startRowNew, endColNew, endRowNew);
			cachedStartCol = startColNew;
			cachedStartRow = startRowNew;
			cachedEndCol = endColNew;
			cachedEndRow = endRowNew;
		}
    	if ((cachedStartCol != startColNew) || (cachedEndCol != endColNew)) 
    	{
    		int startColTmp, endColTmp;
    		if (cachedStartCol < startColNew) 
    		{
				startColTmp = cachedEndCol + 1;
				endColTmp = endColNew;
			} else 
			{
				startColTmp = startColNew;
				endColTmp = cachedStartCol - 1;
			}
    		drawTileRange(startColTmp, startRowNew, endColTmp, endRowNew);
    		cachedStartCol = startColNew;
    		cachedEndCol = endColNew;
		}
    	if ((cachedStartRow != startRowNew) || (cachedEndRow != endRowNew)) 
    	{
    		int startRowTmp, endRowTmp;
    		if (cachedStartRow < startRowNew) 
    		{
				startRowTmp = cachedEndRow + 1;
				endRowTmp = endRowNew;
			} else 
			{
				startRowTmp = startRowNew;
				endRowTmp = cachedStartRow - 1;
			}
    		drawTileRange(startColNew, startRowTmp, endColNew, endRowTmp);
    		cachedStartRow = startRowNew;
    		cachedEndRow = endRowNew;
		}
    }
    
    /**
     * Bounds are inclusive and clamped to the map. Buffer positions start at pixel mod buffer size
     * and wrap by subtracting that size. Key 0xFF draws nothing, which leaves the old buffer
     * contents in that cell.
     */
    private void drawTileRange(int startCol, int startRow, int endCol, int endRow) 
    {
    	if (startCol < 0) 
    	{
			startCol = 0;
		}
    	if (startRow < 0) 
    	{
			startRow = 0;
		}
    	if (endCol >= mapWidth) 
    	{
			endCol = mapWidth - 1;
		}
    	if (endRow >= mapHeight) 
    	{
			endRow = mapHeight - 1;
		}
    	int bufferCacheY = (startRow * tileHeight) % bufferHeight;
    	for (int j = startRow; j <= endRow; j++) 
    	{
    		int rowStart = mapWidth * j;
    		int bufferCacheX = (startCol * tileWidth) % bufferWidth;
    		for (int i = startCol; i <= endCol; i++) 
    		{
				int mapKey = mapLayer[rowStart + i] & 0xFF;
				if (mapKey != 0xFF) 
				{
		            // Two lookups: the key's tileRefs pair gives the sprite ref and transform, and
		            // that ref's spriteRefs pair gives the piece and frame.
		            int address = mapKey << 1;
		            int refId = tileRefs[address] & 0xFF;
		            int transform = tileRefs[address + 1] & 0xFF;
		            address = refId << 1;
		            int pieceId = spriteRefs[address++] & 0xFF;
		            int frameId = spriteRefs[address] & 0xFF;
		            
		            pieces[pieceId].drawFrame(bufferGraphics, frameId,bufferCacheX, bufferCacheY, Graphics.LEFT|Graphics.TOP, transform);
				}
				bufferCacheX += tileWidth;
				if (bufferCacheX >= bufferWidth) 
				{
					bufferCacheX -= bufferWidth;
				}
			}
    		bufferCacheY += tileHeight;
    		if (bufferCacheY >= bufferHeight) 
			{
    			bufferCacheY -= bufferHeight;
			}
		}
    }
    
    /**
     * Draws the whole buffer shifted so that buffer point (bufferX, bufferY) lands at (tX, tY),
     * inside the clip pushed for the target rectangle.
     */
    private void copyBuffer(Graphics g, int bufferX, int bufferY, int width, int height, int tX, int tY) 
    {
    	Engine.pushClip(g, tX, tY, width, height, true);
    	g.drawImage(bufferImage, tX - bufferX, tY - bufferY, Graphics.LEFT|Graphics.TOP);
    	Engine.popClip(g);
    }
    
    public int getPixelWidth() 
    {
        return pixelWidth;
    }

    public int getPixelHeight() 
    {
        return pixelHeight;
    }
    
    /**
     * drawVisibleTiles reads the tile size through Engine.m_map.
     */
    public int getTileWidth() 
    {
        return tileWidth;
    }
    
    public int getTileHeight() 
    {
        return tileHeight;
    }
}

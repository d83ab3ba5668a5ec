/*
 * Loads a tile map from a binary classpath resource into two tile layers, an attribute grid and
 * shared sprite and event lists, then draws the visible part of the map. The constructor calls
 * reset to release the previous map's shared lists. It then optionally restores the camera and
 * global flags from a saved record through loadState, and reads the resource strictly in stream
 * order, incrementing GameRunner.loadProgress after each stage. When a background sprite exists,
 * render draws tiles directly each frame. Otherwise it uses a wrap-around cache image that
 * cacheTiles repaints only in the strips the camera has newly uncovered. followTarget and centerOn
 * move the camera, and clampCamera keeps it inside the map; saveState writes the record that
 * loadState reads back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen is taken as 240 by 320 pixels throughout, so the constants 240, 320, 120 and 160
 * below are that size and its halves.
 */
public final class TileMap{

	public String mapName = "NoName";
	public int mapId;
	
	private Image[] tileImages;

	public int mapWidth;
	public int mapHeight;
	public int tileSize;		// 每个地图块的大小
	/**
	 * The attribute grid has one byte per cellSize square, so it has pixelWidth / cellSize
	 * columns, independent of tileSize.
	 */
	public int cellSize;		// 地图网格单元的大小

	/**
	 * Set only after loading, as mapWidth or mapHeight times tileSize.
	 */
	public int pixelWidth;
	public int pixelHeight;
	
	/**
	 * Top-left corner of the view in map pixels, kept inside the map by clampCamera.
	 */
	public int cameraX;
	public int cameraY;
	
	/**
	 * Tile range currently painted into the cache; render compares the new range with these to
	 * repaint only newly exposed strips.
	 */
	private int visibleStartCol;
	private int visibleStartRow;
	
	private int tileCols;
	private int tileRows;

	/**
	 * Indexed [row][column]; each cell holds sheet index (negative means empty), 1-based tile
	 * number, draw transform, and the tile's column and row within the sheet as computed by
	 * readCell.
	 */
	private byte[][][] baseLayer;	// 第一层

	private byte[][][] overlayLayer;	// 第二层

	/**
	 * Filled from the resource in column-major order, but indexed [row][column].
	 */
	public byte[][] attributeGrid;
	
	/**
	 * Loaded sprites whose layer is not 0; reset releases them.
	 */
	public static Vector pendingObjects = new Vector();

	// 路径坐标点
	public static Vector markers = new Vector();
	
	// 背景
	public static Vector  backgrounds = new Vector();

	// 相机移动参数
	private int focusY;
	private int marginY;
	/**
	 * The constructor sets focusX to 120 and focusY and marginY to 160; followTarget uses them as
	 * the edge distances at which it starts scrolling.
	 */
	private int focusX;
	
	// 地图缓存
	private Image cacheImage;
	/**
	 * Both stay null in background mode, because initViewBuffer returns before creating the cache.
	 */
	private Graphics cacheGraphics;
	/**
	 * Screen size rounded up to whole tiles; with tileSize 24, width stays 240, while height 320
	 * leaves remainder 8 and becomes 13*24+24 = 336.
	 */
	private int viewWidth;
	private int viewHeight;
	
	// 进入地图时执行的脚本
	public ScriptRunner entryScript;
	
	/**
	 * objectCount counts type-2 events; eventCount numbers actors from 1 in read order and becomes
	 * their instanceId.
	 */
	private int objectCount;
	private int visibleEndCol;
	private int visibleEndRow;
	public int eventCount;
	/**
	 * HP of the active Monster2; saveState and loadState carry it, and readObject applies it when
	 * it is positive.
	 */
	public int savedBossHp;
	public int loadFlag;

	/**
	 * 地图构造函数
	 * @param id	地图ID编号
	 * @param autoLoad	是否读取地图进度
	 * @param modeSwitch 是否读取第4存档槽
	 */
	public TileMap(int id, boolean autoLoad, boolean modeSwitch) {
		
		reset();
		// Sets focusX to 120 and focusY to 160, the horizontal and vertical centre of the screen.
		this.focusY = (this.focusX = 120) + 40;
		this.marginY = this.focusY;
		try {
			
			// Slot 4 also restores the player; both load paths replace mapId from the record, so
			// the id argument is used only when no save is loaded.
			if(modeSwitch)
				loadState( 4 );
			else if(autoLoad)
				loadState( GameRunner.saveSlot );
			else{
				
				this.mapId = id;
				cameraX = 0;
				cameraY = 0;
			}
			// loadProgress is advanced once after each loading stage.
			GameRunner.loadProgress++;
			StringBuffer filePath = new StringBuffer();
			filePath.append( "/map/" );
			filePath.append( this.mapId );
			filePath.append( ".map" );
			
			// Every field below is read in fixed order, so a layout mismatch shifts all later
			// reads.
			DataInputStream in =
					new DataInputStream( ( getClass().getResourceAsStream(filePath.toString() ) ) );

			// The name is a short byte count followed by that many UTF-8 bytes.
			byte[] bs = new byte[in.readShort()];
			for( int i = 0; i < bs.length; i++ )
				bs[i] = in.readByte();
			this.mapName = new String(bs, "UTF-8");

			this.mapWidth = in.readShort();
			this.mapHeight = in.readShort();

			// Two bytes are read here and only the second is kept; the same holds for cellSize
			// below.
			this.tileSize = in.readByte();
			this.tileSize = in.readByte();

			this.cellSize = in.readByte();
			this.cellSize = in.readByte();

			in.readByte();

			// One count byte, then one byte per sheet naming the image under /mapblock/; sheets
			// must load before cells because readCell measures their widths.
			tileImages = new Image[in.readByte()];
			for( int i = 0; i < tileImages.length; i++ ) {
				
				filePath.delete( 0, filePath.length() );
				filePath.append( "/mapblock/" );
				filePath.append( in.readByte() );
				tileImages[i] = GameUtils.loadImage( filePath.toString(), false );
			}
			GameRunner.loadProgress++;

			// 载入图块
			baseLayer = new byte[this.mapHeight][this.mapWidth][5];
			overlayLayer = new byte[this.mapHeight][this.mapWidth][5];
			// The file stores cells column by column, so the outer loop walks columns while the
			// arrays are indexed [row][column].
			for( int i = 0; i < this.mapWidth; i++ )
				for( int j = 0; j < this.mapHeight; j++ ) {
						
						readCell( in, baseLayer[j][i] );
						readCell( in, overlayLayer[j][i] );
					}
			
			GameRunner.loadProgress++;
			objectCount = 0;
			// Each event record begins with a type byte that decides how many more bytes
			// readObject consumes.
			short objNum = in.readShort();
			for( int i = 0; i < objNum; i++ )
					readObject( in );

			GameRunner.loadProgress++;
			// reset emptied GameScreen.markers, so this is true only if the event loop above added
			// at least one Monster or Monster2.
			if( GameScreen.markers != null && GameScreen.markers.size() > 0 )
				GameResources.loaded = true;
			else
				GameResources.loaded = false;
			
			// 地图对象
			TileSprite obj;
			// Layer-0 sprites join the y-ordered base list through insertSorted; all others wait
			// in pendingObjects.
			short layerObjNum = in.readShort();
			for( int i = 0; i < layerObjNum; i++ ) {

				obj = new TileSprite( in );
				if( obj.layer == 0 )
					insertSorted( obj, obj.y );
				else
					pendingObjects.addElement( obj );
			}
			GameRunner.loadProgress++;

			this.pixelWidth = this.mapWidth * this.tileSize;
			this.pixelHeight = this.mapHeight * this.tileSize;
			
			// For example, 20 tiles of 24 px give 480 px, and with cellSize 12 that is 40 grid
			// columns.
			tileCols = pixelWidth / cellSize;
			tileRows = pixelHeight / cellSize;
			attributeGrid = new byte[tileRows][tileCols];
			
			for( int i = 0; i < tileCols; i++ )
				for( int j = 0; j < tileRows; j++ )
					attributeGrid[j][i] = in.readByte();
			
			// 读取背景
			short bgNum = in.readShort();
			// Any background sprite switches the map to direct rendering without the cache.
			for( int i = 0; i < bgNum; i++ ) {
				
				obj = new TileSprite( in );
				backgrounds.addElement( obj );
			}
			in.close();
			GameRunner.loadProgress++;
			
			// 构造缓存使用的图块
			initViewBuffer();

			GameRunner.loadProgress++;

			// Hit-spark effects are reloaded for every map, replacing GameResources.hitSparks.
			loadHitSparks();
		
		} catch( Exception ex ) { ex.printStackTrace();	}
	}
	
	/** 
	 *  按动画表载入效果
	 */
	private static void loadHitSparks() {
		
		// Builds one effect per id, keeping the index order of AnimTable.hitSparkIds.
		int len = AnimTable.hitSparkIds.length;
		GameResources.hitSparks = new Animation[len];
		for(int iCnt=0; iCnt<len; iCnt++)
			GameResources.hitSparks[iCnt] =
				GameResources.getEffect((short)AnimTable.hitSparkIds[iCnt], 1);
	}

	/**
	 * 保存存档数据
	 */
	public final void saveState(int slot) {
		
		try {
			// Record layout, which loadState reads back in the same order: mapId, cameraX,
			// cameraY, the player block for slot 4 only, every flag, every counter, then
			// savedBossHp.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bao );
			
			// 保存玩家当前地图ID
			out.writeInt( this.mapId );
			out.writeInt( cameraX );
			out.writeInt( this.cameraY );

			// Slot 4 alone also stores position, facing, the stat values for primary slot codes 4
			// and 6 (which loadState reads as hp and rp), and level.
			if( slot == 4 ) {
				
				// 玩家在地图上的数据
				out.writeInt( GameScreen.playerState.x );
				out.writeInt( GameScreen.playerState.y );
				out.writeInt( GameScreen.playerState.facing );

			    out.writeInt(GameScreen.playerState.stats.lastValues[
			                      GameResources.indexOfByte(GameResources.primarySlots, (byte) 4)]);
			    out.writeInt(GameScreen.playerState.stats.lastValues[
			                      GameResources.indexOfByte(GameResources.primarySlots, (byte) 6)]);

			    // 玩家等级
				out.writeInt( GameScreen.playerState.stats.level );
			}
			
			// Counts come from the current array lengths and are not written, so loadState reads
			// correctly only while these arrays keep the same lengths.
			int len = GameScreen.flags.length;
			for( int i = 0; i < len; i++ )
				out.writeInt( GameScreen.flags[i] );

			len = GameScreen.counters.length;
			for( int i = 0; i < len; i++ )
				out.writeInt( GameScreen.counters[i] );

			// savedBossHp is the HP of the first active Monster2 in markers, or 0 if there is none.
			len = GameScreen.markers.size();
			savedBossHp = 0;
			int index = GameResources.indexOfByte(GameResources.secondarySlots, (byte) 4);
			for( int i = 0; i < len; i++ )
				if(GameScreen.markers.elementAt(i) instanceof Monster2)
					if(((Monster2)GameScreen.markers.elementAt(i)).active) {
						savedBossHp = ((Monster2)GameScreen.markers.elementAt(i))
								.currentHp[index];
						break;
					}
			out.writeInt( savedBossHp );

			// Stored under the name "map" with the slot number, which is where loadState looks.
			byte[] tmp = bao.toByteArray();
			GameUtils.saveRecord( tmp, "map", slot);
			out.close();
			bao.close();
			
		} catch( Exception ex ) { ex.printStackTrace();}
	}
	
	/**
	 * 读取存档数据
	 * @param saveSlot	存储槽编号
	 */
	private void loadState( int saveSlot ){
		
	    int slot = 0;
		try {

			byte[] tmp = GameUtils.loadRecord( "map", saveSlot);
			// A missing record is turned into an exception; the catch prints it and leaves the
			// fields as they are. A truncated record stops partway, with earlier fields already
			// replaced.
			if( tmp == null ) throw new Exception();
			
			ByteArrayInputStream bin = new ByteArrayInputStream( tmp );
			DataInputStream in = new DataInputStream( bin );
			
			//	地图ID和位置
			this.mapId = in.readInt();
			cameraX = in.readInt();
			this.cameraY = in.readInt();

			// 玩家信息
			if( saveSlot == 4 ) {
				
				GameScreen.playerState.x = in.readInt();
				GameScreen.playerState.y = in.readInt();
				
				GameScreen.playerState.facing = in.readInt();

				int hp = in.readInt();
				int rp = in.readInt();

				int level = in.readInt();

				// If the player now has a higher level than the saved one, HP and RP are refilled
				// to their totals instead of the saved values; for example, current level 5
				// against saved level 4 refills them.
				if( GameScreen.playerState.stats.level > level ) {
				    slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
				    GameScreen.playerState.stats.lastValues[slot] =
				            GameScreen.playerState.stats.totalValues[slot];
				    slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
				    GameScreen.playerState.stats.lastValues[slot] =
				            GameScreen.playerState.stats.totalValues[slot];
				}else {
				    slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
				    GameScreen.playerState.stats.lastValues[slot] = hp;
				    slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
				    GameScreen.playerState.stats.lastValues[slot] = rp;
				}
			}

			// 标志数据
			int len = GameScreen.flags.length;
			for( int i = 0; i < len; i++ )
				GameScreen.flags[i] = in.readInt();
			
			// 计数器数据
			len = GameScreen.counters.length;
			for( int i = 0; i < len; i++ )
				GameScreen.counters[i] = in.readInt();
			
			// 地图状态值
			savedBossHp = in.readInt();

			in.close();
			bin.close();

		} catch( Exception ex ) { ex.printStackTrace(); }
	}

	/**
	 * 构造缓存使用的图块
	 */
	private void initViewBuffer() {

		// With tileSize 24, 240 divides evenly and is kept; 320 is rounded up to 336.
		if( 240 % tileSize == 0)
			viewWidth = 240;
		else
			viewWidth = ( (240 / tileSize) * tileSize ) + tileSize;

		if( 320 % tileSize == 0)
			viewHeight = 320;
		else
			viewHeight = ( (320 / tileSize) * tileSize ) + tileSize;
		
		// 是否背景渲染模式
		if(backgrounds.size() > 0) return;

		// The cache is one tile larger than the view in each direction, so a scrolled view fits
		// with a spare strip. render reads it with coordinates taken modulo its size.
		if( cacheImage == null ){

			cacheImage = Image.createImage( 
					(viewWidth+tileSize), (viewHeight+tileSize) );
			cacheGraphics = cacheImage.getGraphics();
		}

		// The cache is cleared to black before refreshView paints every visible tile.
		cacheGraphics.setColor( 0 );
		cacheGraphics.fillRect( 0, 0, cacheImage.getWidth(), cacheImage.getHeight() );
	
		refreshView();
	}

	/**
	 * The constructor calls this before loading. Each shared sprite list is released element by
	 * element, then emptied.
	 */
	public final void reset() {
		
		loadFlag = 0;
		//	将各种标志位设置为默认值
		cacheImage = null;
		tileImages = null;
		cacheGraphics = null;
		TileSprite.imageCache.clear();

		baseLayer = null;
		attributeGrid = null;
		
		GameScreen.sortedSprites.removeAllElements();
		
		disposeAll( pendingObjects );
		disposeAll( GameScreen.baseSprites );
		disposeAll( GameScreen.markers );
		disposeAll( GameScreen.portals );
		disposeAll( GameScreen.extraSprites );
		disposeAll( GameScreen.effects );
		
		if(GameRunner.world.tasks != null) {

			GameRunner.world.tasks.release();
			GameRunner.world.tasks = null;
		}
		// A script that is still running is kept; only a halted one is disposed.
		if(entryScript != null && entryScript.halted){

			entryScript.dispose();
			entryScript = null;
		}
		
		// These hold sprites and short arrays, so they are emptied without release.
		backgrounds.removeAllElements();
		markers.removeAllElements();
	}

	/**
	 * Each element is cast to Effect, so a list holding anything else throws ClassCastException.
	 */
	private static void disposeAll(Vector src) {
		
		int len = src.size();
		for( int i = 0; i < len; i++ )
			((Effect)src.elementAt( i )).release();
		src.removeAllElements();
	}

	/**
	 * 读取图块
	 * @param in
	 * @param cell
	 * @throws IOException
	 */
	private void readCell( DataInputStream in, byte[] cell )
			throws IOException {
		
		// Four bytes per cell: sheet index, 1-based tile number, transform, and one skipped byte.
		cell[0] = in.readByte();
		cell[1] = in.readByte();
		cell[2] = in.readByte();
		in.readByte();
		if( cell[0] < 0 ){
			cell[3] = cell[4] =0;
			return;
		}
		
		// 获取图块
		int len = tileImages[cell[0]].getWidth()/tileSize;
		cell[3] = (byte)( (cell[1]-1) % len );
		cell[4] = (byte)( (cell[1]-1) / len );
	}
	
	/**
	 * 读取地图事件
	 */
	private void readObject( DataInputStream in ) throws IOException {
	
		// A type outside 0–10 consumes nothing after its type byte.
		byte type = in.readByte();
		Monster monster;
		MapActor actor;
		
		switch( type ) {
		case 0: // 进入地图需要初始化的脚本
		    // 读入脚本的个数
			byte len = in.readByte();
			if( len > 0 ){
				short scriptId;
				for( int i = 0; i < len; i++ ) {
					
					// 需要初始化执行的脚本
					if( (scriptId = in.readShort()) > 0 )
						entryScript = new ScriptRunner( scriptId );
					in.readByte();
				}
			}
			in.readShort();
			in.readShort();
			in.readByte();
			break;
		case 1:
		case 9:
			// Types 1 and 9 become numbered actors in GameScreen.portals.
			eventCount++;
			actor = new MapActor(type, in);
			actor.instanceId = eventCount;
			GameScreen.portals.addElement( actor );

			break;
		case 2:	//	敌人
			objectCount++;
			monster = new Monster( in );
			GameScreen.markers.addElement( monster );
			
		    break;
		case 3:
			// loadState runs before events are read, so a saved HP replaces the loaded one; a
			// fresh map leaves savedBossHp at 0 and skips this.
			Monster2 mon2 = new Monster2(in);
			if(mon2.active) {
				// Runs after loadState, so a saved HP is applied; a fresh map leaves savedBossHp at
				// 0.
				if(savedBossHp > 0) {
				    int index = GameResources.indexOfByte(
				            GameResources.secondarySlots, (byte) 4);
					mon2.currentHp[index] = savedBossHp;
				}
			}
			GameScreen.markers.addElement(mon2);
		    break;
		case 4:
		case 5:
		case 6:
		case 7:
			eventCount++;
			actor = new MapActor(type, in);
			actor.instanceId = eventCount;
			// Types 4 to 7 are numbered actors placed in the y-ordered base list.
			insertSorted(actor, actor.y);

			break;
		case 8:
			in.readByte();
			in.readByte();
			in.readByte();
			break;
			
		case 10: //	路径坐标点
			in.readByte();
			// Path point stored as {x, y} in the static markers list, which collectMarkers
			// filters.
			short[] vertex = new short[2];
			vertex[0] = in.readShort();
			vertex[1] = in.readShort();
			markers.addElement(vertex);
			in.readByte();
			break;
		}
	}
	
	/**
	 * 插入元素，按优先级排序
	 * @param effect
	 * @param priority
	 */
	private static void insertSorted(Effect effect, int priority){
		
		// Inserts before the first element with a larger y, so equal y values keep insertion
		// order; with ys 10 and 30, priority 20 goes to index 1 and priority 30 is appended.
		int len = GameScreen.baseSprites.size();
		boolean flag = false;
		for( int i = 0; i < len; i++ ) {
			if(priority < ((Effect)GameScreen.baseSprites.elementAt( i )).y) {
				GameScreen.baseSprites.insertElementAt( effect, i );
				flag = true;
				break;
			}
		}
		if(!flag)
			GameScreen.baseSprites.addElement(effect);
	}

	/**
	 * 画出图块
	 * @param g
	 * @param x
	 * @param y
	 * @param type
	 */
	private void drawCell( Graphics g, int x, int y, byte[] type ) {
		
		// Skips empty cells and tile numbers of 0 or less, and uses the sheet column and row
		// cached by readCell.
		if( type[0] < 0 || type[1] <= 0) return;
		GameUtils.drawImageRegion( g, 
				tileImages[type[0]], x, y, 
				(type[3]*tileSize), (type[4]*tileSize),
				tileSize, tileSize, type[2] );
	}

	/**
	 * 限制摄像机范围
	 */
	public final void clampCamera(){
		
		// Upper limits are applied after lower ones, so a map narrower than 240 px leaves cameraX
		// negative; for example, width 200 gives -40.
		if( cameraX < 0 )
			cameraX = 0;
		if( cameraY < 0 )
			cameraY = 0;
		if( cameraX > pixelWidth - 240 )
			cameraX = pixelWidth - 240;
		// Bars at top and bottom shrink the visible height; barHeight 20 leaves 280 px, so cameraY
		// is limited to pixelHeight - 280.
		if(Settings.barHeight > 0){
			if( cameraY > pixelHeight - (320-(2*Settings.barHeight)))
				cameraY = pixelHeight - (320-(2*Settings.barHeight));
		}else{
			if( cameraY > pixelHeight - 320 )
				cameraY = pixelHeight - 320;
		}
	}
	
	//	绘制地图背景
	private static void drawBackground( Graphics g ) 
	{	
		// Only the first background is drawn, at the origin with anchor 20, which is TOP|LEFT.
		if(backgrounds.size() > 0)
	        g.drawImage(((TileSprite)(backgrounds.elementAt(0))).image, 0, 0, 20);
	}

	/**
	 * 绘制地图
	 * @param g
	 */
	public final void render( Graphics g ) 
	{	
		// The end column and row come from the cache-sized view, one tile wider than needed when
		// the camera is not tile-aligned.
		clampCamera();
		
		int startCol = cameraX / tileSize;	// 起始列
		int startRow = cameraY / tileSize;	// 起始行
		int endCol = (cameraX + viewWidth) / tileSize;	// 结束列
		int endRow = (cameraY + viewHeight) / tileSize;	// 结束行

		// 根据背景标签直接渲染，不使用缓存
		if(backgrounds.size() > 0){

			// 绘制背景
			drawBackground(g);

			// Direct mode draws every visible tile of both layers each frame. The first tile
			// starts at a negative offset when the camera is not tile-aligned.
			if( startCol < 0 )
				startCol = 0;
			if( startRow < 0 )
				startRow = 0;

			// 起始绘制坐标
			int pixelX = (startCol * tileSize) - cameraX;
			int pixelY = (startRow * tileSize) - cameraY;
			int offsetX = 0;	// 绘制X偏移
			int offsetY = 0;	// 绘制Y偏移

			for( int y = startRow; y <= endRow && y < mapHeight; y++ ) {
				
				offsetX = 0;
				for( int x = startCol; x <= endCol && x < mapWidth; x++ ) {
					
					drawCell( g, (pixelX+(offsetX*tileSize)), (pixelY+(offsetY*tileSize)), baseLayer[y][x] );
					drawCell( g, (pixelX+(offsetX*tileSize)), (pixelY+(offsetY*tileSize)), overlayLayer[y][x] );
					offsetX++;
				}
				offsetY++;
			}
			return;
		}

		// Only the newly exposed column strip is painted, over the new row range: old end+1 to new
		// end when moving right, new start to old start-1 when moving left. The tiles it replaces
		// share the same positions modulo the cache size.
		if(startCol != visibleStartCol || endCol != visibleEndCol){
			
			if (endCol > visibleEndCol)
				cacheTiles(visibleEndCol+1, startRow, endCol, endRow);
			else if(startCol < visibleStartCol)
				cacheTiles(startCol, startRow, visibleStartCol-1, endRow);
			visibleStartCol = startCol;
			visibleEndCol = endCol;
		}
		
		if(startRow != visibleStartRow || endRow != visibleEndRow){
			
			if (endRow > visibleEndRow)
				cacheTiles(startCol, visibleEndRow+1, endCol, endRow);
			else if (startRow < visibleStartRow)
				cacheTiles(startCol, startRow, endCol, visibleStartRow-1);
			visibleStartRow = startRow;
			visibleEndRow = endRow;
		}

		// With tileSize 24 the cache is 264 wide; cameraX 100 gives left 100 and right 340 % 264 =
		// 76, so the x range wraps.
		int cacheWidth = cacheImage.getWidth();
		int cacheHeight = cacheImage.getHeight();
		int left = cameraX % cacheWidth;
		int top = cameraY % cacheHeight;

		// 右下角的坐标
		int right = (cameraX + viewWidth ) % cacheWidth;
		int bottom = (cameraY + viewHeight) % cacheHeight;
		// wrapVert is true when the x range wraps and wrapHorz when the y range wraps, so the view
		// is drawn as 1, 2 or 4 rectangles.
		boolean wrapVert = ( left > right );
		boolean wrapHorz = ( top > bottom );

		// 根据换行情况确定绘制矩形数，1 2 4
		if(wrapVert && wrapHorz) {
			
			// Four pieces: the cache's bottom-right goes to the screen's top-left, and so on, so
			// the pieces meet at (flipWidth, flipHeight).
			int flipHeight = cacheHeight - top;
			int flipWidth = cacheWidth - left;

			drawWrapped( g, left, top, flipWidth, flipHeight, 0, 0);
			drawWrapped( g, 0, top, right, flipHeight, flipWidth, 0);
			drawWrapped( g, left, 0, flipWidth, bottom, 0, flipHeight);
			drawWrapped( g, 0, 0, right, bottom, flipWidth, flipHeight);

		} else if(wrapVert) {
				
			// For the example above, cache x 100–263 (164 px) goes to screen x 0 and cache x 0–75
			// to screen x 164, which together cover 240 px.
			drawWrapped(g, left, top, cacheWidth-left, viewHeight,
					0, 0);
			drawWrapped(g, 0, top, right, viewHeight,
					cacheWidth-left, 0);
		} else if(wrapHorz) {
			
			drawWrapped(g, left, top, viewWidth, cacheHeight-top,
					0, 0);
			drawWrapped(g, left, 0, viewWidth, bottom,
					0, cacheHeight-top);
		} else		
			drawWrapped(g, left, top, viewWidth, viewHeight,
					0, 0);
	}
	
	
	private final void drawWrapped( Graphics g, int left, int top, int width, int height,
			int destX, int destY ) {
		
		// Clips to the destination and shifts the whole cache so that cache point (left, top)
		// lands there. barHeight moves the result below the top bar, and the clip is left set
		// after return.
		g.setClip( destX, destY+Settings.barHeight, width, height );
		g.drawImage( cacheImage, (destX-left), (destY-top)+Settings.barHeight, 0 );
	}

	/**
	 * 摄像机跟随目标移动
	 * @param x
	 * @param y
	 * @param mode 地图跟随模式
	 */
	public final void followTarget( int x, int y, int mode ) {
		
		// Each mode moves the camera a quarter of the remaining gap per call (>>2); a target 40 px
		// past its focus line moves it 10 px. Modes 0 and 1 scroll y only up or only down, modes 2
		// and 3 scroll x only left or only right, and the other axis follows the centre. Other
		// modes only clamp.
		switch(mode) {
			
		case 0:
			if( (y - cameraY) < focusY )
				cameraY -= (cameraY - (y-focusY)) >> 2;
			if( (x - cameraX) < 120 )
				cameraX -= (cameraX - (x-120)) >> 2;
			else if( (x - cameraX) > 120 )
				cameraX += ( (x-120) - cameraX ) >> 2;
			break;
			
		case 1:
			if( (y - cameraY) > (320 - marginY) )
				cameraY += ( (y-(320 - marginY)) - cameraY ) >> 2;
			if( (x - cameraX) < 120 )
				cameraX -= (cameraX - (x-120)) >> 2;
			else if( (x - cameraX) > 120 )
				cameraX += ( (x-120) - cameraX ) >> 2;
			break;
			
		case 2:
			if( (x - cameraX) < focusX )
				cameraX -= (cameraX - (x-focusX)) >> 2;
			if( (y - cameraY) < 160 )
				cameraY -= (cameraY - (y-160)) >> 2;
			else if( (y - cameraY) > 160 )
				cameraY += ( (y-160) - cameraY ) >> 2;
			break;
			
		case 3:
			if( (x - cameraX) > (240 - focusX) )
				cameraX += (x - (240 - focusX) - cameraX ) >> 2;
			if( (y - cameraY) < 160 )
				cameraY -= (cameraY - (y-160)) >> 2;
			else if( (y - cameraY) > 160 )
				cameraY += ( (y-160) - cameraY ) >> 2;
			break;
		}
		clampCamera();
	}
	
	public final void centerOn( int x, int y ) {
		
		// Not clamped here; render or followTarget clamps it later.
		cameraX = x - 120;
		cameraY = y - 160;
	}

	public final boolean isInView( int x, int y ){
		
		// Inclusive bounds on a full 240 by 320 view, ignoring barHeight.
		return ( cameraX <= x ) && (x <= cameraX + 240) && (cameraY <= y) && (y <= cameraY + 320);
	}

	/**
	 * 根据摄像机的位置更新视图区域的图块
	 */
	private void refreshView(){
		
		// 约束起始位置
		clampCamera();
		
		// 可视区域的图块起始行列
		visibleStartCol = cameraX / tileSize;
		// Resets the tracked range so render's strip updates compare against what this full paint
		// covered.
		visibleStartRow = cameraY / tileSize;
		visibleEndCol = (cameraX + viewWidth) / tileSize;
		visibleEndRow = (cameraY + viewHeight) / tileSize;
		
		// 根据图块的行列设置绘制
		cacheTiles( visibleStartCol, visibleStartRow, visibleEndCol, visibleEndRow );
	}

	/**
	 * 针对缓存区域进行绘制地图图块操作
	 * @param startCol
	 * @param startRow
	 * @param endCol
	 * @param endRow
	 */
	private final void cacheTiles( int startCol, int startRow, 
		int endCol, int endRow ) {
		
		// Cache size in tiles, 11 by 14 for tileSize 24.
		int width = cacheImage.getWidth()/tileSize;		//	buffer区域的图块宽度
		int height = cacheImage.getHeight()/tileSize;	//	buffer区域的图块高度
		int offsetX = 0;	// 绘制X偏移
		int offsetY = 0;	// 绘制Y偏移

		// Negative starts are clamped here, and ends past the map are stopped by the loop
		// conditions.
		if( startCol < 0 )
			startCol = 0;
		if( startRow < 0 )
			startRow = 0;
		for( int y = startRow; y <= endRow && y < mapHeight; y++ ) 
			for( int x = startCol; x <= endCol && x < mapWidth; x++ ) {
				
				// Map column x lands at cache column x % width, so column 13 goes to cache column
				// 2 when width is 11.
				offsetX = (x % width) * tileSize;
				offsetY = (y % height) * tileSize;

				// 2层图块绘制
				drawCell( cacheGraphics, offsetX, offsetY, baseLayer[y][x] );
				drawCell( cacheGraphics, offsetX, offsetY, overlayLayer[y][x] );
			}
	}

	/**
	 * dest is cleared, then receives the same short[] objects from markers whose point lies within
	 * the inclusive 240 by 320 view.
	 */
	public final void collectMarkers( Vector dest ){
		
		dest.removeAllElements();

		int len;
		// 路径位置信息
		if( (len = markers.size()) > 0 ) {	
			for( int i = 0; i < len; i++ ) {
				
				short[] tmp = (short[])markers.elementAt( i );
				if( cameraX <= tmp[0] && tmp[0] <= cameraX + 240 
					&& cameraY <= tmp[1] && tmp[1] <= cameraY + 320 )
					dest.addElement( tmp );
			}
		}
	}
}

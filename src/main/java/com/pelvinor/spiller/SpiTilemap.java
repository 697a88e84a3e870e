/*
 * Stores tile values row by row in one array, at index row * widthInTiles + col, and maps world
 * positions to cells with col and row. loadMap fills the grid and cuts the tile graphic into
 * frames. collide and overlapsPoint read solidity through getTileCollision, findPath searches the
 * open cells, and drawOn draws only the cells the camera can see. During collide, one _tileObject
 * is moved onto each solid tile in turn.
 */
package com.pelvinor.spiller;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.IntArray;

/**
 * A grid of tile values (0 = empty). Tiles with a value >= the collide index (1) are solid:
 * overlapsPoint tests them and collide separates objects from them. A tile of value v >= the draw
 * index is drawn with frame (v - startingIndex) of the tile graphic (value 1 = frame 0).
 */
public class SpiTilemap extends SpiObject {
	public int widthInTiles;
	public int heightInTiles;

	private int[] _data = new int[0];
	private int _tileWidth;
	private int _tileHeight;
	private int _startingIndex = 1;
	private int _drawIndex = 1;
	private SpiSprite _tiles;
	/** Stands for each solid tile in collide */
	private final SpiObject _tileObject = new SpiObject();

	public SpiTilemap() {
		super();
		immovable = true;
		moves = false;
		_tileObject.immovable = true;
	}

	/**
	 * A tile layer of the Tiled map as CSV: one line per row from the top, each cell's tile id (0
	 * when empty). libGDX stores the rows bottom-up.
	 */
	public static String tiledmapToCSV(TiledMap Map, String LayerName) {
		MapLayer mapLayer = Map.getLayers().get(LayerName);
		if (!(mapLayer instanceof TiledMapTileLayer))
			throw new IllegalArgumentException("No tile layer named " + LayerName);
		TiledMapTileLayer layer = (TiledMapTileLayer) mapLayer;
		StringBuilder csv = new StringBuilder();
		// Rows are read from the top index down, so the CSV's first line is the map's top row. In
		// a 3-row layer, row 2 is written first.
		for (int row = layer.getHeight() - 1; row >= 0; row--) {
			for (int col = 0; col < layer.getWidth(); col++) {
				TiledMapTileLayer.Cell cell = layer.getCell(col, row);
				if (col > 0)
					csv.append(',');
				csv.append(cell == null || cell.getTile() == null ? 0 : cell.getTile().getId());
			}
			csv.append('\n');
		}
		return csv.toString();
	}

	/**
	 * Builds the map from comma-separated rows. TileGraphic is an "atlas:region" cut into
	 * TileWidth x TileHeight frames. AutoTile is not supported (only 0 is used).
	 */
	public SpiTilemap loadMap(String MapData, String TileGraphic, int TileWidth, int TileHeight, int AutoTile,
			int StartingIndex, int DrawIndex) {
		IntArray values = new IntArray();
		widthInTiles = 0;
		heightInTiles = 0;
		for (String line : MapData.split("\n")) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			String[] cells = line.split(",");
			if (heightInTiles == 0)
				widthInTiles = cells.length;
			for (int i = 0; i < widthInTiles; i++)
				values.add(i < cells.length && cells[i].trim().length() > 0 ? Integer.parseInt(cells[i].trim()) : 0);
			heightInTiles++;
		}
		_data = values.toArray();
		_tileWidth = TileWidth;
		_tileHeight = TileHeight;
		_startingIndex = StartingIndex;
		_drawIndex = DrawIndex;
		width = widthInTiles * TileWidth;
		height = heightInTiles * TileHeight;
		_tiles = new SpiSprite().loadGraphic(TileGraphic, true, false, TileWidth, TileHeight);
		return this;
	}

	public int getTile(int X, int Y) {
		// Out-of-range cells read as 0, so everything outside the map is empty and not solid.
		if (X < 0 || Y < 0 || X >= widthInTiles || Y >= heightInTiles)
			return 0;
		return _data[Y * widthInTiles + X];
	}

	public boolean setTile(int X, int Y, int Tile) {
		if (X < 0 || Y < 0 || X >= widthInTiles || Y >= heightInTiles)
			return false;
		_data[Y * widthInTiles + X] = Tile;
		return true;
	}

	/** ANY for solid tile values, NONE otherwise. */
	public int getTileCollision(int Tile) {
		return Tile >= 1 ? ANY : NONE;
	}

	private boolean solid(int Col, int Row) {
		return getTileCollision(getTile(Col, Row)) != NONE;
	}

	private int col(float X) {
		// Uses floor, not truncation, so points just left of the map get column -1 instead of 0.
		// With x 0 and tile width 16, X = -1 gives -1.
		return (int) Math.floor((X - x) / _tileWidth);
	}

	private int row(float Y) {
		return (int) Math.floor((Y - y) / _tileHeight);
	}

	/** True when the point lies in a solid tile. */
	@Override
	public boolean overlapsPoint(SpiPoint Point, boolean InScreenSpace, SpiCamera Camera) {
		// Before loadMap the tile size is 0, so no point can be tested.
		if (_tileWidth == 0)
			return false;
		SpiPoint point = toObjectSpace(Point, InScreenSpace, Camera);
		return solid(col(point.x), row(point.y));
	}

	/**
	 * Separates the object from every solid tile its last and current boxes touch, each tile
	 * acting as an immovable object. Returns true if any tile separated it.
	 */
	public boolean collide(SpiObject Object) {
		if (_tileWidth == 0)
			return false;
		_tileObject.width = _tileWidth;
		_tileObject.height = _tileHeight;
		// The scanned cells cover the whole sweep from the last position to the current one,
		// clamped to the map. Moving from x 10 to 40 with width 8 and 16-pixel tiles scans columns
		// 0 to 3.
		int c0 = Math.max(0, col(Math.min(Object.x, Object.last.x)));
		int c1 = Math.min(widthInTiles - 1, col(Math.max(Object.x, Object.last.x) + Object.width));
		int r0 = Math.max(0, row(Math.min(Object.y, Object.last.y)));
		int r1 = Math.min(heightInTiles - 1, row(Math.max(Object.y, Object.last.y) + Object.height));
		boolean separated = false;
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				if (!solid(c, r))
					continue;
				_tileObject.x = x + c * _tileWidth;
				_tileObject.y = y + r * _tileHeight;
				// last matches the position, so the tile has no movement of its own between
				// frames.
				_tileObject.last.set(_tileObject.x, _tileObject.y);
				// Tiles are separated one by one, top row first and left to right within a row.
				if (SpiObject.separate(_tileObject, Object))
					separated = true;
			}
		}
		return separated;
	}

	/**
	 * A path over the non-solid cells from Start to End: 4-neighbour moves only, one node per cell
	 * centre (the thieves walk it horizontally and fall, so a path never cuts corners). The first
	 * node is Start, the last is End; null when either cell is solid or End can't be reached.
	 * Among equally short routes it goes down first, then sideways (left first, right first when
	 * Inverse), then up. Simplify, RaySimplify and WideDiagonal are not used.
	 */
	public SpiPath findPath(SpiPoint Start, SpiPoint End, boolean Simplify, boolean RaySimplify, boolean WideDiagonal,
			boolean Inverse) {
		if (_tileWidth == 0)
			return null;
		int sc = col(Start.x), sr = row(Start.y);
		int ec = col(End.x), er = row(End.y);
		if (!open(sc, sr) || !open(ec, er))
			return null;
		// Distances to the end cell.
		int[] dist = new int[_data.length];
		java.util.Arrays.fill(dist, -1);
		int[] queue = new int[_data.length];
		int head = 0, tail = 0;
		dist[er * widthInTiles + ec] = 0;
		queue[tail++] = er * widthInTiles + ec;
		// Direction order is down (row + 1), left, right, up. Rows grow downward because a cell's
		// y is y + row * tileHeight. Inverse swaps left and right in this order.
		int[] dc = { 0, -1, 1, 0 };
		int[] dr = { 1, 0, 0, -1 };
		while (head < tail) {
			int cell = queue[head++];
			int c = cell % widthInTiles, r = cell / widthInTiles;
			for (int d = 0; d < 4; d++) {
				int nc = c + dc[d], nr = r + dr[d];
				if (open(nc, nr) && dist[nr * widthInTiles + nc] < 0) {
					dist[nr * widthInTiles + nc] = dist[cell] + 1;
					queue[tail++] = nr * widthInTiles + nc;
				}
			}
		}
		if (dist[sr * widthInTiles + sc] < 0)
			return null;
		// Walk down the distances, preferring down, sideways, up.
		int[] order = Inverse ? new int[] { 0, 2, 1, 3 } : new int[] { 0, 1, 2, 3 };
		SpiPath path = new SpiPath();
		path.add(Start.x, Start.y);
		int c = sc, r = sr;
		while (c != ec || r != er) {
			int here = dist[r * widthInTiles + c];
			for (int k = 0; k < 4; k++) {
				int nc = c + dc[order[k]], nr = r + dr[order[k]];
				// From any reached cell, a neighbour one step closer always exists, so each pass
				// moves one cell and the walk reaches End in dist[start] steps.
				if (open(nc, nr) && dist[nr * widthInTiles + nc] == here - 1) {
					c = nc;
					r = nr;
					break;
				}
			}
			// The start and end cells get no centre node, since Start and End themselves are used.
			// From cell (2, 1) to (2, 3) with 16-pixel tiles at the origin, the nodes are Start,
			// (40, 40), End. Within a single cell the path is just Start, End.
			if (c != ec || r != er)
				path.add(x + c * _tileWidth + _tileWidth * 0.5f, y + r * _tileHeight + _tileHeight * 0.5f);
		}
		path.add(End.x, End.y);
		return path;
	}

	private boolean open(int Col, int Row) {
		return Col >= 0 && Row >= 0 && Col < widthInTiles && Row < heightInTiles && !solid(Col, Row);
	}

	@Override
	protected void drawOn(SpiCamera Camera) {
		if (_tiles == null)
			return;
		float sx = x - Camera.scroll.x * scrollFactor.x;
		float sy = y - Camera.scroll.y * scrollFactor.y;
		int c0 = Math.max(0, (int) Math.floor((Camera.x - sx) / _tileWidth));
		int c1 = Math.min(widthInTiles - 1, (int) Math.floor((Camera.x + Camera.width - sx) / _tileWidth));
		int r0 = Math.max(0, (int) Math.floor((Camera.y - sy) / _tileHeight));
		int r1 = Math.min(heightInTiles - 1, (int) Math.floor((Camera.y + Camera.height - sy) / _tileHeight));
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				int tile = _data[r * widthInTiles + c];
				// Values under the draw index stay in the grid, and still collide when they are 1
				// or more, but are not drawn.
				if (tile == 0 || tile < _drawIndex)
					continue;
				// The frame is value - startingIndex, wrapped by frameRegion: value 5 with
				// starting index 1 draws frame 4.
				SpiG.batch.draw(_tiles.frameRegion(tile - _startingIndex, false), sx + c * _tileWidth, sy + r * _tileHeight,
						_tileWidth, _tileHeight);
			}
		}
	}

	@Override
	public void destroy() {
		// The tile sprite came from loadGraphic and owns no pixmap, so only the reference is
		// dropped.
		_tiles = null;
		super.destroy();
	}
}

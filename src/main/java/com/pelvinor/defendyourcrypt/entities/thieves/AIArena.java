/*
 * Keeps a per-tile danger grid that is rebuilt each update from every trap's danger area, and
 * answers row-based nearDanger queries for thieves. preFind and postFind bracket path finding.
 * They switch floor and crusher traps into and out of their path-finding state, and they set the
 * chosen block points to tile 1 and then back to 0 in both Registry.level and the state's level.
 * They must therefore be called in pairs with the same inverse arguments. The static _point is
 * shared scratch: a point returned by calcScreenPosition or calcMapPosition is overwritten by the
 * next call, including the one inside nearDanger.
 */
package com.pelvinor.defendyourcrypt.entities.thieves;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.traps.CrusherTrap;
import com.pelvinor.defendyourcrypt.entities.traps.FloorTrap;
import com.pelvinor.defendyourcrypt.entities.traps.Trap;
import com.pelvinor.defendyourcrypt.entities.traps.TrapFactory;
import com.pelvinor.defendyourcrypt.states.AIState;
import com.pelvinor.spiller.SpiBasic;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiRect;

public class AIArena extends SpiBasic {
	
	private static SpiPoint _point = new SpiPoint();
	/**
	 * Read from Registry.level when the object is built; the grid's row count comes from it.
	 */
	public int levelHeight = Registry.level.heightInTiles;
	private AIState _state;
	private int[][] _danger;

	public AIArena(AIState state) {
		_danger = new int[levelHeight][Constants.LEVEL_WIDTH];
		_state = state;
	}

	@Override
	public void update() {
		// Clear everything first, so a trap that has gone away leaves no stale marks.
		for (int y = 0; y < levelHeight; y++) {
				for (int x = 0; x < Constants.LEVEL_WIDTH; x++) {
					_danger[y][x] = Constants.NO_DANGER;
				}
		}
		
		// One loop for all traps
		Array<Trap> traps = _state.getAllTraps();
		// With no trap list the grid stays fully cleared.
		if (traps == null) return;
		for (int i = 0; i < traps.size; i++) {
			Trap trap = traps.get(i);
			SpiRect dangerArea = trap.getDangerArea();

			int x = (int) trap.getMapPosition().x;
			int y = (int) trap.getMapPosition().y;
			
			// Active traps mark DANGER, traps that are reloading but not active mark nothing, and
			// all others mark DANGER_SOON. Overlapping cells take the value of the later trap in
			// the list, so a DANGER cell can turn into DANGER_SOON.
			if (trap.isReloading() || trap.isActive()) {
				if (trap.isActive()) {
					// Width and height act as end offsets from the trap tile. Example: a trap at
					// x=5 with area x=-1, width=2 marks columns 4, 5 and 6. Cells outside the grid
					// are skipped.
					for (int j = (int) (y + dangerArea.y); j < (int) (y + dangerArea.height); j++) {
						for (int i2 = (int) (x + dangerArea.x); i2 < (int) (x + dangerArea.width); i2++) {
							if (i2 >= 0 && i2 < Constants.LEVEL_WIDTH && j >= 0
									&& j < levelHeight) {
								_danger[j][i2] = Constants.DANGER;
							}
						}
					}
				}
			} else {
				// Same area and bounds rule as the active case above.
				for (int j = (int) (y + dangerArea.y); j < (int) (y + dangerArea.height); j++) {
					for (int i2 = (int) (x + dangerArea.x); i2 < (int) (x + dangerArea.width); i2++) {
						if (i2 >= 0 && i2 < Constants.LEVEL_WIDTH && j >= 0
								&& j < levelHeight) {
							_danger[j][i2] = Constants.DANGER_SOON;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Converts pixels to a tile, then scans that row for DANGER only. The scan starts CHECK_DEEP
	 * columns left of the tile and covers at most 2*CHECK_DEEP columns. With CHECK_DEEP 2 and tile
	 * x=5, it scans columns 3 to 6. Clamping the start to 0 shifts the window right instead of
	 * shortening it.
	 */
	public boolean nearDanger(float X, float Y) {
		calcMapPosition(X, Y);
		boolean nearDanger = false;
		
		int x = (int) (_point.x) - Constants.CHECK_DEEP;
		int y = (int) _point.y;
		
		if (x < 0) x = 0;
		
		for (int i = x; i < x + Constants.CHECK_DEEP * 2 && i < Constants.LEVEL_WIDTH
				&& y < _danger.length && i < _danger[y].length; i++) {
			if (_danger[y][i] == Constants.DANGER) {
				nearDanger = true;
				break;
			}
		}
		return nearDanger;
	}
	
	/**
	 * Prints one line per row of the grid, in row order.
	 */
	public void log() {
		SpiG.log("Danger:");
		for (int y = 0; y < levelHeight; y++) {
			StringBuffer buf = new StringBuffer();
			for (int x = 0; x < Constants.LEVEL_WIDTH; x++) {
				buf.append(_danger[y][x] + " ");
			}
			SpiG.log(buf.toString());
		}
	}

	/**
	 * Inverse chooses the right block points over the left ones. Writing tile 1 into both level
	 * copies lets the path search treat those cells as walls until postFind clears them.
	 */
	public void preFind(boolean useGlobalInverse, boolean myInverse, Thief thief) {
		boolean inverse = myInverse;
		if (useGlobalInverse) inverse = Registry.inverseDirections;
		
		// We deactivate all floor traps
		SpiGroup traps = TrapFactory.getFloorTraps();
		for (int i = 0; i < traps.size(); i++) {
			FloorTrap floorTrap = (FloorTrap) traps.members.get(i);
			floorTrap.preFind();
		}
		
		// We deactivate all crusher traps
		traps = TrapFactory.getCrusherTraps();
		for (int i = 0; i < traps.size(); i++) {
			CrusherTrap crusherTrap = (CrusherTrap) traps.members.get(i);
			crusherTrap.preFind(thief);
		}
	
		Array<SpiPoint> blockPoints;
		if (inverse) 
			blockPoints = _state.getRightBlockPoints();
		else 
			blockPoints = _state.getLeftBlockPoints();
		
		for (int i = 0; i < blockPoints.size; i++) {
			SpiPoint sp = blockPoints.get(i);
			Registry.level.setTile((int)sp.x, (int)sp.y, 1);
			_state.getLevel().setTile((int)sp.x, (int)sp.y, 1);
		}
	}
	
	public void postFind(boolean useGlobalInverse, boolean myInverse) {
		boolean inverse = myInverse;
		if (useGlobalInverse) inverse = Registry.inverseDirections;
		
		// Restore all floor traps
		SpiGroup traps = TrapFactory.getFloorTraps();
		for (int i = 0; i < traps.size(); i++) {
			FloorTrap floorTrap = (FloorTrap) traps.members.get(i);
			floorTrap.postFind();
		}
		
		// Restore all crusher traps
		traps = TrapFactory.getCrusherTraps();
		for (int i = 0; i < traps.size(); i++) {
			CrusherTrap crusherTrap = (CrusherTrap) traps.members.get(i);
			crusherTrap.postFind();
		}
		
		Array<SpiPoint> blockPoints;
		if (inverse) 
			blockPoints = _state.getRightBlockPoints();
		else 
			blockPoints = _state.getLeftBlockPoints();
		
		for (int i = 0; i < blockPoints.size; i++) {
			SpiPoint sp = blockPoints.get(i);
			Registry.level.setTile((int)sp.x, (int)sp.y, 0);
			_state.getLevel().setTile((int)sp.x, (int)sp.y, 0);
		}
	}

	/**
	 * Returns the top-left pixel of a tile. For example, tile (2,3) maps to LEVEL_X+2*TILE_WIDTH
	 * and LEVEL_Y+3*TILE_HEIGHT.
	 */
	public static SpiPoint calcScreenPosition(int x, int y) {
		_point.x = Constants.LEVEL_X + Constants.TILE_WIDTH * x;
		_point.y = Constants.LEVEL_Y + Constants.TILE_HEIGHT * y;
		return _point;
	}
	
	/**
	 * The int cast truncates toward zero, so a pixel less than one tile before LEVEL_X or LEVEL_Y
	 * still maps to 0, not -1.
	 */
	public static SpiPoint calcMapPosition(float x, float y) {
		_point.x = (int) ((x - Constants.LEVEL_X) / Constants.TILE_WIDTH);
		_point.y = (int) ((y - Constants.LEVEL_Y) / Constants.TILE_HEIGHT);
		return _point;
	}
}

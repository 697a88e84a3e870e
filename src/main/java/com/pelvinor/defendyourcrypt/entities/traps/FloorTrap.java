/*
 * Builds a trap that opens a hole in the floor: activate makes the sprite non-solid, plays OPEN,
 * writes 0 into the level map at the trap's tile and starts the active timer with this class's own
 * callback. When that timer ends, the callback closes the trap (solid, CLOSE, tile 1) and starts
 * the reload timer, but only if no thief is being tracked. A thief handed in through startTracking
 * keeps the trap open until update sees it leave and calls the callback itself. preFind and
 * postFind, and prepareForOverlap and completeOverlap, must each be called in pairs.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.entities.LoadRing;
import com.pelvinor.defendyourcrypt.entities.thieves.Thief;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ISpiTimer;
import com.pelvinor.spiller.plugin.SpiTimer;

public class FloorTrap extends Trap {

  private boolean _open;
  /**
   * Separate from Trap's private callback of the same name. It is passed to super.activate, so the
   * end of the active timer closes the floor before the reload starts.
   */
  private ISpiTimer _reload = new ISpiTimer() {
    @Override
    public void callback(SpiTimer theTimer) {
      // With a thief still tracked, the end of the active timer does nothing and the trap stays
      // open. update later closes it by calling this method with a null timer.
      if (_thief == null) {
        setSolid(true);
        play("CLOSE");
        // Tile value 1 marks the floor as present again; activate writes 0 while open.
        _map.setTile((int)_tile.x, (int)_tile.y, 1);
        _open = false;
        // Shared static flag on Trap, raised on every state change so code that watches traps can
        // react.
        changed = true;
        _reloadTimer.start(_reloadTime);
      }
    }
  };
  private Thief _thief;

  public FloorTrap(float theX,float theY) {
    super(theX,theY);
    loadGraphic(Assets.floorTrap,true,false,20,20);
    addAnimation("OPEN",new int[]{1,2,0},20,false);
    addAnimation("CLOSE",new int[]{0,2,1},20,false);
    setFrame(1);
    _activeTime = Constants.FLOOR_TRAP_ACTIVE;
    _reloadTime = Constants.FLOOR_TRAP_RELOAD;
    _price = Constants.FLOOR_TRAP_PRICE;
    _thief = null;    
    // Runs after _price is set because the lock is built with the price.
    setUpLockAndRing();
  }

  @Override
  public void update() {
    super.update();
    if (_thief != null) {
      // The thief counts as gone once it no longer overlaps, or once its midpoint is more than
      // HALF_TILE_HEIGHT away on both axes. The reload callback is then called directly, since no
      // timer is involved.
      if (!overlaps(_thief) || (SpiU.abs(getMidpoint().y - _thief.getMidpoint().y) >
          Constants.HALF_TILE_HEIGHT &&
          SpiU.abs(getMidpoint().x - _thief.getMidpoint().x) >
          Constants.HALF_TILE_HEIGHT)) {
        _thief = null;
        _reload.callback(null); 
      }
    }
  }

  public void preFind() {
    // While open, the tile is 0. This swaps it to 1 for whatever runs before postFind restores 0,
    // so the two calls must bracket that work.
    if (_open) {
      _map.setTile((int)_tile.x, (int)_tile.y, 1);
    }
  }

  public void postFind() {
    if (_open) {
      _map.setTile((int)_tile.x, (int)_tile.y, 0);
    }
  }

  @Override
  public void activate() {
    setSolid(false);
    play("OPEN");
    _map.setTile((int)_tile.x, (int)_tile.y, 0);
    _open = true;
    SpiG.play(Assets.floorTriggerSound);
    super.activate(_reload);
  }

  public void startTracking(Thief theThief) {
    _thief = theThief;
  }

  public void prepareForOverlap() {
    // Grows the box by half a frame on each side. For example, a 20-pixel frame moves x by -10 and
    // adds 20 to width. completeOverlap undoes exactly this and must follow before the next move.
    x -= frameWidth / 2;
    y -= frameHeight / 2;
    width += frameWidth;
    height += frameHeight;
  }

  public void completeOverlap() {
    x += frameWidth / 2;
    y += frameHeight / 2;
    width -= frameWidth;
    height -= frameHeight;
  }

  public LoadRing getLoadRing() {
    return _loadRing; 
  }
  
  public void setOpen(boolean v) {
    _open = v;
  }
}

/*
 * Base for buyable traps placed on the level grid. It derives the trap's tile from its pixel
 * position and keeps an active timer and a reload timer, both starting finished. A click inside
 * the touchable zone while both timers are finished buys the trap if Registry.skull covers the
 * price; once the trap is bought, a click activates it instead. activate starts the active timer.
 * By default its end starts the reload timer, but subclasses may pass their own callback. While
 * reloading, the load ring shows progress, and until purchase the lock shows whether the trap is
 * affordable. Subclasses must set _price before calling setUpLockAndRing.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.LoadRing;
import com.pelvinor.defendyourcrypt.entities.Lock;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiRect;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiTilemap;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.event.ISpiTimer;
import com.pelvinor.spiller.plugin.SpiTimer;

public abstract class Trap extends SpiSprite {

  /**
   * Static, so it is shared by every trap. It is raised here by subclasses and is not cleared in
   * these classes.
   */
  public static boolean changed;

  protected Lock _lock;
  protected SpiPoint _dangerZone;
  protected LoadRing _loadRing;
  protected SpiPoint _tile = new SpiPoint();
  protected float _activeTime = 1.0F;
  protected SpiTimer _activeTimer;
  protected SpiTilemap _map;
  private ISpiTimer _reload = new ISpiTimer() {
    @Override
    public void callback(SpiTimer theTimer) {
      _reloadTimer.start(_reloadTime);
    }
  };
  protected float _reloadTime = 1.0F;
  protected SpiTimer _reloadTimer;
  protected int _price;
  protected boolean _bought;
  protected SpiRect _touchableZone;
  protected SpiRect _dangerArea;
  
  public Trap(float theX, float theY) {
    super(theX,theY);
    // Tile index is (pixel − level origin) / tile size. For example, x = LEVEL_X + 3 × TILE_WIDTH
    // gives 3. This is float division, so unaligned positions give fractions.
    _tile.x = (theX - Constants.LEVEL_X) / Constants.TILE_WIDTH;
    _tile.y = (theY - Constants.LEVEL_Y) / Constants.TILE_HEIGHT;
    _dangerZone = new SpiPoint();
    _map = Registry.level;
    _activeTimer = new SpiTimer();
    // Both timers begin finished so a new trap is idle and clickable at once.
    _activeTimer.finished = true;
    _reloadTimer = new SpiTimer();
    _reloadTimer.finished = true;
    // Widens the sprite box by a full tile and shifts it half a tile up and left, keeping it
    // centred on the sprite.
    _touchableZone = new SpiRect(x, y, width, height);
    _touchableZone.x -= Constants.HALF_TILE_WIDTH;
    _touchableZone.y -= Constants.HALF_TILE_HEIGHT;
    _touchableZone.width += Constants.TILE_WIDTH;
    _touchableZone.height += Constants.TILE_HEIGHT;
    _dangerArea = new SpiRect(0, 0, 1, 1);
  }

  protected void setUpLockAndRing() {
    _lock = new Lock(x, y, _price);
    _loadRing = new LoadRing(x, y);
    _loadRing.hide();
    Registry.locksAndRings.add(_lock);
    Registry.locksAndRings.add(_loadRing);
  }

  @Override
  public SpiSprite loadGraphic(String Graphic,
                               boolean Animated,
                               boolean Reverse,
                               int Width, int Height,
                               boolean Unique,
                               int XTileOffset,
                               int YTileOffset) {
    SpiSprite aReturn = super.loadGraphic(Graphic, Animated, Reverse,
                                          Width, Height, Unique,
                                          XTileOffset, YTileOffset);
    // The null check skips calls made before the Trap constructor has created the zone. Later
    // calls rebuild the zone around the new size.
    if (_touchableZone != null) {
      _touchableZone.make(x, y, width, height);
      _touchableZone.x -= Constants.HALF_TILE_WIDTH;
      _touchableZone.y -= Constants.HALF_TILE_HEIGHT;
      _touchableZone.width += Constants.TILE_WIDTH;
      _touchableZone.height += Constants.TILE_HEIGHT;
    }
    return aReturn;
  }

  @Override
  public void destroy() {
    _tile = null;
    _map = null;
    _activeTimer.destroy();
    _activeTimer = null;
    _reloadTimer.destroy();
    _reloadTimer = null;
    super.destroy();
  }

  @Override
  public void update() {
    // A click counts only if it is on the zone in world space, was just pressed, lies left of the
    // rightmost 50 screen pixels, and neither timer is running.
    if (_touchableZone.contains(SpiG.mouse.getWorldPosition()) &&
        SpiG.mouse.justPressed() && SpiG.mouse.x < (SpiG.width - 50) &&
        _activeTimer.finished && _reloadTimer.finished) {
      if (_bought) {
        activate();
      } else {
        if (canBuyTrap()) {
          buyTrap();
        } else {
          if (_lock != null) {
            _lock.playLocked();
          }
        }
      }
    }
    if (_lock.exists) {
      // Refreshed every frame until bought, so the lock follows changes in Registry.skull.
      if (_lock != null && canBuyTrap() && !_bought) {
        _lock.canBuy();
      } else if (_lock != null && !canBuyTrap() && !_bought) {
        _lock.cantBuy();
      }
    }
    if (!_reloadTimer.finished) {
      // Progress is scaled by 8 and rounded to pick a ring frame. For example, progress 0.5 gives
      // frame 4.
      int aRingIndex =
        SpiU.round(_reloadTimer.getProgress() * 8.0F);
      _loadRing.setFrame(aRingIndex);
      _loadRing.hidden = false;
    } else if (_reloadTimer.finished && !_loadRing.hidden) {
      _loadRing.hide();
    }
  }

  @Override
  public void draw() {
    super.draw();
    if (SpiG.debug || SpiG.visualDebug) {
      // Converts the zone to screen space with the camera scroll, scroll factor and offset before
      // drawing its outline.
      _point.x = _touchableZone.x -
        (SpiG.getActiveCamera().scroll.x * scrollFactor.x) - offset.x;
      _point.y = _touchableZone.y -
        (SpiG.getActiveCamera().scroll.y * scrollFactor.y) - offset.y;
      _point.x += _point.x > 0 ? 0.0000001F : -0.0000001F;
      _point.y += _point.y > 0 ? 0.0000001F : -0.0000001F;
      SpiG.flashGfx.lineStyle(1.0F, 0xffff0012, 1.0F);
      SpiG.flashGfx.drawRect(_point.x, _point.y,
                             _touchableZone.width,
                             _touchableZone.height);
    }
  }

  /**
   * Does not check purchase or timers; update applies those checks before calling activate.
   */
  public void activate(ISpiTimer theTimer) {
    _activeTimer.start(_activeTime, theTimer);
  }

  public void activate() {
    activate(_reload);
  }

  public boolean isActive() {
    return !_activeTimer.finished;
  }

  public boolean isReloading() {
    return !_reloadTimer.finished;
  }

  public SpiPoint getMapPosition() {
    return _tile;
  }

  /**
   * Writes the result into _point, not _tile, using the same formula as the constructor.
   */
  protected void getTilePosition(float theX, float theY) {
    _point.x = (theX - Constants.LEVEL_X) / Constants.TILE_WIDTH;
    _point.y = (theY - Constants.LEVEL_Y) / Constants.TILE_HEIGHT;
  }

  public boolean isBought() {
    return _bought;
  }

  public boolean canBuyTrap() {
    return Registry.skull >= _price;
  }

  public void buyTrap() {
    // Rechecks funds and does nothing when they are short. Otherwise it marks the trap bought,
    // deducts the price and plays the lock's bought animation.
    if (Registry.skull >= _price) {
      _bought = true;
      Registry.skull -= _price;
      _lock.playBought();
    }
  }

  public SpiPoint getTilePosition() {
    return _tile;
  }

  public SpiRect getDangerArea() {
    return _dangerArea;
  }
}

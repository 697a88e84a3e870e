/*
 * Builds a row of spikes _trapWidth tiles long, with the width clamped to the configured limits,
 * and places a spike only on columns where the level overlaps the point. Activation fires one
 * random spike. Then update fires the rest one at a time in random order with no repeats, each
 * time the current one stops being active. When the active timer finishes while spikes are still
 * going out, every spike is deactivated. The lock and load ring sit at a separate lock point, with
 * a touchable zone centred on it.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.defendyourcrypt.entities.Spike;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.plugin.SpiMath;

public class SpikeTrap extends Trap {

  /**
   * Index into _spikeGroup.members, not a column number, since missing columns have no spike.
   */
  protected int _activeSpike;
  protected int _trapWidth;
  protected boolean _goingOut;
  protected SpiGroup _spikeGroup;
  protected Array<Integer> _spikeExcludes;

  public SpikeTrap(float theX, float theY, int theTrapWidth,
                   SpiPoint theLockPoint) {
    super(theX, theY);
    if (theTrapWidth < Constants.SPIKE_TRAP_MIN_WIDTH)
        theTrapWidth = Constants.SPIKE_TRAP_MIN_WIDTH;
    if (theTrapWidth > Constants.SPIKE_TRAP_MAX_WIDTH)
        theTrapWidth = Constants.SPIKE_TRAP_MAX_WIDTH;
    _trapWidth = theTrapWidth;
    _goingOut = false;
    _spikeGroup = new SpiGroup();
    _spikeExcludes = new Array<Integer>();
    // The active time grows with the row: a width of 5 gives 5 × SPIKE_TRAP_ACTIVE.
    _activeTime = Constants.SPIKE_TRAP_ACTIVE * _trapWidth;
    _reloadTime = Constants.SPIKE_TRAP_RELOAD;
    // The clamp above bounds the width before the price is looked up per width.
    switch (_trapWidth) {
      case 3:
        _price = Constants.SPIKE_TRAP_PRICE_3;
        break;
      case 4:
        _price = Constants.SPIKE_TRAP_PRICE_4;
        break;
      case 5:
        _price = Constants.SPIKE_TRAP_PRICE_5;
        break;
      case 6:
        _price = Constants.SPIKE_TRAP_PRICE_6;
        break;
      case 7:
        _price = Constants.SPIKE_TRAP_PRICE_7;
        break;
      default:
        break;
    }
    // One point is reused for every column. Spike receives its coordinates as values at
    // construction.
    SpiPoint aPoint = new SpiPoint();
    for (int i = 0; i < theTrapWidth; i++) {
      aPoint.set(x + Constants.TILE_WIDTH * i, y);
      // Columns where the level does not overlap the point get no spike, so the group can hold
      // fewer than _trapWidth members. Random picks range over the group size.
      if (Registry.level.overlapsPoint(aPoint)) {
        Spike aSpike = new Spike(aPoint.x, aPoint.y, this);
        _spikeGroup.add(aSpike);
        Registry.spikes.add(aSpike);
      }
    }
    // Replaces the base one-cell area at offset (0,0) with a strip _trapWidth wide and 1 high at y
    // offset -1.
    _dangerArea.make(0, -1, _trapWidth, 1);
    // Starts half a tile up and left of the lock point and spans two tiles each way, so the lock
    // point sits in the middle. This overrides the zone the base constructor built around the
    // sprite.
    _touchableZone.make(theLockPoint.x - Constants.HALF_TILE_WIDTH,
                        theLockPoint.y - Constants.HALF_TILE_HEIGHT,
                        Constants.TILE_WIDTH + Constants.TILE_WIDTH,
                        Constants.TILE_HEIGHT + Constants.TILE_HEIGHT);
    // Placed after the price switch because the base method builds the Lock with _price.
    setUpLockAndRing(theLockPoint);
  }

  protected void setUpLockAndRing(SpiPoint theLockPoint) {
    super.setUpLockAndRing();
    // With a null lock point, the lock and ring keep the trap's own position from the base method.
    if (theLockPoint != null) {
      _lock.x = theLockPoint.x;
      _lock.y = theLockPoint.y;
      _loadRing.x = theLockPoint.x;
      _loadRing.y = theLockPoint.y;
    }
  }

  @Override
  public void preUpdate() {
    super.preUpdate();
    // The spikes live only in this group, so each update phase is forwarded to it by hand.
    _spikeGroup.preUpdate();
  }

  @Override
  public void update() {
    super.update();
    // While active, each time the current spike stops being active, another unused spike is chosen
    // at random. _spikeExcludes prevents repeats. Once every spike has fired, _goingOut is cleared.
    if (!_activeTimer.finished && _goingOut) {
      for (int i = 0; i < _spikeGroup.size(); i++) {
        Spike aSpike = (Spike) _spikeGroup.members.get(i);
        if (i == _activeSpike && !aSpike.active()) {
          // When the exclude list is as long as the group, every spike has fired.
          if (_spikeExcludes.size != _spikeGroup.size()) {
            // This overload picks an index that is not in _spikeExcludes, so no spike fires twice
            // in one activation.
            _activeSpike = SpiMath.rand(0, _spikeGroup.size() - 1,
                                         _spikeExcludes);
            Spike anActiveSpike =
              (Spike) _spikeGroup.members.get(_activeSpike);
            if (!anActiveSpike.active()) {
              anActiveSpike.activate();
              _spikeExcludes.add(_activeSpike);
            }
          }
          else {
            _goingOut = false;
          }
        }
      }
    } else if (_activeTimer.finished ||
               _spikeExcludes.size == _spikeGroup.size()) {
      // _goingOut makes the close-down run once per activation, since it is cleared right after.
      if (_goingOut) {
        for (int j = 0; j < _spikeGroup.size(); j++) {
          Spike aSpikeCloser = (Spike) _spikeGroup.members.get(j);
          aSpikeCloser.deactivate();
        }
        changed = true;
        _goingOut = false;
      }
    }
    _spikeGroup.update();
  }

  @Override
  public void postUpdate() {
    super.postUpdate();
    _spikeGroup.postUpdate();
  }

  @Override
  public void draw() {
    // Only the spikes are drawn. super.draw is not called, so neither the trap sprite nor the
    // debug rectangle appears.
    _spikeGroup.draw();
  }

  @Override
  public void activate() {
    // Clearing the excludes resets the no-repeat draw for this activation.
    _spikeExcludes.clear();
    _activeSpike = SpiMath.rand(0.0F, _spikeGroup.size() - 1);
    Spike aSpike = (Spike) _spikeGroup.members.get(_activeSpike);
    aSpike.activate();
    _spikeExcludes.add(_activeSpike);
    changed = true;
    _goingOut = true;
    SpiG.play(Assets.spikesTriggerSound);
    super.activate();
  }

  public boolean isGoingOut() {
    return _goingOut;
  }
}

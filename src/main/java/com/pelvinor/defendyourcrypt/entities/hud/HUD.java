/*
 * Builds the screen-fixed overlay and drives camera scrolling and game speed from it. The
 * constructor lays out a skull counter, a marker, a black frame, edge shadows, a right column and
 * three buttons. Each update then syncs the counter with Registry.skull and shows or hides the
 * shadows from the camera's position against the level bounds. It scrolls or jumps the camera from
 * the arrow buttons and switches a triple time scale on or off from the sand-glass button. The
 * arrow frames double as flags: frame 0 means the camera can still move that way.
 */
package com.pelvinor.defendyourcrypt.entities.hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.defendyourcrypt.Registry;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiObject;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.SpiU;

public class HUD extends SpiGroup {

	private int _skulls;
	private SpiText _text;
	private SpiSprite _marker;
	private SpiGroup _blackBoxes;
	private SpiSprite _upShadow;
	private SpiSprite _downShadow;
	private SpiGroup _rightColumn;
	private ArrowButton _upButton;
	private ArrowButton _downButton;
	private boolean _speedUp;
	private SpiButton _sandGlassButton;

	/**
	 * Every piece gets scrollFactor 0 so it stays in screen space while the camera scrolls.
	 */
	public HUD () {
		// Skull counter
		Skull skull = new Skull(95, 20);
		skull.ignoreDrawDebug = true;
		skull.scrollFactor.set(0f, 0f);
		
	    _text = new SpiText(110, 20, 30);
	    // _skulls is still 0 here; update rewrites the text only when Registry.skull differs from
	    // it.
	    _text.setText(SpiU.getScoreFormat(_skulls, 4));
	    _text.ignoreDrawDebug = true;
	    _text.scrollFactor.set(0f, 0f);
	    
		// Marker (Select trap)
		_marker = new SpiSprite(96, 0);
		_marker.loadGraphic(Assets.marker);
		_marker.ignoreDrawDebug = true;
		_marker.scrollFactor.set(0f, 0f);
		
		// Black Boxes
		_blackBoxes = new SpiGroup();
		
		// Top bar is full width and 50 px high; a 10 px left strip and a 50 px right strip run
		// from y=50 to the bottom.
		SpiSprite blackBox1 = new SpiSprite(0, 0);
		SpiSprite blackBox2 = new SpiSprite(0, 50);
		SpiSprite blackBox3 = new SpiSprite(SpiG.width - 50, 50);
		blackBox1.makeGraphic(SpiG.width, 50, 0xff140c1c);
		blackBox1.scrollFactor.set(0f, 0f);
		blackBox1.ignoreDrawDebug = true;
		blackBox2.makeGraphic(10, (SpiG.height - 50), 0xff140c1c);
		blackBox2.scrollFactor.set(0f, 0f);
		blackBox2.ignoreDrawDebug = true;
		blackBox3.makeGraphic(50, (SpiG.height - 50), 0xff140c1c);
		blackBox3.scrollFactor.set(0f, 0f);
		blackBox3.ignoreDrawDebug = true;
		
		_blackBoxes.add(blackBox1);
		_blackBoxes.add(blackBox2);
		_blackBoxes.add(blackBox3);
				
		// Movimiento Camara
		_upShadow = new SpiSprite(10, 50, Assets.shadowUp);
		_upShadow.scrollFactor.set(0f, 0f);
		_upShadow.ignoreDrawDebug = true;
		_upShadow.visible = false;
		
		_downShadow = new SpiSprite(10, SpiG.height - 30, Assets.shadowDown);
		_downShadow.scrollFactor.set(0f, 0f);
		_downShadow.ignoreDrawDebug = true;
		_downShadow.visible = true;
		
		// Right column
		_rightColumn = new SpiGroup();
		// Stacks a piece every 20 px from LEVEL_Y down to the screen height inclusive.
		for (int y = Constants.LEVEL_Y; y <= SpiG.height; y += 20) {
			SpiSprite piece = new SpiSprite(SpiG.width - 38, y, Assets.rightColumn);
			piece.scrollFactor.set(0f, 0f);
			piece.ignoreDrawDebug = true;
			_rightColumn.add(piece);
		}
		
		// Arrows
		_upButton = new ArrowButton(435, 71, true);
		_downButton = new ArrowButton(435, 220, false);
		// Frame 1 blocks upward scrolling until update finds level content above the view.
		_upButton.setFrame(1);
		
		// Sand glass
		_sandGlassButton = new SpiButton(437, 160);
		_sandGlassButton.loadGraphic(Assets.sandButton);
		_sandGlassButton.changeFrame = false;
		_sandGlassButton.ignoreDrawDebug = true;
		_sandGlassButton.scrollFactor.set(0f, 0f);
		
		// On iOS the counter and marker are moved to the right side of the screen.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			_text.x = (SpiG.width - 110) - 30;
			skull.x = (SpiG.width - 95) - _marker.width;
			_marker.x = (SpiG.width - 96) - _marker.width;
		}
		
		add(_blackBoxes);
		add(_marker);
		add(skull);
		add(_upShadow);
		add(_downShadow);
		add(_text);
		add(_rightColumn);
		add(_upButton);
		add(_downButton);
		add(_sandGlassButton);		
	}
	
	@Override
	public void update() {
		super.update();
		if (_skulls != Registry.skull) {
			_skulls = Registry.skull;
			_text.setText(SpiU.getScoreFormat(_skulls, 4));
		}
		// The 50 px offset is the top bar's height. Testing the visible flag makes each branch
		// fire once per transition, not every frame. Example: with level.y=50 and scroll.y=10, 60
		// > 50, so the up shadow shows and scrolling up is enabled.
		if (SpiG.camera.scroll.y + 50 > Registry.level.y
				&& !_upShadow.visible) {
			_upShadow.visible = true;
			_upButton.setFrame(0);
		} else if (SpiG.camera.scroll.y + 50 <= Registry.level.y
				&& _upShadow.visible) {
			_upShadow.visible = false;
			_upButton.setFrame(1);
		}
		
		// The bottom limit leaves out the level's last tile row; once the view's bottom reaches
		// it, the down arrow is disabled.
		if (SpiG.camera.scroll.y + SpiG.camera.height < Registry.level.y
				+ Registry.level.height - Constants.TILE_HEIGHT
				&& !_downShadow.visible) {
			_downShadow.visible = true;
			_downButton.setFrame(0);
		} else if (SpiG.camera.scroll.y + SpiG.camera.height >= Registry.level.y
				+ Registry.level.height - Constants.TILE_HEIGHT
				&& _downShadow.visible) {
			_downShadow.visible = false;
			_downButton.setFrame(1);
		}
		
		// Holding an arrow scrolls CAMERA_VELOCITY (60) px per second scaled by elapsed. It only scrolls while that
		// arrow's frame is 0, so it stops at the edge.
		if (_upButton.status == SpiButton.STATUS_PRESSED
				&& _upButton.getFrame() == 0) {
			SpiG.camera.scroll.y -= SpiG.elapsed * Constants.CAMERA_VELOCITY;
		} else if (_downButton.status == SpiButton.STATUS_PRESSED
				&& _downButton.getFrame() == 0) {
			SpiG.camera.scroll.y += SpiG.elapsed * Constants.CAMERA_VELOCITY;
		}
		
		// Up takes priority over down. Up jumps to scroll 0; down puts the camera's bottom on the
		// level bottom minus one tile. Resetting the count makes each double tap jump only once.
		if (_upButton.doubleTap()) {
			SpiG.camera.scroll.y = 0;
			_upButton.resetDoubleTap();
		} else if (_downButton.doubleTap()) {
			SpiG.camera.scroll.y = Registry.level.y
					+ Registry.level.height - Constants.TILE_HEIGHT 
					- SpiG.camera.height;
			_downButton.resetDoubleTap();
		}
			
		// Speed-up runs only while the button is held and thieves are alive. Because && binds
		// tighter than ||, it ends on any of three events: release over the button, the pointer
		// leaving the button, or no living thieves.
		if (_sandGlassButton.status == SpiButton.STATUS_PRESSED
				&& SpiG.mouse.pressed() && Registry.thievesManager.countLiving() != 0) {
			SpiG.timeScale = 3f;
			SpiObject.PREVENT_OVERLAP = true;
			_speedUp = true;
		} else if (_speedUp && (SpiG.mouse.justReleased() 
				&& _sandGlassButton.overlapsPoint(SpiG.mouse.getWorldPosition())
				|| !_sandGlassButton.overlapsPoint(SpiG.mouse.getWorldPosition())
				|| Registry.thievesManager.countLiving() == 0)) {
			SpiG.timeScale = 1f;
			SpiObject.PREVENT_OVERLAP = false;
			_speedUp = false;
		}
	}
}

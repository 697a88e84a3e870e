package com.pelvinor.spiller;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

/**
 * This is a simple useful class for randomly building backdrops - the players
 * can never be quite sure what the terrain will look like.
 */
public class SpiTileblock extends SpiSprite {
	/**
	 * Create an empty <code>SpiTileblock</code> object of the given size. Use
	 * <code>loadTiles()</code> to fill it with randomly chosen tiles.
	 * 
	 */
	public SpiTileblock(float X, float Y, int Width, int Height) {
		super(X, Y);

		makeGraphic(Width, Height, 0xffffffff, true);

		this.setColor(0xffff0012);
		
		this.active = false;
		this.immovable = true;
		this.moves = false;
	}

	/**
	 * Fills the block with random frames of tileGraphic, leaving some cells blank. A larger
	 * blankChance means more blank cells. A null graphic returns the block unchanged.
	 */
	public SpiTileblock loadTiles(String tileGraphic, int tileWidth, int tileHeight, int blankChance) {
		
		if (tileGraphic == null)
			return this;

		
		//prep the tiles
		SpiSprite tile = new SpiSprite().loadGraphic(tileGraphic, true, false, tileWidth, tileHeight);
		// From here on the tile size comes from the loaded sprite, so the arguments only matter to
		// loadGraphic.
		tileWidth = (int) tile.width;
		tileHeight = (int) tile.height;
		boolean regen = false;
		
		//stamp random tiles into a new buffer
		int totalFrames = tile.frames + blankChance;
		
		
		//fix the size of the graphic if needed (e.g. NOT evenly divisible by tiles)
		if(width%tile.width!=0) {
			// Rounds width up to the next whole tile, e.g. width 100 with 16px tiles becomes 7*16
			// = 112.
			width=(int) (width/tileWidth+1)*tileWidth;
			regen = true;
		}
		
		if(height%tile.height!=0) {
			height=(int) (height/tileHeight+1)*tileHeight;
			regen = true;
		}
		
		//Need to re-generate the buffer to accommodate changes in height/width
		if(regen) {
			// The buffer is rebuilt at the new size and cleared to transparent. Otherwise the
			// existing buffer is just cleared.
			makeGraphic((int) width, (int) height, 0x00000000, true);
		}else
			fill(0x00000000);
		
		
		//stamp the tiles
		TextureData textureData = tile.framePixels.getTexture().getTextureData();
		// consumePixmap needs prepared texture data.
		if (!textureData.isPrepared()) {
			textureData.prepare();
		}
		Pixmap pixmap = textureData.consumePixmap();
		
		int ny=0;
		int nx=0;
		int columns = (int) (width/tileWidth);
		int rows = (int) (height/tileHeight);
		for(int y=0; y<rows; y++) {
			nx=0;
			for(int x=0; x<columns; x++) {
				// A tile is drawn only when the roll scaled by frames+blankChance beats
				// blankChance. For example, 4 frames and blankChance 2 give a scale of 6 that must
				// exceed 2.
				if(SpiG.random()*(totalFrames) > blankChance) {
					tile.randomFrame();
					tile.drawFrame();
					// The target point is offset by this sprite's own region origin, so tiles land
					// inside its area of the texture.
					this.stamp(pixmap, tile.framePixels.getRegionX(), tile.framePixels.getRegionY()-tile.frameHeight, tile.frameWidth, tile.frameHeight, nx+_pixels.getRegionX(), ny+_pixels.getRegionY());
				}
				// The position advances even for blank cells, so the grid stays aligned.
				nx+=tileWidth;
			}
			ny+=tileHeight;
		}

		// When this is true the pixmap belongs to the caller and must be freed here.
		if (textureData.disposePixmap()) {
			pixmap.dispose();
		}
		
		return this;
		
	}
	
	public SpiTileblock loadTiles(String tileGraphic, int tileWidth, int tileHeight) {
		return loadTiles(tileGraphic, tileWidth, tileHeight, 0);
	}
	
	public SpiTileblock loadTiles(String tileGraphic, int tileWidth) {
		return loadTiles(tileGraphic, tileWidth, 0, 0);
	}
	
	public SpiTileblock loadTiles(String tileGraphic) {
		return loadTiles(tileGraphic, 0, 0, 0);
	}
}

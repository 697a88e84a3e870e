/*
 * Wraps a pixmap as texture data that always reports itself managed, without mipmaps or pixmap
 * disposal.
 */
package com.pelvinor.spiller.gl;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class SpiManagedTextureData extends PixmapTextureData
{
	public SpiManagedTextureData(Pixmap pixmap)
	{
		super(pixmap, null, false, false);
	}
	
	@Override
    public boolean isManaged () 
    { 
		return true; 
    }
}

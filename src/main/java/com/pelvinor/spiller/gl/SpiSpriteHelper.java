/*
 * Keeps a CPU-side pixmap copy of a sprite's texture, lets callers read, paint and erase pixels in
 * it, and pushes the touched areas back to the GPU texture. Each edit method draws into the pixmap
 * at once and records the changed spot in a fixed queue of ten entries. update then copies a
 * square window around each recorded spot into a scratch pixmap and uploads it with
 * glTexSubImage2D, emptying the queue. While the queue is full, further edits are skipped until
 * update runs, so update should follow each batch of edits.
 */
package com.pelvinor.spiller.gl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiU;

public class SpiSpriteHelper
{

    /**
     * A pending upload: the point to centre the window on and the side length the window must at
     * least cover.
     */
    private class PixmapChange
    {
        public int x;
        public int y;
        public int width;

        void set(int x, int y, int width)
        {
            this.x = x;
            this.y = y;
            this.width = width;
        }
    }

    private SpiSprite _sprite;
    private Pixmap _pixmap;
    private Texture _texture;

    private SpiPoint _point;

    /**
     * Reusable pool of ten change records; entries below _lastModification are pending, and
     * _lastModification is the next free slot.
     */
    private PixmapChange[] _modifications;
    private int _lastModification = 0;

    /**
     * Scratch squares for uploads, picked by the recorded width; allocated once in the constructor
     * and reused by every update.
     */
    private Pixmap _renderPixmap32;
    private Pixmap _renderPixmap64;
    private Pixmap _renderPixmap128;
    private Pixmap _renderPixmap256;
    /**
     * Full-texture scratch pixmap; while set it overrides the fixed sizes, and update disposes it
     * after the batch.
     */
    private Pixmap _renderPixmapCustom;

    /**
     * Prepares the sprite texture's data if needed and takes its pixmap as the editable copy; the
     * texture object is kept for uploads.
     */
    public SpiSpriteHelper(SpiSprite sprite)
    {
        this._sprite = sprite;
        TextureData textureData = this._sprite.getPixels().getTexture().getTextureData();
        if (!textureData.isPrepared())
        {
            textureData.prepare();
        }
        this._pixmap = textureData.consumePixmap();
        this._texture = this._sprite.getPixels().getTexture();
        this._point = new SpiPoint();

        this._modifications = new PixmapChange[10];

        for (int i = 0; i < this._modifications.length; i++)
        {
            this._modifications[i] = new PixmapChange();
        }

        this._renderPixmap32 = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        this._renderPixmap64 = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        this._renderPixmap128 = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
        this._renderPixmap256 = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
    }

    /**
     * Maps a world point into the sprite's frame: subtract the sprite position, rotate by the
     * negated sprite angle, then multiply by the sprite scale. With a null target it writes into
     * the helper's shared point, which the next such call overwrites. Example: sprite at (100,
     * 50), angle 0, scale (2, 2): point (110, 60) gives (20, 20).
     */
    public SpiPoint project(SpiPoint position, float x, float y)
    {
        if (position == null)
        {
            position = this._point;
        }

        position.set(x, y);
        position.sub(this._sprite.x, this._sprite.y);
        position.rotate(-this._sprite.angle);
        position.x *= this._sprite.scale.x;
        position.y *= this._sprite.scale.y;
        return position;
    }

    public SpiPoint project(float x, float y)
    {
    	return project(null, x, y);
    }
    
    public int getPixel(SpiPoint point)
    {
        return this.getPixel(point.x, point.y);
    }

    /**
     * Coordinates are truncated to ints before the lookup, so 3.9 reads pixel 3.
     */
    public int getPixel(float x, float y)
    {
        return this._pixmap.getPixel((int)x, (int)y);
    }

    /**
     * Draws with the pixmap's current blending and records no change, so update will not upload
     * this pixel.
     */
    public void setPixel(float x, float y, int color)
    {

        this._pixmap.drawPixel((int)x, (int)y, color);
    }

    /**
     * Clears a disk to transparent, its radius scaled by the sprite's x scale, and records a
     * change of twice that radius centred on the point. Example: radius 10 at scale 2 gives radius
     * 20 and a recorded width of 40, which update serves with the 64 square.
     */
    public void eraseCircle(float x, float y, float radius)
    {
        if (this._lastModification == this._modifications.length)
            return;

        final int newRadius = SpiU.round(this._sprite.scale.x * radius);
        // Skips circles lying wholly left of or above the pixmap, or wholly past its right or
        // bottom edge.
        if (newRadius + x < 0 || newRadius + y < 0) return;
        if (x - newRadius > this._pixmap.getWidth() || y - newRadius > this._pixmap.getHeight()) return;

        Pixmap.Blending blending = this._pixmap.getBlending();

        this._pixmap.setColor(0, 0, 0, 0);
        // With no blending the transparent colour replaces pixels; under source-over blending,
        // drawing alpha 0 would leave them unchanged.
        this._pixmap.setBlending(Pixmap.Blending.None);

        final int newX = SpiU.round(x);
        final int newY = SpiU.round(y);

        this._pixmap.fillCircle(newX, newY, newRadius);

        // Restores the caller's blending mode.
        this._pixmap.setBlending(blending);

        this._modifications[this._lastModification++].set(newX, newY, newRadius * 2);
    }

    /**
     * Fills the whole pixmap with the colour, records a change at the origin, and creates the
     * full-texture scratch pixmap so update uploads the entire texture in one window.
     */
    public void erase(Color color)
    {
        if (this._lastModification == this._modifications.length)
            return;

        Pixmap.Blending blending = this._pixmap.getBlending();

        this._pixmap.setColor(color.r, color.g, color.b, color.a);
        this._pixmap.setBlending(Pixmap.Blending.None);

        this._pixmap.fill();

        this._pixmap.setBlending(blending);

        this._modifications[this._lastModification++].set(0, 0, this._pixmap.getWidth() * 2);
        if (this._renderPixmapCustom == null)
            this._renderPixmapCustom = new Pixmap(this._pixmap.getWidth(), this._pixmap.getHeight(), Pixmap.Format.RGBA8888);
    }

    public void erase()
    {
        this.erase(Color.CLEAR);
    }

    /**
     * Converts width and height from sprite units to pixmap pixels by the pixmap-to-sprite size
     * ratio; the corner x, y is used unscaled. Example: a 256-pixel pixmap on a 128-wide sprite
     * gives scale 2, so width 10 becomes 20.
     */
    public void eraseRectangle(float x, float y, float width, float height)
    {
        if (this._lastModification == this._modifications.length)
            return;

        final float scaleX = this._pixmap.getWidth() / this._sprite.width;
        final float scaleY = this._pixmap.getHeight() / this._sprite.height;

        final int newWidth = SpiU.round(width * scaleX);
        final int newHeight = SpiU.round(height * scaleY);

        if (newWidth + x < 0 || newHeight + y < 0) return;
        if (x - newWidth > this._pixmap.getWidth() || y - newHeight > this._pixmap.getHeight()) return;

        Pixmap.Blending blending = this._pixmap.getBlending();

        this._pixmap.setColor(0, 0, 0, 0);
        this._pixmap.setBlending(Pixmap.Blending.None);

        final int newX = SpiU.round(x);
        final int newY = SpiU.round(y);

        this._pixmap.fillRectangle(newX, newY, newWidth, newHeight);

        this._pixmap.setBlending(blending);

        // The corner is recorded as the centre with twice the larger side, so the centred upload
        // window reaches a full side in every direction from the corner and covers the rectangle.
        this._modifications[this._lastModification++].set(newX, newY, (newWidth > newHeight ? newWidth : newHeight) * 2);
    }

    /**
     * Same flow as eraseRectangle, but paints the given RGBA8888 colour instead of clearing.
     */
    public void fillRectangle(int x, int y, int width, int height, int color)
    {
        if (this._lastModification == this._modifications.length)
            return;

        final float scaleX = this._pixmap.getWidth() / this._sprite.width;
        final float scaleY = this._pixmap.getHeight() / this._sprite.height;

        final int newWidth = SpiU.round(width * scaleX);
        final int newHeight = SpiU.round(height * scaleY);

        if (x + newWidth < 0 || y + newHeight < 0) return;
        if (x - newWidth > this._pixmap.getWidth() || y - newHeight > this._pixmap.getHeight()) return;

        final Pixmap.Blending blending = this._pixmap.getBlending();

        this._pixmap.setColor(color);
        this._pixmap.setBlending(Pixmap.Blending.None);

        final int newX = SpiU.round(x);
        final int newY = SpiU.round(y);

        this._pixmap.fillRectangle(newX, newY, newWidth, newHeight);

        this._pixmap.setBlending(blending);

        this._modifications[this._lastModification++].set(newX, newY, (newWidth > newHeight ? newWidth : newHeight) * 2);
    }
    
    /**
     * Returns the full-texture pixmap when set, else the smallest fixed square at least the given
     * width, up to 256. Example: width 40 gives the 64 square, width 100 the 128 one.
     */
    private Pixmap getPixmapForRadius(int width)
    {
        return (this._renderPixmapCustom != null ? this._renderPixmapCustom : (
                width <= 32 ? this._renderPixmap32 : (
                        width <= 64 ? this._renderPixmap64 : (
                                width <= 128 ? this._renderPixmap128 : this._renderPixmap256
                        )
                )
        ));
    }

    /**
     * Uploads every pending change into the bound texture, then clears the queue; does nothing
     * when no change is pending. It makes GL calls, so it needs the thread that owns the GL
     * context.
     */
    public void update()
    {
        if (this._lastModification == 0) return;

        Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, this._texture.getTextureObjectHandle());

        Pixmap renderPixmap;

        int x;
        int y;
        int w;
        int h;

        PixmapChange pixmapChange;

        final int textureWidth = this._pixmap.getWidth();
        final int textureHeight = this._pixmap.getHeight();

        for (int i = 0; i < this._lastModification; i++)
        {
            pixmapChange = this._modifications[i];
            renderPixmap = this.getPixmapForRadius(pixmapChange.width);
            // A render pixmap larger than the texture would be uploaded past its edges: the
            // whole-texture pixmap is used instead.
            if (renderPixmap.getWidth() > textureWidth || renderPixmap.getHeight() > textureHeight)
                renderPixmap = this._renderPixmapCustom = new Pixmap(textureWidth, textureHeight, Pixmap.Format.RGBA8888);

            w = renderPixmap.getWidth();
            h = renderPixmap.getHeight();

            // No blending, so copied pixels, erased transparent ones included, overwrite the
            // scratch contents exactly.
            renderPixmap.setBlending(Pixmap.Blending.None);

            // Centres the window on the change point, then shifts it back inside the texture.
            // Example: texture 512 wide, window 64, point x 500: x = 468, and 468 + 64 > 512 moves
            // it to 448.
            x = SpiU.round(pixmapChange.x) - w / 2;
            y = SpiU.round(pixmapChange.y) - h / 2;

            if(x + w  > textureWidth)
            {
                x = textureWidth - w;
            }
            else if(x < 0)
            {
                x = 0;
            }

            if(y + h > textureHeight)
            {
                y = textureHeight - h;
            }
            else if(y < 0)
            {
                y = 0;
            }

            // Copies the pixmap area at (x, y) of size w by h to the scratch pixmap's origin,
            // matching the sub-image uploaded next.
            renderPixmap.drawPixmap(this._pixmap, 0, 0, x, y, w, h);

            Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, x, y, w, h, renderPixmap.getGLFormat(), renderPixmap.getGLType(), renderPixmap.getPixels());
        }

        // Empties the queue; the full-texture pixmap is then freed so the next batch goes back to
        // the fixed squares unless erase sets it again.
        this._lastModification = 0;

        if (this._renderPixmapCustom != null)
        {
            this._renderPixmapCustom.dispose();
            this._renderPixmapCustom = null;
        }
    }

    /**
     * Rebuilds the whole texture from the pixmap without mipmaps, and without letting the texture
     * data dispose the pixmap, which the helper still owns.
     */
    public void reload()
    {
        this._texture.load(new PixmapTextureData(this._pixmap, this._pixmap.getFormat(), false, false));
    }

    /**
     * Frees the pixmap, the sprite's texture and all scratch pixmaps; the helper must not be used
     * afterward.
     */
    public void destroy()
    {
        this._pixmap.dispose();
        this._texture.dispose();

        this._renderPixmap32.dispose();
        this._renderPixmap64.dispose();
        this._renderPixmap128.dispose();
        this._renderPixmap256.dispose();

        if (this._renderPixmapCustom != null)
        {
            this._renderPixmapCustom.dispose();
        }
    }

}

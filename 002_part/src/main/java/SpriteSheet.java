/*
 * Holds one image laid out as a grid of equal tiles and draws a single tile by clipping to that
 * tile's cell at the target position, then drawing the whole image shifted so the chosen tile
 * falls inside the clip. Tile size is the image size divided by columns and rows with integer
 * division. When transform is not NONE, drawing goes through Nokia's DirectGraphics.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
    public static final int NONE = 0;
    public static final int BUFFER_SIZE = 8192;

    private Image image;
    private int startIndex;
    public int tileWidth, tileHeight, columns, rows, scale, frameCount, transform;
    private long delay, startTime;

    public SpriteSheet()
    {
        transform = NONE;
        delay = 0x21;
        startTime = System.currentTimeMillis();
    }

    public SpriteSheet(byte[] data, int start, int length, int columns, int rows)
    {
        image       = Image.createImage(data, start, length);
        this.columns	= columns;
        this.rows		= rows;
        startIndex	= 0;
        transform	= NONE;
        delay       = 0x21;
        scale       = 1;
        frameCount  = this.columns * this.rows;
        // Example: a 64x32 image with 4 columns and 2 rows gives 16x16 tiles and a frameCount of
        // 8.
        tileWidth	= image.getWidth() / this.columns;
        tileHeight	= image.getHeight() / this.rows;
    }

    public SpriteSheet(String filename, int columns, int rows)
    {
        try { image = Image.createImage(filename); } catch (IOException e) { System.out.println("Error No file " + e.getMessage() + filename); }
        this.columns	= columns;
        this.rows		= rows;
        startIndex	= 0;
        transform	= NONE;
        delay       = 0x21;
        scale       = 1;
        frameCount  = this.columns * this.rows;
        tileWidth	= image.getWidth() / this.columns;
        tileHeight	= image.getHeight() / this.rows;
    }

    public final void drawTile(Graphics g, int posx, int posy, int index, boolean keepClip)
    {
        // When keepClip is false the clip is first reset to a 128x128 area; otherwise the caller's clip
        // is kept and only narrowed.
        if (!keepClip) g.setClip(0, 0, 128, 128);
        // tile indices are 1-based; index 0 draws nothing
        index--;
        if (index == -1) return;
        g.clipRect(posx, posy, tileWidth, tileHeight);
        // Example: with 4 columns and 16-pixel tiles, index 6 becomes 5, which is column 1, row 1,
        // so the image is drawn 16 px left of and 16 px above posx, posy.
        posx -= (index % columns) * tileWidth;
        posy -= (index / columns) * tileHeight;
        if (transform != SpriteSheet.NONE)
            DirectUtils.getDirectGraphics(g).drawImage(image, posx, posy, 0, transform);
        else
            g.drawImage(image, posx, posy, 0);
    }
}

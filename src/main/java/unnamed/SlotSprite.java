/*
 * A sprite that draws either one image or a gradient, and takes the image's size when there is
 * one. paint clips drawing to the sprite's bounds and restores the caller's clip afterwards. The
 * resource methods load, measure and release the image only when imageId is 0 or more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SlotSprite extends MenuBase {
    
    /* Gradient color used when no image is set. */
    public int backgroundColor = 0x00BD2020;

    /* Image id; -2 fills a gradient instead. */
    public int imageId;
    
    public int imageWidth;
    public int imageHeight;
    
    public SlotSprite(int imageId, int anchor) {
        super(anchor);
        
        this.imageId = imageId;
        this.preferredWidth = imageId;
    }

    @Override
    public final void paint(Canvas g) {
        if (!isVisible()) {
            return;
        }
        
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Clipping to the sprite's bounds keeps the superclass paint inside it; putting back the
        // saved clip leaves later drawing unaffected.
        g.setClip(this.x, this.y, this.width, this.height);
        
        super.paint(g);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void paintSlot(Canvas g) {
        // An id of -1, or any negative other than -2, draws nothing.
        if (this.imageId > -1) {
            g.drawImage(this.imageId, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
        } else if (this.imageId == -2) {
            g.color = 0;
            g.gradientColor = backgroundColor;
            g.gradientStyle = 3;
            g.fillGradient(0, 0,
                    this.width, this.height);
        }
    }

    @Override
    public void requestResources(int step) {
        if (this.imageId > -1) {
            Canvas.loadImage(this.imageId);
        }

        super.requestResources(step);
    }
    
    @Override
    public void loadSlot() {
        // The sprite takes the image's size; without an image the size fields are zeroed and the
        // current size is kept.
        if (this.imageId > -1) {
            this.imageWidth = Canvas.getImageWidth(this.imageId);
            this.imageHeight = Canvas.getImageHeight(this.imageId);

            setSize(this.imageWidth, this.imageHeight);
        } else {
            this.imageWidth = 0;
            this.imageHeight = 0;
        }

        super.loadSlot();
    }

    @Override
    public void unloadSlot() {
        if (this.imageId > -1) {
            Canvas.releaseImage(this.imageId);
        }

        super.unloadSlot();
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public class SlotSprite extends MenuBase {
    
    /* Gradient color used when no image is set. */
    public int backgroundColor = 0x00BD2020;

    /* Image id; -2 fills a gradient instead. */
    public int slotIndex;
    
    public int slotX;
    public int slotY;
    
    public SlotSprite(int a_slotIndex, int a_id) {
        super(a_id);
        
        this.slotIndex = a_slotIndex;
        this.preferredWidth = a_slotIndex;
    }

    @Override
    public final void paint(Canvas g) {
        if (!isVisible()) {
            return;
        }
        
        int a_clipX = g.getClipX();
        int a_clipY = g.getClipY();
        int a_clipWidth = g.getClipWidth();
        int a_clipHeight = g.getClipHeight();

        g.setClip(this.x, this.y, this.width, this.height);
        
        super.paint(g);
        g.setClip(a_clipX, a_clipY, a_clipWidth, a_clipHeight);
    }

    public void paintSlot(Canvas g) {
        if (this.slotIndex > -1) {
            g.drawImage(this.slotIndex, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
        } else if (this.slotIndex == -2) {
            g.color = 0;
            g.gradientColor = backgroundColor;
            g.gradientStyle = 3;
            g.fillGradient(0, 0,
                    this.width, this.height);
        }
    }

    @Override
    public void releaseSlot(int a_style) {
        if (this.slotIndex > -1) {
            Canvas.loadImage(this.slotIndex);
        }

        super.releaseSlot(a_style);
    }
    
    @Override
    public void loadSlot() {
        if (this.slotIndex > -1) {
            this.slotX = Canvas.getImageWidth(this.slotIndex);
            this.slotY = Canvas.getImageHeight(this.slotIndex);

            setSize(this.slotX, this.slotY);
        } else {
            this.slotX = 0;
            this.slotY = 0;
        }

        super.loadSlot();
    }

    @Override
    public void unloadSlot() {
        if (this.slotIndex > -1) {
            Canvas.releaseImage(this.slotIndex);
        }

        super.unloadSlot();
    }
}

package unnamed;

/**
 * Shows the ten pins with a frame counter and cursors for the current
 * and the last pin.
 */
public final class PieceSprite extends SlotSprite
{

    public int counterWidth = 1;
    public int counterHeight = 1;
    public int yGap = 1;
    public int cursorHeight = 1;
    public int selected = 0;
    public int count = 0;
    /**
     * One bit per pin, bit i for pin index i. 1023 has all ten bits set.
     */
    public short mask = 1023;
    /**
     * Ten (x, y) pairs, with the pair for pin p at index p << 1.
     */
    public static int[] OFFSETS = new int[20];
    public byte type;
    private int previousSlot = -1;
    private int currentSlot = 0;
    private int tick = 0;
    private boolean blink = false;

    // x/y offsets of the ten pins inside the triangle
    static {
        // Computed once when the class is first used, from the sizes of images 245 and 244 at that
        // moment. Example: widths 60 and 10 give spinWidth 44 and offsetX 22.
        int spinWidth = Canvas.getImageWidth(245) - Canvas.getImageWidth(244) - 6;
        int spinHeight = Canvas.getImageHeight(245) - Canvas.getImageHeight(244) - 3;
        int offsetX = spinWidth >> 1;
        // Pin 0 sits at the bottom apex and the last four pins form the top row at y 0. With
        // spinWidth 44, that row's x values are -22, -8, 7 and 22.
        OFFSETS[0] = 0;
        OFFSETS[1] = spinHeight;
        OFFSETS[2] = spinWidth/3 - offsetX;
        OFFSETS[3] = spinHeight * 2/3;
        OFFSETS[4] = spinWidth * 2/3 - offsetX;
        OFFSETS[5] = spinHeight * 2/3;
        OFFSETS[6] = spinWidth/6 - offsetX;
        OFFSETS[7] = spinHeight/3;
        OFFSETS[8] = 0;
        OFFSETS[9] = spinHeight/3;
        OFFSETS[10] = 5*spinWidth/6 - offsetX;
        OFFSETS[11] = spinHeight/3;
        OFFSETS[12] = -offsetX;
        OFFSETS[13] = 0;
        OFFSETS[14] = spinWidth/3 - offsetX;
        OFFSETS[15] = 0;
        OFFSETS[16] = 2*spinWidth/3 - offsetX;
        OFFSETS[17] = 0;
        OFFSETS[18] = offsetX;
        OFFSETS[19] = 0;
   }

   public PieceSprite(byte type) {
       super(245, 20);
       this.type = type;
       setCurrent(0);
   }

   public final void resetTo(int i) {
       tick = 0;
       setCurrent(i);
   }

   public final void requestResources(int step){
       super.requestResources(step);
       Canvas.loadImage(243);
       Canvas.loadImage(244);
       // Cursor images are loaded only for types that draw a cursor. drawCursor() draws nothing
       // for type 0.
       if (type != 0) {
           Canvas.loadImage(247);
           Canvas.loadImage(248);
       }
   }

   public final void loadSlot(){
       super.loadSlot();
       counterWidth = Canvas.getImageWidth(243);
       counterHeight = Canvas.getImageHeight(243);
       cursorHeight = Canvas.getImageHeight(244);
       if (type != 2) {
           // counter row above the pins
           yGap = counterHeight+1;
           setSize(counterWidth, yGap + imageWidth);
           setPosition(0, 0);
           setExitPosition(0, -height);
           return;
       }
       setSize(imageHeight, imageWidth);
       // Type 2 is centred horizontally at one third of the screen height and exits to the left.
       int y = Layout.height/3 - (height>>1);
       setPosition(Layout.centerX - (width>>1), y);
       setExitPosition(-width, y);
   }

   /**
    * Sets the current pin.
    * @param pin A pin between 0 and 9 representing the current pin being knocked down.
    */
   public final void setCurrent(int pin) {
       // Stored as an OFFSETS index. pin must be 0 to 9 because drawCursor() reads currentSlot+1.
       currentSlot = pin<<1;
   }

   /**
    * Sets the last pin.
    * @param pin A pin between 0 and 9 representing the last pin to be
    * knocked down; any other value clears it.
    */
   public final void setLast(int pin) {
       // -1 means no last pin, and drawCursor() then skips the 248 marker.
       if (pin >= 0 && pin < 10)
            previousSlot = pin<<1;
       else
            previousSlot = -1;
   }

   /**
    * Paints the counter, the sprite image, the pins and the cursors.
    * @param g The canvas to draw on.
    */
   public final void paintSlot(Canvas g) {
       if (type != 2) {
           drawHeader(g);
       }
       drawTriangle(g);
       int x = width - (imageHeight>>1);
       int y = 1 + (cursorHeight>>1);
       if (type != 2) {
           y += yGap;
           x -= 6;
       }
       drawPins(g, x, y);
       if (type != 0) {
           drawCursor(g, x, y);
       }
   }

   /**
    * Sets the value shown right of the colon; -1 shows 0.
    * @param selected The value to show.
    */
   public final void setSelected(int selected) {
       this.selected = selected == -1 ? 0 : selected;
   }

   /**
    * Sets the zero-based number shown left of the colon.
    * @param count The zero-based number to show.
    */
   public final void setCount(int count) {
       // Stored one-based, so frame index 0 is shown as 1.
       this.count = count + 1;
   }

   /**
    * Draws the counter background and the counter.
    * @param g The canvas to draw on.
    */
   public final void drawHeader(Canvas g) {
       g.drawImage(243, 0, 0, 20);
       drawCount(g);
   }

   /**
    * Draws the counter as "count:selected".
    * @param g The canvas to draw on.
    */
   public final void drawCount(Canvas g) {
       String str = Integer.toString(count) + ":" +
               Integer.toString(selected);

       g.drawString(str, counterWidth - 1,
                            top + (counterHeight>>1),
                            10);
   }

   /**
    * Draws the sprite image.
    * @param g The canvas to draw on.
    */
   public final void drawTriangle(Canvas g) {
        if (type == 2) {
            g.drawImage(imageId, 0, 0, 20);
        } else {
            g.drawImage(imageId, width - (imageHeight>>1)-6,
                          yGap,
                          17);
        }
    }

   /**
    * Draws the visible pins of the triangle.
    * @param g
    * @param x
    * @param y
    */
    public final void drawPins(Canvas g, int x, int y) {
        for (short pin = 0; pin < 10; pin++) {
            if (isStanding(pin)) {
                int offset = pin<<1;
                g.drawImage(244,
                              x + OFFSETS[offset],
                              y + OFFSETS[offset+1],
                              3);
            }
        }
    }

    /**
     * Determines whether a pin is drawn as standing.
     * @return Whether the pin is in the mask and, for type 2, is neither
     * the current nor the last pin.
     */
    public final boolean isStanding(short pin) {
        // Type 2 hides the current and last pins from the standing set because cursor images are
        // drawn at those spots.
        if (type == 2) {
            int offset = pin<<1;
            if ((mask & (1 << pin)) != 0) {
                if (offset != currentSlot && offset != previousSlot) return true;
            }
        } else if ((mask & (1 << pin)) != 0)
            return true;
        return false;
    }

    public final void tick(int timeStep) {
        super.tick(timeStep);
        tick += timeStep;
        // The cursor blinks in 300 ms halves. The accumulated time resets to 0, dropping any
        // overshoot.
        if (tick >= 300) {
            blink = !blink;
            tick = 0;
        }
    }

    /**
     * Draws the sprite image, the pins and the cursors.
     * @param g2 The graphics context to draw on.
     */
    public final void drawAll(Canvas g2) {
        // Type 0 draws nothing here.
        if (type != 0) {
            drawTriangle(g2);
            int x = width - (imageHeight>>1)-6;
            int y = yGap+1 + (cursorHeight>>1);
            drawPins(g2, x, y);
            drawCursor(g2, x, y);
        }
    }

    private void drawCursor(Canvas g, int x, int y) {
        if (type == 1) {
            if(blink) {
                g.drawImage(
                            247,
                            x + OFFSETS[currentSlot],
                            y + OFFSETS[currentSlot+1],
                            3);
            } else {
                g.drawImage(
                            244,
                            x + OFFSETS[currentSlot],
                            y + OFFSETS[currentSlot+1],
                            3);
            }
        } else if (type == 2) {
            // highlight current
            g.drawImage(
                             247,
                             x + OFFSETS[currentSlot],
                             y + OFFSETS[currentSlot+1],
                             3
                             );
            // mark last
            if (previousSlot != -1)
                g.drawImage(
                             248,
                             x + OFFSETS[previousSlot],
                             y + OFFSETS[previousSlot+1],
                             3
                             );
        }
    }
}

/*
 * Draws a horizontally scrollable strip of frame cells. The strip has a grid of frame images,
 * per-frame values and running totals read from a Scoreboard, and a numbered tick row beneath with
 * markers when more lies to either side. One pixel offset drives every paint method; scrollBy
 * clamps it between zero and maxOffset. Each paint method splits the offset into a first visible
 * frame and a sub-frame remainder, and all of them centre the content by the same shift. Key
 * presses set a direction that advance keeps applying until acceptKey clears it, while update
 * moves the offset to follow the scoreboard's current frame.
 */
package unnamed;

public final class ScaleRuler extends SlotSprite {
	/**
	 * Used twice: as the pixel jump on a key press, and as the divisor that turns elapsed time
	 * into pixels in advance.
	 */
	private static final byte SCROLL_STEP = 10;

	/**
	 * Selects the layout; modes 0 to 3 are handled, and any other value gives a maxOffset of zero.
	 */
	public byte mode;

	public Scoreboard leftSeries, rightSeries; // score to be draw

	
	/**
	 * Static, so shared by every instance; a loadSlot on any ScaleRuler overwrites the cell width
	 * and text height for all of them.
	 */
	public static int unitWidth = 1;
	public static int fontId = 1;
	public static int textHeight = 1;

	public int rowHeight = 1;
	/**
	 * Scroll direction held between key press and release: -1 back, 1 forward, 0 idle.
	 */
	public int direction = 0;

	/**
	 * Scroll position in pixels from the first frame.
	 */
	public int offset = 0;

	public String startLabel, unitLabel;

	/* Height of the grid row, and x of the first total. */
	public int baseY = 0;
	public int originX = 0;

	public ScaleRuler(byte mode) {
		super(241, 20);
		this.mode = mode;
	}

	public final void loadSlot() {
		super.loadSlot();
		// The grid row height is taken from the slot image's width, and the cell width from its
		// height.
		baseY = imageWidth;
		// Mode 2 makes cells half again as wide, e.g. an image height of 20 gives 30, and
		// paintGrid uses the extra half to draw a second image.
		if (mode == 2) {
			// leave space for bonus
			unitWidth = (imageHeight * 3) >> 1;
		} else {
			unitWidth = imageHeight;
		}
		textHeight = Canvas.fontHeight(fontId);
		// The tick row is the text height plus five pixels; the sprite's height is the grid row
		// plus this tick row.
		rowHeight = 5 + textHeight;
		if (mode == 3) {
			setSize(Layout.width, baseY + rowHeight);
		} else {
			setSize(Layout.width, baseY + rowHeight);
		}
		
	}

	public final boolean moveByKey(int keyCode) {
		boolean handled = true;
		// A press scrolls one step at once and records the direction, so advance keeps moving
		// until acceptKey resets it; a press at the limit in that direction is reported as not
		// handled.
		if (keyCode == 1 && canScrollBack()) {
			direction = -1;
			scrollBy(direction * SCROLL_STEP);
		} else if (keyCode == 2 && canScrollForward()) {
			direction = 1;
			scrollBy(direction * SCROLL_STEP);
		} else {
			handled = false;
		}
		return handled;
	}

	public final boolean acceptKey(int keyCode) {
		boolean handled = true;
		// Releasing either scroll key stops continuous scrolling, leaving the offset where it is.
		if (keyCode == 1 || keyCode == 2) {
			direction = 0;
		} else {
			handled = false;
		}
		return handled;
	}

	public final void reset() {
		super.reset();
		direction = 0;
	}

	public final void scrollBy(int delta) {
		// Any delta, however large, ends clamped into [0, maxOffset()].
		offset += delta;
		int max = maxOffset();
		if (offset < 0) {
			offset = 0;
		} else if (offset > max) {
			offset = max;
		}
	}

	public final void advance(int elapsed) {
		super.advance(elapsed);
		if (!isVisible()) {
			return;
		}
		// Speed is elapsed/10 pixels per call with integer truncation, so 50 ms moves 5 px, while
		// under 10 ms moves nothing in either direction.
		if (direction != 0) {
			scrollBy(direction * elapsed / SCROLL_STEP);
		}
	}

	public final int remainingWidth() {
		// Distance from the offset to the current frame's left edge, less the margin; adding it to
		// the offset lands on currentFrame*unitWidth - scrollMargin before clamping, e.g. frame 5,
		// width 20, margin 40 gives 60.
		int total = leftSeries.currentFrame() * unitWidth;
		int accumulated = total - offset;
		return accumulated - Layout.scrollMargin;
	}

	public final int maxOffset() {
		// Content width minus screen width, never below zero; modes 0 and 3 add half a cell for
		// the wider last frame, e.g. 10 frames of 30 on a 240 screen give 60, or 75 in those
		// modes.
		if (mode == 0 || mode == 1) {
			int total = leftSeries.frameCount * unitWidth;
			int accumulate = total - Layout.width;
			if (mode == 0) {
				// leave space for type and modifier
				accumulate += unitWidth >> 1;
			}
			return Math.max(accumulate, 0);
		} else if (mode == 2) {
			int total = leftSeries.frameCount * unitWidth;
			int accumulated = total - Layout.width;
			return Math.max(accumulated, 0);
		} else if (mode == 3) {
			int total = leftSeries.frameCount * unitWidth;
			int acccumulated = total - Layout.width;
			int extra = acccumulated + (unitWidth >> 1);
			return Math.max(extra, 0);
		} else {
			return 0;
		}
	}

	public final boolean canScrollBack() {
		if (offset <= 0) {
			return false;
		}
		return true;
	}

	public final boolean canScrollForward() {
		if (offset >= maxOffset()) {
			return false;
		}
		return true;
	}

	public final void paintSlot(Canvas g) {
		paintGrid(g);
		paintCursor(g);
		paintTicks(g);
		paintSeries(g, leftSeries, 0);
	}

	public final void paintScrolled(Canvas g) {
		// Draws the ruler for rightSeries with its grid row moved into the last baseY pixels of
		// the screen; grid, ticks and scroll limits still come from leftSeries and the shared
		// offset.
		int shift = Layout.height - baseY;
		
		g.setClip(0, 0, Layout.width, Layout.height);
		g.translate(0, shift);
		paintGrid(g);
		paintCursor(g);
		paintTicks(g);
		paintSeries(g, rightSeries, 0);
		g.translate(0, -shift);
	}

	public final void paintCursor(Canvas g) {
		
		g.color = 0xff0000;
		g.fillColor = 0xff0000;
		g.boxStyle = 3;
		// Covers the tick row beneath the grid, across the full width.
		g.drawBox(0, imageWidth, Layout.width, rowHeight);
	}

	public final void paintTicks(Canvas g) {
		int unit = unitWidth;

		// The offset splits into the first visible frame and how far it is scrolled past, e.g.
		// offset 45 with cells of 20 gives frame 2 and 5 px, so the first tick sits at x 5
		// labelled 3.
		final int firstIndex = offset / unit;
		final int firstOffset = offset % unit;

		int index = 0;
		int x = 0, y = 0;

		y = imageWidth + (rowHeight >> 1);

		// Centres the frames when they are narrower than the screen; when they are wider, the
		// shift is negative and moves them left.
		int shift = (Layout.width - leftSeries.frameCount * unit) >> 1;
		g.translate(shift, 0);

		// clip to the tick row
		g.setClip(5, y - (rowHeight >> 1), Layout.width - 5, rowHeight);

		while ((x = -firstOffset + index * unit + (unit >> 1)) < Layout.width) {

			int i = firstIndex + index + 1;
			// Labels are 1-based; in modes 0, 1 and 3 the last frame's label moves a quarter cell
			// right and ends the row.
			if ((mode == 0 || mode == 3 || mode == 1) && i == leftSeries.frameCount) {
				g.drawString(String.valueOf(i), x + (unit >> 2), y, 3);
				break;
			} else {
				g.drawString(String.valueOf(i), x, y, 3);
			}

			index++;
		}

		g.setClip(0, 0, Layout.width, Layout.height);
		// The edge markers show only while more lies in that direction, and are drawn under the
		// centring shift.
		if (canScrollBack()) {
			g.drawString(StringTable.getString(0), 5, y, 3);
		}
		if (canScrollForward()) {
			g.drawString(StringTable.getString(1), Layout.width - 5, y, 3);
		}

		g.translate(-shift, 0);
	}

	public final void paintGrid(Canvas g) {
		int unit = unitWidth;
		int gridHeight = imageWidth;

		final int firstIndex = offset / unit;
		final int firstOffset = offset % unit;

		int x1 = 0, y1 = 0, x2 = 0;
		int index = 0;

		g.color = 0xff0000;
		g.fillRect(0, 0, Layout.width, gridHeight);

		int shift = (Layout.width - leftSeries.frameCount * unit) >> 1;
		g.translate(shift, 0);
		// In modes 0 and 3 the last frame also draws a second image one cell on and sets x1 half a
		// cell further, so the loop's next step lands one and a half cells after that frame.
		for (x1 = -firstOffset; x1 < leftSeries.frameCount * unit; x1 += unit, index++) {
			boolean lastFrame = ((mode == 0 || mode == 3) && (firstIndex + index == leftSeries.frameCount - 1));

			g.drawImage(imageId, x1, y1, 20);
			if (mode == 2) {
				// paint bonus cursor
				x2 = x1 + imageHeight;
				g.drawImage(242, x2, y1, 20);
			}
			if (lastFrame) {
				// paint modifier and type cursor
				x2 = x1 + unit;
				g.drawImage(242, x2, y1, 20);
				x1 = x2 - (unit >> 1);
			}

		}

		g.color = 0x000000;

		// A two-pixel line closes the frames at their right end, half a cell further in mode 3.
		x1 = leftSeries.frameCount * unit;
		if (mode == 3) {
			x1 += unit >> 1;
		}
		g.drawLine(x1, y1, x1, y1 + gridHeight);
		x1++;
		g.drawLine(x1, y1, x1, y1 + gridHeight);
		g.translate(-shift, 0);
	}

	public final void paintSeries(Canvas g, Scoreboard series, int offsetY) {
		int unit = unitWidth;

		int gridHeight = imageWidth;
		int x = 0, y = 0;

		int firstIndex = offset / unit;
		int firstOffset = offset % unit;
		int lastIndex = series.currentFrame();
		// Each frame splits into equal value slots, e.g. a 30 px cell with 3 columns gives 10 px
		// slots; mode 1 uses halves instead.
		int cellSlotW = unit / series.getColumnCount();
		if (mode == 1) {
			cellSlotW = unit >> 1;
		}
		int offsetX = -firstOffset + (cellSlotW >> 1);

		// Values sit around a quarter of the grid height; totals go half a grid lower.
		y = offsetY + (gridHeight >> 2) - (textHeight >> 1);

		int shift = (Layout.width - leftSeries.frameCount * unit) >> 1;
		g.translate(shift, 0);

		// The next frame starts one slot after the last value drawn, so a frame with no third
		// value advances two slots unless mode 2 reserves the third.
		for (int index = firstIndex; offsetX < Layout.width
				&& index <= lastIndex; index++, offsetX = x + cellSlotW) {

			// paint score with options
			int k = 0;

			final int first = series.getValue(index, 0);
			// Mode 1 draws one value per frame in the second slot, choosing one of two table
			// strings by whether it is zero.
			if (mode == 1) {
				x = offsetX + cellSlotW;
				if (first == -1) {
					break;
				}
				g.drawString(StringTable.getString(first == 0 ? 17 : 18), x,
						y, 17);
			} else {
				final int second = series.getValue(index, 1);
				final int third = series.getValue(index, 2);
				if (first == -1) {
					break;
				}
				// A first value of Scoreboard.PINS outside the last frame is drawn alone in the
				// last column; x then equals the first slot plus columns-1 slots, so the next
				// frame starts one full set of slots on.
				if (first == Scoreboard.PINS) {
					if (index + 1 != series.frameCount) {
						x = offsetX + cellSlotW * (series.getColumnCount() - 1);
						g.drawString(StringTable
								.getString(18), x, y,
								17);
						continue;
					} else {
						g.drawString(StringTable
								.getString(18), offsetX, y,
								17);
					}
				} else if (first == 0) {
					g.drawString(StringTable
							.getString(17), offsetX, y,
							17);
				} else {
					g.drawString(String.valueOf(first), offsetX, y,
							17);
				}
	
				x = offsetX + cellSlotW;
				if (x > Layout.width) {
					break;
				}
				if (second == -1) {
					break;
				}
				String s = null;
				
				// For the second value, a zero, a pair of PINS and a pair summing to PINS each get
				// a table string, and anything else prints as a number.
				if (second == 0) {					
					s = StringTable.getString(17);
				}
				else if (first == Scoreboard.PINS && second == Scoreboard.PINS) {
					s = StringTable.getString(18);
				} else if (first + second == Scoreboard.PINS) {
					s = StringTable.getString(16);
				} else {
					s = String.valueOf(second);
				}
				g.drawString(s, x, y,
						17);
	
				k = 0;
				if (mode == 2 || third >= 0) {
					k = cellSlotW;
				}
				x = x + k;
				if (third >= 0) {
					if (x > Layout.width) {
						break;
					}
						
					s = null;
					// A third value is drawn only when non-negative; in the last frame, nonzero
					// values take the full or partial bonus string before falling back to digits.
					if (third == 0) {
						s = StringTable.getString(17);
					}
					else if (index + 1 == series.frameCount) {
						if (series.hasFullBonus()) {
							s = StringTable.getString(18);
						} else if (series.hasPartialBonus()) {
							s = StringTable.getString(16);
						} else {
							s = String.valueOf(third);
						}
					} else {
						s = String.valueOf(third);
					}

					g.drawString(s, x, y,
							17);
				}
			}
		}

		// paint grid number
		int labelOffsetX = originX - firstOffset + (unit >> 1);
		int labelOffsetY = y + (gridHeight >> 1);
		// Totals stop at the first -1 from getTotal or past the current frame, with x reused to
		// hold each one; in modes 0 and 3 the last total moves a quarter cell right, matching its
		// wider cell.
		for (int labelIndex = firstIndex, labelOffsetUnitX = unit >> 1; labelOffsetX < Layout.width
				&& labelIndex <= lastIndex
				&& (x = series.getTotal(labelIndex)) != -1; labelIndex++, labelOffsetX += unit) {
			if (labelIndex == series.frameCount - 1) {

				if (mode == 0 || mode == 3) {
					labelOffsetX += labelOffsetUnitX >> 1;
				}
			}
			g.drawString(String.valueOf(x), labelOffsetX, labelOffsetY,
					17);
		}

		g.translate(-shift, 0);
	}

	public final void paintStartLabel(Canvas g) {
		
		g.translate(0, baseY);
		// The label's top is placed at baseY, 5 px from the left edge.
		g.drawString(startLabel, 5, 0, 20);
		g.translate(0, -baseY);
	}

	public final void paintUnitLabel(Canvas g) {
		
		// Anchored 5 px from the right edge, at the screen height minus baseY.
		g.drawString(unitLabel, Layout.width - 5, Layout.height
				- baseY, 40);
	}

	/**
	 * Because this runs on every update, it pulls the offset back to the current frame within the
	 * clamp, overriding any manual scroll.
	 */
	public final void update(int dt) {
		// follow the current entry
		scrollBy(remainingWidth());

		super.update(dt);
	}
}

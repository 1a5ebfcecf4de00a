/*
 * Runs a timed cut-scene for the current host.state.orbKind. reset() fixes variant and subVariant
 * and loads the images that variant needs. Each advance() call bumps frame until that variant's
 * length is reached and then clears active. render() reads the same orbKind, variant and frame to
 * paint one frame, so reset must run before the other two and orbKind should not change mid-scene.
 * Variant 3 of either orbKind uses no images: it paints coloured and black bands around a section
 * of cut-scene text, and it is the only branch that sets finished and rewinds frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one short cut-scene per reset(), chosen by host.state.orbKind (0 or 1) and variant.
 * advance() moves it one frame per call and render() draws the current frame. Phase lengths are
 * frame counts, and positions are pixel rows.
 */
public final class SceneAnimator {
    /**
     * Declared before images because field initializers run in textual order, so the array is
     * created with 4 slots.
     */
    public int imageSlots = 4;
    public Image[] images = new Image[this.imageSlots];
    /**
     * Frames counted since reset; a byte is enough because the longest length here is 26 frames.
     */
    public byte frame;
    public boolean active;
    public GameHost host;
    /**
     * advance, render and loadImages all switch on this value, with cases for 0 to 3.
     */
    public int variant;
    /**
     * Added to a base of 1 (orbKind 0) or 4 (orbKind 1) to pick the text section shown by variant
     * 3.
     */
    public int subVariant;
    /**
     * Frame counts per variant: the unsuffixed lengths belong to orbKind 0 variants 0 to 3, and
     * the b-suffixed ones to orbKind 1.
     */
    public int phase0Length = 7;
    /**
     * Set only when variant 3 runs out; render then draws nothing past its initial fill until the
     * next reset clears it.
     */
    public boolean finished;
    /**
     * Pixel rows where orbKind 0 variants 0, 1 and 2 place their images (groundY, lowerY,
     * middleY); lowerBandY, bandY and clipY do the same for orbKind 1.
     */
    public int groundY = 70;
    public int phase1Length = 17;
    public int lowerY = 76;
    public int phase2Length = 21;
    public int middleY = 60;
    public int phase3Length = 23;
    public int phase0bLength = 14;
    public int lowerBandY = 63;
    public int phase1bLength = 14;
    public int bandY = 50;
    public int phase2bLength = 26;
    public int clipY = 42;
    public int phase3bLength = 23;
    /**
     * Full height of the top and bottom bands in variant 3; bandStep is how many rows a band grows
     * per step, so stripes reach full height after 5 steps.
     */
    public int bandHeight = 50;
    public int bandStep = 10;

    public SceneAnimator(GameHost host) {
        this.host = host;
    }

    public final void reset() {
        this.active = true;
        this.frame = 0;
        this.finished = false;
        // Negative rolls are flipped so that the remainder taken below is not negative.
        int variantRoll = (new Random()).nextInt();
        if (variantRoll < 0) {
            variantRoll *= -1;
        }
        this.variant = variantRoll % 4;
        // the random pick is overridden: the second variant is always used
        this.variant = 1;
        int subVariantRoll = (new Random()).nextInt();
        if (subVariantRoll < 0) {
            subVariantRoll *= -1;
        }
        // The remainder by 3 picks one of three text sections.
        this.subVariant = subVariantRoll % 3;
        // Images load after variant is fixed because loadImages switches on it.
        this.loadImages();
    }

    /**
     * Fills only the slots the chosen variant draws, and slots it does not assign keep whatever an
     * earlier reset loaded. Variant 3 loads nothing, since its render path uses no images.
     */
    private void loadImages() {
        switch (this.host.state.orbKind) {
            case 0:
                switch (this.variant) {
                    case 0:
                        this.images[0] = loadImage("/PNG/gudimg_03.png");
                        this.images[1] = loadImage("/PNG/gudimg_04.png");
                        this.images[2] = loadImage("/PNG/gudimg_05.png");
                        this.images[3] = loadImage("/PNG/gudimg_06.png");
                        break;
                    case 1:
                        this.images[0] = loadImage("/PNG/gudimg_08.png");
                        this.images[1] = loadImage("/PNG/gudimg_07.png");
                        break;
                    case 2:
                        this.images[0] = loadImage("/PNG/gudimg_02.png");
                        this.images[1] = loadImage("/PNG/gudimg_01.png");
                }
                break;
            case 1:
                switch (this.variant) {
                    case 0:
                        this.images[0] = loadImage("/PNG/BadMemAni1Img2.png");
                        this.images[1] = loadImage("/PNG/BadMemAni1Img1.png");
                        break;
                    case 1:
                        this.images[0] = loadImage("/PNG/BadMemAni2Img1.png");
                        this.images[1] = loadImage("/PNG/BadMemAni2Img2.png");
                        break;
                    case 2:
                        this.images[0] = loadImage("/PNG/badmem3img.png");
                }
        }

    }

    /**
     * Each branch adds one to frame and compares it with that variant's length, so with
     * phase1Length 17, active clears on the call that makes frame 17. Only the variant 3 branches
     * also set finished and rewind frame to 0; the others leave frame at the length.
     */
    public final void advance() {
        switch (this.host.state.orbKind) {
            case 0:
                switch (this.variant) {
                    case 0:
                        ++this.frame;
                        if (this.frame >= this.phase0Length) {
                            this.active = false;
                        }
                        break;
                    case 1:
                        ++this.frame;
                        if (this.frame >= this.phase1Length) {
                            this.active = false;
                        }
                        break;
                    case 2:
                        ++this.frame;
                        if (this.frame >= this.phase2Length) {
                            this.active = false;
                        }
                        break;
                    case 3:
                        ++this.frame;
                        if (this.frame >= this.phase3Length) {
                            this.finished = true;
                            this.active = false;
                            this.frame = 0;
                        }
                }
                break;
            case 1:
                switch (this.variant) {
                    case 0:
                        ++this.frame;
                        if (this.frame >= this.phase0bLength) {
                            this.active = false;
                        }
                        break;
                    case 1:
                        ++this.frame;
                        if (this.frame >= this.phase1bLength) {
                            this.active = false;
                        }
                        break;
                    case 2:
                        ++this.frame;
                        if (this.frame >= this.phase2bLength) {
                            this.active = false;
                        }
                        break;
                    case 3:
                        ++this.frame;
                        if (this.frame >= this.phase3bLength) {
                            this.finished = true;
                            this.active = false;
                            this.frame = 0;
                        }
                }
        }

    }

    /**
     * Starts by filling the whole screen in the Graphics object's current colour, then paints over
     * it according to orbKind, variant and frame.
     */
    public final void render(Graphics graphics) {
        graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.host.canvas.screenHeight);
        int width = this.host.canvas.screenWidth;
        switch (this.host.state.orbKind) {
            case 0:
                switch (this.variant) {
                    case 0:
                        graphics.setColor(240, 232, 212);
                        // Paints a 68-row backdrop at groundY before the frame's image.
                        graphics.fillRect(0, this.groundY, width, 68);
                        // image index per frame, -1 shows nothing
                        int[] frameImages = new int[]{-1, -1, 0, 1, 2, 3, -1};
                        // frame is taken modulo the length, so the value 7 left by advance after
                        // the last frame maps back to entry 0.
                        if (frameImages[this.frame % this.phase0Length] != -1) {
                            int imageIndex = frameImages[this.frame % this.phase0Length];
                            Image image = this.images[imageIndex];
                            graphics.setClip(0, this.groundY, image.getWidth(), image.getHeight());
                            graphics.drawImage(image, 0, this.groundY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 1:
                        // The first image is drawn whole on every frame; the second appears only
                        // through the five column slices below.
                        graphics.setClip(0, this.lowerY, this.images[0].getWidth(), this.images[0].getHeight());
                        graphics.drawImage(this.images[0], 0, this.lowerY, Graphics.TOP | Graphics.LEFT);
                        // On the last frame (16 with phase1Length 17), a 56-row white block
                        // replaces the slices.
                        if (this.frame == this.phase1Length - 1) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, this.lowerY, width, 56);
                        } else {
                            for (int slice = 0; slice < 5; slice++) {
                                // Each slice's clip moves 10 pixels right per frame while the
                                // image stays at x 0, so a different part of the second image
                                // shows through; at frame 3 the first slice spans x 36 to 56.
                                int[] sliceX = new int[]{6, 39, 62, 97, 113};
                                int[] sliceWidth = new int[]{21, 9, 12, 5, 6};
                                sliceX[slice] += this.frame * 10;
                                graphics.setClip(sliceX[slice], this.lowerY, sliceWidth[slice], this.images[1].getHeight());
                                graphics.drawImage(this.images[1], 0, this.lowerY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        break;
                    case 2:
                        // On the last frame (20), a 77-row white block replaces both images.
                        if (this.frame == this.phase2Length - 1) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, this.middleY, width, 77);
                        } else {
                            // The first image slides right 2 pixels per frame from x -40, and the
                            // second slides left 1 pixel per frame from x 105; at frame 10 they
                            // sit at -20 and 95.
                            int leftX = -40 + this.frame * 2;
                            int rightX = 105 - this.frame;
                            graphics.setClip(leftX, this.middleY, this.images[0].getWidth(), this.images[0].getHeight());
                            graphics.drawImage(this.images[0], leftX, this.middleY, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(rightX, this.middleY, this.images[1].getWidth(), this.images[1].getHeight());
                            graphics.drawImage(this.images[1], rightX, this.middleY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 3:
                        // After advance sets finished, only the initial full-screen fill is drawn.
                        if (!this.finished) {
                            // Frames 0 to 2 flash white on the even frames. From frame 3, step
                            // runs from 0 to 19 through three stages of 10, 5 and 5 steps, which
                            // phase3Length 23 exactly fits.
                            if (this.frame > 2) {
                                int step = this.frame - 3;
                                int[] stripeColor = new int[]{122, 136, 48};
                                // The text sits in a box centred for 32 rows; with a 208-row
                                // screen, textY is 88 and textHeight is 208 - 50 - 88 = 70.
                                int textY = (this.host.canvas.screenHeight - 32) / 2;
                                int textWidth = this.host.canvas.screenWidth - 30;
                                int textHeight = this.host.canvas.screenHeight - this.bandHeight - textY;
                                // subVariant 0 gives section 1 of the cut-scene text.
                                int section = this.subVariant + 1;
                                if (step < 10) {
                                    // Stripes grow 10 rows per step from the top and bottom and
                                    // reach the full 50 rows at step 5; the text is redrawn over
                                    // them on every frame.
                                    this.paintStripes(graphics, stripeColor, step);
                                    this.drawText(graphics, section, 15, textY, textWidth, textHeight);
                                } else if (step < 15) {
                                    // Holds both bands at full height in black.
                                    graphics.setColor(0, 0, 0);
                                    graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.bandHeight);
                                    graphics.fillRect(0, this.host.canvas.screenHeight - this.bandHeight, this.host.canvas.screenWidth, this.bandHeight);
                                    this.drawText(graphics, section, 15, textY, textWidth, textHeight);
                                } else if (step < 20) {
                                    int[] black = new int[]{0, 0, 0};
                                    this.drawText(graphics, section, 15, textY, textWidth, textHeight);
                                    // A black band grows down from 15 rows above textY by 10 rows
                                    // per step, starting at zero height at step 15, so it covers
                                    // the text bit by bit.
                                    this.paintBand(graphics, black, textY - this.bandStep - 5, step - 15);
                                }
                            } else if (this.frame % 2 == 0) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.host.canvas.screenHeight);
                            }
                        }
                }
                break;
            case 1:
                switch (this.variant) {
                    case 0:
                        // With phase0bLength 14, images alternate on frames 4..11, image 0 on
                        // even frames and image 1 on odd ones. Frames outside that range flash
                        // white on even frames.
                        if (this.frame > 3 && this.frame < this.phase0bLength - 2) {
                            if (this.frame % 2 == 0) {
                                graphics.setClip(0, this.lowerBandY, this.images[0].getWidth(), this.images[0].getHeight());
                                graphics.drawImage(this.images[0], 0, this.lowerBandY, Graphics.TOP | Graphics.LEFT);
                            }

                            if (this.frame % 2 == 1) {
                                graphics.setClip(0, this.lowerBandY, this.images[1].getWidth(), this.images[1].getHeight());
                                graphics.drawImage(this.images[1], 0, this.lowerBandY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (this.frame % 2 == 0) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.host.canvas.screenHeight);
                        }
                        break;
                    case 1:
                        // Same alternation as the previous variant, placed at bandY; with
                        // phase1bLength 14 the images show on frames 4 to 11.
                        if (this.frame > 3 && this.frame < this.phase1bLength - 2) {
                            if (this.frame % 2 == 0) {
                                graphics.setClip(0, this.bandY, this.images[0].getWidth(), this.images[0].getHeight());
                                graphics.drawImage(this.images[0], 0, this.bandY, Graphics.TOP | Graphics.LEFT);
                            }

                            if (this.frame % 2 == 1) {
                                graphics.setClip(0, this.bandY, this.images[1].getWidth(), this.images[1].getHeight());
                                graphics.drawImage(this.images[1], 0, this.bandY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (this.frame % 2 == 0) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.host.canvas.screenHeight);
                        }
                        break;
                    case 2:
                        // With phase2bLength 26, the image shows on frames 3 to 23 and scrolls
                        // left 2 pixels per frame, reaching x -20 at frame 13; frames outside that
                        // range flash white when even.
                        if (this.frame > 2 && this.frame < this.phase2bLength - 2) {
                            int step = this.frame - 3;
                            int imageX = -step * 2;
                            graphics.setClip(imageX, this.clipY, this.images[0].getWidth(), this.images[0].getHeight());
                            graphics.drawImage(this.images[0], imageX, this.clipY, Graphics.TOP | Graphics.LEFT);
                        } else if (this.frame % 2 == 0) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.host.canvas.screenHeight);
                        }
                        break;
                    case 3:
                        // Same staging as variant 3 of orbKind 0, but with its own RGB stripe
                        // colour and text sections starting at 4.
                        if (!this.finished) {
                            if (this.frame > 2) {
                                int step = this.frame - 3;
                                int[] stripeColor = new int[]{72, 62, 87};
                                int textY = (this.host.canvas.screenHeight - 32) / 2;
                                int textWidth = this.host.canvas.screenWidth - 30;
                                int textHeight = this.host.canvas.screenHeight - this.bandHeight - textY;
                                int section = this.subVariant + 4;
                                if (step < 10) {
                                    this.paintStripes(graphics, stripeColor, step);
                                    this.drawText(graphics, section, 15, textY, textWidth, textHeight);
                                } else if (step < 15) {
                                    graphics.setColor(0, 0, 0);
                                    graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.bandHeight);
                                    graphics.fillRect(0, this.host.canvas.screenHeight - this.bandHeight, this.host.canvas.screenWidth, this.bandHeight);
                                    this.drawText(graphics, section, 15, textY, textWidth, textHeight);
                                } else if (step < 20) {
                                    int[] black = new int[]{0, 0, 0};
                                    this.drawText(graphics, section, 15, textY, textWidth, textHeight);
                                    this.paintBand(graphics, black, textY - this.bandStep - 5, step - 15);
                                }
                            } else if (this.frame % 2 == 0) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, this.host.canvas.screenWidth, this.host.canvas.screenHeight);
                            }
                        }
                }
        }

    }

    /**
     * Height is bandStep times step, capped at bandHeight: step 3 gives 30 rows and step 7 gives
     * 50. Both stripes use the same height.
     */
    private void paintStripes(Graphics graphics, int[] color, int step) {
        int stripeHeight = 0;
        if ((stripeHeight = this.bandStep * step) >= this.bandHeight) {
            stripeHeight = this.bandHeight;
        }

        int bottomY = this.host.canvas.screenHeight - stripeHeight;
        graphics.setColor(color[0], color[1], color[2]);
        graphics.fillRect(0, 0, this.host.canvas.screenWidth, stripeHeight);
        graphics.fillRect(0, bottomY, this.host.canvas.screenWidth, stripeHeight);
    }

    private void drawText(Graphics graphics, int section, int x, int y, int width, int height) {
        // The section is read again from the resource on every render call, and the scroll text is
        // set again before each draw.
        String text = this.host.canvas.menu.readSection(section, "/cutScene.txt");
        this.host.canvas.setScrollText(text, x, y, width, height, 0);
        this.host.canvas.drawScrollText(graphics);
    }

    /**
     * Unlike paintStripes, the height is not capped; step 4 gives a 40-row band.
     */
    private void paintBand(Graphics graphics, int[] color, int y, int step) {
        int height = this.bandStep * step;
        graphics.setColor(color[0], color[1], color[2]);
        graphics.fillRect(0, y, this.host.canvas.screenWidth, height);
    }

    /**
     * Returns null when the image cannot be created, after printing the path.
     */
    private static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("In GameLogic Unable to Create Image. ----->" + path + "<-----is not found in res");
        }

        return image;
    }
}

/*
 * Draws and drives the front-end menus: a wrapping vertical carousel of items, a sliding page
 * strip whose pages hold option rows, scrolling help text or an exit confirmation, a three-section
 * tutorial, and a quit dialog. paintScreen and handleKey both dispatch on screenMode (0 carousel,
 * 1 page strip), and showingTutorial takes over painting while it is set. Both paths share
 * selectedIndex, cursor and the exitPrompt and animating flags. Whether a saved record exists
 * decides if "continue" is prepended, which shifts every page index up by one in painting, key
 * handling and help-text selection alike. All menu text goes through drawGlyphs, which cuts each
 * character out of a font strip by clipping.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu, tutorial and options menu screens of the game.
 */
public final class MainMenuScreen implements GameConstants {

    /**
     * Shared canvas that supplies screen size, the header image sadImage, scroll-text helpers,
     * sound, game state and the midlet; painting and key handling both reach through it.
     */
    public GameCanvas canvas;
    /**
     * What the carousel shows: givenItems as passed, or with "continue" placed at index 0 when a
     * saved record exists; rebuilt by setItems.
     */
    private String[] menuItems;
    /**
     * Last array passed to setItems, kept so open can rebuild menuItems after the saved-record
     * check may have changed.
     */
    private String[] givenItems;
    /**
     * Holds the menu font frames 0 to 2; row drawing uses images[1] for plain rows and images[2]
     * for the selected or cursor row.
     */
    public SpriteLoader fonts;
    /**
     * Index into menuItems; in screenMode 0 it is the centred carousel item, in screenMode 1 it is
     * the page shown, so its meaning shifts by one when hasSavedGame is true.
     */
    public int selectedIndex = 0;
    /** Cursor over the in-options sub-menu. */
    private int cursor = 0;
    /**
     * When true, screenMode 0 paints the quit dialog instead of the carousel and handleMenuKey
     * acts only on 11 (quit) and 12 (cancel).
     */
    private boolean exitPrompt = false;
    /**
     * Set by setItems from the record store; every index-based branch in painting, key handling
     * and showHelpText checks it to pick which numbering applies.
     */
    private boolean hasSavedGame = false;
    /**
     * Set by selectPrevious and selectNext so the next carousel paint draws one in-motion frame;
     * paintCarousel clears it after drawing that frame.
     */
    private boolean animating = false;
    /**
     * 0 is the carousel main menu, 1 the page strip; set by open.
     */
    public int screenMode = 0;

    /**
     * helpText4 to helpText6 are the bodies of the tutorial's three sections; helpText1 to
     * helpText3 feed the scrolling help pages through showHelpText. All six are numbered sections
     * of /details.txt.
     */
    public String helpText4;
    public String helpText5;
    public String helpText6;
    public String helpText1;
    public String helpText2;
    public String helpText3;
    /**
     * Rows of each page, indexed by selectedIndex; assigned only inside paintSubMenu, so a page
     * must have been painted before handleSubMenuKey reads its row count.
     */
    public String[][] subMenus;

    /**
     * Blur layers drawn above and below the carousel; blurImage3 appears only in the in-motion
     * frame.
     */
    public Image blurImage1;
    public Image blurImage2;
    public Image blurImage3;
    /**
     * Bar drawn behind the centred carousel item and behind the cursor row of option pages; its
     * height also sizes the filled band under it.
     */
    public Image crackImage;
    public Image arrowUpImage;
    public Image arrowDownImage;
    /**
     * Tutorial icons: patchImage is the backdrop of each section, while chakImage and the two orb
     * images are sheets cut down to one cell by clipping.
     */
    public Image patchImage;
    public Image chakImage;
    public Image goodOrbsImage;
    public Image badOrbsImage;
    /**
     * Page-strip images, loaded only by open(1, ...); paintSubMenu draws them, so the strip must
     * be entered through open.
     */
    public Image menuStripNormal;
    public Image menuStripOver;
    public Image menuCoverImage;

    /**
     * While true, paintScreen draws only the tutorial, and handleMenuKey sends 12 or 5 to
     * dismissing it and starting level 1.
     */
    public boolean showingTutorial = false;
    /**
     * When true, handleSubMenuKey still turns pages with keys 4 and 6 but ignores every other key;
     * the exit page's confirm clears it.
     */
    public boolean inputLocked = false;

    /**
     * Font strip for the unselected carousel items, loaded by this initializer before the
     * constructor body runs.
     */
    public Image menuFontImage = loadImage("/PNG/MenuFontStripoptmsd.png");

    /**
     * glyphOffsets[i] is glyph i's x position inside a font strip and glyphWidths[i] its width in
     * pixels; both hold 75 entries indexed by the mapping in glyphIndex and drawGlyphs. Example:
     * 'c' maps to 99 - 97 + 18 = 20, so it is cut from x 95 with width 6.
     */
    public static int[] glyphOffsets = new int[]{0, 4, 8, 13, 18, 22, 27, 30, 35, 40, 43, 48, 53, 58, 63, 68, 73, 78, 83, 89, 95, 101, 107, 113, 119, 125, 131, 133, 135, 141, 143, 153, 159, 165, 171, 177, 183, 189, 193, 199, 205, 215, 221, 227, 233, 238, 243, 248, 253, 258, 263, 268, 273, 278, 283, 288, 293, 298, 303, 308, 313, 318, 323, 328, 333, 338, 343, 348, 353, 358, 363, 368, 376, 378, 380};
    public static int[] glyphWidths = new int[]{4, 4, 5, 5, 4, 5, 3, 5, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6, 2, 10, 6, 6, 6, 6, 6, 6, 4, 6, 6, 10, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 8, 2, 1, 2};
    /**
     * One clip rectangle written by saveClip and read by restoreClip; only a single saved clip is
     * held at a time.
     */
    public int savedClipX;
    public int savedClipY;
    public int savedClipWidth;
    public int savedClipHeight;

    /**
     * Loads everything except the page-strip images: six text sections, blur, crack and arrow
     * images, three font frames and the tutorial icons. A font-frame failure is printed and
     * construction goes on; missing images are left null by loadImage.
     */
    public MainMenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
        canvas.setFullScreenMode(true);
        // Each call rereads /details.txt in full through readResource and cuts out one numbered
        // section.
        this.helpText1 = this.readSection(1, "/details.txt");
        this.helpText2 = this.readSection(2, "/details.txt");
        this.helpText3 = this.readSection(3, "/details.txt");
        this.helpText4 = this.readSection(4, "/details.txt");
        this.helpText5 = this.readSection(5, "/details.txt");
        this.helpText6 = this.readSection(6, "/details.txt");
        this.loadBlurImages();

        this.fonts = new SpriteLoader();

        try {
            // Paint code reads fonts.images[1] and images[2], so these frames must load for menu
            // text to draw.
            this.fonts.loadFrame("/PNG/menu", 0);
            this.fonts.loadFrame("/PNG/menu", 1);
            this.fonts.loadFrame("/PNG/menu", 2);
        } catch (Exception ex) {
            System.out.println("failed loading " + ex);
        }

        loadOrbImages();
    }

    /** Open a menu screen  section = screen mode, cursorIdx = initial selected item. */
    public final void open(int section, int cursorIdx) {
        // The quit prompt and animation flag are reset so the new screen starts on a plain frame.
        this.screenMode = section;
        this.selectedIndex = cursorIdx;
        this.exitPrompt = false;
        this.animating = false;
        // Only section 1, the page strip, uses these images; they are loaded again on every open
        // into it.
        if (section == 1) {
            this.menuStripNormal = this.loadImage("/PNG/HMStripNorOpB.png");
            this.menuStripOver = this.loadImage("/PNG/HMStripOvrOpB.png");
            this.menuCoverImage = this.loadImage("/PNG/HoriMenuCoverStrip.png");
        }
        // Rebuilding from givenItems refreshes the saved-record check; setItems must already have
        // been given a non-null array, since it reads items.length when a record exists.
        this.setItems(this.givenItems);
    }

    private void loadBlurImages() {
        this.blurImage1 = this.loadImage("/PNG/Blur1.png");
        this.blurImage2 = this.loadImage("/PNG/Blur2.png");
        this.blurImage3 = this.loadImage("/PNG/Blur3.png");
        this.crackImage = this.loadImage("/PNG/Grack.png");
        this.arrowUpImage = this.loadImage("/PNG/arrup.png");
        this.arrowDownImage = this.loadImage("/PNG/arrdwn.png");
    }

    public final void setItems(String[] items) {
        this.givenItems = items;
        // Any record in the "Record" store counts as a saved game. Example: items {a, b} with one
        // record gives {continue, a, b}, and every later index shifts up by one.
        if (this.canvas.game.state.store.getNumRecords("Record") > 0) {
            this.hasSavedGame = true;
            this.menuItems = new String[items.length + 1];
            this.menuItems[0] = "continue";
            for (int i = 0; i < items.length; i++) {
                this.menuItems[i + 1] = items[i];
            }
        } else {
            this.hasSavedGame = false;
            // Without records menuItems is the very array passed in, not a copy.
            this.menuItems = items;
        }
    }

    // ── Paint dispatch ─────────────────────────────────────────────────────
    public final void paintScreen(Graphics g) {
        // The tutorial flag is checked first, so it overrides whichever screenMode was active.
        if (this.showingTutorial) {
            this.paintTutorial(g);
        } else if (this.screenMode == 0) {
            this.paintMainMenu(g);
        } else if (this.screenMode == 1) {
            this.paintMenu(g);
        }
    }

    private void loadOrbImages() {
        this.patchImage = this.loadImage("/PNG/patch.png");
        this.chakImage = this.loadImage("/PNG/chakOp.png");
        this.goodOrbsImage = this.loadImage("/PNG/goodorbs.png");
        this.badOrbsImage = this.loadImage("/PNG/badorbs.png");
    }

    // ── Tutorial overlay ───────────────────────────────────────────────────
    private void paintTutorial(Graphics g) {
        // Black background.
        g.setColor(0);
        g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);

        // Two pixels wider than the screen and drawn from x -1, so the title bar's side edges fall
        // off-screen.
        int panelW = this.canvas.screenWidth + 2;

        // Panel background.
        g.setColor(131, 131, 131);
        // A 17-pixel bar whose last row is then overdrawn by the one-pixel border below.
        g.fillRect(-1, -1, panelW, 17);

        // Panel bottom border line.
        g.setColor(254, 254, 254);
        g.fillRect(-1, 16, panelW, 1);

        // Centred title.
        String title = "Tutorial";
        // Centred by subtracting the title's width from the screen width and halving.
        this.canvas.drawBitmapText(g, title, (this.canvas.screenWidth - GameCanvas.textWidth(title)) / 2, 2, this.canvas.fontImages.images[1]);

        // Body text width.
        int bodyW = this.canvas.screenWidth - 42 - 2;

        // ── Section 0: Patch ─────────────────────────────────────────────
        g.drawImage(this.patchImage, 0, 20 + (29 - this.patchImage.getHeight() / 2 - 2), Graphics.TOP | Graphics.LEFT);

        // Draw one frame of chakImage (clip + translate trick).
        int chakX = 8;
        // frameRects rows hold a cell's source x, y, width and height: the clip is set to the cell
        // size at the destination and the sheet is drawn shifted back by the source offset, so
        // only that cell shows. The icon is centred in a 29-pixel band below y 20.
        int chakY = 20 + (29 - GameConstants.frameRects[6][3] / 2 - 4);
        g.setClip(chakX, chakY, GameConstants.frameRects[6][2], GameConstants.frameRects[6][3]);
        g.drawImage(this.chakImage, chakX - GameConstants.frameRects[6][0], chakY - GameConstants.frameRects[6][1], Graphics.TOP | Graphics.LEFT);

        // Text block for patch section.
        String helpText = this.helpText4;
        // The full-screen clip must come back before the text, or the text would stay limited to
        // the icon cell.
        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        // Each section loads the shared scroll text and draws it at once, because the canvas holds
        // one text at a time; sections sit 58 pixels apart at y 20, 78 and 136, with text 2 pixels
        // lower.
        this.canvas.setScrollText(helpText, 42, 22, bodyW, 58, 1);
        this.canvas.drawScrollText(g);

        // ── Section 1: Good orbs ─────────────────────────────────────────
        g.drawImage(this.patchImage, 0, 78 + (29 - this.patchImage.getHeight() / 2 - 2), Graphics.TOP | Graphics.LEFT);

        int orbX = 8;
        // The orb icon is bottom-aligned in its band: y = 78 + 29 - cell height.
        int orbY = 78 + (29 - GameConstants.clipRects[13][3]);
        int orbW = GameConstants.clipRects[13][2];
        int orbH = GameConstants.clipRects[13][3];
        g.setClip(orbX, orbY, orbW, orbH);
        g.drawImage(this.goodOrbsImage, orbX - GameConstants.clipRects[13][0], orbY - GameConstants.clipRects[13][1], Graphics.TOP | Graphics.LEFT);

        helpText = this.helpText5;
        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        // The good-orb text box is 10 pixels narrower than the other two.
        this.canvas.setScrollText(helpText, 42, 80, bodyW - 10, 58, 1);
        this.canvas.drawScrollText(g);

        // ── Section 2: Bad orbs ──────────────────────────────────────────
        g.drawImage(this.patchImage, 0, 136 + (29 - this.patchImage.getHeight() / 2 - 2), Graphics.TOP | Graphics.LEFT);

        // Reuses orbX, orbW and orbH from the good-orb cell; only y moves down to the third band.
        orbY = 136 + (29 - GameConstants.clipRects[13][3]);
        g.setClip(orbX, orbY, orbW, orbH);
        g.drawImage(this.badOrbsImage, orbX - GameConstants.clipRects[13][0], orbY - GameConstants.clipRects[13][1], Graphics.TOP | Graphics.LEFT);

        helpText = this.helpText6;
        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        this.canvas.setScrollText(helpText, 42, 138, bodyW, 58, 1);
        this.canvas.drawScrollText(g);

        // "Next" text at bottom-right.
        this.canvas.drawBitmapText(g, "Next", this.canvas.screenWidth - this.textWidth("Next") - 3, this.canvas.screenHeight - 13, this.canvas.fontImages.images[1]);
    }

    // ── Sub-menu pages ─────────────────────────────────────────────────────
    private void paintMenu(Graphics g) {
        // Clears the screen and draws the header image, then the strip and the page body below it.
        g.setColor(0);
        g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        g.drawImage(this.canvas.sadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.paintSubMenu(g);
    }

    private void paintSubMenu(Graphics g) {
        // Both branches do the same work with page indices one apart: with a saved record index 0
        // is continue and 1 the tutorial, without one index 0 is the tutorial. Each builds its row
        // and label tables, slides the strip, highlights the current label, then draws the page
        // body.
        String[][] subMenuItems;

        if (this.hasSavedGame) {
            subMenuItems = new String[][]{{""}, {"", ""}, {"sound", "reset value"}, {"phone"}};
            this.subMenus = subMenuItems;

            // labelOffsets[i] is page i's label x within the strip image and labelWidths[i] its
            // width; they need an entry for every index paging can reach.
            int[] labelOffsets = new int[]{0, 0, 62, 105, 171, 203, 240, 285};
            int[] labelWidths = new int[]{0, 62, 43, 66, 32, 37, 45, 28};

            g.drawImage(this.menuCoverImage, 0, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Slides the strip so the selected label starts at x 60. Example: page 4 gives 60 -
            // 171 = -111.
            int stripOffset = 60 - labelOffsets[this.selectedIndex];
            // The clip keeps the strip copies inside the row, inset 15 pixels from each side of
            // the screen.
            g.setClip(15, this.canvas.sadImage.getHeight(), this.canvas.screenWidth - 30, this.menuStripNormal.getHeight());
            // Far-left offsets draw a second copy to the right when the first copy ends before the
            // right inset, so the strip appears to wrap; offsets of -4 or more (pages 0 to 2 here:
            // 60, 60 and -2) instead get a copy at -251 filling the left side.
            if (stripOffset < -4) {
                if (stripOffset + this.menuStripNormal.getWidth() < this.canvas.screenWidth - 15) {
                    g.drawImage(this.menuStripNormal, stripOffset + this.menuStripNormal.getWidth() - labelWidths[1] - 1, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.menuStripNormal, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.menuStripNormal, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(this.menuStripNormal, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.menuStripNormal, -251, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            // The cover is drawn again over the strip while the clip is still the strip row.
            g.drawImage(this.menuCoverImage, 0, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Clips to the label slot at x 60 with the selected label's width and draws the
            // highlighted strip at the same offset, so only the selected label shows its over
            // state; page 0 has width 0 here and gets no highlight.
            g.setClip(60, this.canvas.sadImage.getHeight(), labelWidths[this.selectedIndex], this.menuStripNormal.getHeight());
            g.drawImage(this.menuStripOver, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Restore clip to full screen after drawing the highlighted tile.
            g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);

            switch (this.selectedIndex) {
                case 2: // options list (Sound / Reset Value)
                case 3: // Phone (this index maps to subMenuItems[3] = {"phone"})
                    // Rows come from subMenuItems; the cursor row gets the crack bar, a filled
                    // band and the highlighted font frame.
                    for (int i = 0; i < subMenuItems[this.selectedIndex].length; i++) {
                        String text = subMenuItems[this.selectedIndex][i];
                        // Sound toggle shows on/off state appended.
                        if (this.selectedIndex == 2 && i == 0) {
                            // The sound row shows its state, for example "sound on"; the key
                            // handler repaints after a toggle so this text follows.
                            text = this.canvas.sound.enabled ? text + " on" : text + " off";
                        }

                        if (this.cursor == i) {
                            g.drawImage(this.crackImage, 54, 108 + i * 17, Graphics.TOP | Graphics.LEFT);
                            g.setColor(3224625);
                            g.fillRect(56, 110 + i * 17, this.canvas.screenWidth - 54, this.crackImage.getHeight() - 4);
                            this.drawText(g, text, 64, 112 + i * 18, this.fonts.images[2]);
                        } else {
                            this.drawText(g, text, 64, 112 + i * 18, this.fonts.images[1]);
                        }
                    }
                    // Soft-key label for acting on the cursor row.
                    this.canvas.drawBitmapText(g, "Select", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
                    break;

                case 4: // help text pages
                case 5:
                case 6:
                    // Text and scroll position were set earlier by showHelpText; the arrows show
                    // only when more text lies below or the view has scrolled down.
                    this.canvas.drawScrollText(g);
                    if (this.canvas.moreBelow) {
                        g.drawImage(this.arrowDownImage, this.canvas.screenWidth / 2 - 5, this.canvas.screenHeight - 7, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.canvas.scrollOffset > 0) {
                        g.drawImage(this.arrowUpImage, this.canvas.screenWidth / 2 - 5, this.canvas.sadImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
                    }
                    break;

                case 7: { // exit confirmation page
                    String line1 = "Do  you  want  to  exit";
                    // Two centred lines with a Yes soft key; the key handler's exit-page case acts
                    // on 11 or 5.
                    this.canvas.drawBitmapText(g, line1, (this.canvas.screenWidth - GameCanvas.textWidth(line1)) / 2 + 3, 122, this.canvas.fontImages.images[0]);
                    String line2 = "current  Session?";
                    this.canvas.drawBitmapText(g, line2, (this.canvas.screenWidth - GameCanvas.textWidth(line2)) / 2, 145, this.canvas.fontImages.images[0]);
                    this.canvas.drawBitmapText(g, "Yes", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
                    break;
                }
            }
        } else {
            // Without a saved record the tables lose the continue entry, so every page number is
            // one lower than in the branch above.
            subMenuItems = new String[][]{{""}, {"sound", "reset value"}, {"phone"}};
            this.subMenus = subMenuItems;

            int[] labelOffsets = new int[]{0, 62, 105, 171, 203, 240, 285};
            int[] labelWidths = new int[]{62, 43, 66, 32, 37, 45, 28};

            g.drawImage(this.menuCoverImage, 0, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            int stripOffset = 60 - labelOffsets[this.selectedIndex];
            g.setClip(15, this.canvas.sadImage.getHeight(), this.canvas.screenWidth - 30, this.menuStripNormal.getHeight());

            if (stripOffset < -4) {
                if (stripOffset + this.menuStripNormal.getWidth() < this.canvas.screenWidth - 15) {
                    g.drawImage(this.menuStripNormal, stripOffset + this.menuStripNormal.getWidth() - labelWidths[1] - 15, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.menuStripNormal, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.menuStripNormal, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(this.menuStripNormal, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.menuStripNormal, -251, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(this.menuCoverImage, 0, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(60, this.canvas.sadImage.getHeight(), labelWidths[this.selectedIndex], this.menuStripNormal.getHeight());
            g.drawImage(this.menuStripOver, stripOffset, this.canvas.sadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Restore clip to full screen after drawing the highlighted tile.
            g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);

            switch (this.selectedIndex) {
                // Index 0 is the tutorial in this numbering; paging skips it, so no page body is
                // drawn.
                case 0:
                    break;

                case 1: // Settings (sound toggle / reset)
                case 2: // Phone
                    for (int i = 0; i < subMenuItems[this.selectedIndex].length; i++) {
                        String text = subMenuItems[this.selectedIndex][i];
                        // Sound toggle shows on/off state appended.
                        if (this.selectedIndex == 1 && i == 0) {
                            text = this.canvas.sound.enabled ? text + " on" : text + " off";
                        }

                        if (this.cursor == i) {
                            g.drawImage(this.crackImage, 54, 108 + i * 17, Graphics.TOP | Graphics.LEFT);
                            g.setColor(3224625);
                            g.fillRect(56, 110 + i * 17, this.canvas.screenWidth - 54, this.crackImage.getHeight() - 4);
                            this.drawText(g, text, 64, 112 + i * 18, this.fonts.images[2]);
                        } else {
                            this.drawText(g, text, 64, 112 + i * 18, this.fonts.images[1]);
                        }
                    }
                    this.canvas.drawBitmapText(g, "Select", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
                    break;

                // Same help-page drawing as the saved branch, for indices 3 to 5.
                case 3: // help text pages
                case 4:
                case 5:
                    this.canvas.drawScrollText(g);
                    if (this.canvas.moreBelow) {
                        g.drawImage(this.arrowDownImage, this.canvas.screenWidth / 2 - 5, this.canvas.screenHeight - 7, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.canvas.scrollOffset > 0) {
                        g.drawImage(this.arrowUpImage, this.canvas.screenWidth / 2 - 5, this.canvas.sadImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
                    }
                    break;

                case 6: { // exit confirmation page
                    String line1 = "Do  you  want  to  exit";
                    this.canvas.drawBitmapText(g, line1, (this.canvas.screenWidth - GameCanvas.textWidth(line1)) / 2 + 3, 122, this.canvas.fontImages.images[0]);
                    String line2 = "current  Session?";
                    this.canvas.drawBitmapText(g, line2, (this.canvas.screenWidth - GameCanvas.textWidth(line2)) / 2, 145, this.canvas.fontImages.images[0]);
                    this.canvas.drawBitmapText(g, "Yes", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
                    break;
                }
            }
        }
    }

    // ── Main menu (carousel / exit dialog) ────────────────────────────────
    private void paintMainMenu(Graphics g) {
        // Carousel frame: background and header, fixed arrows at x 73, then the filled band and
        // crack bar under the centred item before the items themselves.
        if (!this.exitPrompt) {
            g.setColor(0);
            g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            g.drawImage(this.canvas.sadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.arrowUpImage, 73, 80, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.arrowDownImage, 73, 190, Graphics.TOP | Graphics.LEFT);
            g.setColor(3224625);
            g.fillRect(56, 127, this.canvas.screenWidth - 54, this.crackImage.getHeight() - 4);
            g.drawImage(this.crackImage, 54, 125, Graphics.TOP | Graphics.LEFT);
            this.paintCarousel(g);
        } else if (this.exitPrompt) {
            // The dialog paints only its own box and the bottom soft-key strip; nothing else is
            // cleared here.
            this.paintExitDialog(g);
        }
    }

    private void paintExitDialog(Graphics g) {
        int dialogW = 76;
        int dialogH = 36;
        // Centred on screen; for example a 176-pixel-wide screen gives dialogX = (176 - 76) / 2 =
        // 50.
        int dialogX = (this.canvas.screenWidth - dialogW) / 2;
        int dialogY = (this.canvas.screenHeight - dialogH) / 2;

        // Clipping to the box first keeps the rounded fill inside it.
        g.setClip(dialogX, dialogY, dialogW, dialogH);
        g.setColor(95, 95, 95);
        g.fillRoundRect(dialogX, dialogY, dialogW, dialogH, 10, 10);
        g.setColor(16777215);
        // The outline is one pixel smaller because a drawn rectangle covers width + 1 pixels,
        // which keeps its right and bottom edges inside the clip.
        g.drawRoundRect(dialogX, dialogY, dialogW - 1, dialogH - 1, 10, 10);
        this.canvas.drawBitmapText(g, "Do  you  want", dialogX + 7, dialogY + 7, this.canvas.fontImages.images[0]);
        this.canvas.drawBitmapText(g, "to exit?", dialogX + 20, dialogY + 19, this.canvas.fontImages.images[0]);

        int softKeyAreaH = 30;
        int softKeyAreaY = this.canvas.screenHeight - 15;
        // The strip starts 15 pixels above the bottom, so only 15 of its 30 rows are on screen; it
        // blanks the carousel's soft-key labels before Yes and No are drawn.
        g.setClip(0, softKeyAreaY, this.canvas.screenWidth, softKeyAreaH);
        g.setColor(0);
        g.fillRect(0, softKeyAreaY, this.canvas.screenWidth, softKeyAreaH);
        this.canvas.drawBitmapText(g, "Yes", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
        this.canvas.drawBitmapText(g, "No", this.canvas.screenWidth - this.textWidth("No") - 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight); // Restore full clip.
    }

    private void paintCarousel(Graphics g) {
        if (!this.animating) {
            // Rest frame: blur layers above and below, then the previous, selected and next items
            // at y 112, 130 and 148.
            g.drawImage(this.blurImage1, 64, 98, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage1, 64, 164, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage2, 64, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage2, 64, 178, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.crackImage, 54, 125, Graphics.TOP | Graphics.LEFT);

            int prevIndex;
            int nextIndex;
            // Neighbours wrap at both ends. Example: with 5 items and selectedIndex 0, prevIndex
            // is 4 and nextIndex is 1.
            if (this.selectedIndex == 0) {
                prevIndex = this.menuItems.length - 1;
            } else {
                prevIndex = this.selectedIndex - 1;
            }
            if (this.selectedIndex == this.menuItems.length - 1) {
                nextIndex = 0;
            } else {
                nextIndex = this.selectedIndex + 1;
            }

            this.drawText(g, this.menuItems[prevIndex], 64, 112, this.menuFontImage);
            this.drawText(g, this.menuItems[this.selectedIndex], 64, 130, this.fonts.images[2]);
            this.drawText(g, this.menuItems[nextIndex], 64, 148, this.menuFontImage);
            this.canvas.drawBitmapText(g, "Select", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
            this.canvas.drawBitmapText(g, "Exit", this.canvas.screenWidth - this.textWidth("Exit") - 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
        } else {
            // In-motion frame: three blur layers and the items moved up 5 pixels, with the next
            // item left out.
            g.drawImage(this.blurImage1, 64, 106, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage1, 64, 152, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage2, 64, 95, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage2, 64, 168, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage3, 64, 85, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.blurImage3, 64, 180, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.crackImage, 54, 125, Graphics.TOP | Graphics.LEFT);

            int prevIndex;
            if (this.selectedIndex == 0) {
                prevIndex = this.menuItems.length - 1;
            } else {
                prevIndex = this.selectedIndex - 1;
            }

            this.drawText(g, this.menuItems[prevIndex], 64, 107, this.menuFontImage);
            this.drawText(g, this.menuItems[this.selectedIndex], 64, 125, this.fonts.images[2]);
            this.canvas.drawBitmapText(g, "Select", 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);
            this.canvas.drawBitmapText(g, "Exit", this.canvas.screenWidth - this.textWidth("Exit") - 3, this.canvas.screenHeight - 15, this.canvas.fontImages.images[1]);

            // Cleared here so the following paint returns to the rest frame without another key.
            this.animating = false;
        }
    }

    // ── Key handling ───────────────────────────────────────────────────────
    /**
     * Route a key event to the appropriate screen handler.
     */
    public final void handleKey(int key) {
        // A screenMode other than 0 or 1 ignores keys.
        if (this.screenMode == 0) {
            this.handleMenuKey(key);
        } else if (this.screenMode == 1) {
            this.handleSubMenuKey(key);
        }
    }

    /**
     * Key codes as the branches use them: 2 up, 8 down, 5 fire, 11 the soft key labelled Select or
     * Yes, 12 the one labelled Exit or No. The quit prompt is handled first, plain navigation
     * next, and everything else reaches the last block.
     */
    private void handleMenuKey(int input) {
        if (this.exitPrompt) {
            // Any other key is ignored while the prompt is up.
            if (input == 11) {
                // Confirm yes: quit app.
                this.canvas.midlet.destroyApp(false);
                this.canvas.midlet.notifyDestroyed();
                return;
            }
            if (input == 12) {
                // Cancel.
                this.exitPrompt = false;
                return;
            }
        } else if (!this.exitPrompt && input != 11 && input != 5 && !this.showingTutorial) {
            // Moving the carousel also flags a one-frame animation and resets the cursor.
            if (input == 2) {
                this.selectPrevious();
                return;
            }
            if (input == 8) {
                this.selectNext();
                return;
            }
            if (input == 12 && !this.showingTutorial) {
                this.exitPrompt = true;
                return;
            }
        } else {
            // Tutorial dismiss (soft-key right or FIRE).
            if (this.showingTutorial && (input == 12 || input == 5)) {
                // Leaving the tutorial starts play. startTime and menuIndex are reset before
                // startLevel(1), so timing counts from the moment of dismissal.
                this.showingTutorial = false;
                this.canvas.game.startTime = System.currentTimeMillis();
                this.canvas.game.menuIndex = 0;
                this.canvas.game.startLevel(1);
                // The canvas's position for its current menu level is reset to 0 and the command
                // at that position is run.
                this.canvas.menuPositions[this.canvas.menuLevel] = 0;
                this.canvas.runCommand(this.canvas.menuLevel, this.canvas.menuPositions[this.canvas.menuLevel]);
                return;
            }

            // Key 11 during the tutorial also lands here, since only 12 and 5 dismiss it above.
            if (input == 5 || input == 11) {
                if (this.hasSavedGame) {
                    if (this.selectedIndex == 0) {
                        // Loads the most recently added record, whose id is the next record id
                        // minus one. It must hold nine comma-separated ints, which are passed in
                        // order to restoreState.
                        String rawRecord = new String(this.canvas.game.state.store.getRecord("Record", this.canvas.game.state.store.getNextRecordId("Record") - 1));
                        // The appended comma ends the ninth value so parseIntList can find it; a
                        // short or non-numeric record throws out of this method uncaught.
                        int[] fields = parseIntList(9, rawRecord + ",");
                        // A fresh GameHost replaces the current one before restoreState, so nothing
                        // from the previous game object carries over.
                        this.canvas.game.gameTimer.cancel();
                        this.canvas.game = new GameHost(this.canvas);
                        this.canvas.game.restoreState(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8]);
                        // fields[0] is both the first restoreState argument and the level started.
                        this.canvas.game.startLevel(fields[0]);
                        // Control passes to canvas screen 9.
                        this.canvas.screen = 9;
                    } else if (this.selectedIndex == 1) {
                        // Saved numbering: index 1 is the tutorial, 7 the quit prompt, and 2 to 6
                        // open their page.
                        this.showingTutorial = true;
                        this.exitPrompt = false;
                        this.canvas.game.resumeFromPause = false;
                    } else if (this.selectedIndex >= 2) {
                        if (this.selectedIndex == 7) {
                            this.exitPrompt = true;
                        } else {
                            this.exitPrompt = false;
                            this.open(1, this.selectedIndex);
                        }
                    }
                } else if (this.selectedIndex == 0) {
                    // Unsaved numbering: index 0 is the tutorial, 6 the quit prompt, and the rest
                    // open their page.
                    this.showingTutorial = true;
                    this.exitPrompt = false;
                } else if (this.selectedIndex == 6) {
                    this.exitPrompt = true;
                } else {
                    this.exitPrompt = false;
                    this.open(1, this.selectedIndex);
                }
                // Runs after every select so a help page opened here gets its text; for other
                // indices a null text is passed to setScrollText.
                this.showHelpText();
            }
        }
    }

    private void handleSubMenuKey(int key) {
        // Keys 4 and 6 turn pages before the lock is checked, so paging works while inputLocked.
        // The key then reaches the new page's case, where 4 and 6 match nothing, so a page turn
        // has no second effect.
        if (key == 4) {
            // Previous page.
            this.previousPage();
        } else if (key == 6) {
            // Next page.
            this.nextPage();
        }
        if (this.inputLocked) {
            return;
        }

        if (this.hasSavedGame) {
            switch (this.selectedIndex) {
                case 2:
                case 3:
                    switch (key) {
                        case 2: // Up
                            // Up from the first row wraps to the last and Down from the last wraps
                            // to the first; a one-row page stays on row 0.
                            if (this.cursor > 0) {
                                this.cursor--;
                            } else {
                                this.cursor = this.subMenus[this.selectedIndex].length - 1;
                            }
                            break;
                        case 5: // Fire
                        case 11: // Soft key
                            // Row 0 toggles sound on the settings page and opens the high-score
                            // screen on the phone page.
                            if (this.cursor == 0) {
                                if (this.selectedIndex == 2) {
                                    if (!this.canvas.sound.enabled) {
                                        this.canvas.sound.enabled = true;
                                        // Turning sound on plays sound 1 at once; turning it off
                                        // stops playback.
                                        this.canvas.sound.play((byte) 1);
                                    } else {
                                        this.canvas.sound.enabled = false;
                                        this.canvas.sound.stop();
                                    }
                                    // Repaints so the row text switches between on and off.
                                    this.canvas.repaint();
                                }
                                if (this.selectedIndex == 3) {
                                    // The canvas takes the midlet's score arrays for screen 5.
                                    this.canvas.highScoreNames  = this.canvas.midlet.scores.names;
                                    this.canvas.highScoreValues = this.canvas.midlet.scores.scores;
                                    this.canvas.screen = 5;
                                    this.canvas.midlet.display.setCurrent(this.canvas);
                                }
                            } else if (this.cursor == 1 && this.selectedIndex == 2) {
                                try {
                                    this.canvas.midlet.scores.clear();
                                } catch (Exception resetEx) {
                                    System.out.println("Error is Reset Value = " + resetEx);
                                }
                            }
                            break;
                        case 8: // Down
                            if (this.cursor < this.subMenus[this.selectedIndex].length - 1) {
                                this.cursor++;
                            } else {
                                this.cursor = 0;
                            }
                            break;
                    }
                    break;

                case 4:
                case 5:
                case 6:
                    // Up and down scroll the help text loaded by showHelpText.
                    if (key == 2) {
                        this.canvas.scrollUp();
                    }
                    if (key == 8) {
                        this.canvas.scrollDown();
                    }
                    break;

                case 7:
                    // Only Fire/SoftKey confirm leaving the session.
                    if (key == 11 || key == 5) {
                        if (this.hasSavedGame) {
                            // Returns to the carousel on the exit entry, unlocks input and
                            // switches the canvas to screen 4.
                            this.canvas.menu.open(0, 7);
                        } else {
                            this.canvas.menu.open(0, 6);
                        }
                        this.inputLocked = false;
                        this.canvas.screen = 4;
                        this.canvas.midlet.display.setCurrent(this.canvas);
                    }
                    break;
            }
        } else {
            // Same handling as above with every page index one lower.
            switch (this.selectedIndex) {
                case 0:
                    break;

                case 1:
                case 2:
                    switch (key) {
                        case 2: // Up
                            if (this.cursor > 0) {
                                this.cursor--;
                            } else {
                                this.cursor = this.subMenus[this.selectedIndex].length - 1;
                            }
                            break;
                        case 5: // Fire
                        case 11: // Soft key
                            if (this.cursor == 0) {
                                if (this.selectedIndex == 1) {
                                    if (!this.canvas.sound.enabled) {
                                        this.canvas.sound.enabled = true;
                                        this.canvas.sound.play((byte) 1);
                                    } else {
                                        this.canvas.sound.enabled = false;
                                        this.canvas.sound.stop();
                                    }
                                    this.canvas.repaint();
                                }
                                if (this.selectedIndex == 2) {
                                    this.canvas.highScoreNames  = this.canvas.midlet.scores.names;
                                    this.canvas.highScoreValues = this.canvas.midlet.scores.scores;
                                    this.canvas.screen = 5;
                                    this.canvas.midlet.display.setCurrent(this.canvas);
                                }
                            } else if (this.cursor == 1 && this.selectedIndex == 1) {
                                try {
                                    this.canvas.midlet.scores.clear();
                                } catch (Exception resetEx) {
                                    System.out.println("Error is Reset Value = " + resetEx);
                                }
                            }
                            break;
                        case 8: // Down
                            if (this.cursor < this.subMenus[this.selectedIndex].length - 1) {
                                this.cursor++;
                            } else {
                                this.cursor = 0;
                            }
                            break;
                    }
                    break;

                case 3:
                case 4:
                case 5:
                    if (key == 2) {
                        this.canvas.scrollUp();
                    }
                    if (key == 8) {
                        this.canvas.scrollDown();
                    }
                    break;

                case 6:
                    if (key == 11 || key == 5) {
                        if (this.hasSavedGame) {
                            this.canvas.menu.open(0, 7);
                        } else {
                            this.canvas.menu.open(0, 6);
                        }
                        this.inputLocked = false;
                        this.canvas.screen = 4;
                        this.canvas.midlet.display.setCurrent(this.canvas);
                    }
                    break;
            }
        }
    }

    // ── Utility ────────────────────────────────────────────────────────────
    /**
     * Parse a comma-delimited int list from a string.
     */
    private static int[] parseIntList(int count, String data) {
        // Walks the commas (char 44) with pos on the previous comma: the first value runs from 0
        // to the first comma after index 0, each later one from pos + 1 to the next comma.
        // Example: "12,5,7," with count 3 gives 12, then substring(3, 4) = 5, then substring(5, 6)
        // = 7. Every value, the last included, must end in a comma, or indexOf returns -1 and
        // substring throws.
        int[] out = new int[count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                out[i] = Integer.parseInt(data.substring(pos, data.indexOf(44, pos + 1)));
            } else {
                out[i] = Integer.parseInt(data.substring(pos + 1, data.indexOf(44, pos + 1)));
            }
            pos = data.indexOf(44, pos + 1);
        }
        return out;
    }

    private void selectPrevious() {
        // Wraps from 0 to the last item; the cursor resets so a page opened afterwards starts on
        // its first row.
        this.animating = true;
        if (this.selectedIndex > 0) {
            this.selectedIndex--;
        } else {
            this.selectedIndex = this.menuItems.length - 1;
        }
        this.cursor = 0;
    }

    private void selectNext() {
        this.animating = true;
        if (this.selectedIndex < this.menuItems.length - 1) {
            this.selectedIndex++;
        } else {
            this.selectedIndex = 0;
        }
        this.cursor = 0;
    }

    private void previousPage() {
        // Pages cycle only over page-strip indices: 1 to last without a save, 2 to last with one.
        // Example: no save and 7 items, page 1 goes to 6. The new page's help text is loaded at
        // once.
        if (!this.hasSavedGame) {
            if (this.selectedIndex > 1) {
                this.selectedIndex--;
            } else {
                this.selectedIndex = this.menuItems.length - 1;
            }
        } else {
            if (this.selectedIndex > 2) {
                this.selectedIndex--;
            } else {
                this.selectedIndex = this.menuItems.length - 1;
            }
        }
        this.cursor = 0;
        this.showHelpText();
    }

    private void nextPage() {
        // Past the last page wraps to 1, or to 2 with a save; for example with a save and 8 items,
        // page 7 goes to 2.
        if (!this.hasSavedGame) {
            if (this.selectedIndex < this.menuItems.length - 1) {
                this.selectedIndex++;
            } else {
                this.selectedIndex = 1;
            }
        } else {
            if (this.selectedIndex < this.menuItems.length - 1) {
                this.selectedIndex++;
            } else {
                this.selectedIndex = 2;
            }
        }
        this.cursor = 0;
        this.showHelpText();
    }

    private void showHelpText() {
        // Picks helpText1 to helpText3 for the three help pages in either numbering, or null for
        // any other page.
        String text = null;
        if (this.hasSavedGame) {
            if (this.selectedIndex == 4) {
                text = this.helpText1;
            } else if (this.selectedIndex == 5) {
                text = this.helpText2;
            } else if (this.selectedIndex == 6) {
                text = this.helpText3;
            }
        } else if (this.selectedIndex == 3) {
            text = this.helpText1;
        } else if (this.selectedIndex == 4) {
            text = this.helpText2;
        } else if (this.selectedIndex == 5) {
            text = this.helpText3;
        }
        // The scroll box starts at x 15, y 108 and spans the screen width minus 30; its height is
        // the screen height minus the header height minus 75.
        this.canvas.setScrollText(text, 15, 108, this.canvas.screenWidth - 30,
                this.canvas.screenHeight - this.canvas.sadImage.getHeight() - 75, 0);
    }

    /**
     * Finds the first "#n#" marker and the next one after it and returns the text between.
     * Example: "#1#Hi#1#" gives start 0, end 6 and "Hi". The +3 skips a three-character marker,
     * which holds for single digits such as 1 to 6; a missing marker, or an empty resource, makes
     * substring throw.
     */
    public final String readSection(int sectionIndex, String resourcePath) {
        String data = this.readResource(resourcePath);
        int start = data.indexOf("#" + sectionIndex + "#");
        int end = data.indexOf("#" + sectionIndex + "#", start + 1);
        return data.substring(start + 3, end);
    }

    /**
     * Reads one byte at a time and casts each to a char, so every byte becomes one character; a
     * missing resource gives an empty string, and a read error prints the path and returns what
     * was read so far.
     */
    private String readResource(String path) {
        String content = "";
        try {
            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream(path)) != null) {
                int ch;
                while ((ch = stream.read()) != -1) {
                    content = content + (char) ch;
                }
                stream.close();
            }
        } catch (Exception ex) {
            System.out.println("Given -----> " + path + " <----- File is Not Exist In res Folder");
        }
        return content;
    }

    /**
     * Returns null after printing the path when Image.createImage throws, so any image field here
     * may be null if its file is absent.
     */
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  Can Not Create Image ----->  " + path + "  <----- it does not exist in Res");
        }
        return image;
    }

    /**
     * Maps each char the same way as glyphIndex, except that unmapped characters are skipped
     * without advancing. A space moves on by its width alone; any other glyph resets the clip to
     * the saved one, narrows it to an 11-pixel-high cell and draws the strip shifted left, then
     * moves on by width + 1.
     */
    private void drawGlyphs(Image source, Graphics g, int drawX, int drawY, String text) {
        try {
            this.saveClip(g);

            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                int outGlyphIndex = -1;

                // Characters 40 to '9' take glyphs 0 to 17, 'a' to 'z' 18 to 43, and '@' to '[' 44
                // to 71; e.g. 'A' is 65 - 64 + 44 = 45. Later checks win: '@' first gets 44 and
                // then 71, and '?' takes 44.
                if (ch >= 40 && ch <= '9') {
                    outGlyphIndex = ch - 40;
                }
                if (ch >= 'a' && ch <= 'z') {
                    outGlyphIndex = ch - 97 + 18;
                }
                if (ch >= '@' && ch <= '[') {
                    outGlyphIndex = ch - 64 + 44;
                }
                if (ch == '@') {
                    outGlyphIndex = 71;
                }
                if (ch == '`') {
                    outGlyphIndex = 72;
                }
                if (ch == ':') {
                    outGlyphIndex = 73;
                }
                if (ch == ' ') {
                    outGlyphIndex = 74;
                }
                if (ch == '?') {
                    outGlyphIndex = 44;
                }

                if (outGlyphIndex >= 0) {
                    if (outGlyphIndex == 74) {
                        drawX += glyphWidths[outGlyphIndex]; // space: advance only
                    } else {
                        // clipRect only narrows the current clip, so the saved clip is restored
                        // first or each cell would be cut by the one before.
                        this.restoreClip(g);
                        if (outGlyphIndex >= 0) {
                            g.clipRect(drawX, drawY, glyphWidths[outGlyphIndex], 11);
                            // Shifts the whole font strip left by the glyph's x offset so that
                            // only its column lands inside the clipped cell.
                            g.drawImage(source, drawX - glyphOffsets[outGlyphIndex], drawY, Graphics.TOP | Graphics.LEFT);
                            drawX += glyphWidths[outGlyphIndex] + 1;
                        }
                    }
                }
            }

            // Leaves the caller's clip as it was on entry.
            this.restoreClip(g);
        } catch (Exception ex) {
            // An exception is printed and drawing stops at that character.
            ex.printStackTrace();
        }
    }

    /**
     * Public entry point that reorders arguments for drawGlyphs; sourceImage picks the font strip,
     * e.g. fonts.images[2] for a highlighted row.
     */
    public final void drawText(Graphics g, String text, int x, int y, Image sourceImage) {
        this.drawGlyphs(sourceImage, g, x, y, text);
    }

    private void saveClip(Graphics g) {
        this.savedClipX = g.getClipX();
        this.savedClipY = g.getClipY();
        this.savedClipWidth = g.getClipWidth();
        this.savedClipHeight = g.getClipHeight();
    }

    private void restoreClip(Graphics g) {
        g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }

    private static int glyphIndex(char ch) {
        // Starts at 74, the space glyph, so any unmapped character such as '!' counts as a space;
        // the checks below mirror drawGlyphs.
        int idx = 74;
        if (ch >= 40 && ch <= '9') {
            idx = ch - 40;
        }
        if (ch >= 'a' && ch <= 'z') {
            idx = ch - 97 + 18;
        }
        if (ch >= '@' && ch <= '[') {
            idx = ch - 64 + 44;
        }
        if (ch == '@') {
            idx = 71;
        }
        if (ch == '`') {
            idx = 72;
        }
        if (ch == ':') {
            idx = 73;
        }
        if (ch == ' ') {
            idx = 74;
        }
        if (ch == '?') {
            idx = 44;
        }
        return idx;
    }

    public static int textWidth(String text) {
        // Sums width + 1 for every character, spaces and unmapped ones included, whereas
        // drawGlyphs moves a space on by its width alone and skips unmapped ones. Example: "No"
        // gives 'N' = 58 for 5 + 1 and 'o' = 32 for 6 + 1, total 13, so the No label sits at
        // screenWidth - 16.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int outGlyphIndex;
            if ((outGlyphIndex = glyphIndex(ch)) >= 0) {
                width += glyphWidths[outGlyphIndex] + 1;
            }
        }
        return width;
    }
}

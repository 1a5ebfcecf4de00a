/*
 * Runs the menu side of a MIDP game on one full-screen Canvas, with the byte field screen as a
 * state machine that paint, keyPressed, selectAction and backAction all switch on: intro logos
 * (1), sound question (2), splash (3), main menu (4), high scores (5), about and help (6, 7), the
 * game (9), synopsis (10) and a blank start (11). Keys pass through mapKey to keypad numbers, soft
 * keys become 11 and 12, and screen 9 forwards raw codes to GameHost. Help text is paged by
 * layoutText and drawTextBox, the synopsis wrapped by wrapScrollText and drawn with the bitmap
 * glyph tables; both write the shared linesPerPage.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas {

    /**
     * Owning MIDlet; it supplies the score store read for high scores, receives the name Form's
     * commands and is destroyed from the exit prompt.
     */
    public GameMidlet               midlet;
    /**
     * Sound helper; its enabled flag is flipped by the sound question, the menu toggle and the
     * option list, and play is passed a track number (0 or 1 here).
     */
    public SoundPlayer              sound;
    /**
     * Menu helper built with this canvas; drawMenu hands it the item list and lets it paint, and
     * keys on screen 4 go to its handleKey.
     */
    public MainMenuScreen           menu;
    /** The game driver */
    public GameHost                 game;
    // fonts
    public SpriteLoader             fontImages;
    
    /** Blink state of the splash prompt */
    private byte                    blinkState  = 1;

    /** Current virtual Screen */
    public byte                     screen;
    
    /** Current device Screen size */
    public int                      screenWidth;
    /**
     * screenHeight is fixed at 208 by the constructor instead of being read from the device, while
     * screenWidth comes from getWidth().
     */
    public int                      screenHeight;
    
    /**
     * Counts tick calls on screen 1, stopping at 40: up to 20 a first image is shown, after that
     * the logo, and at 40 drawIntro moves to screen 2 and resets it to 0.
     */
    public int                      introFrame;
    /* The short intro visuals */
    public Image                    logo;
    /**
     * Loaded by loadImages(3) and drawn at the origin on screen 3; nothing here frees it.
     */
    public Image                    splash;
    /**
     * Drawn centred against the bottom edge of the splash screen.
     */
    public Image                    copyrightImage;
    /**
     * Loaded once by the constructor and drawn at the top right of screens 2 and 10; its height
     * anchors the text placed under it, so those screens need it to be non-null.
     */
    public Image                    sadImage;
    
    /** Bold font for  higlighted menu text */
    public Font                     boldFont    = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    /** Plain font for  other menu  text */
    public Font                     plainFont   = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    /** Menu table ( Level 1 )*/
    public String[][]               menuTable   = new String[12][13];
    /** List of items in the level 1 menu */
    public String[]                 menuItems;
    public byte[]                   menuPositions = new byte[]{ 0, 0, 0 };
    /**
     * Row of menuTable shown as the current menu; the code here only ever sets it to 0.
     */
    public int                      menuLevel;
    
    /** Exit  flag ( sub screen ) */
    public boolean                  exitPrompt;
    /**
     * 0 highlights Yes and 1 highlights No in the exit prompt; up or down toggles it and
     * selectAction acts on it.
     */
    public byte                     exitSelection;           

    // ranking submission 
    public boolean                  nameEditing;
    /**
     * Number of entries the up and down keys cycle through while nameEditing is set;
     * handleOptionChoice has cases for indices 0 to 2.
     */
    public int                      scoreCount  = 3;
    /**
     * Highlighted entry, wrapping from 0 to scoreCount - 1 and back.
     */
    public int                      selectedScore;

    /**
     * Set by option 2; while set, select returns to the main menu and back returns to the option
     * list.
     */
    public boolean                  awaitingName;
    /* Currently loaded Text File */
    public Font                     textFont;
    /**
     * Bold medium font for the text box title, set up in layoutText.
     */
    public Font                     titleFont;
    
    // attribs that control the layout of the text box
    public short                    headerHeight    = 0;
    /**
     * Outer width of the text box; layoutText raises it to at least four 'W' widths plus both
     * paddings, and to the title width.
     */
    public int                      boxWidth        = 0;
    
    /**
     * Outer height, raised to fit at least one line, both paddings and the title header.
     */
    public int                      boxHeight       = 0;
    
    /**
     * boxWidth less both paddings; the width each laid-out line must fit in.
     */
    public int                      boxInnerWidth   = 0;
    
    /**
     * boxHeight less both paddings and the header; divided by lineHeight it gives linesPerPage.
     */
    public int                      boxInnerHeight  = 0;
    
    public int                      padding         = 0;

    /**
     * 1-based position in the text: a page number when paged, otherwise the number of the first
     * visible line plus one.
     */
    public int                      page            = 1;
    
    /**
     * Index into lineRanges of the first line drawn, derived from page: (page - 1) * linesPerPage
     * when paged, page - 1 otherwise.
     */
    public int                      firstLine       = 0;
    
    /**
     * Lines that fit at once; written by layoutText for the text box and by the scroller methods,
     * so it holds whichever ran last.
     */
    public int                      linesPerPage;
    
    /**
     * When false, each down key moves the text box by one line instead of one page.
     */
    public boolean                  paged           = false;
    
    /**
     * Font height plus one pixel of spacing between text box lines.
     */
    public short                    lineHeight      = 0;
    
    /**
     * Each entry is a String parsed back in drawTextBox with indexOf(',') and Integer.parseInt;
     * the range indexes textChars.
     */
    public Vector                   lineRanges;                 // entries like this: lineStart,lineLength

    /**
     * True once the lines from firstLine to the end fit in one box, i.e. firstLine + linesPerPage
     * > lineRanges.size() - 1; down keys are ignored while set.
     */
    public boolean                  atLastPage      = false;

    public String                   title           = "";
    
    /**
     * Characters of the loaded text resource up to and including its closing '#', read by
     * layoutText.
     */
    public char[]                   textChars;

    // highscore var
    public String[]                 highScoreNames;
    /**
     * Parallel to highScoreNames: entry i is the score of name i, and a null name marks the end of
     * the filled entries.
     */
    public int[]                    highScoreValues;

    /** Name capture Form */
    public Form                     nameForm;
    /** Commands for the capture  Form */
    public Command                  submitCommand;
    /**
     * Both commands go to the midlet, which is the Form's command listener.
     */
    public Command                  cancelCommand;
    /** TextFields for the capture  Form */
    public TextField                nameField;

    public TextField                scoreField;
    /**
     * Empty item appended below the name field.
     */
    public StringItem               nameInfo;

    /** Timer task */
    public Timer refreshTimer;

    //For scroller

    public String                   detailsText;
    /**
     * 0 centres each scrolled line on the screen, 1 starts it at textX; other values draw nothing.
     */
    public int                      drawMode        = 0;

    /**
     * Index in lines of the first visible scrolled line; reset to 0 on each wrap.
     */
    public int                      scrollOffset    = 0;
    /**
     * Set by drawScrollLines when a line remains below the visible ones; scrollDown only moves
     * while it is true.
     */
    public boolean   moreBelow    = false;    

    /**
     * After wrapping this holds the text with a '|' at each line break.
     */
    public String   scrollText; 
    /**
     * Pixel height of the scroll area; scrollHeight / 10 is the visible line count, so the start
     * value 41 gives 4 lines until wrapScrollText replaces it.
     */
    public int     scrollHeight     = 48 - 7;

    /**
     * textY is the top of the first scrolled line in both draw modes; textX is only used by draw
     * mode 1.
     */
    public int     textX, textY;						// top left corner of the scrolled text

    /**
     * Wrapped lines of scrollText, rebuilt by each wrapScrollText call.
     */
    public Vector  lines    = new Vector(1);

    // saved clip rectangle
    public int     clipX, clipY, clipWidth, clipHeight;
    
    /**
     * Adds the finished game's totalScore under playerName to the midlet's score store, then sorts
     * the filled entries by score, highest first; an empty name does nothing at all.
     */
    public final void loadScores( String playerName ){
        if( !playerName.equals( "" ) ){
            // add and load
            midlet.scores.add( playerName, game.totalScore );
            // The store's arrays are taken by reference, not copied, so the sort below reorders
            // the store's own names and scores together.
            highScoreNames =  midlet.scores.names;
            highScoreValues = midlet.scores.scores;
            byte c =0;
            // Counts filled entries, stopping at the first null name or at 5, so the arrays need
            // at least five slots or a null within them.
            for( c=0 ;c<5 && highScoreNames[c]!=null; c++);
            
            // sort
            for(int i=0;i<c-1;i++)
            {
                // Exchange sort: each later entry with a strictly higher score swaps into slot i,
                // so equal scores keep their order. E.g. scores 10, 30, 20: i=0 swaps in 30 giving
                // 30, 10, 20; i=1 swaps in 20 giving 30, 20, 10.
                for(int j=i+1;j<c;j++)
                {
                    if(highScoreValues[j]  > highScoreValues[i]){

                        int temp_value=highScoreValues[i];
                        highScoreValues[i]=highScoreValues[j];
                        highScoreValues[j]=temp_value;

                        // Names are swapped in step with scores so each pair stays together.
                        String temp_name = highScoreNames[i];
                        highScoreNames[i] = highScoreNames[j];
                        highScoreNames[j] = temp_name;
                    }            
                }
            }
        }
    }
    // ================================================================================================
    public GameCanvas( GameMidlet owner ){
        // Builds the helpers, the name-entry Form and the font strips, then sets screen 11 and
        // schedules the refresh timer last, so the timer starts only after these fields are set.
        this.midlet = owner;    // owner reference
        menu = new MainMenuScreen( this );
        sound = new SoundPlayer( this ); // Loads up soundplayer..!!
        game = new GameHost( this );     // Creates the game screen..!!

        screenWidth = getWidth(); screenHeight = 208;
            
        setFullScreenMode(true);

        // Holds the two font strips: images[0] draws body text and prompts, images[1] headings and
        // soft key labels.
        fontImages = new SpriteLoader();
        
        nameForm = new Form( "" );
        // At most 5 characters.
        nameField = new TextField("Enter Your Name","",5, TextField.ANY);
        nameInfo = new StringItem( "" , "");
        submitCommand = new Command( "Submit", Command.OK, 1 ); 
        cancelCommand = new Command( "Cancel", Command.CANCEL, 2 );
      
        nameForm.append( nameField );
        nameForm.append( nameInfo );    
        nameForm.addCommand( submitCommand );
        nameForm.addCommand( cancelCommand );
        // Submit and Cancel on the name Form are handled by the midlet, not by this canvas.
        nameForm.setCommandListener( midlet );
        
        // Any failure here is printed and skips the rest of the block, so a failed font load
        // leaves detailsText and sadImage null.
        try{
            fontImages.loadFrame("/PNG/instructionfont",0);
            fontImages.loadFrame("/PNG/instructionfont",1);
                       
            // The text read here is what setScrollText later wraps for the synopsis screen.
            detailsText = menu.readSection( 7, "/details.txt" );
        
            sadImage = MainMenuScreen.loadImage("/PNG/sad.png");
        }
        catch(Exception e)
        {
            System.out.println("failed loading " + e);
        }
           
        // Screen 11 paints nothing and no key handled in this class changes it.
        screen = 11;

        // swing up the clock!!
        refreshTimer = new Timer();
        // UpdateTask receives this canvas; it first runs after 100 ms, then every 100 ms on the
        // Timer's own thread.
        refreshTimer.schedule( new UpdateTask(this), 100, 100 );
      
        setFullScreenMode(true);  
    }

    // ================================================================================================
    public final void tick(){
        // Advances the timed parts of the intro screens and requests a repaint on every call,
        // whatever the screen; every exception, including an interrupted sleep, is swallowed.
        try{
            switch( screen ){
                
                // On screen 1 frames are counted up to a cap of 40; drawIntro watches for 40 to
                // leave the screen.
                case 1:  introFrame++;     // intro logos
                    if( introFrame >= 40 )
                        introFrame = 40;
                    break;
                
                case 3:{                   // splash
                    // Sleeps in the calling thread, so on the splash each call takes about two
                    // seconds and the prompt toggles at that pace.
                    Thread.sleep( 2000 );
                    
                    // blinkState 2 means the splash was left; otherwise 0 and 1 alternate, and
                    // drawPressPrompt draws only on 0.
                    if( blinkState != 2 ){
                        if( blinkState == 0 )
                            blinkState = 1;
                        else
                            blinkState = 0;
                    }
                }   break;
            }
            
            repaint();
        }
        catch( Exception e ){}
    }

    // ================================================================================================
    public final void showNotify(){
        // Restarts track 0 whenever the canvas becomes visible and sound is on.
        if( sound.enabled )
            sound.play( (byte)0 );
    }
    public final void hideNotify(){
        sound.stop();
        // Sound always stops when the canvas is hidden. A game in play on screen 9 is also paused,
        // and its elapsed time since stageStartTime is kept in milliseconds, cut to int.
        if( game != null  && screen == 9 && game.state.mode == 0 && !game.paused ){
            game.paused = true;
            // The paused state starts with no exit confirmation pending and menuIndex at 0.
            game.confirmingExit   = false;
            game.menuIndex = 0;
            game.pausedElapsed =  (int)( System.currentTimeMillis() - game.stageStartTime );
        }
    }
    /**
     * Reads a menu resource into menuTable: one row per line, fields split on ',', ending where a
     * line starts with '#'. The character opening each line is only tested for '#' and not stored,
     * and the closing '\n' (with any '\r' before it) stays in the last field: the line
     * "*Play,Help" gives the row "Play", "Help\n". More than 12 rows, more than 12 commas in a
     * line, or a missing resource throws an exception that is caught silently, leaving the table
     * partly filled.
     */
    private void loadMenuTable( String fileName ){
        int c = 0, i = 0, row=0;
        InputStream inputStream = getClass().getResourceAsStream("/" + fileName) ;
        
        try
        {
            c = inputStream.read();
            while( (char)c != '#' ){
                menuTable[row][0] = "";
                while( (char)c != '\n' ){
                    c = inputStream.read();
                    if( (char)c == ',' )
                    {
                        menuTable[row][++i] = new String();
                    }
                    else
                    {
                        menuTable[row][i] = new StringBuffer().append(  menuTable[row][i] ).append( (char)c ).toString();
                    }
                }
                i = 0;
                row++;
                c = inputStream.read();
            }
            inputStream.close();
        }
        catch( Exception e ){}
        System.gc();
    }

    // ============================================================================
    public final void loadImages( byte screen ){
        try{
            switch( screen ){
                case 3:{
                    splash = Image.createImage( "/splash.png" );
                    copyrightImage = Image.createImage( "/copyRight.png" );
                    break;
                }
                case 1:{
                    logo = Image.createImage( "/logo.png" );
                    break;
                }
            }
        }
        catch( Exception e ){
            System.out.println( "Exception in the loading of  " + screen + " images " + e );
        }
    }

    /**
     * Only screen 1 frees anything (the logo); calls for 2 and 3 leave every image in place.
     */
    private void unloadImages( byte screen ){
        /* Unload Unwanted images */
        try{
            switch( screen ){
                case 1: /* free up the logo */{
                    logo = null;
                    break;
                }
            }
        }
        catch( Exception e ){
            System.out.println( "Exception in the unloading of  " + screen + " images " + e );
        }
    }

    /**
     * Puts the text box layout back to defaults before each layout, notably page to 1, so every
     * newly opened text starts at its top.
     */
    private void resetTextState(){
        headerHeight = 0;    
        boxWidth = 0;
        boxHeight = 0;
        boxInnerWidth = 0;
        boxInnerHeight = 0;
        padding = 0;
        page = 1;
        firstLine = 0;
        paged = false;
        lineHeight = 0;
        atLastPage = false;
        title = "";
    }

    // ============================================================================
    private void layoutText( String resourceId, Font font, int width, int height, int padding_p, String title_p, boolean paged_p ){
        // Lays a text resource out for the text box: reads it into textChars, sizes the box,
        // splits the characters into lines that fit boxInnerWidth, stores each as a "start,length"
        // String in lineRanges, then sets firstLine and atLastPage for page 1. A '|' in the text
        // forces a break and the text ends at '#'.
        resetTextState();
        //Actual text to be included
        InputStream temp = getClass().getResourceAsStream("/" + resourceId) ;
        // readBytes starts at 1 so it also counts the closing '#': for "ab#" it reads a (2), b
        // (3), then stops at '#', giving 3.
        int readBytes=1, i = 0;
        textChars = new char[1];
        
        // Only IOException is caught; a missing resource makes the stream null, and the
        // NullPointerException from read goes to the caller.
        try{
            while( temp.read() != '#' ) 
                readBytes++; // scan the input stream to calculate the size of the file
            
            // The stream cannot be rewound, so it is closed and the resource opened again for the
            // real read.
            temp.close();

            // restart and read  the text file properly
            InputStreamReader inputStreamReader = new InputStreamReader(getClass().getResourceAsStream("/" + resourceId) );
            // The count is in bytes while the reader decodes characters with the default encoding;
            // for single-byte text textChars ends with the '#'.
            textChars = new char[readBytes];
            int charsRead = 0, n;
            // read may return fewer characters than asked, so it loops until the array is full or
            // the stream ends.
            while( charsRead < readBytes && ( n = inputStreamReader.read( textChars, charsRead, readBytes - charsRead ) ) > 0 )
                charsRead += n;
            inputStreamReader.close(); // texts from the file loaded as a character array
        }
        catch( IOException e ){
            System.out.println( "Exception thrown in reading file :" + e );
        }

        textFont = font;
        lineHeight = ( short )( textFont.getHeight() + 1 );
        
        titleFont = Font.getFont( textFont.getStyle(),Font.STYLE_BOLD,Font.SIZE_MEDIUM );
        short titleHeight =( short )titleFont.getHeight();
        
        title = title_p;
        short titleWidth = 0;
        headerHeight = 0;
        if( title != "" ){
            // A title reserves its font height plus 2 pixels at the top of the box.
            headerHeight = ( short )( titleHeight +  2 );
            titleWidth = ( short )( titleFont.stringWidth( title ) + ( padding << 1 ) );
        }
        else headerHeight = 0;
        

        boxWidth = width;
        boxHeight = height;
        
        paged = paged_p;
        
        padding = padding_p;

        // Minimum sizes: four 'W' widths plus both paddings across, one line plus paddings and
        // header down. E.g. if 'W' is 7 px wide and padding is 5, the box is at least 28 + 10 = 38
        // px wide.
        if( boxWidth < ( textFont.charWidth( 'W' )<<2 ) + ( padding << 1 ) )
            boxWidth = ( textFont.charWidth( 'W' )<<2 ) + ( padding << 1 );
        if( boxHeight < lineHeight + ( padding << 1 ) + headerHeight  )
            boxHeight = lineHeight + ( padding << 1 ) + headerHeight; // pad * 2 to link in top n bottom padding
        if( boxWidth <=titleWidth )
            boxWidth = titleWidth;

        int characterWidth = 0, tCharWidth = 0, lineStart = 0, lineLength = 1, line_var = 1, recPageNum = 1, lines_var = 0;
        int sectionLen = textChars.length;
        boxInnerWidth = boxWidth - ( padding << 1 );
        boxInnerHeight = boxHeight - ( padding << 1 ) - headerHeight;
        // E.g. an inner height of 50 with lineHeight 12 fits 4 lines.
        linesPerPage = boxInnerHeight / lineHeight;  // returns floor
        lineRanges = new Vector( 1 );

        // Adds each character's width to characterWidth and closes a line at each '|' or when the
        // width passes boxInnerWidth. line_var and recPageNum start at 1 and, when equal, only
        // change together, so the recording branch is the one taken and lineRanges receives every
        // line of the text.
        for( i = 0; i < sectionLen; i++ ){
            if( textChars[ i  ] != '|'  )
                characterWidth += textFont.charWidth( textChars[ i  ] );

            /* A '|' character ends the current line */
            if( textChars[ i  ] == '|' ){
                /* Only lines of the page being recorded are stored */
                if( line_var == recPageNum ){
                    // The range ends just before the '|', so the '|' itself is never drawn.
                    lineRanges.addElement( new StringBuffer().append( lineStart ).append( "," ).append( i - lineStart ).toString() );
                    lines_var++;
                }
                else
                    line_var++;
                // The next line starts right after the '|'; the extra i++ makes the loop skip that
                // character's width, though it is still drawn as part of the next line.
                lineStart = i + 1;
                i++;
                characterWidth = 0;
            }
            
            /* The line got wider than the box: break it */
            else if( characterWidth > boxInnerWidth ){
                /* Inside a word: step back to the previous space if the word fits on a line */
                if( textChars[i] != ' ' && textChars[i] != '#'  ) {
                    // Walks back from the overflowing character while not on a space, summing the
                    // word's width in tCharWidth, to find where the word began.
                    tCharWidth = 0 + textFont.charWidth( textChars[ i ] );
                    int tempi = i;
                    while( textChars[ i ] != ' ' && tCharWidth < boxInnerWidth ){
                        characterWidth -= textFont.charWidth( textChars[ i - 1 ] );
                        characterWidth -= textFont.charWidth( textChars[ i ] );
                        if( i > 0 )
                            i--;
                        tCharWidth += textFont.charWidth( textChars[ i ] );
                    }
                    /* The word is wider than the box: break it in the middle */
                    if( tCharWidth >= boxInnerWidth ){
                        // The word alone is at least as wide as the box, so it is cut near the
                        // overflow point instead, with i going back two characters when the one
                        // two places back is not a space.
                        i = tempi;
                        if( tempi > 1 && textChars[ i - 2 ] != ' ' ){
                            characterWidth -= textFont.charWidth( textChars[ i - 2 ] );
                            characterWidth -= textFont.charWidth( textChars[ i - 1 ] );
                            characterWidth -= textFont.charWidth( textChars[ i ] );
                            if( i > 1 )
                                i -= 2;
                        }
                    }
                }
                // The break point i becomes the first character of the next line; when it is the
                // space before a word, drawTextBox's trim removes it.
                lineLength = i -  lineStart;
                if( line_var == recPageNum ){
                    lineRanges.addElement( new StringBuffer().append( lineStart ).append( "," ).append( lineLength ).toString() );
                    lines_var++;
                }
                else{
                   line_var++;
                }
                
                lineStart = i;
                characterWidth = 0;
                if( i > 0 ){
                    // i steps back by one so the loop's i++ lands on lineStart again and its width
                    // is counted for the new line.
                    i--;
                }
                textFont.charWidth( textChars[ i  ] );
            } // if char width > box width
            
            // Every linesPerPage recorded lines, the page counters move on together.
            if( lines_var == linesPerPage ){
                recPageNum++;
                line_var++;
                lines_var = 0;
            }
        }// end of for

        if(line_var == recPageNum )
            lineRanges.addElement( new StringBuffer().append( lineStart ).append ( "," ).append   ( sectionLen - lineStart - 1 ).toString() );

        firstLine = 0;
        if( paged )
            firstLine = ( page - 1 ) * linesPerPage;
        else 
            firstLine = page -1;

        if( firstLine + linesPerPage > lineRanges.size()- 1)
        {
            atLastPage = true;
        }
        else
            atLastPage = false;
    }

    /**
     * Draws the box laid out by layoutText at (x, y): a filled background, the title at y + 3,
     * scroll arrows when there are more lines than fit, then up to linesPerPage lines from
     * firstLine. The alignment arguments are Graphics anchor values; each offset is taken inside
     * boxInnerWidth and then shifted by padding.
     */
    private void drawTextBox( Graphics g, int x, int y, int textAlign, int titleAlign, int boxColor, int textColor ){
        g.setColor( boxColor );
        g.fillRect( x, y, boxWidth, boxHeight );
        g.setColor( textColor );
       
        int titleX = 0;
        int textX = 0;

        switch( titleAlign ){
            case Graphics.HCENTER:{
                titleX = ( boxInnerWidth ) >> 1;
                break;
            }
            case Graphics.LEFT:{
                titleX = 0;
                break;
            }
            case Graphics.RIGHT:{
                titleX = ( boxInnerWidth );
                break;
            }
        }
        
        // The title is drawn in red whatever textColor is.
        g.setColor(255,0,0);
        g.setFont( titleFont );
        
        g.drawString( title, x + titleX + padding, y + 3, titleAlign | Graphics.TOP );
        g.setFont( textFont );

        // scroll arrows at the bottom of the box
        if( lineRanges.size()> linesPerPage ){
            // First position with more text below: a down arrow, rows 5, 3 and 1 wide narrowing
            // downward, centred in the bottom padding.
            if( !atLastPage && (page-1)==0 )
            {
                g.setColor(255, 0 , 0 );

                int myY = y + boxHeight - padding  ;

                int myX = x + ( boxWidth >> 1 ) - 4;
   
                g.drawRect( myX + 1, myY + 1, 5, 1  );
                g.drawRect( myX + 2, myY + 2, 3, 1  );
                g.drawRect( myX + 3, myY + 3, 1, 1  );
            }
            else    
                if( !atLastPage && (page -1)!=0 )
                {
                        // A middle position gets an up arrow left of centre and a down arrow right
                        // of it.
                        g.setColor(255,0,0 );
                    
                    int arrowY = y + boxHeight - padding  ;
                    int arrowX = x + ( boxWidth >> 1 ) - 4;
                    
                    g.drawRect( arrowX - 1, arrowY + 1, 1, 1  );
                    g.drawRect( arrowX - 2, arrowY + 2, 3, 1  );
                    g.drawRect( arrowX - 3, arrowY + 3, 5, 1  );

                    int arrowX2 = x + ( boxWidth >> 1 );
                    g.drawRect(arrowX2 + 1, arrowY + 1, 5, 1  );
                    g.drawRect(arrowX2 + 2, arrowY + 2, 3, 1  );
                    g.drawRect(arrowX2 + 3, arrowY + 3, 1, 1  );
                }
                else if( atLastPage )
                {
                        // The last position gets only an up arrow.
                        g.setColor( 255, 0, 0);

                    int arrowY = y + boxHeight - padding  ;
                    int arrowX = x + ( boxWidth >> 1 );
                    
                    g.drawRect( arrowX - 1, arrowY + 1, 1, 1  );
                    g.drawRect( arrowX - 2, arrowY + 2, 3, 1  );
                    g.drawRect( arrowX - 3, arrowY + 3, 5, 1  );
                } 
        }

        // From here x and y mark the top-left of the text area, inside the padding and under the
        // header.
        x =  x +  padding;
        y =  y +  padding + headerHeight;
        
        switch( textAlign ){
            case Graphics.HCENTER:{
                textX = ( boxInnerWidth ) >> 1;
                break;
            }
            case Graphics.LEFT:{
                textX = 0;
                break;
            }
            case Graphics.RIGHT:{
                textX = ( boxInnerWidth );
                break;
            }
        }
       
        for(int i = 0; linesPerPage > i; i++ ){
            // Lines past the end of lineRanges are skipped, so the last view may show fewer lines.
            if( firstLine + i < lineRanges.size() )
            {
                String rangeStr =  lineRanges.elementAt( firstLine + i  ).toString();
                int delimeterIndex = rangeStr.indexOf( "," );
                int start = Integer.parseInt( rangeStr.substring( 0, delimeterIndex ) );
                int charLen = Integer.parseInt( rangeStr.substring( delimeterIndex + 1, rangeStr.length() ) );
                g.setColor( textColor );
                // trim drops the space a word break leaves at the start of a line.
                g.drawString( new String( textChars, start, charLen ).trim(), x + textX, y, textAlign|Graphics.TOP ); 
                y += lineHeight;
            }
        }
    }
    // ================================================================================================
    public final void paint( Graphics g ){
        /** Pass control back to GameHost or draw a diff screen depending on the
         * current virtual scene. */
        switch (screen) {
            // Screens 1 to 3 share drawIntro, which switches on screen again.
            case 1:     // intro logos
            case 2:     // sound question
            case 3: {   // splash
                drawIntro(g);
                break;
            }
            case 4: {   // main menu
                drawMenu(g);
                break;
            }
            case 5: {   // high scores
                drawHighScores(g);
                break;
            }
            case 6: {   // about
                // About and help draw the same way; their box height is screenHeight minus a bold
                // font line, leaving that strip for the Back label.
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawTextBox(g, 0, 0, Graphics.HCENTER, Graphics.HCENTER, 0, 0x7f92ba);
                g.drawString("Back", screenWidth - 1, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 7: {   // instructions
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawTextBox(g, 0, 0, Graphics.HCENTER, Graphics.HCENTER, 0, 0x7f92ba);
                g.drawString("Back", screenWidth - 1, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 9: {   // game
                // The game screen is drawn entirely by GameHost.
                game.paint(g);
                break;
            }
            case 10: {  // synopsis
                g.setColor(0x000000);

                g.fillRect(0, 0, screenWidth, screenHeight);

                g.drawImage(sadImage, screenWidth - sadImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

                // drawScrollText must run before moreBelow is read below, because it recomputes
                // moreBelow for the current scrollOffset.
                drawScrollText(g);

                drawBitmapText(g, "Synopsis", (screenWidth - textWidth("Synopsis")) / 2, sadImage.getHeight() + 1, fontImages.images[1]);
                g.setColor(0x00FF00);

                try {
                    if (moreBelow) {
                        // The arrow images are created from resources on every repaint; Skip shows
                        // while text lies below and Next once the end is visible.
                        g.drawImage(Image.createImage("/PNG/" + "arrdwn.png"), screenWidth / 2 - 5, screenHeight - 7, Graphics.TOP | Graphics.LEFT);

                        drawBitmapText(g, "Skip", screenWidth - textWidth("Skip") - 3, screenHeight - 10, fontImages.images[1]);
                    } else {
                        drawBitmapText(g, "Next", screenWidth - textWidth("Next") - 3, screenHeight - 10, fontImages.images[1]);
                    }

                    // An up arrow appears once the text has scrolled.
                    if (scrollOffset > 0) {
                        g.drawImage(Image.createImage("/PNG/" + "arrup.png"), screenWidth / 2 - 5, sadImage.getHeight() + 13, Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception e) {
                    System.out.println("===> Error in Image Creating ===>Exception = " + e);
                }

                break;
            }
            case 11: {
                break;
            }
        }
    }

    /**
     * Draws a grey title bar with the heading, then one row per filled score entry, name at x 15
     * and score at mid-screen, stopping at the first null name; highScoreNames must already be
     * set, as runCommand does before switching to screen 5.
     */
    private void drawHighScores( Graphics g ){
        g.setColor( 0x000000 );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        int scrWidth_p = ( screenWidth + 2 );

        g.setColor(131,131,131);
        
        // The bar starts at -1 and is 2 px wider than the screen so its edges fall outside; a 1 px
        // light line at y 16 closes it off.
        g.fillRect( -1, -1, scrWidth_p, 17 );

        g.setColor(0xfefefe );

        g.fillRect( -1, 16, scrWidth_p, 1 );

        drawBitmapText( g, "High Scores", ( screenWidth - textWidth( "High Scores" ) ) / 2, 2 , fontImages.images[1] );

        int y = 3;

        // y begins at 3 + boldFont height + 5 and each row adds boldFont height + 1 before
        // drawing, so with a 12 px font the first row is at 3 + 17 + 13 = 33.
        y =  y +  ( boldFont.getHeight()+5 );
        
        if( highScoreNames[ 0 ] == null ) {
            drawBitmapText( g, "No Scores Exist", ( screenWidth - textWidth( "No Scores Exist" ) ) / 2, ( screenHeight - 10 ) / 2, fontImages.images[0] );
        }

        for( int i = 0; i < highScoreNames.length; i++ ){
            y += boldFont.getHeight() + 1;

            if( highScoreNames[ i  ] == null)   break;

            drawBitmapText( g,  "" + highScoreNames[ i ], 15 , y, fontImages.images[0] );
            drawBitmapText( g, ": " + highScoreValues[ i ], ( screenWidth >> 1 ), y, fontImages.images[0] );
        }

        drawBitmapText( g, "Back", screenWidth - textWidth( "Back" ) - 3, screenHeight - 10 , fontImages.images[1]);
    }

    // ================================================================================================
    private void drawIntro( Graphics graphics_p ){
        // Fills white first; screens 1 and 2 then refill black.
        graphics_p.setColor( 0xffffff );
        graphics_p.fillRect( 0, 0, screenWidth, screenHeight );

        switch( screen ){

            case 1: {   // intro logos
                // For the first 20 frames an image loaded from /virgin.png on each repaint is
                // centred on black; afterwards the logo, which loadImages(1) must have loaded.
                if( introFrame <=  20  ){
                    Image img = MainMenuScreen.loadImage( "/virgin.png" );
                    int xTemp = ( screenWidth >> 1 ) - ( img. getWidth() >> 1 );
                    int yTemp = ( screenHeight >> 1 ) - ( img.getHeight() >> 1 );
                    graphics_p.setColor( 0 );
                    graphics_p.fillRect(0,0, screenWidth, screenHeight ); 
                    graphics_p.drawImage( img, xTemp, yTemp, Graphics.TOP | Graphics.LEFT );
                }
                else{
                    int xTemp = ( screenWidth >> 1 ) - ( logo.getWidth() >> 1 );
                    int yTemp = ( screenHeight >> 1 ) - ( logo.getHeight() >> 1 );
                    
                    graphics_p.setColor( 0 );
                    graphics_p.fillRect(0,0, screenWidth, screenHeight ); 
                    graphics_p.drawImage( logo, xTemp, yTemp, Graphics.TOP | Graphics.LEFT );
                }
                
                // The move to screen 2 happens here while painting, not in tick: the logo is freed
                // and the frame counter cleared.
                if( introFrame >= 40 ){
                    // on to the sound question
                    screen = 2;
                    unloadImages( (byte)1 );
                    loadImages( (byte)2 );
                    introFrame = 0;
                }
            }
            break;
            
            case 3: {   // splash
                graphics_p.drawImage( splash, 0, 0, Graphics.TOP | Graphics.LEFT );
                graphics_p.drawImage( copyrightImage, screenWidth / 2 - copyrightImage.getWidth() / 2, screenHeight - copyrightImage.getHeight() , Graphics.TOP | Graphics.LEFT );
                drawPressPrompt( graphics_p );
            }
            break;
            
            case 2: {   // sound question

                graphics_p.setColor( 0x000000 );
                graphics_p.fillRect( 0, 0, screenWidth, screenHeight );

                graphics_p.drawImage( sadImage, screenWidth - sadImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT );

                drawBitmapText( graphics_p, "  Do   you   want   to" , ( screenWidth - textWidth ( "Do   you   want   to " )  ) / 2, sadImage.getHeight() + 30 , fontImages.images[0] );
                drawBitmapText( graphics_p, "play  sound?", ( screenWidth  - textWidth( "play  sound?" ) ) / 2, sadImage.getHeight() + 50 , fontImages.images[0] );

                // Yes is drawn at the left and answered through key 11 in selectAction; No at the
                // right, through key 12 in backAction.
                drawBitmapText( graphics_p, "Yes", 3, screenHeight - 15 , fontImages.images[1]);
                drawBitmapText( graphics_p, "No", screenWidth - 3 - textWidth( "No" ), screenHeight - 15 , fontImages.images[1]);
            }
            break;
        }
    }

    // ================================================================================================
    private void drawPressPrompt( Graphics graphics_p ){
        // Draws a grey rounded box 47 x 16 px, centred 30 px above the bottom, with the prompt
        // inside, only on phases where blinkState is 0.
        if( blinkState == 0 ){
            int x = ( screenWidth -  47 ) / 2;
            int y = screenHeight - 30 ;
            graphics_p.setColor( 0x5f5f5f );
            graphics_p.fillRoundRect(x, y, 47, 16, 10, 10);
            
            graphics_p.setColor( 0xffffff );
            graphics_p.drawRoundRect(x, y, 47, 16, 10, 10 );
            
            drawBitmapText( graphics_p,"Press  5", x + 6, y + 4 , fontImages.images[0]);
        }
    }

    /**
     * Delegates to drawScrollLines, which also refreshes moreBelow.
     */
    public final void drawScrollText( Graphics g ){
        drawScrollLines(g);
    }

    // ================================================================================================
    public final void scrollUp(){
        // Moves back one screenful of lines, clamped at 0: with linesPerPage 4, offset 6 goes to 2
        // and offset 2 to 0; moreBelow is cleared until the next draw recomputes it.
        moreBelow = false;
        scrollOffset = scrollOffset - ( linesPerPage );
        if( scrollOffset < 0 ) 
            scrollOffset = 0;
    }

    // ================================================================================================
    public final void scrollDown(){
        // Moves forward one screenful only if the last draw found lines below, so the offset
        // cannot pass the end of the text.
        if( moreBelow ){
            scrollOffset = scrollOffset + ( linesPerPage ) ;
        }
    }

    /** Menu Selection Screen */
    private void drawMenu( Graphics g ){
        // Builds the visible item list from menuItems, adding the sound state to the Sound entry,
        // lets MainMenuScreen paint it, and overlays the exit prompt when it is open.
        g.setFont(boldFont);
        int len = 0;
        for( int i = 0; i < menuItems.length; i++ )
            if( menuItems[ i  ] != null ) len ++;
        
        // One fewer than the filled entries is shown, so the last filled field of the menu row is
        // left out.
        String[] menuItemsTemp = new String[ len - 1];

        for( int i = 0; i < menuItemsTemp.length; i++ ){
            // trim lets the match ignore spaces and the line end loadMenuTable may leave in a
            // field; at other menu levels this slot stays null.
            if( menuItems[ i  ].trim().equals( "Sound :" ) ){
                if( menuLevel == 0 ){
                    if( sound.enabled )
                        menuItemsTemp[ i ] = menuItems[ i  ] + " On";
                    else
                        menuItemsTemp[ i ] = menuItems[ i  ] + " Off";
                }
            }
            else
                menuItemsTemp[ i ] = menuItems[ i  ];
        }
        
        menu.setItems( menuItemsTemp );
        menu.paintScreen( g );
        if( exitPrompt ){
            // The prompt is centred on the width of its title text; its box top is exitY + 2 lines
            // + 18, and Yes and No follow one line plus 2 px apart.
            int exitX = ( screenWidth >> 1 ) - (boldFont.stringWidth( " Exit Game? " ) >> 1);
            int exitY =( screenHeight >> 1 ) - ( boldFont.getHeight() << 2 ) -  boldFont.getHeight();

            g.setColor(8360634 );
            g.fillRoundRect(exitX - 2, exitY + boldFont.getHeight() * 2 + 20- 2, boldFont.stringWidth( " Exit Game? " ) + 1, ( boldFont.getHeight() << 2 ) - 5 , 8, 8 );
            g.setColor(0,0,0 );

            g.drawString( " Exit Game? ", ( screenWidth  >> 1 ), exitY + boldFont.getHeight() * 2 + 20, Graphics.HCENTER | Graphics.TOP  );
            g.drawString( " Yes ", ( screenWidth  >> 1 ), exitY + boldFont.getHeight() * 3 + 22  , Graphics.HCENTER | Graphics.TOP  );
            g.drawString( " No ", ( screenWidth  >> 1 ), exitY + boldFont.getHeight() * 4 + 24  , Graphics.HCENTER | Graphics.TOP  );

            g.setColor(255, 255, 255);

            // The selected choice is drawn again in white over the black text.
            if( exitSelection == 0 )
                g.drawString( " Yes ", ( screenWidth  >> 1 ), exitY + boldFont.getHeight() * 3 + 22  , Graphics.HCENTER | Graphics.TOP  );
            else
                g.drawString( " No ", ( screenWidth  >> 1 ), exitY + boldFont.getHeight() * 4 + 24 , Graphics.HCENTER | Graphics.TOP  );
            
            g.drawString("Select",1,screenHeight-1,Graphics.LEFT|Graphics.BOTTOM);
        }
    }
    
    /** Maps key codes and game actions to the key numbers used by the screens */
    private static int mapKey( int keyCode_p ){
        
        // Maps both key codes and getGameAction values to keypad numbers: 2, 4, 6, 8 for
        // directions, 5 for fire, 0 to 9 for digits, 35 and 42 for '#' and '*', 11 and 12 for key
        // codes -6 and -7, and 100 for anything else. The game action constants are small numbers
        // distinct from the digit, '#' and '*' key codes, so one switch holds both.
        switch( keyCode_p ){
            
            case -7:{
                return 12;
            }
            
            case -6:{
                return 11;
            }
            
            case Canvas.UP:
            case Canvas.KEY_NUM2:{
                return 2;
            }
            
            case Canvas.LEFT:
            case Canvas.KEY_NUM4: { return 4; }
                
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6: { return 6; }
                
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: { return 8; }
                
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:{
                return 5;
            }
            
            case Canvas.KEY_POUND:{
                return 35 ;
            }
            
            case Canvas.KEY_STAR:{
                return 42 ;
            }
            
            case Canvas.KEY_NUM0:{ return 0; }
            
            case Canvas.KEY_NUM1:{ return 1; }
            
            case Canvas.KEY_NUM3:{ return 3; }
            
            case Canvas.KEY_NUM7:{ return 7; }
            
            case Canvas.KEY_NUM9:{ return 9; }
            
            default:{
                return 100;
            }
        }
    }

    // ================================================================================================
    public final void keyPressed( int keyCode_p ){ 
        int n = mapKey( keyCode_p );
        
        // A code mapKey cannot place is retried through its game action; e.g. a navigation key
        // reported as Canvas.DOWN maps to 8.
        if( n == 100 )
            n = mapKey( getGameAction( keyCode_p ) );
        
        // On screen 9 the raw key code goes to GameHost unmapped.
        if( screen == 9 ){
            game.keyPressed( keyCode_p );
        }
        else{
            // Key 11 on the menu is given to the menu first, then selectAction acts for the
            // current screen; key 12 does the same with backAction.
            if( n == 11 ){
                if( screen == 4 )
                    menu.handleKey( n );
                selectAction();
            }
            else if( n == 12 ){
                if( screen == 4 )
                    menu.handleKey( n );
                backAction();
            }
            else{
                switch( screen ){
                    
                    case 3: {   // splash
                        switch ( n ){
                            
                            // Key 5 (keypad 5 or fire) leaves the splash: the top-level menu row
                            // is loaded, blinking stops for good with blinkState 2, and the menu
                            // screen opens.
                            case 5: {
                                loadMenuTable( "menu1.txt" );
                                menuLevel = 0;
                                menuItems  = menuTable[ menuLevel ];
                                blinkState = 2;
                                unloadImages( (byte)3 );
                                loadImages( (byte)4 );
                                screen = 4;
                                break;
                            }
                        }
                        break;
                    }
                    
                    case 4: {   // main menu
                        // While the exit prompt is open, up and down only toggle between Yes and
                        // No; all other keys still reach the menu.
                        if( exitPrompt && ( n == 2 || n == 8 ) ) {
                            if( exitSelection == 0 )
                                exitSelection = 1;
                            else
                                exitSelection = 0;
                        }
                        else{
                            menu.handleKey( n );
                        }
                    }
                    break;
                
                    /** Text information screen handler */
                    case 6:
                    case 7: {
                        switch( n ){
                            
                            case 2 : { 
                                // Up moves back one position, recomputing firstLine the same way
                                // layoutText does.
                                if( page > 1 ){
                                    page--;
                                    atLastPage = false;
                                    if( paged )
                                        firstLine = ( page - 1 )*linesPerPage;
                                    else    firstLine = page -1;
                                }
                                break;
                            }
                            case 8: {
                                // Down is ignored on the last position; otherwise page advances
                                // while page + 1 stays under the line count and atLastPage is
                                // recomputed. E.g. unpaged, 10 lines, 4 per view: page 1 to 2
                                // gives firstLine 1, and 1 + 4 > 9 is false, so it is not yet
                                // last.
                                if( !atLastPage && page + 1 < lineRanges.size() )
                                    page++;
                                else if( atLastPage )
                                    return;
                                
                                if( paged )
                                    firstLine = ( page - 1 )*linesPerPage;
                                else
                                    firstLine = page -1;
                                
                                if( firstLine+linesPerPage > lineRanges.size()- 1){
                                    atLastPage = true;
                                }
                                else atLastPage = false;
                            }
                            break;
                        }
                    }
                    break;
                    
                    case 9: {
                        switch( n ){
            
                            case 2:{ /* for name capture form */
                                if( nameEditing ){
                                    // Up and down wrap the highlighted option between 0 and
                                    // scoreCount - 1.
                                    if( selectedScore > 0 )
                                        selectedScore--;
                                    else
                                        selectedScore = scoreCount - 1;
                                }
                                break;
                            }
                            
                            case 8: {
                                if( nameEditing ){
                                    if( selectedScore < scoreCount - 1 )
                                        selectedScore++;
                                    else
                                        selectedScore = 0;
                                }
                                break;
                            }
                        }
                    }
                    break;
                 
                    case 10: {  // synopsis
                        switch( n ){

                            case 2: {
                                this.scrollUp();
                                break;
                            }

                            case 8: {
                                this.scrollDown();
                                break;
                            }
                        }

                        // The synopsis repaints at once after scrolling.
                        repaint();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Acts on key 11 for the current screen; screens without a case ignore it.
     */
    private void selectAction() {
        switch( screen ){

            case 2:{    // sound question: yes
                sound.enabled = true;
                sound.play( (byte)0 );
                // The synopsis is wrapped into the area under the header image: 15 px in, starting
                // 22 px below the image, 20 px narrower than the screen and 50 px shorter than the
                // space below the image, centred in mode 0.
                setScrollText( (detailsText),15, sadImage.getHeight()+22, (screenWidth-20), screenHeight - (sadImage.getHeight())-50, 0 );
                unloadImages((byte)2);
                screen = 10;
                break;
            }
            
            case 4: {
                // Select does nothing on the menu unless the exit prompt is open.
                if( !exitPrompt )
                    return;
    
                if( exitSelection == 0 ){
                    // Yes calls destroyApp(false) then notifyDestroyed to end the MIDlet, and
                    // return skips any further work.
                    midlet.destroyApp( false );
                    midlet.notifyDestroyed();
                    return ;
                }
                else{
                    // No closes the prompt and puts the highlight back on Yes for next time.
                    exitPrompt = false;
                    exitSelection = 0;
                }
            }
            break;

            case 9: {
                // Select closes a pending name step and returns to the menu restarting track 0,
                // runs the highlighted option when the list is open, and otherwise opens the list
                // at entry 0.
                if( awaitingName ){
                    awaitingName = false;
                    nameEditing = false;
                    screen = 4;
                    if( sound.enabled )   {
                        sound.stop();
                        sound.play( (byte)0 );
                    }
                }
                else if( nameEditing ){
                    handleOptionChoice( selectedScore );
                }
                else{
                    nameEditing = true;
                    selectedScore = 0;
                }
                break;
            }
        }
    }
    
    /**
     * Acts on key 12 for the current screen; screens without a case, and screen 11, ignore it.
     */
    private void backAction() {
        switch( screen ){

            case 2:{    // sound question: no
                sound.enabled = false;
                screen = 10;
                // Declining sound leads to the same wrapped synopsis, only with sound off.
                setScrollText( (detailsText),15, sadImage.getHeight()+22, (screenWidth-20), screenHeight - (sadImage.getHeight())-50, 0 );
                break;
            }
            
            case 4: {
                // Back on the menu returns to the top-level row.
                menuLevel = 0;
                menuItems = menuTable[ menuLevel ];
                break;
            }
            
            case 5: {
                // Leaving high scores restarts the game at level 1 and reopens the menu with its
                // saved mode and selection before showing it.
                game.startLevel( 1 );
                menu.open( menu.screenMode, menu.selectedIndex );
                screen = 4;
                break;
            }
                
            case 6:
            case 7: {
                screen = 4;
                break;
            }
        
            case 9: {
                // Back from the name step reopens the option list.
                if( awaitingName ) {
                    awaitingName = false;
                    nameEditing = true;
                }
                break;
            }

            case 10:{
                // Back from the synopsis leads to the splash screen and loads its images.
                screen = 3;
                unloadImages((byte)2);
                loadImages((byte)3 );
                break;
            }
            
            case 11: {
                break;
            }
        }
    }
    
    /**
     * For source 0 the index picks the action: 0 starts play, 1 toggles sound, 2 and 3 lay out the
     * about and help texts, 4 opens high scores, 5 opens the exit prompt; other sources and
     * indices do nothing.
     */
    public final void runCommand( int commandSource_p, byte index ){
        switch( commandSource_p ){
                       
            case 0: {
                // the result of the settings screen result
                switch( index ){
                    case 0: {
                        screen = 9;
                        break;
                    }
                    case 1: {
                        // sound on
                        if( !sound.enabled ){
                            sound.enabled = true;
                            sound.play( (byte)0 );
                        }
                        else{
                            sound.enabled = false;
                            sound.stop();
                        }
                        break;
                    }
                    case 2: {
                        // Both texts use the plain font, full screen width, a height one bold line
                        // short of the screen and padding 5, unpaged, so each down key moves one
                        // line.
                        layoutText( "about.txt", plainFont, screenWidth, screenHeight - boldFont.getHeight(),5, "ABOUT", false);
                        screen = 6;
                        break;
                    }
                    case 3: {
                        layoutText( "instructions.txt", plainFont, screenWidth, screenHeight - boldFont.getHeight() , 5, "HELP", false );
                        screen = 7;
                        break;
                    }
                    case 4: {
                        // The score arrays must be set before screen 5 is drawn, since
                        // drawHighScores reads them directly.
                        highScoreNames =  midlet.scores.names;
                        highScoreValues = midlet.scores.scores;
                        screen = 5;
                        break;
                    }
                    case 5: {
                        exitPrompt = true;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Option 0 returns to play, 1 toggles sound (starting with track 1), 2 moves on to the name
     * step; other values do nothing.
     */
    private void handleOptionChoice( int option ){
        switch( option ){
            case 0: {
                nameEditing = false;
                screen = 9;
                break;
            }
            case 1: {
                if( sound.enabled ){
                    sound.enabled = false;
                    sound.stop();
                }
                else{
                    sound.enabled = true;
                    sound.play( (byte)1 );
                }
                break;
            }
            case 2: {
                nameEditing = false;
                awaitingName = true;
                break;
            }
        }
    }

    /**
     * Releases need no handling; all input is acted on at press time.
     */
    public final void keyReleased( int keyCode_p ) {}

    /**
     * A null str keeps the previous scrollText, so the area can be re-wrapped with new bounds
     * alone; moreBelow is cleared until the next draw.
     */
    public final void setScrollText( String str, int x, int y, int width , int height , int drawMode ){
        
        moreBelow = false;
        
        if( str!= null )
            scrollText = str;

        this.drawMode = drawMode;
        System.gc();
        wrapScrollText( x, y, width, height );
    }

    /**
     * Sums glyph width plus 1 px per character, the same gap drawGlyphs leaves after each
     * non-space glyph; characters glyphIndex cannot place count as spaces, since it falls back to
     * 74, so the ndx >= 0 test always passes.
     */
    public static int textWidth( String inputString )
    {
        int ndx, tWidth = 0;
    
        for ( int i = 0; i < inputString.length(); i++ )
        {
            ndx = glyphIndex( inputString.charAt( i ) );
            if ( ndx >= 0 )
                tWidth += glyphWidths[ ndx ]+1;
        }
    
        return tWidth;
    }
    
    /**
     * Draws the wrapped lines from scrollOffset on, 12 px apart from textY, up to scrollHeight /
     * 10 of them; finding one more line beyond them sets moreBelow and stops. Mode 0 centres each
     * line across the screen shifted 4 px right, mode 1 starts it at textX.
     */
    private void drawScrollLines( Graphics g){
        moreBelow  = false;
        try {
            byte i  = 0;
            int y   = 0;
            linesPerPage    = scrollHeight / 10;
            int count = 0;
            for( i = 0 ; i < lines.size(); i++ ) {
                // The first scrollOffset lines are only counted, not drawn.
                if ( count < scrollOffset ) {
                    count++;
                }
                else {
                    if ( count >= scrollOffset + linesPerPage ) {
                        moreBelow = true;
                        return;
                    }
                    else {
                        count++;
                        String s = ( String )lines.elementAt (i);
                        if ( drawMode == 0 ) {
                            drawBitmapText( g, s, ( screenWidth - textWidth( s ) ) / 2 + 4, textY + y , fontImages.images[0]);
                            y = y + 12;
                        }
                        else if ( drawMode == 1 ) {
                            drawBitmapText( g, s,textX, textY + y , fontImages.images[0]);
                            y = y + 12;
                        }
                    }
                }
            }
        }
        catch ( Exception e ) {
            System.out.println( "Error in my draw string " + e );
            e.printStackTrace();
        }
    }

    /**
     * Wraps scrollText to width_p by turning spaces into '|', then splits it into lines. space[]
     * keeps each space or '|' position; when a line's running width passes width_p the last
     * recorded position becomes '|' and the scan resumes just after it with width 0. E.g. if "aaa
     * bbb" overflows during bbb, the space becomes '|' and the lines are "aaa" and "bbb". An
     * exception ends the scan, keeping the breaks marked so far.
     */
    private void wrapScrollText( int x, int y,int width_p , int height_p ) {
        int index =0;
        int space[] = new int[ 250 ];
        char[] string = scrollText.toCharArray();
        int spaceCounter = -1;
        int startIndex = 0;
        int width = 0;
        
        // A new wrap starts at the top and records the area for drawScrollLines.
        scrollOffset = 0;
        scrollHeight    = height_p;
        linesPerPage    = scrollHeight / 10;
        textX = x;
        textY = y;
        
        try {
            for(int k = 0; k < string.length ; k++ ) {
             
                index = glyphIndex( string[ k ] );

                if ( string[ k ] == ' ' ) {
                    spaceCounter++;
                    space[ spaceCounter ]  = k;
                    // Spaces count 4 px on top of their glyph width, so wrapping measures them
                    // wider than textWidth does.
                    width = width + 4;
                }
                width = width + glyphWidths[ index  ];

                // An existing '|' is a forced break: it resets the width and is also kept as a
                // break position.
                if ( string[ k ] == '|' ) {
                    spaceCounter++;
                    space[ spaceCounter ]  = k;
                    width = 0;
                }
                
                // too wide: break the line at the last space
                if ( width > width_p ) {
                    width = 0;
                    string[ space[ spaceCounter ]] = '|';
                    k = space[ spaceCounter ];
                }
            }
        }
        catch ( Exception e ) {
        }
        
        // scrollText keeps the marked-up text, so a later re-wrap starts from these breaks.
        scrollText = new String( string );
        lines.removeAllElements();
        // compile
        for ( int i2 = 0; i2 < string.length; i2++ ) {
            // Each '|' ends one line and is dropped from it.
            if ( string[ i2 ] == '|' ) {
                String wrappedLine = scrollText.substring( startIndex, i2 );
                lines.addElement( wrappedLine );
                startIndex = i2 + 1;
            }
        }
        
        // copy remainder
        String wrappedLine = scrollText.substring( startIndex, scrollText.length() );
        // The text after the last '|' is always added, so text with no breaks still yields one
        // line and text ending in '|' yields a final empty line.
        lines.addElement( wrappedLine );
    }
            
    /**
     * Draws oText with its top-left at (nX, nY) using the glyph strip oImage.
     */
    public final void drawBitmapText(Graphics oGfx, String oText, 
                                     int nX, int nY, Image oImage)
    {
        drawGlyphs( oImage, oGfx, nX, nY, oText );
    }
	
    /**
     * Draws each character as one cut of the strip: the clip is narrowed to the glyph's cell,
     * glyphWidths[n] wide and 10 px high, and the whole strip is drawn shifted left by
     * glyphOffsets[n] so only that glyph shows. Characters it cannot map get index -1 and are
     * skipped without moving nX.
     */
    private void drawGlyphs( Image oSrcImg, Graphics oGfx, 
                             int nX, int nY, String oGlyphs_p )
    {
        try {
            saveClip( oGfx );
            int nIndex = 0;
      
            int oLen = oGlyphs_p.length();
      
            for ( int i = 0; i < oLen; i++ ) {
                char nChar = oGlyphs_p.charAt( i );
                nIndex = -1;
                // '(' to '9' give 0 to 17, 'a' to 'z' 18 to 43, '@' to '[' 44 to 71, then the
                // single-character tests override: '@' 71, '`' 72, ':' 73, space 74, '?' 44. E.g.
                // 'A' (65) gives 65 - 64 + 44 = 45, and '0' (48) gives 8.
                if ( nChar >= '(' && nChar <= '9' ) nIndex = nChar - 40;
                if ( nChar >= 'a' && nChar <= 'z' ) nIndex = nChar - 97 + 18;
                if ( nChar >= '@' && nChar <= '[' ) nIndex = nChar - 64 + 44;
                if ( nChar == '@' ) nIndex = 71;
                if ( nChar == '`' ) nIndex = 72;
                if ( nChar == ':' ) nIndex = 73;
                if ( nChar == ' ' ) nIndex = 74;
                if ( nChar == '?' ) nIndex = 44;
            
                if ( nIndex >= 0 ) {
                    // A space only advances by its glyph width, without the 1 px gap.
                    if(nIndex == 74) {
                        // space: just advance
                        nX += glyphWidths[  nIndex ];
                    }
                    else {
                        // The clip is put back before each glyph because clipRect only intersects
                        // with the current clip and would otherwise shrink to the previous glyph's
                        // cell.
                        restoreClip( oGfx );
                        if ( nIndex >= 0 ) { // A generic glyph
                            oGfx.clipRect( nX, nY , glyphWidths[ nIndex ],10 );
                            oGfx.drawImage( oSrcImg, nX  - glyphOffsets[ nIndex ], nY, Graphics.TOP | Graphics.LEFT   );
                            nX += glyphWidths[ nIndex ] + 1;
                        }
                    }
                }
            } // for loop
            // Leaves the caller's clip as it was on entry.
            restoreClip( oGfx );    
        }
        catch( Exception e) { e.printStackTrace(); }
    }

    /**
     * The saved rectangle lives in fields, so only one saved clip is held at a time.
     */
    private void saveClip( Graphics oGfx )
    {
        clipX = oGfx.getClipX();
        clipY = oGfx.getClipY();
        clipWidth = oGfx.getClipWidth();
        clipHeight = oGfx.getClipHeight();
    }

    private void restoreClip( Graphics oGfx )
    {
        oGfx.setClip(clipX, clipY, clipWidth, clipHeight );
    }

    /**
     * Same mapping as drawGlyphs, except that characters outside it give 74, the space slot,
     * instead of -1; both glyph tables have 75 entries, indexed 0 to 74.
     */
    private static int glyphIndex( char anyChar )
    {
        int nIndex = 74;
        if ( anyChar >= '(' && anyChar <= '9' ) nIndex = anyChar - 40;
        if ( anyChar >= 'a' && anyChar <= 'z' ) nIndex = anyChar - 97 + 18;
        if ( anyChar >= '@' && anyChar <= '[' ) nIndex = anyChar - 64 + 44;
        if ( anyChar == '@' ) nIndex = 71;
        if ( anyChar == '`' ) nIndex = 72;
        if ( anyChar == ':' ) nIndex = 73;
        if ( anyChar == ' ' ) nIndex = 74;
        if ( anyChar == '?' ) nIndex = 44;
        return nIndex;
    }
    
    // x position of each glyph in the font strip image
    public static int[] glyphOffsets = {
      0, 3, 6, 11, 16, 18, 21, 22, 26, 31, 33, 38, 43, 48, 53, 58, 63, 68, 73, 78, 83, 88, 93,
      98, 103, 108, 113, 114, 117, 122, 123, 132, 137, 142, 147, 152, 156, 160, 163, 168, 173, 180, 185, 190, 195,
      200, 207, 213, 220, 227, 233, 239, 246, 252, 253, 258, 264, 270, 277, 283, 290, 296, 303, 309, 314, 321,
      327, 334, 345, 352, 359, 365, 374, 376, 380 }; 

    // width of each glyph in the font strip image
    public static int[] glyphWidths = { 
      3, 3, 5, 5, 
1, 3, 1, 4, 5, 2, 5, 5, 5, 5, 5, 5, 5, 5,
5, 5, 5, 5, 5, 5, 5, 5, 1, 3, 5, 1, 9, 5, 5, 5,
5, 4, 4, 3, 5, 5, 7, 5, 5, 5, 5, 7, 6, 7,
7, 6, 6, 7, 6, 1, 5, 6, 6, 7, 6, 7, 6, 7,
6, 5, 7, 6, 7, 11, 7, 7, 6, 9, 2, 1, 2 }; 

}

/*
 * Runs one game session on a full-screen canvas: orbs rise out of numbered slots, and the player
 * must press a slot's key while its orb is in the middle of its rise. A Timer runs AnimationTask
 * every 30 ms, paint draws whatever state.mode selects, and keyPressed sends each mapped key
 * either to the pause menu or to checkHit. A successful hit sets hitFlash, and updateMover counts
 * flash frames while it is set. After three frames drawHitEffect calls advanceStage, which moves
 * the stage, reloads the spotlight path and can switch to the level-complete, win, lose or scene
 * mode. Leaving from the pause menu saves progress as a comma-separated record, and restoreState
 * must run before startLevel so that startLevel keeps those saved values.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class GameHost extends Canvas implements GameConstants {

	/**
	 * Owning screen object that supplies the screen size, bitmap fonts, text drawing, the menu,
	 * sound and the midlet's display.
	 */
	public GameCanvas canvas;
	/**
	 * Shared state. mode picks the paint and key branch, index sizes the closing bars in
	 * drawTransition, and cleared and lost block scene playback.
	 */
	public GameData state = new GameData();
	
	/**
	 * Plays while state.mode is 5. Once scene.active turns false, paint switches back to play.
	 */
	public SceneAnimator scene;
	
	/**
	 * Replaced on every startLevel, and the old timer is cancelled first so only one frame task
	 * runs at a time.
	 */
	public Timer gameTimer;
	private AnimationTask frameTask;
	public long startTime = System.currentTimeMillis(), lastTick = System.currentTimeMillis();
	
	public long sceneFrameTime;
	
	public long transitionTime;
	public long blinkTime; 	 
	
	public Image backgroundImage = null;
	
	public Image hudImage = null;
	
	// line of light or glow across the top of the screen 
	public byte shineIndex = 0;
	/**
	 * Five frames cropped from the shine sheet. shineFrame is left holding the last crop made.
	 */
	public Image[] shineFrames;
	public Image shineFrame;
	/**
	 * Score for the current level: plus 10 per good orb and minus 50 per bad orb. It is added into
	 * totalScore when the level ends or is lost.
	 */
	private int roundScore = 0;
	// slot numbers in play for the current level
	public int[] activeSlots;
	public byte blinks = 0;
	
	/**
	 * While true, drawSlots writes each slot's key above its marker. startLevel sets it.
	 */
	public boolean showSlotNumbers = false;
	
	// current level, starting at 1
	public int level = 1;
	/**
	 * A level equal to this shows the win screen when its last stage is cleared, instead of the
	 * level-complete screen.
	 */
	private int maxLevel = 7;
	// score accumulated over the finished levels
	public int totalScore = 0;
	/**
	 * Origin of the HUD clock. Pausing and resuming shift it forward so that paused time is not
	 * counted.
	 */
	public long stageStartTime = 0L;

	// progress step within the level (0 to 4)
	public int stage = 0;
	// spotlight sprite position and its path animation
	public int pathStep, spriteX, spriteY;
	/**
	 * Each array holds five entries, one per spotlight step. pathFrames indexes frameRects, and
	 * pathDx and pathDy move the sprite.
	 */
	public int[] pathFrames, pathDx, pathDy;
	
	public Image spotlightImage;
	
	/**
	 * setupSlot sets direction: 0 right, 1 left, 2 up, 3 down, 4 up-right, 5 up-left. targetIndex
	 * indexes activeSlots, and animStep runs 0 to 11 through the orb's rise.
	 */
	public int direction, targetIndex, moverX, moverY, animStep;
	/**
	 * orbKind is 0 for a good orb and 1 for a bad one. expectedKey is the target slot's key and is
	 * reset to 0 after any press, so only the first press per orb can score.
	 */
	public int orbKind, expectedKey;
	/**
	 * Running totals per kind that trigger scenes. Unlike goodHits and badHits, they are not reset
	 * when the stage changes.
	 */
	public int[] hitCounts = new int[2];
	// good orbs hit toward the current stage
	public int goodHits = 0;
	// bad orbs hit toward the current stage
	public int badHits = 0;
	// index 0 holds the good orbs, index 1 the bad orbs
	public Image[] orbImages = new Image[2];
	
	// an orb is currently moving out of a slot
	public boolean moving = false;
	
	/**
	 * Set by a scoring hit. While it is set, paint draws the hit effect and updateMover neither
	 * picks a new slot nor stops counting flash frames.
	 */
	public boolean hitFlash = false;
	
	/**
	 * Slot marker sheet. drawHitEffect shifts it 16 px left, which shows the frame to the right of
	 * the normal one.
	 */
	public Image markerImage;

	/**
	 * Each array has 12 entries, one per animStep, filled by setupSlot. frameIndices indexes
	 * clipRects, and offsetsX and offsetsY move the orb.
	 */
	public int[] frameIndices;
	public int[] offsetsX;
	public int[] offsetsY;

	public Image arrowImage;
	
	// set by restoreState so that startLevel keeps the restored values
	public boolean resumeFromPause = false;
	public boolean paused = false;
	public boolean confirmingExit = false;


	public int menuIndex = 0; 
	public String[] pauseMenuItems = { "resume", "sound ", "main menu" };
	/**
	 * Milliseconds of level time at the moment of pausing. It is used to re-base stageStartTime on
	 * resume and is written into the exit record.
	 */
	public int pausedElapsed = 0;

	/**
	 * scene is built first because it takes this. Images are loaded before startLevel, which
	 * starts the timer, so the first frames have something to draw.
	 */
	public GameHost(GameCanvas parent) {
		scene = new SceneAnimator(this);
		canvas = parent;
		this.setFullScreenMode(true);
		loadImages();
		loadShineFrames();
		state.mode = 0;
		startLevel(level);
	}

	private void loadImages() {
		hudImage = loadImage("/PNG/hUDoptmsd.png");
		backgroundImage = loadImage("/PNG/sadhu.png");
		markerImage = loadImage("/PNG/regstrnBMP.png");
		spotlightImage = loadImage("/PNG/chakOp.png");
		
		orbImages[0] = loadImage("/PNG/goodorbs.png");
		orbImages[1] = loadImage("/PNG/badorbs.png");
						
		arrowImage = loadImage("/PNG/arrdwn.png");
		
	}

	/**
	 * shineFrameData holds groups of x, y, width and height. For example, frame 1 is the 4×3
	 * region at x 4, y 0.
	 */
	private void loadShineFrames() {

		int[] shineFrameData = { 0, 0, 4, 1, 4, 0, 4, 3, 8, 0, 4, 2, 12, 0, 4,
				2, 16, 0, 4, 3 };
		Image shineImage = loadImage("/PNG/shineBMP.png");
		int i = 0;
		shineFrames = new Image[5];
		for (; i < 5; i++) {
			shineFrame = cropImage(shineImage, shineFrameData[i * 4],
					shineFrameData[i * 4 + 1], shineFrameData[i * 4 + 2], shineFrameData[i * 4 + 3]);
			shineFrames[i] = shineFrame;
		}
	}

	/**
	 * Parameters arrive in the same order handlePauseKey writes them. Re-basing stageStartTime on
	 * elapsed makes the clock continue: with elapsed 65000, the HUD shows 01:05.
	 */
	public final void restoreState(int level, int elapsed, int totalScore,
			int roundScore, int goodHits, int goodHitCount, int badHits,
			int badHitCount, int stage) {
		this.resumeFromPause = true;
		this.level = level;
		this.stageStartTime = System.currentTimeMillis() - elapsed;
		this.totalScore = totalScore;
		this.roundScore = roundScore;
		this.goodHits = goodHits;
		this.hitCounts[0] = goodHitCount;
		this.badHits = badHits;
		this.hitCounts[1] = badHitCount;
		this.stage = stage;
	}

	/**
	 * Resets what each level shows, then either resets the counters or keeps restored ones, picks
	 * the slot set, places the spotlight for the current stage and restarts the frame timer.
	 */
	public final void startLevel(int level) {
		this.level = level;
		this.blinks = 0;
		this.showSlotNumbers = true;
		this.blinkTime = System.currentTimeMillis();
		this.state.mode = 0;
		this.state.cleared = false;
		this.state.lost = false;
		// Index 0 restarts the closing-bar animation from empty bars.
		this.state.index = 0;

		// On a fresh start the counters are zeroed, but totalScore is zeroed only at level 1 so it
		// carries across levels. After a restore, the flag is consumed once.
		if (!this.resumeFromPause) {
			this.roundScore = 0;
			if (level == 1)
				this.totalScore = 0;
			this.stageStartTime = System.currentTimeMillis();
			this.goodHits = this.badHits = this.hitCounts[0] = this.hitCounts[1] = this.stage = 0;
		} else {
			this.resumeFromPause = false;
		}

		// Set of slot numbers used in each level
		int[][] slotSets = { 
				{ 2, 5, 6, 8 }, 
				{ 2, 5, 6, 8, 3 }, 
				{ 2, 5, 6, 8, 3, 4 },
				{ 2, 5, 6, 8, 3, 4, 9 }, 
				{ 2, 5, 6, 8, 3, 4, 9, 7 } };

		// Levels map to slot sets as follows: 1 gets four slots, 2 gets five, 3 and 4 get six, 5
		// gets seven, and 6 and 7 get eight. Any other level keeps set 0.
		int setIndex = 0;

		switch (level) {
		case 1:
			setIndex = 0;
			break;
		case 2:
			setIndex = 1;
			break;
		case 3:
		case 4:
			setIndex = 2;
			break;
		case 5:
			setIndex = 3;
			break;
		case 6:
		case 7:
			setIndex = 4;
			break;
		}
		
		this.setActiveSlots(slotSets[setIndex]);
		// Uses the field stage, so a restored stage also restores the spotlight's position.
		this.setupPath(this.stage);
		
		if (gameTimer != null)
			gameTimer.cancel();
		gameTimer = new Timer();
		frameTask = new AnimationTask(this);
		// No initial delay and a 30 ms period, which is about 33 ticks per second.
		gameTimer.schedule(frameTask, 0L, 30L);

	}

	public void paint(Graphics g) {
		
		// state.mode values: 0 play, 1 level complete, 2 win, 3 lose, 4 blank, 5 scene animation.
		switch (state.mode) {
		case 0: 
			if (paused) {
				drawPauseMenu(g);
			} else {
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// Drawn in layers: background, HUD frame, shine and HUD text, spotlight, slots,
				// the rising orb, and the hit effect last so it covers the slot.
				drawShineAndHud(g);
				drawSpotlight(g);
				drawSlots(g);
				if (moving) {
					drawMover(g);
				}
				if (hitFlash) {
					g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
					drawHitEffect(g);
				}
				// The slot and orb drawing leave a narrow clip behind, so the full clip is
				// restored before the arrow is drawn.
				g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
				g.drawImage(arrowImage, canvas.screenWidth-14, canvas.screenHeight-8, Graphics.TOP | Graphics.LEFT);
			}
			return;
		case 1: 
			// drawTransition returns false while the bars are still closing, so the text appears
			// only once they meet.
			boolean b = drawTransition(g, 0);
			if(b){
				// Shows level - 1 because advanceStage has already increased level when it set
				// this mode.
				String level_complete = "Level   "+(level-1)+"   Complete";
				int w = GameCanvas.textWidth(level_complete);
				canvas.drawBitmapText(g, level_complete ,(canvas.screenWidth-w)/2,(canvas.screenHeight/2)-20, canvas.fontImages.images[1]);
				String your_score = "Your Score  :    "+roundScore;
				w = GameCanvas.textWidth(your_score);
				canvas.drawBitmapText(g, your_score ,(canvas.screenWidth-w)/2,canvas.screenHeight/2, canvas.fontImages.images[0]);
				String total_score = "Total Score :    "+totalScore;
				w = GameCanvas.textWidth(total_score);
				canvas.drawBitmapText(g, total_score ,(canvas.screenWidth-w)/2,(canvas.screenHeight/2)+20, canvas.fontImages.images[0]);
				// Sits over the right soft key. Mode 1 in keyPressed accepts that key or fire to
				// start the next level.
				canvas.drawBitmapText(g, "Continue", canvas.screenWidth-GameCanvas.textWidth("Continue")-3, canvas.screenHeight-13, canvas.fontImages.images[1]);
				
				}
		return;
		case 2: 
			boolean win = drawTransition(g, 0);
			if(win)
			{
				g.drawImage(loadImage("/PNG/you-win_01.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
				canvas.drawBitmapText(g, "Exit", canvas.screenWidth-GameCanvas.textWidth("Exit")-3, canvas.screenHeight-13,canvas.fontImages.images[1]);
			}
									
		return;		
		case 3: //you lose screen
			// A pending hit flash is drawn before the lose screen.
			if (hitFlash) {
				g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
				drawHitEffect(g);
			} else {
				if (state.lost) 					
					drawLoseScreen(g);
			}
			return;
		case 4: 
			// nothing is drawn in this state
			return;
				
		case 5: 
			// the scene animation plays until it is done, then play goes on
			if(scene.active)
			scene.render(g);
			else{
				// The scene has finished, so play resumes and a new orb is launched at once.
				state.mode = 0;
				pickRandomSlot();
			}
			return;
		}
		
	}

	/**
	 * Clears to black, then draws the image, the title, and either the three items or the exit
	 * question.
	 */
	private void drawPauseMenu(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		g.drawImage(canvas.sadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		canvas.menu.drawText(g, "game paused", (canvas.screenWidth - MainMenuScreen.textWidth("game paused")) / 2,
				canvas.sadImage.getHeight() + 10, canvas.menu.fonts.images[2]);
		
		if (!confirmingExit) 
		{
			
				// Items are spaced 15 px apart, starting 35 px below the image.
				int top = canvas.sadImage.getHeight() + 35;
				for (int h = 0; h < pauseMenuItems.length; h++) 
				{
						String item = pauseMenuItems[h];
						if (h == 1)
						{
							if (canvas.sound.enabled)
								item = item + " on";
							else
								item = item + " off";
						}
							
							// The selected item uses font 1 and the others use font 0.
							if(menuIndex == h){
								canvas.drawBitmapText(g,item,(canvas.screenWidth-GameCanvas.textWidth(item))/2,top + h * 15,canvas.fontImages.images[1]);
								}
							else{
								canvas.drawBitmapText(g,item,(canvas.screenWidth-GameCanvas.textWidth(item))/2,top + h * 15,canvas.fontImages.images[0]);
								}
					
							
				}
			// Over the left soft key. handlePauseKey accepts that key or fire to choose an item.
			canvas.drawBitmapText(g, "Select", 3, canvas.screenHeight-13, canvas.fontImages.images[1]);
				
		}
		else 
		{
			if (confirmingExit) {

				int y = canvas.sadImage.getHeight() + 40;
				canvas.drawBitmapText(g, "Exit  to  main", (canvas.screenWidth - GameCanvas.textWidth("Exit  to  main"))/ 2, y, canvas.fontImages.images[0]);
				canvas.drawBitmapText(g, "menu?",(canvas.screenWidth - GameCanvas.textWidth("menu?")) / 2, y + 15, canvas.fontImages.images[0]);
				// Yes (left soft key, action 11) saves and leaves. No (right soft key, action 12)
				// goes back to the pause items.
				canvas.drawBitmapText(g, "Yes", 3, canvas.screenHeight - 13,canvas.fontImages.images[1]);
				canvas.drawBitmapText(g, "No", canvas.screenWidth- GameCanvas.textWidth("No") - 3, canvas.screenHeight- 13, canvas.fontImages.images[1]);

			}
		}
		
	}

	public final void keyPressed(int keyCode) {

		// Map the key code; fall back to its game action when it is not known.
		int action = keyToAction(keyCode);
		// 100 means the key code had no mapping. For example, a down key with a device-specific
		// code maps through getGameAction to Canvas.DOWN, and from there to 8.
		if (action == 100) {
			action = keyToAction(getGameAction(keyCode));
		}
		switch (state.mode) {

		case 0: 
			// The right soft key toggles pause unless the exit question is up. For example, if
			// play is paused at 42000 ms and resumed 10 s later, stageStartTime becomes now -
			// 42000 and the clock continues from 00:42.
			if (action == 12 && !confirmingExit) {
				if (!paused) {
					paused = true;
					confirmingExit = false;
					menuIndex = 0;
					pausedElapsed = (int) (System.currentTimeMillis() - stageStartTime);
				} else {
					stageStartTime = System.currentTimeMillis() - pausedElapsed;
					paused = false;
				}
				return;
			}
			if (paused) {
				handlePauseKey(action);
			} else {
				// normalizeAction turns any non-slot key into -10, which never matches
				// expectedKey. The press still clears expectedKey.
				checkHit(normalizeAction(action));
			}
			return;

		case 1: 
			// startLevel receives level, which was already increased when this mode was entered.
			if ((action == 12) || (action == 5)) {
				startLevel(level);
			}
			return;

		case 2: 
			if (action == 12) 
			{
				
				// With a positive total, a name form with the read-only score is shown and its
				// commands go to the midlet. Otherwise the menu is shown.
				if(totalScore > 0)
				{
					canvas.nameForm = new Form("");
					canvas.nameField = new TextField("Enter Your Name","",5,TextField.ANY);
					canvas.scoreField = new TextField("Score",totalScore+"",5,TextField.UNEDITABLE);					
					canvas.nameForm.append(canvas.nameField);	
					canvas.nameForm.append(canvas.scoreField);
					canvas.nameForm.addCommand(canvas.submitCommand);
					canvas.nameForm.addCommand(canvas.cancelCommand);

					canvas.nameForm.setCommandListener(canvas.midlet);						
					canvas.midlet.display.setCurrent(canvas.nameForm);
					
				}
				else
				{
					canvas.menu.open(0,canvas.menu.selectedIndex);
					canvas.screen = 4; 
					canvas.midlet.display.setCurrent(canvas);
				}
				
				}
			return;

		case 3: 
			// Keys count only once lost is set. The left soft key retries the same level, and the
			// right soft key goes to the score dialog.
			if (state.lost) {
				if (action == 11) {
					// Retry the current level
					state.lost = false;
					startLevel(level);
				} else if (action == 12) 
				{
					
					showScoreDialog();
				}
			}
			return;
		}
	}

	/**
	 * Same choice as the win screen, followed by removal of the "Record" store that holds the
	 * pause save.
	 */
	private void showScoreDialog() 
	{
		
		if(totalScore > 0)
		{
			canvas.nameForm = new Form("");
			canvas.nameField = new TextField("Enter Your Name","",5,TextField.ANY);
			canvas.scoreField = new TextField("Score",totalScore+"",5,TextField.UNEDITABLE);					
			canvas.nameForm.append(canvas.nameField);	
			canvas.nameForm.append(canvas.scoreField);
			canvas.nameForm.addCommand(canvas.submitCommand);
			canvas.nameForm.addCommand(canvas.cancelCommand);

			canvas.nameForm.setCommandListener(canvas.midlet);						
			canvas.midlet.display.setCurrent(canvas.nameForm);
			
		}
		else
		{
			
			canvas.menu.open(0,canvas.menu.selectedIndex);
			canvas.screen = 4; 
			canvas.midlet.display.setCurrent(canvas);
		}
		deleteRecordStore();
	}

	/**
	 * Tries the deletion twice. The second attempt also logs the store's record count and drops
	 * state.store.
	 */
	private void deleteRecordStore() {		
		try
		{
			RecordStore.deleteRecordStore("Record");
		}
		catch(Exception e)
		{
			
			System.out.println("11111=========================================>canNot Deleted Record Exception is = "+e);
			
			try
			{
				RecordStore.deleteRecordStore("Record");
				System.out.println("===================================>.Record store size = "+state.store.getNumRecords("Record"));
				state.store = null;
				
			}
			catch (Exception e1)
			{
				System.out.println("22222=========================================>canNot Deleted Record Exception is = "+e1);
			}
			
		}
	
	}

	private void handlePauseKey(int action) {
		if (confirmingExit) 
			{
				if (action == 11) 
				{
						
					// Nine comma-separated fields in restoreState's parameter order, for example
					// "3,42000,120,30,2,14,1,3,2".
					String d = level + "," + pausedElapsed+ "," + totalScore + "," + roundScore
								+ "," + goodHits + "," + hitCounts[0] + ","+ badHits+ "," + hitCounts[1] + "," + stage;
					byte[] rec = d.getBytes();
					state.store.addRecord("Record", rec);
					canvas.menu.open(0,0);
					canvas.screen = 4; 
					confirmingExit = false;
					paused = false;
					menuIndex = 0;
					
				} 
				else if (action == 12) 
				{
					confirmingExit = false;
				}
				return;
			}
			
			// Up and down move the selection with wrap-around: up from item 0 goes to 2, and down
			// from 2 goes to 0.
			if (action == 2) 
			{
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					menuIndex = 2;
				}
			} else if (action == 8) 
			{
				if (menuIndex < pauseMenuItems.length - 1) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
			} 
			else if (action == 5 || action == 11) 
			{
				switch (menuIndex) 
				{
				case 0: // Resume
					// Uses the same re-basing as the right soft key, so the clock skips the paused
					// time.
					stageStartTime = System.currentTimeMillis() - pausedElapsed;
					paused = false;
					break;
				case 1: // Sound On/off
					// Turning sound on also calls play with 1. Turning it off stops playback.
					if (!canvas.sound.enabled) 
					{
						canvas.sound.enabled = true;
						canvas.sound.play((byte) 1);
					} 
					else 
					{
						canvas.sound.enabled = false;
						canvas.sound.stop();
					}
					break;
				case 2: // Main Menu
					confirmingExit = true;
					break;
			
				}

			}
					
	}

	/**
	 * Each draw uses a fresh Random and flips a negative value to positive before the remainder.
	 * For example, a draw of 17 with six slots gives targetIndex 5.
	 */
	private void pickRandomSlot() {

		Random r = new Random();
		int rn = r.nextInt();
		if (rn < 0)
			rn = rn * -1;
		// orbKind is 0 or 1 with roughly even odds, and targetIndex indexes activeSlots.
		this.orbKind = rn % 2;
		rn = new Random().nextInt();
		if (rn < 0)
			rn = rn * -1;
		this.targetIndex = rn % this.activeSlots.length;
		
		// moving must be set before setupSlot so that updateMover starts stepping the new orb.
		moving = true;
		
		setupSlot(this.targetIndex);
	}

	private void checkHit(int f) {
		// A hit needs the matching key while animStep is 6, 7 or 8, three of the twelve steps in
		// the middle of the orb's rise.
		if (f == expectedKey && (animStep == 6 || animStep == 7 || animStep ==8)) {
			moving = false;
			hitFlash = true;
			animStep = 0;
			// orbKind 0 is a good orb (+10) and 1 a bad orb (-50), so roundScore can go
			// negative.
			if (orbKind == 0) {
				goodHits++;
				roundScore += 10;
			} else {
				badHits++;
				roundScore -= 50;
			}
			
			hitCounts[orbKind]++;
			
		
		} else {
			hitFlash = false;
		}
		expectedKey = 0;
	}

	/**
	 * Runs once per finished hit flash. It compares the stage counters against this level's
	 * targets, then may start a scene and reload the spotlight path.
	 */
	private void advanceStage() {		
		
		
		// Reaching the good-hit target for this level raises the stage by one. At stage 4 the
		// level is over.
		if (goodHits == levelTable[level - 1][2]) {
		
			if (stage == 4) {
				
				state.cleared = true;
				state.index = 0;
				// Mode 2 is the win screen. It is overwritten with 1 (level complete) below
				// unless this was the last level.
				state.mode = 2;
				transitionTime = System.currentTimeMillis();
				
				
				if (level < maxLevel) {
					this.state.mode = 1;
					totalScore += roundScore;
					// Keeps this level's round score in its table row before level is increased.
					levelTable[level - 1][4] = roundScore;
					level++;

					transitionTime = System.currentTimeMillis();
					state.index = 0;
				} else
				{
					// Last level: the score is added and mode stays 2 (win) with level unchanged.
					totalScore += roundScore;
					// delete record store when all levels are over/pass
					try
					{
						RecordStore.deleteRecordStore("Record");
					}
					catch(Exception e)
					{
						
						System.out.println("11111=========================================>canNot Deleted Record Exception is = "+e);
						
						try
						{
							RecordStore.deleteRecordStore("Record");
							System.out.println("===================================>.Record store size = "+state.store.getNumRecords("Record"));
							state.store = null;
							
						}
						catch (Exception e1)
						{
							System.out.println("22222=========================================>canNot Deleted Record Exception is = "+e1);
						}
						
					}
					
				}
			
			}
			else
			{
				// Only goodHits is reset, so bad hits already counted toward this stage carry into
				// the next.
				stage++;
				goodHits = 0;
			}
			
		} 
		
		else if (badHits == levelTable[level - 1][3]) {
		
			// Reaching the bad-hit target at stage 0 loses the level. At any higher stage it only
			// drops the stage by one.
			if (stage == 0)
			{
				state.lost = true;
				// The lost level's score is still added, so the score dialog shows it.
				totalScore += roundScore;
				state.index = 0;
				state.mode = 3;

			}
			else
			{
				stage--;
				badHits = 0;
			}
			
		}
		// A scene plays after every 4th good hit or every 3rd bad hit in total. cleared and lost
		// stop it from replacing the complete, win or lose screens.
		if (hitCounts[0] % 4 == 0 && hitCounts[0] > 0 && orbKind == 0 && !state.cleared) {
			state.orbKind = (byte) orbKind;
			state.mode = 5;
			sceneFrameTime = System.currentTimeMillis(); 
			scene.reset();
				
		} else if (hitCounts[1] % 3 == 0 && hitCounts[1] > 0 && orbKind == 1 && !state.lost) {
			state.orbKind = (byte) orbKind;
			state.mode = 5;
			sceneFrameTime = System.currentTimeMillis(); 
			scene.reset();
		}

		// After a cleared level the path is left alone, because startLevel calls setupPath again.
		if(!state.cleared)
		setupPath(stage); 
	}

	/**
	 * Fills expectedKey, the orb's start position, direction and the three 12-step tables for one
	 * slot.
	 */
	private void setupSlot(int slotIndex) {
		// slotIndex indexes activeSlots; the slot's key decides where the
		// orb starts and how it moves
		int idx = activeSlots[slotIndex] - 1;
		expectedKey = positions[idx][3];
		switch (positions[idx][3]) {
			case 8:
				// below the slot, moving up
				moverX = positions[idx][0] + 5;
				// Starts below the slot's 15 px marker plus 22 px of travel. For example, a slot
				// at y 100 starts its orb at y 137.
				moverY = positions[idx][1] + 15 + 22;
				direction = 2; 
				break;
			case 2:
				// above the slot, moving down
				moverX = positions[idx][0] + 5;
				moverY = positions[idx][1] - 22;
				direction = 3; 
				break;
			case 1:
			case 4:
				// left of the slot, moving right
				moverX = positions[idx][0] - 22;
				moverY = positions[idx][1] + 5;
				direction = 0; 
				break;
			case 3:
			case 6:
				// right of the slot, moving left
				moverX = positions[idx][0] + 15 - 5 + 22;
				moverY = positions[idx][1] + 5;
				direction = 1; 
				break;
			case 7:
				// below left, moving up and right
				moverX = positions[idx][0] - 10;
				moverY = positions[idx][1] + 21;
				direction = 4; 
				break;
			case 9:
				// below right, moving up and left
				moverX = positions[idx][0] + 15 - 5 + 10; 
				moverY = positions[idx][1] + 21;
				direction = 5; 
				break;
	}
	
	// Every table has 12 entries, indexed by animStep in updateMover and drawMover.
	switch (direction) {

	case 0: { 
			
			// Summing dx gives 54, so an orb moving right ends 54 px from its start, which was 22
			// px left of the slot.
			int[] dx = { 0, 0, 3, 3, 1, 1, 4, 3, 19, 6, 9, 5 };
			int[] dy = { 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1, 0 };
			int[] clip = { 5, 5, 3, 11, 9, 13, 13, 13, 9, 11, 3, 5 };
			this.frameIndices = clip;
			this.offsetsX = dx;
			this.offsetsY = dy;
		} break;
	case 1: { 
		int[] dx = { 0, 0, 3, 5, 3, 3, 4, 3, 8, 6, 10, 7 };
		int[] dy = { 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1, 0 };
		int[] clip = { 5, 5, 3, 11, 9, 13, 13, 13, 9, 11, 3, 5 };
		this.frameIndices = clip;
		this.offsetsX = dx;
		this.offsetsY = dy;
		} 
		break;
	case 2: { 
		int[] dx = { 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1, 0 };
		int[] dy = { 0, 0, -5, -6, -5, -7, -4, -3, -13, -3, -5, -4 };
		int[] clip = { 10, 10, 10, 4, 7, 14, 14, 14, 7, 4, 10, 10 };
		this.frameIndices = clip;
		this.offsetsX = dx;
		this.offsetsY = dy;
		} 
		break;
	case 3: { 
		int[] dx = { 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1, 0 };
		int[] dy = { 0, 0, 3, 4, 1, 0, 4, 3, 20, 7, 8, 7 };
			int[] clip = {2, 2, 15, 16, 17, 18, 18, 18, 17, 16, 15, 2};
		this.frameIndices = clip;
		this.offsetsX = dx;
		this.offsetsY = dy;
		} 
	break;

case 4: { 
		int[] dx = { 0, 0, 2, 0, 2, 1, 4, 4, 7, 4, 5, 3 };
		int[] dy = { 0, 0, -3, -2, -3, -5, -4, -4, -6, -3, -4, -2 };
		int[] clip = { 2, 2, 1, 6, 8, 12, 12, 12, 8, 6, 1, 2 };
		this.frameIndices = clip;
		this.offsetsX = dx;
		this.offsetsY = dy;
	} break;

case 5: { 
		int[] dx = { 0, 2, 2, 2, 2, 3, 4, 4, 7, 4, 5, 3};
		int[] dy = { 0, 0, -3, -2, -3, -5, -4, -4, -6, -3, -4, -2};
		int[] clip = { 2, 2, 1, 6, 8, 12, 12, 12, 8, 6, 1, 2};
		this.frameIndices = clip;
		this.offsetsX = dx;
		this.offsetsY = dy;
} break;
}

}
	
	
	/**
	 * Called once per tick. It launches a new orb when none is moving and no flash is showing,
	 * then advances the moving orb by one step.
	 */
	public final void updateMover() {
		
		if(hitFlash)
			flashFrames++;
		
		if (!moving && !hitFlash) {
			pickRandomSlot();
		}

		if (moving) {
			if (animStep < 12) {
				// The tables carry their own signs. Direction 2 uses negative dy to go up, while
				// direction 5 subtracts positive dx to go left.
				switch (direction) {
				case 0: 
					if (direction == 0) {
						moverX += offsetsX[animStep];
					} else if (direction == 1) {
						moverX -= offsetsX[animStep];
					}
					moverY += offsetsY[animStep];
					break;
				case 1: 
					if (direction == 0) {
						moverX += offsetsX[animStep];
					} else if (direction == 1) {
						moverX -= offsetsX[animStep];
					}
					moverY += offsetsY[animStep];
					break;
				case 2: 
					if (direction == 2) {
						moverY += offsetsY[animStep];
					} else if (direction == 3) {
						moverY -= offsetsY[animStep];
					}
					moverX += offsetsX[animStep];
					break;
				case 3: 
					moverY += offsetsY[animStep];
					moverX += offsetsX[animStep];
					break;
				case 4: 
					moverX += offsetsX[animStep];
					moverY += offsetsY[animStep];
					break;
				case 5: 
					moverX -= offsetsX[animStep];
					moverY += offsetsY[animStep];
					break;
				}
			}
			// The move above used animStep before this increment. After step 11 the orb stops, so
			// the next call launches another.
			if (animStep < 11)
				animStep++;
			else {
				animStep = 0;
				moving = false;
			}
		}
	}

	private void drawMover(Graphics g) {
		// clipRects row frameIndices[animStep] gives the source rectangle of the orb frame for
		// this step.
		int srcX = clipRects[frameIndices[animStep]][0];
		int srcY = clipRects[frameIndices[animStep]][1];
		int srcWidth = clipRects[frameIndices[animStep]][2];
		int srcHeight = clipRects[frameIndices[animStep]][3];
		
		// FLIP_HORIZONTAL mirrors the whole orb sheet, so the frame's position is taken as 37 -
		// (srcX + srcWidth) instead of srcX.
		if ((direction == 1) || (direction == 5)) 
		{
			// leftward movement draws the frame mirrored
			int x = moverX - offsetsX[animStep];
			int y = moverY + offsetsY[animStep];

			g.setClip(x, y, srcWidth, srcHeight);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(orbImages[orbKind], x - (37 - (srcX + srcWidth)), y - srcY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

		}
		else
		{ 
			
		int x = moverX + offsetsX[animStep];
		int y = moverY + offsetsY[animStep];
		
		
		g.setClip(x, y, srcWidth, srcHeight);
		// The image is shifted so that the chosen frame lands at x, y, and the clip hides the rest
		// of the sheet.
		g.drawImage(orbImages[orbKind], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		
		
	}
}

	/**
	 * Keeps the given array and sets the active flag for each listed slot. Flags set for earlier
	 * levels are not cleared here.
	 */
	private void setActiveSlots(int[] slots) {
		
			this.activeSlots = slots;
			for (int i = 0; i < slots.length; i++) {
				positions[slots[i] - 1][2] = 1;
			}
	}

	private void drawSlots(Graphics g) {
		
		for (int j = 0; j < activeSlots.length; j++) {

			int px = positions[activeSlots[j] - 1][0];
			int py = positions[activeSlots[j] - 1][1];
			if (showSlotNumbers) {
				// The key number is drawn in a 14×15 clip, 10 px above the marker and 5 px right
				// of it.
				g.setClip(px + 5, py - 10, 14, 15);
				g.setColor(0xffffff);
				canvas.menu.drawText(g, positions[activeSlots[j] - 1][3] + "",
						px + 5, py - 10, canvas.menu.fonts.images[0]);
			}
			g.setClip(px, py, 15, 15);
			g.drawImage(markerImage, px, py, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * shineIndex 0 to 26 picks both the frame and x. For example, index 12 gives frame 0 at x 86,
	 * y 20, and index 11 gives frame 2 at x 80, y 18.
	 */
	private void drawShineAndHud(Graphics g) {
		int[] stateTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int[] xTable = {26, 32, 36, 41, 46, 51, 56, 60, 66, 71, 76, 80, 86, 92, 96, 101, 105, 110, 115, 120, 125, 130, 135, 140, 145, 150, 155 };
		int shineY = 15;
		if (shineIndex == 11 || shineIndex == 13) {
			shineY += 3;
		} else if (shineIndex == 12) {
			shineY += 5;
		}
		g.drawImage(shineFrames[stateTable[shineIndex]], xTable[shineIndex], shineY, Graphics.TOP | Graphics.LEFT);
		drawHud(g);
	}

	public final void advanceShine() {
		shineIndex++;
		// Wraps at 27, the length of both tables in drawShineAndHud.
		if (shineIndex >= 27) {
			shineIndex = 0;
		}
	}

	/**
	 * Called from paint, so the stage logic in advanceStage runs on the paint that follows the
	 * third flash frame counted by updateMover.
	 */
	private void drawHitEffect(Graphics g) {
		// When hit, redraw the background behind the slot,
		// then the marker's second frame.
		int idx = activeSlots[targetIndex] - 1;
		int pxX = positions[idx][0] + 2;
		int pxY = positions[idx][1];
		// The clip covers only the slot, so the background is restored there and nowhere else.
		g.setClip(pxX, pxY, 13, 15);
		g.drawImage(backgroundImage, 0, 0,Graphics.TOP | Graphics.LEFT);
		g.drawImage(markerImage, pxX - 16, pxY,Graphics.TOP | Graphics.LEFT);
		
		if (flashFrames >= 3) 
		{

			hitFlash = false; 
			 
			flashFrames = 0; 
			lastHitFlashTime = System.currentTimeMillis();
			
			advanceStage();
		}
		
	}
	
	private void drawHud(Graphics g) {
		
		// The long difference is cast to int before dividing. For example, 125000 ms gives 125 s,
		// which shows as "02:05".
		int totalSeconds = (int) (System.currentTimeMillis() - stageStartTime) / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		String sec = null, min = null;
		if(seconds > 9) sec = "" + seconds; else sec = "0" + seconds;
		if(minutes > 9) min = "" + minutes; else min = "0" + minutes;
		
		String timer = min + ":" + sec; 
		
		 g.setColor(0xffffff);
		 canvas.drawBitmapText(g, timer,32,4, canvas.fontImages.images[0]);
		 String score = roundScore+"";
		 // Centres the score in a 27 px box starting at x 120, using the default font's width plus
		 // 3 px.
		 canvas.drawBitmapText(g, score,120+(27-Font.getDefaultFont().stringWidth(score))/2+3,4, canvas.fontImages.images[0]);
	}

	
	/**
	 * Clips to the current frame size and shifts the sheet so that frame lands at spriteX,
	 * spriteY. Before the first advanceSpotlight the size is 0, so nothing shows.
	 */
	private void drawSpotlight(Graphics g) {
		g.setClip(spriteX, spriteY, spotWidth, spotHeight);
		g.drawImage(spotlightImage, spriteX - spotOffsetX, spriteY - spotOffsetY,Graphics.TOP | Graphics.LEFT);
		}

	public int spotOffsetX = 0, spotOffsetY = 0, spotWidth = 0, spotHeight = 0;
	public int flashFrames = 0;
	public long lastHitFlashTime = 0L;
	
	/**
	 * Each stage starts the sprite further up and left, from (76, 106) at stage 0 to (52, 90) at
	 * stage 4. It uses frames 4×stage to 4×stage+3, with the first frame repeated at the end.
	 */
	private void setupPath(int stage) {
		int[] f; int[] offsetX; int[] offsetY;
		switch (stage) {
	
		case 0: 
							
			this.spriteX = 76;
			this.spriteY = 106;
			pathStep = 0;
			f = new int[] { 0, 1, 2, 3, 0 };
			offsetX = new int[] { 0, 0, 0, -1, 1 };
			offsetY = new int[] { 0, 0, -1, 0, 1 };
			this.pathFrames = f;
			this.pathDx = offsetX;
			this.pathDy = offsetY;
			break;
		
		case 1: 

			this.spriteX = 71;
			this.spriteY = 101;
			pathStep = 0;
			f = new int[] { 4, 5, 6, 7, 4 };
			offsetX = new int[] { 0, 0, -1, 1, 0 };
			offsetY = new int[] { 0, 2, -1, -1, 0 };
			this.pathFrames = f;
			this.pathDx = offsetX;
			this.pathDy = offsetY;
			break;
		case 2: 
			this.spriteX = 65;
			this.spriteY = 97;
			pathStep = 0;
			f = new int[] { 8, 9, 10, 11, 8 };
			offsetX = new int[] { 0, 0, 0, -2, 2 };
			offsetY = new int[] { 0, 1, 0, 0, -1 };
			this.pathFrames = f;
			this.pathDx = offsetX;
			this.pathDy = offsetY;
			break;
	
		case 3: 
			this.spriteX = 59;
			this.spriteY = 92;
			pathStep = 0;
			f = new int[] { 12, 13, 14, 15, 12 };
			offsetX = new int[] { 0, -1, 0, 0, 1 };
			offsetY = new int[] { 0, 2, -1, 0, -1 };
			this.pathFrames = f;
			this.pathDx = offsetX;
			this.pathDy = offsetY;
			break;
		case 4: 
			this.spriteX = 52;
			this.spriteY = 90;
			pathStep = 0;
			f = new int[] { 16, 17, 18, 19, 16 };
			offsetX = new int[] { 0, 0, 0, 1, -1 };
			offsetY = new int[] { 0, 1, -1, 0, 0 };
			this.pathFrames = f;
			this.pathDx = offsetX;
			this.pathDy = offsetY;
			break;
		}

	}

	public final void advanceSpotlight() {
		
		// Copies the current frame's rectangle for drawSpotlight, then moves the sprite by this
		// step's offsets.
		spotOffsetX = frameRects[pathFrames[pathStep]][0];
		spotOffsetY = frameRects[pathFrames[pathStep]][1];
		spotWidth = frameRects[pathFrames[pathStep]][2];
		spotHeight = frameRects[pathFrames[pathStep]][3];
		spriteX += pathDx[pathStep];
		spriteY += pathDy[pathStep];
		pathStep++;
		// Wrapping to 1 means entry 0 is used only once after setupPath. Steps 1 to 4 have offsets
		// that sum to zero. For stage 0, dx 0+0-1+1 = 0 and dy 0-1+0+1 = 0, so the sprite loops
		// in place.
		if (pathStep >= 5) {
			pathStep = 1;
		}
	}

	/**
	 * After the bars meet, shows the centred lose image with Yes and No over the soft keys, which
	 * keyPressed maps to retry and score dialog.
	 */
	private void drawLoseScreen(Graphics g) {
		
		boolean b = drawTransition(g, 0);
		if(b)
		{
			g.drawImage(loadImage("/PNG/You-Lose_03.png"), canvas.screenWidth>>1, canvas.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);

			canvas.drawBitmapText(g, "Yes", 3, canvas.screenHeight-13, canvas.fontImages.images[1]);
			canvas.drawBitmapText(g, "No", canvas.screenWidth-GameCanvas.textWidth("No")-3, canvas.screenHeight-13, canvas.fontImages.images[1]);
					
		}
		
		
	}

	// Closes two bars from the top and bottom; true once they have met.
	private boolean drawTransition(Graphics g, int color) {
		
		int barHeight;
		// For example, with a 128 px screen the limit is 68, so the bars are drawn through index
		// 13 (65 px) and the function returns true from index 14 (70 px).
		int limit = (canvas.screenHeight / 2) + 4;
		if ((barHeight = state.index * 5) < limit) {
			// The bottom bar starts at screenHeight - barHeight, so it grows upward as the top bar
			// grows down.
			int bottomY = canvas.screenHeight - state.index * 5;
			g.setColor(color);
			g.fillRect(0, 0, canvas.screenWidth, barHeight);
			g.fillRect(0, bottomY, canvas.screenWidth, barHeight);
			return false;
		}
		return true;
	}
	
	// Only the slot keys 1-4 and 6-9 can hit a slot.
	private static int normalizeAction(int rawAction) {
		// -10 matches no slot key, and also never matches the 0 that checkHit leaves in
		// expectedKey.
		int slotKey = -10;
		switch (rawAction) {
		case 1:
			slotKey = 1;
			break;
		case 2:
			slotKey = 2;
			break;
		case 3:
			slotKey = 3;
			break;
		case 4:
			slotKey = 4;
			break;
		case 6:
			slotKey = 6;
			break;
		case 7:
			slotKey = 7;
			break;
		case 8:
			slotKey = 8;
			break;
		case 9:
			slotKey = 9;
			break;
		}
		return slotKey; 
	}
	
	
	
	/**
	 * Maps key codes and game-action constants to action numbers, with the keypad digits keeping
	 * their own digit values. Unknown codes return 100.
	 */
	private static int keyToAction(int keyCode) {
		
		switch (keyCode) {

		case -7: // right soft key
			return 12; 

		case -6: // left soft key
			return 11;
		
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			return 2;

		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			return 8;

		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
			return 5;

		case Canvas.KEY_POUND:
			return 35;

		case Canvas.KEY_STAR:
			return 42;

		case Canvas.KEY_NUM0:
			return 0;

		case Canvas.KEY_NUM1:
			return 1; 

		case Canvas.KEY_NUM3:
			return 3; 

		case Canvas.KEY_NUM4:
			return 4;

		case Canvas.KEY_NUM6:
			return 6;
		
		case Canvas.KEY_NUM7:
			return 7;

		case Canvas.KEY_NUM9:
			return 9;
		}
		return 100;
}	
	
	/**
	 * Logs the path and returns null if the resource cannot be loaded.
	 */
	private static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("In GameLogic "
					+ "Unable to Create Image. ----->" + path
					+ "<-----is not found in res");
		}
		return img;
	}
	
	private static Image cropImage(Image image, int x, int y, int width,
			int height) {
		Image croppedImage = null;
		try {
			// Builds a new mutable image of the frame size. For example, (4, 0, 4, 3) yields a 4×3
			// image of source columns 4 to 7 and rows 0 to 2.
			Image buffer = Image.createImage(width, height);
			Graphics g = buffer.getGraphics();

			// Drawing at -x, -y copies the wanted region into the new image. Returns null if the
			// image cannot be created.
			g.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
			croppedImage = buffer;
		} catch (Exception e) {
			System.out.println("In bufferImageCreater Exception=" + e);
		}

		return croppedImage;

	}
	

}

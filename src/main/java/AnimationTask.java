/*
 * Runs as a TimerTask that paces the game's timed effects on a shared GameHost, then repaints it.
 * Each run stamps the current time and compares it with timestamps kept in GameHost fields
 * (blinkTime, lastTick, startTime, transitionTime, lastHitFlashTime, sceneFrameTime). When an
 * interval has passed, it acts and resets that timestamp, so each effect keeps its own rate
 * whatever the timer period is. Any exception is printed and swallowed, so a failing frame does
 * not end the java.util.Timer thread.
 */
import java.util.TimerTask;


public final class AnimationTask extends TimerTask implements GameConstants
{
    private GameHost gameHost;
	public long time=0;
    
    public AnimationTask(GameHost gamehost)
    {
    	gameHost = gamehost;
    	
    }

    
   public final void run()
    {
		time = System.currentTimeMillis();
	   try
	   {
		   // showSlotNumbers toggles every 500 ms and blinks counts each switch on. After the
		   // sixth, it is held off.
		   if(gameHost.blinks<6)
		   {
			   if(System.currentTimeMillis()-gameHost.blinkTime>500)
			   {
				   if(gameHost.showSlotNumbers==false)
				   {
					   gameHost.blinks++;
					   gameHost.showSlotNumbers = true;
				   }
				   else
					   gameHost.showSlotNumbers=false;
				   
				   gameHost.blinkTime=System.currentTimeMillis();
			   }
		   }
		   else
		   {
			   gameHost.blinkTime=0;
			   gameHost.showSlotNumbers = false;
		   }	   
	   
				// state.mode selects the game state, and states not listed here only repaint.
				switch (gameHost.state.mode) {
				case 0:
					if (!gameHost.state.lost) {
						// A step is taken every 100 ms while state.lost is false.
						if (time - gameHost.lastTick > 100) {
							gameHost.advanceSpotlight();
							gameHost.advanceShine();
							gameHost.lastTick = time;
						}
					}
					// Column 1 of the current level's row is the step interval in milliseconds,
					// and level counts from 1. At level 3 the row is {3, 80, ...}, so updateMover
					// runs at most once every 80 ms.
					if (time - gameHost.startTime > levelTable[gameHost.level - 1][1]) {
						gameHost.updateMover();
						gameHost.startTime = time;
					}
					
					break;
				case 1:
				case 2:
					// Modes 1 and 2 only step state.index, once per 100 ms, on their own
					// transitionTime clock.
					if (time - gameHost.transitionTime > 100) {
						gameHost.state.index++;
						gameHost.transitionTime=time;
					}
					break;
				case 3:
					if (time - gameHost.startTime > levelTable[gameHost.level - 1][1]) {
						gameHost.updateMover();
						gameHost.startTime = time;
					}
					// Once lost is set in mode 3, state.index steps every 100 ms on the separate
					// lastHitFlashTime clock, while the mover keeps its level pace.
					if (gameHost.state.lost) {
						if (time - gameHost.lastHitFlashTime > 100) {
							gameHost.state.index++;
							gameHost.lastHitFlashTime=time;
						}
					}
					break;
					
				case 5:
					// The scene advances at most every 200 ms, and only while it is active.
					if(gameHost.scene.active == true && time - gameHost.sceneFrameTime > 200)
					{
						gameHost.scene.advance();
						gameHost.sceneFrameTime = time;
					}
				}
		    
		    gameHost.repaint();
		} catch (Exception exception) {
			System.out
					.println("===============>>>>>Exception In Run Method of AnimateTimerTask class = "
							+ exception);
		}

	}

	       
}

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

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
		   // blinkOn toggles every 500 ms and blinks counts each switch on. After the sixth,
		   // blinkOn is held off.
		   if(gameHost.phase<6)
		   {
			   if(System.currentTimeMillis()-gameHost.pauseStartTime>500)
			   {
				   if(gameHost.showSlotNumbers==false)
				   {
					   gameHost.phase++;
					   gameHost.showSlotNumbers = true;
				   }
				   else
					   gameHost.showSlotNumbers=false;
				   
				   gameHost.pauseStartTime=System.currentTimeMillis();
			   }
		   }
		   else
		   {
			   gameHost.pauseStartTime=0;
			   gameHost.showSlotNumbers = false;
		   }	   
	   
				// data.count selects the game state, and states not listed here only repaint.
				switch (gameHost.state.count) {
				case 0:
					if (!gameHost.state.loaded) {
						// A step is taken every 100 ms while data.loaded is false.
						if (time - gameHost.lastTick > 100) {
							gameHost.advanceSpotlight();
							gameHost.advanceShine();
							gameHost.lastTick = time;
						}
					}
					// levelTable is indexed by level - 1, so level must be 1 to 7. Column 1 is the
					// spawn interval in ms.
					if (time - gameHost.startTime > levelTable[gameHost.level - 1][1]) {
						gameHost.updateMover();
						gameHost.startTime = time;
					}
					
					break;
				case 1:
				case 2:
					if (time - gameHost.levelStartTime > 100) {
						gameHost.state.index++;
						gameHost.levelStartTime=time;
					}
					break;
				case 3:
					if (time - gameHost.startTime > levelTable[gameHost.level - 1][1]) {
						gameHost.updateMover();
						gameHost.startTime = time;
					}
					if (gameHost.state.loaded) {
						if (time - gameHost.lastHitFlashTime > 100) {
							gameHost.state.index++;
							gameHost.lastHitFlashTime=time;
						}
					}
					break;
					
				case 5:
					// Menu refreshes are limited to one per 200 ms while one is pending.
					if(gameHost.menuScreen.active == true && time - gameHost.matchStartTime > 200)
					{
						gameHost.menuScreen.advance();
						gameHost.matchStartTime = time;
					}
				}
		    
		    ((Canvas)gameHost).repaint();
		} catch (Exception exception) {
			// Catching here stops one failing tick from leaving run with an exception, which would
			// cancel the Timer and every later tick.
			System.out
					.println("===============>>>>>Exception In Run Method of AnimateTimerTask class = "
							+ exception);
		}

	}

	       
}

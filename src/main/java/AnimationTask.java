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
		   if(gameHost.blinks<6)
		   {
			   if(System.currentTimeMillis()-gameHost.blinkTime>500)
			   {
				   if(gameHost.blinkOn==false)
				   {
					   gameHost.blinks++;
					   gameHost.blinkOn = true;
				   }
				   else
					   gameHost.blinkOn=false;
				   
				   gameHost.blinkTime=System.currentTimeMillis();
			   }
		   }
		   else
		   {
			   gameHost.blinkTime=0;
			   gameHost.blinkOn = false;
		   }	   
	   
				// data.count selects the game state, and states not listed here only repaint.
				switch (gameHost.data.count) {
				case 0:
					if (!gameHost.data.loaded) {
						// A step is taken every 100 ms while data.loaded is false.
						if (time - gameHost.stepTime > 100) {
							gameHost.moveStep();
							gameHost.checkStep();
							gameHost.stepTime = time;
						}
					}
					// levelTable is indexed by level - 1, so level must be 1 to 7. Column 1 is the
					// spawn interval in ms.
					if (time - gameHost.spawnTime > levelTable[gameHost.level - 1][1]) {
						gameHost.spawnObjects();
						gameHost.spawnTime = time;
					}
					
					break;
				case 1:
				case 2:
					if (time - gameHost.shakeTime > 100) {
						gameHost.data.index++;
						gameHost.shakeTime=time;
					}
					break;
				case 3:
					if (time - gameHost.spawnTime > levelTable[gameHost.level - 1][1]) {
						gameHost.spawnObjects();
						gameHost.spawnTime = time;
					}
					if (gameHost.data.loaded) {
						if (time - gameHost.loadedStepTime > 100) {
							gameHost.data.index++;
							gameHost.loadedStepTime=time;
						}
					}
					break;
					
				case 5:
					// Menu refreshes are limited to one per 200 ms while one is pending.
					if(gameHost.menu.pending == true && time - gameHost.menuTime > 200)
					{
						gameHost.menu.refresh();
						gameHost.menuTime = time;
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

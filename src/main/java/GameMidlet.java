/*
 * Serves as the MIDlet entry point, and all setup happens in the constructor because startApp and
 * pauseApp do nothing. The constructor builds the GameCanvas, starts two sound tracks, loads
 * images, shows the canvas on screen 1, and fetches the HighScores singleton. commandAction
 * handles the canvas's name form: Submit validates the name, then loads scores and moves to screen
 * 5, and Cancel returns to screen 4. destroyApp stops the sound and saves the scores.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

//
//
//		GameMidlet class is mainly used to Set the Gamedisplay
//
//
public class GameMidlet extends MIDlet implements CommandListener
{
    public Display display;
    public GameCanvas gameCanvas;
    public HighScores scores;
    public GameMidlet()
    {
    	display = Display.getDisplay(this);
        gameCanvas=new GameCanvas(this);
        gameCanvas.sound.playTrack(0);
        gameCanvas.sound.playTrack(1);
        gameCanvas.loadImages((byte)1);
        gameCanvas.screen=1;
        display.setCurrent(gameCanvas);
        try
		{
			// If loading the scores fails, the error is only printed and scores stays null.
			scores=HighScores.getInstance(this);
			
		}
		catch(Exception exception){System.out.println("Exception in creating prefs"+exception);}
        
       }
    public void startApp()
    {
       
    }
   
    public void pauseApp()
    {   
    	
    }
   
    public void destroyApp(boolean unconditional)
	{
    	gameCanvas.sound.stop();
 		try
		{
			// Any failure from save is silently dropped here.
			scores.save();
		}
		catch(Exception exception){}
	}
	
   
    public void commandAction(Command command, Displayable displayable)
    {
  
    	if(displayable==gameCanvas.nameForm)
    	{
    		if(command==gameCanvas.submitCommand)
    		{
    			// The name is trimmed first, so only spaces inside it are rejected. " abc " is
    			// accepted as "abc", while "ab c" shows the no-space alert.
    			String name=gameCanvas.nameField.getString().trim();
				boolean hasSpace=false;
				for(int i=0;i<name.length();i++)
				{
					if(name.charAt(i)==' ')
					{
						hasSpace = true;
						break;
					}
					
				}
				if(hasSpace==false)
				{
					// Only names of 1 to 6 characters are accepted. The failure text is chosen by
					// length: 7 or more characters gives the too-long message, and the empty case
					// gives the blank message. A FOREVER alert stays until the user dismisses it,
					// and MIDP then returns to the form.
					if(!name.equals("") && name.length()<=6)
					{
						gameCanvas.loadScores(name);
						gameCanvas.screen=5;
						gameCanvas.sound.stop();
						gameCanvas.sound.play((byte)0);
						display.setCurrent(gameCanvas);
					}
					else
					{
						String text;
						if(name.length()>6)
						{
							text="Name should not be more than 6 characters.";
						}
						else
						{
							text="Your Name is blank";
						}
							
						Alert alert = new Alert("Alert", text, null, AlertType.CONFIRMATION);
						alert.setTimeout (Alert.FOREVER);
						display.setCurrent (alert);
					}
				}
				else
				{
					Alert alert = new Alert("Alert", "No Space is allowed", null, AlertType.CONFIRMATION);
					alert.setTimeout (Alert.FOREVER);
					display.setCurrent (alert);
				}
				
    		}
    		else if(command==gameCanvas.cancelCommand)
    		{
    			gameCanvas.screen=4;
    			display.setCurrent(gameCanvas);
    			gameCanvas.sound.stop();
				gameCanvas.sound.play((byte)0);
    			gameCanvas.repaint();
    		}
    		
    	}
    	
    }
}

/*
 * Runs as a TimerTask, and each run just calls tick on the GameCanvas it was given.
 */
import java.util.TimerTask;

public final class UpdateTask
    extends TimerTask
{

    public GameCanvas canvas;
    public UpdateTask(GameCanvas canvas)
    {
        this.canvas = canvas;
    }
    public final void run()
    {
        canvas.tick();
    }
    
}

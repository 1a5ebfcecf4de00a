/**
 * Shared state. AnimationTask switches on count and advances index in states 1 to 3.
 */
public final class GameData
{
	public RecordStoreUtil store;
	public boolean saved = false;
    public boolean loaded = false;
    public int count;
    public int index = 0;
    public byte state = 0;
    public GameData()
    {
		 store = new RecordStoreUtil();
	}
   
}

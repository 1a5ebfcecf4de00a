/**
 * Shared state. AnimationTask switches on mode and advances index in states 1 to 3.
 */
public final class GameData
{
	public RecordStoreUtil store;
	public boolean cleared = false;
    public boolean lost = false;
    public int mode;
    public int index = 0;
    public byte orbKind = 0;
    public GameData()
    {
		 store = new RecordStoreUtil();
	}
   
}

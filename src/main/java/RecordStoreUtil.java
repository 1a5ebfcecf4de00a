/*
 * Provides static big-endian int helpers that SpriteLoader uses on PNG bytes. The instance methods
 * each open a named store, creating it if needed, perform one operation, and close it. Instead of
 * throwing, they report failure as a null or 0 result or a printed message.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

		
		   /**
		    * The bytes are read high byte first, and & 0xff stops sign extension. Bytes 00 00 01
		    * 02 give 258, and a byte 0xFF adds 255 rather than -1. offset + 3 must be inside the
		    * array.
		    */
		   public  static int readInt(byte[] bytes, int offset)
		    {
			   int value = (bytes[offset] & 0xff) << 24;
		        value += (bytes[offset + 1] & 0xff) << 16;
		        value += (bytes[offset + 2] & 0xff) << 8;
		        value += bytes[offset + 3] & 0xff;
		        
		        return value;
		    }

		    /**
		     * This is the inverse of readInt and writes 4 bytes at offset, high byte first.
		     */
		    public static void writeInt(byte[] bytes, int offset, int value)
		    {
		        bytes[offset + 3] = (byte)(value & 0xff);
		        bytes[offset + 2] = (byte)(value >> 8 & 0xff);
		        bytes[offset + 1] = (byte)(value >> 16 & 0xff);
		        bytes[offset + 0] = (byte)(value >> 24 & 0xff);
		       
		        
		    }
		    /**
		     * Returns null if the store cannot be opened, so the caller's next call on it throws
		     * inside that caller's own try block.
		     */
		    private static synchronized RecordStore openStore(String storeName)
			{
				RecordStore store = null;
				try
				{
					store = RecordStore.openRecordStore(storeName,true);
				}
				catch(Exception exception)
				{
					System.out.println("Unable to Open Record Store "+storeName);
				}
				return store;
			}
		    
		   public final synchronized void addRecord(String storeName, byte payload[])
			{
				RecordStore store = null;
				try
				{
					 store = openStore(storeName);
					 store.addRecord(payload, 0, payload.length);
					  
				}
				catch(Exception exception)
				{
					System.out.println("Problem Comes When Adding data in RecordStore "+exception);
				}
				finally
				{
					try { store.closeRecordStore(); } catch(Exception _ex) { }
				}
				
			}
		   
		   /**
		    * Returns null when the store or the record cannot be read.
		    */
		   public final synchronized byte[] getRecord(String storeName, int recordId)
			{
				RecordStore store = null;
				byte record[] = null;
				try
				{
					store = openStore(storeName);
					record = store.getRecord(recordId);
				}
				catch(Exception _ex) { }
				finally
				{
					try { store.closeRecordStore(); } catch(Exception _ex) { }
				}
				return record;
			}

			 
		    /**
		     * Returns 0 on any failure, which cannot be told apart from an empty store.
		     */
		    public final synchronized int getNumRecords(String storeName)
		    {
			RecordStore store = null;
			int count = 0;
			try
			{
			    store = openStore(storeName);
			    count = store.getNumRecords();
			    store.closeRecordStore();
			}
			catch(Exception _ex) { }
			return count;
			
		}
		    /**
		     * Returns 0 on failure. RMS record IDs start at 1, so 0 never names a real record.
		     */
		    public final synchronized  int getNextRecordId(String storeName)
			{
				RecordStore store = null;
				int id = 0;
				try
				{
					store = openStore(storeName);
					id = store.getNextRecordID();
					store.closeRecordStore();
				}
				catch(Exception _ex) { }
				
				return id;
			
				
			}
}

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

		
		   /**
		    * The value is big-endian, as in PNG, so bytes 00 00 01 2C read as 300.
		    */
		   public  static int readInt(byte[] bytes, int i)
		    {
			   int j = (bytes[i] & 0xff) << 24;
		        j += (bytes[i + 1] & 0xff) << 16;
		        j += (bytes[i + 2] & 0xff) << 8;
		        j += bytes[i + 3] & 0xff;
		        
		        return j;
		    }

		    /**
		     * This is the inverse of readInt and writes 4 bytes at i, high byte first.
		     */
		    public static void writeInt(byte[] bytes, int i, int j)
		    {
		        bytes[i + 3] = (byte)(j & 0xff);
		        bytes[i + 2] = (byte)(j >> 8 & 0xff);
		        bytes[i + 1] = (byte)(j >> 16 & 0xff);
		        bytes[i + 0] = (byte)(j >> 24 & 0xff);
		       
		        
		    }
		    /**
		     * Returns null when opening fails, and the caller's next use of it then throws into
		     * the caller's own catch.
		     */
		    private static synchronized RecordStore openStore(String s)
			{
				RecordStore store = null;
				try
				{
					store = RecordStore.openRecordStore(s,true);
				}
				catch(Exception exception)
				{
					System.out.println("Unable to Open Record Store "+s);
				}
				return store;
			}
		    
		   /**
		    * Each helper opens and closes the store within the call, so no handle stays open.
		    * Failures are logged or ignored, never thrown.
		    */
		   public final synchronized void addRecord2(String s, byte payload[])
			{
				RecordStore store = null;
				try
				{
					 store = openStore(s);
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
		    * Returns null when the record cannot be read. RMS record IDs start at 1.
		    */
		   public final synchronized byte[] getRecord2(String s, int i)
			{
				RecordStore store = null;
				byte b[] = null;
				try
				{
					store = openStore(s);
					b = store.getRecord(i);
				}
				catch(Exception _ex) { }
				finally
				{
					try { store.closeRecordStore(); } catch(Exception _ex) { }
				}
				return b;
			}

			 
		    public final synchronized int getNumRecords2(String s)
		    {
			RecordStore store = null;
			int i = 0;
			try
			{
			    store = openStore(s);
			    i = store.getNumRecords();
			    store.closeRecordStore();
			}
			catch(Exception _ex) { }
			return i;
			
		}
		    /**
		     * Returns 0 when the store cannot be read.
		     */
		    public final synchronized  int getNextRecordId(String s)
			{
				RecordStore store = null;
				int id = 0;
				try
				{
					store = openStore(s);
					id = store.getNextRecordID();
					store.closeRecordStore();
				}
				catch(Exception _ex) { }
				
				return id;
			
				
			}
}

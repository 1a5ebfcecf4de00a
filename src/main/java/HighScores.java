/*
 * Keeps up to five name and score pairs as a singleton and persists them in record 1 of a record
 * store. The record holds an int count followed by that many pairs of UTF strings, with each score
 * written as decimal text. load reads the record and sorts the pairs by descending score, add
 * sorts and then inserts or replaces an entry before saving, and clear empties the record and
 * reloads. Every public method that touches the arrays is synchronized on the instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores
{
  
   
    private static HighScores instance;
    public String names[];
    public int scores[];
    public byte count;
    

    /**
     * The first call creates and loads the instance. Later calls return that same object and
     * ignore the argument.
     */
    public static synchronized HighScores getInstance(MIDlet midlet)
        throws IOException, RecordStoreException
    {
        if(instance == null)
            instance = new HighScores(midlet);
       
        return instance;
    }

    private HighScores(MIDlet midlet)
        throws IOException, RecordStoreException
    {
    	count = 0;
        names = new String[5];
        scores = new int[5];
       
        load();
    }

    private synchronized void load()
        throws IOException, RecordStoreException
    {
        RecordStore recordstore = null;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;

        try
        {
            // Opening with create set to true builds the store on first run. Adding an empty
            // record then makes record ID 1 exist, because save and clear open the store without
            // create and call setRecord(1, ...).
            recordstore = RecordStore.openRecordStore("Robin Sample",true);
            if(recordstore.getNumRecords() == 0)
            {
                recordstore.addRecord(null, 0, 0);
            } else
            {
                byte[] record = recordstore.getRecord(1);
                // MIDP returns null for a record with no data, so a fresh or cleared store skips
                // parsing and leaves all slots empty.
                if(record != null)
                {
                bytearrayinputstream = new ByteArrayInputStream(record);
                datainputstream = new DataInputStream(bytearrayinputstream);
                // The stored int is narrowed to a byte and serves both as count and as the loop
                // counter for the pairs.
                byte i = count = (byte)datainputstream.readInt();
                byte j = 0;
                while(i-- > 0) 
                {
                    names[j] = datainputstream.readUTF();
                    scores[j] = Integer.parseInt(datainputstream.readUTF());
                    j++;
                }
                j = 0;
                 
                // Counts the leading non-null slots, capped at 5, so the sort below covers only
                // filled entries.
                while(names[j] != null) 
                {
                    j++;
                    if(j == 5)
                        break;
                }
                // The sort swaps names along with scores, ordering by descending score and keeping
                // ties in place. For example, 10, 30, 20 becomes 30, 10, 20 when k is 0, then 30,
                // 20, 10 when k is 1.
                for(int k = 0; k < j - 1; k++)
                {
                    for(int l = k + 1; l < j; l++)
                    {
                        if(scores[l] <= scores[k])
                            continue;
                        int i1 = scores[k];
                        scores[k] = scores[l];
                        scores[l] = i1;
                        String s1 = names[k];
                        names[k] = names[l];
                        names[l] = s1;
                    }

                }
                }

            }
        }
        finally
        {
        
            // Close errors are swallowed, so any exception from reading still reaches the caller.
            if(datainputstream != null)
            {
                try
                {
                    datainputstream.close();
                }
                catch(Exception _ex) { }
            }
           
            if(recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception _ex) { }
            }
        }
        
    }

    public final synchronized void save()
        throws IOException, RecordStoreException
    {
        RecordStore recordstore = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // Only non-null slots are written, so load can read back the right number of pairs
            // only if count matches the filled slots.
            dataoutputstream.writeInt(count);
            for(int index = 0; index < 5; index++)
            {
                if(names[index] == null)
                    continue;
                String name = names[index];
                String score = Integer.toString(scores[index]);
                dataoutputstream.writeUTF(name);
                dataoutputstream.writeUTF(score);
            }

            byte[] allNames = bytearrayoutputstream.toByteArray();
            // create is false here, so this depends on load having already made the store and
            // record 1.
            recordstore = RecordStore.openRecordStore("Robin Sample",false);
            recordstore.setRecord(1, allNames, 0, allNames.length);
        }
        finally
        {
          
            if(dataoutputstream != null)
            {
                try
                {
                    dataoutputstream.close();
                }
                catch(Exception exception1) { }
            }
            
           if(recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception exception2) { }
            }
        }
       
    }

    /**
     * A store with no records returns at once and leaves the in-memory lists untouched. Otherwise
     * record 1 is emptied, the arrays are reset, and load reads the now empty record.
     */
    public final synchronized void clear()
        throws IOException, RecordStoreException
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("Robin Sample",false);
            if(recordstore.getNumRecords() == 0)
                return;
            recordstore.setRecord(1, new byte[0], 0, 0);
            names = new String[5];
            scores = new int[5];
            count = 0;
            load();
            return;
        }
        finally
        {
            
            if(recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception _ex) { }
            }
        }

    }

    /**
     * The filled entries are first counted and sorted, so slot 4 holds the lowest score whenever
     * the list is full.
     */
    public final synchronized void add(String name, int score)
    {
        byte filled = 0;
        
        while(names[filled] != null) 
        {
            filled++;
            if(filled == 5)
                break;
        }
        for(int i = 0; i < filled - 1; i++)
        {
            for(int j = i + 1; j < filled; j++)
            {
                if(scores[j] <= scores[i])
                    continue;
                int k = scores[i];
                scores[i] = scores[j];
                scores[j] = k;
                String s1 = names[i];
                names[i] = names[j];
                names[j] = s1;
            }

        }

        count = filled;
        boolean repeated = false;
        
        // A full list replaces its lowest entry only when the new score is strictly higher, and
        // the list is re-sorted on the next add or load. With scores 50, 40, 30, 20, 10, adding 15
        // puts it in slot 4, while adding 5 changes nothing.
        if(count == 5 && score > scores[4])
        {
            names[4] = name;
            scores[4] = score;
        } else
        if(count < 5)
        {
            // While the list has room, an exact repeat of both name and score is skipped. The same
            // score under another name is still appended at position count.
            for(int l = 0; l < 5; l++)
            {
                if(names[l] == null || !names[l].equals(name) || scores[l] != score)
                    continue;
                repeated = true;
                break;
            }

            if(!repeated)
            {
                names[count] = name;
                scores[count] = score;
                count++;
            }
        }
        // Save failures are ignored, so the in-memory list can differ from the stored record.
        try
        {
            save();
        }
        catch(Exception _ex) { }
        
    }
}

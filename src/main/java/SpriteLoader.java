/*
 * Loads images from a ".msr" resource made of a little-endian chunk count, then count + 1
 * little-endian offsets, then the chunks themselves. loadFrame opens the resource and sets up a
 * colour substitution table for frame 0, 1 or 2. It then reads chunk 0 as PNG bytes, rewrites
 * matching PLTE colours, recomputes that chunk's CRC, and stores the Image in images[frame].
 * Palette state must be set by setGrayscale before addPaletteEntry, because setGrayscale clears
 * the entries and builds the CRC table. The offset field tracks the stream position so that
 * readChunk can skip forward or reopen the resource to go back.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {

	public String resourceName;
	public InputStream input;
	public int offsets[] ;
	public int offset;
	public int[] paletteFrom;
	public int[] paletteTo;
	public int paletteSize;
	public int[] crcTable;
	public boolean grayscale;
	public Image images[]=new Image[3];
	
	public SpriteLoader()
	{
	
		offsets=null;					
		offset=0;
	}
	
	public final void loadFrame(String s, int n)
	{
		// frames 0, 1 and 2 all read chunk 0; only their palette differs
		int frame = n;
		if(n==0||(frame==1)||(frame==2) )
			n =0;
		openResource(s );
	
		byte decodedData[];
		if(frame == 0)
		{
			setGrayscale(false);
			addPaletteEntry(13421772,9737876);
			addPaletteEntry(6250335,9737876);
			
		}
		
		else if(frame == 1)
		{
			setGrayscale(false);
			addPaletteEntry(13421772,16754688);
			addPaletteEntry(18688,6724095);
			
			
		}
		else if(frame == 2)
		{
			setGrayscale(false);
			addPaletteEntry(14398976,13369395);
			addPaletteEntry(6250335,16754688);
			addPaletteEntry(14408703,6684723);
			
		}
	
			// n becomes the chunk index plus one, so offsets[n] - offsets[n - 1] is that chunk's
			// length. If offsets starts {20, 120, ...}, chunk 0 is 100 bytes.
			n += 1;
			decodedData = new byte[offsets[n] - offsets[n - 1]];
			readChunk(n - 1, decodedData);
			// The PNG is rewritten only when a colour swap or grayscale was requested.
			if(paletteSize > 0 || grayscale)
				remapPalette( decodedData);
		
		
		if(frame == 0)
			images[0] = Image.createImage(decodedData, 0, decodedData.length);
		if(frame == 1)
			images[1] = Image.createImage(decodedData, 0, decodedData.length);
		if(frame == 2)
			images[2] = Image.createImage(decodedData, 0, decodedData.length);
		
		System.gc();
		// Clearing the palette here means the next loadFrame starts with no entries.
		resetPalette();
		closeResource();
		
	
	}
	
	
	private void openResource(String s )
	{
		
		resourceName = s + ".msr";
		try
		{
			input = getClass().getResourceAsStream(resourceName);
			// With count chunks, count + 1 offsets are read, so chunk k spans from offsets[k] to
			// offsets[k + 1].
			int i = readLittleInt() + 1;
			offsets = new int[i];
			for(int j = 0; j < i; j++)
				offsets[j] = readLittleInt();

		}
		catch(Exception _ex) { }
		// After the header, readChunk treats the stream as positioned at offsets[0].
		offset = offsets[0];
		
	}

	
	private void readChunk(int i, byte[] buffer)
	{
		try
		{
			// A forward target is reached by skipping the gap. An earlier target needs the stream
			// reopened and read from the start, because the resource is read only in sequence.
			if(offset <= offsets[i])
			{
				if(offset < offsets[i])
					skipBytes(offsets[i] - offset);
			}
			else
			{
				input.close();
				input = getClass().getResourceAsStream(resourceName);
				skipBytes(offsets[i]);
				
			}
			new DataInputStream(input).readFully(buffer);
			// After the read, the stream sits at the end of chunk i, which is offsets[i + 1].
			offset = offsets[i + 1];
		}
		catch(Exception _ex) {}
	}

	
	/**
	 * Skipping reads through a buffer of at most 1000 bytes each time, so exactly numToSkip bytes
	 * are consumed. A skip of 2500 bytes takes reads of 1000, 1000 and 500.
	 */
	private void skipBytes(int numToSkip)
	{
		int numRead;
		byte[] buffer;
		 buffer = new byte[1000];
		try
		{
			while(numToSkip > 0) 
			{
				if(numToSkip > 1000)
				{
					numRead = 1000;
				}
				else
				{
					numRead = numToSkip;
				}
				new DataInputStream(input).readFully(buffer, 0, numRead);
				numToSkip -= numRead;
			}
		
	    }  catch(Exception _ex) { }
        System.gc();
	}

	
	private void setGrayscale(boolean flag)
	{
		grayscale = flag;
		resetPalette();
		buildCrcTable();
	}

	
	/**
	 * The arrays are allocated on the first entry after a reset and hold 7 entries, and frame 2
	 * uses 3 of them.
	 */
	private void addPaletteEntry(int i, int j)
	{
		if(paletteFrom == null)
		{
			paletteFrom = new int[7];
			paletteTo = new int[7];
		}
		paletteFrom[paletteSize] = i;
		paletteTo[paletteSize++] = j;
	}

	
	private void resetPalette()
	{
		paletteFrom = null;
		paletteTo = null;
		paletteSize = 0;
		crcTable = null;
		grayscale = false;
	}

	
	private void remapPalette( byte png[])
	{
		// findChunk returns the index of the "PLTE" type bytes. The 4 bytes before it give the
		// data length, so entries is that length divided by 3, and colour data starts at plte + 4.
		int plte = findChunk(png, "PLTE");
		int pos = plte;
		int entries = RecordStoreUtil.readInt(png, pos - 4) / 3;
		pos += 4;
		for(int entry = 0; entry < entries; entry++)
		{
			boolean swapped = false;
			// readInt takes 4 bytes, and >>> 8 drops the byte after the RGB triple. Bytes 12 34 56
			// xx give 0x123456.
			int rgb = RecordStoreUtil.readInt(png, pos) >>> 8;
			for(int swap = 0; swap < paletteSize; swap++)
			{
				if(rgb != paletteFrom[swap])
					continue;
				png[pos] = (byte)(paletteTo[swap] >>> 16 & 0xff);
				png[pos + 1] = (byte)(paletteTo[swap] >>> 8 & 0xff);
				png[pos + 2] = (byte)(paletteTo[swap] & 0xff);
				swapped = true;
				break;
			}

			if(!swapped && grayscale)
			{
				// Grayscale averages the three channels and writes the result to each: (30, 60,
				// 90) becomes 60, 60, 60.
				rgb = (rgb >>> 16 & 0xff) + (rgb >>> 8 & 0xff) + (rgb & 0xff);
				rgb /= 3;
				png[pos] = (byte)(rgb & 0xff);
				png[pos + 1] = (byte)(rgb & 0xff);
				png[pos + 2] = (byte)(rgb & 0xff);
			}
			pos += 3;
		}

		// The PNG CRC covers type and data, 4 + 3 * entries bytes, and is written right after
		// them. With 16 entries it lands at plte + 52.
		int dataEnd = plte + entries * 3;
		int crcPos = dataEnd + 4;
		int crc = computeCrc(png, plte, crcPos - plte);
		RecordStoreUtil.writeInt(png, crcPos, crc);
		
	}

	
	private int findChunk( byte png[], String name)
	{
		 byte type[] = name.getBytes();
		return findBytes(png, type);
	}

	
	/**
	 * Returns the index of the first match, or -1 if there is none.
	 */
	private static int findBytes(byte[] buffer, byte[] search)
	{
		for(int i = 0; i < buffer.length; i++)
		{
			int j = 0;
			do
			{
				if(buffer[i + j] != search[j])
					break;
				j++;
				if(j == search.length)
					return i;
			} while(true);
		}

		return -1;
	}

	
	/**
	 * Builds the standard CRC-32 lookup table with the reflected polynomial 0xEDB88320, the
	 * checksum that PNG chunks use.
	 */
	private void buildCrcTable()
	{
		crcTable = new int[256];
	    for(int i = 0; i < 256; i++)
		{
			int l = i;
			for(int k = 0; k < 8; k++)
				if((l & 1) == 1)
					l = 0xedb88320 ^ l >>> 1;
				else
					l >>>= 1;

			crcTable[i] = l;
		}

	}

	
	private int updateCrc(int crc, byte[] buffer, int offs, int numToRead)
	{
		for(int j = 0; j < numToRead; j++)
		{
			int k = 255 & (crc ^ buffer[j + offs]);
			crc = crcTable[k] ^ crc >>> 8;
		}

		return crc;
	}

	
	/**
	 * CRC-32 starts from all ones and complements the final value.
	 */
	private int computeCrc(byte png[], int offs, int length)
	{
		int crc = 0xffffffff;
		crc = updateCrc(crc, png, offs, length);
		return ~crc;
	}
	
		
	/**
	 * This reads little-endian, unlike RecordStoreUtil.readInt: bytes 02 01 00 00 give 258.
	 */
	private int readLittleInt()
	    throws Exception
	{
		byte[] buffer = new byte[4];
	    new DataInputStream(input).readFully(buffer);
	   
	    return (buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8) + ((buffer[2] & 0xff) << 16) + ((buffer[3] & 0xff) << 24);
	}
	
	/**
	 * offsets is cleared so that the next openResource rebuilds it from the header.
	 */
	private void closeResource()
	{
		offsets = null;
		try
		{
			
			input.close();
	
		}
		catch(Exception _ex) { }
		 System.gc();
		
	}
	
	
	
}

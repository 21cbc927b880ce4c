/*
 * Loads numbered PNG images from classpath resources into a shared static array, reads a binary
 * record of two size bytes followed by shorts, and parses a '#'-delimited string table. The images
 * array stays null until loadImages runs, so getImage needs loadImages to run first. Each resource
 * is looked up through the String class's getResourceAsStream.
 */
package app.image.loader;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	private static Image[] images = null; 
	private static final int CHUNK_SIZE = 1024;

    private ImageLoader() {
    }

    public static Image getImage(int n) {
    	return images[n];
    }
    
    public static void loadImages(int numImages) throws Exception {
	    Runtime.getRuntime();
	    images = new Image[numImages];
		// Names are zero-padded to two digits: 5 gives "/05.png" and 12 gives "/12.png". Any
		// exception is swallowed, so a failed load leaves that slot null.
		for (int i = 0; i != numImages; i++) {
            try {
                System.gc();
                Thread.sleep(100);
                if (i<10)
                	images[i] = Image.createImage("/0" + i + ".png");
                else
                	images[i] = Image.createImage("/" + i + ".png");
                System.gc();
            } catch (Exception e) {
            }
		}
    }

    public static void readImageFile(String imgFile) throws Exception {
    	int i=0, k;
    	DataInputStream imageStream 
			= new DataInputStream(imgFile.getClass().getResourceAsStream(imgFile));
    	k=1;
        // k is 1, so exactly one record is read.
        while (i < k) {
        	System.err.println("Starting Image: " + i);
        	readImageRecord(imageStream);        	
        	i++;
        }
        imageStream.close();
    }
    
    private static void readImageRecord(DataInputStream imageStream) throws Exception {
    	int width, height, count;
    	width = imageStream.readUnsignedByte();
    	height = imageStream.readUnsignedByte();
    	System.out.println("width==" + width + ",height==" + height);
    	count = 0;
    	// The record holds width*height big-endian shorts. For example, a 3x2 record reads 6
    	// shorts, or 12 bytes, after the two size bytes.
    	short[] cells = new short[width*height];
    	while (count < cells.length) {
    		cells[count] = imageStream.readShort();
        	System.out.println("short " + cells[count]);
    		count++;
    	}
    }
    
    /**
     * Reads a table of strings. Each entry ends with "#\n" and "##" stands
     * for a literal '#'. The first entry holds the number of entries that follow.
     */
    public static String[] readStringTable(String dataFile) throws Exception {
		int count;
		int outindex;
		int lastChar, thisChar;
		String[] outstrs = null;
		
        System.gc();
        InputStream dataStream 
            = dataFile.getClass().getResourceAsStream(dataFile);
        // Each entry must fit in CHUNK_SIZE chars, or the store goes out of bounds.
        char[] instr = new char[CHUNK_SIZE];
        count = 0;
        lastChar = 0;
        outindex = -1;
        
        while ((thisChar = dataStream.read()) != -1) {
        	// The '#' itself is stored, so count-1 below drops it from the entry.
        	if (lastChar != '#') {
        		instr[count] = (char)thisChar;
        		count++;
        	}
        	else if (thisChar == '\n') {
        		System.gc();
        		if (outindex == -1) {
        			// The first entry gives the array length, so "2#\n" allocates two slots.
        			outstrs = new String[Integer.parseInt(new String(instr,0,count-1))];
        		}
        		else {
        			outstrs[outindex] = new String(instr,0,count-1);
        		}
        		count=0;
        		outindex++;
        	}
        	else if (thisChar == '#') {
        		// The second '#' is skipped and lastChar is reset, so "a##b#\n" yields "a#b".
        		thisChar = 0;
        	}
        	lastChar = thisChar;
        }
        dataStream.close();
        return outstrs;
    }
    
}

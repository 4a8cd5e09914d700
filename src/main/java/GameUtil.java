/*
 * Static helpers cover random integers, string splitting and image loading. Instance methods cover
 * MIDI playback through one shared Player, width-based word wrapping and reading values from
 * resource streams. Most methods catch their own exceptions, print or trace them, and return a
 * fallback such as null, -1 or false instead of throwing.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameUtil
{
	public Player player;
    public static Random random = new Random();
	
	public GameUtil()
	{
		
	}
	
	
	
	//random a int value between a~b
	public static int randomRange(int a,int b)
	{
		// The remainder of nextInt by the range size b-a+1 lies between -(size-1) and size-1; abs
		// and the +a shift it into a..b. For a=3, b=5 the result is 3, 4 or 5.
		return  Math.abs( random.nextInt() % (b + 1 - a)) + a;
	}
	

	public static String[] splitString(String aStr,char aChar)
	{
		if(aStr==null)
			System.out.println("parseString string is null error!!!!");
		
		Vector resultVec=new Vector();
		int cutPos=0;              
		// Adjacent or trailing separators yield empty strings: "a,,b" gives a, empty, b, and "a,"
		// gives a and empty.
		while ((cutPos = aStr.indexOf(aChar)) != -1) 
		{ 
			resultVec.addElement(aStr.substring(0, cutPos));
			aStr = aStr.substring(cutPos+ 1, aStr.length());      
		}
		resultVec.addElement(aStr);
		
		String[] tr=new String[resultVec.size()];
		
		for(cutPos=0;cutPos<tr.length;cutPos++)
		{
			tr[cutPos]=(String) resultVec.elementAt(cutPos);
		}
		return tr;
	}
	
	public static Image loadImage(String path)
	{
        try
        {
            return Image.createImage(path);
        }
        catch(Exception e)
        {
            System.out.println("Error: create image <" + path + ">");
            return null;
        }
	}

	public void playMusic(String soundfilename, boolean islooped)
	{
		try
		{
			// The earlier player is stopped and closed first, so only one track plays at a time.
			stopMusic();
			player = Manager.createPlayer(getClass().getResourceAsStream(soundfilename), "audio/midi");
			player.realize();
			// A loop count of -1 repeats without end.
			if(islooped == true) player.setLoopCount(-1);
			else player.setLoopCount(1);
			player.prefetch();
			player.start();
		}
		catch(Exception ex)
		{
				System.out.println("Sound :"+soundfilename+"     "+ex.toString());
		}
	}
	
	public void stopMusic()
	{
		try
		{
			if(player != null){player.stop();player.close();}
			player = null;
			System.gc();
		}
		catch(MediaException mex)
		{
			mex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Breaks text into lines no wider than aMaxWidth. A newline ends a line when the text before
	 * it fits. Otherwise the cut is searched from the previous line's length, stepping up or down
	 * to the longest fitting prefix. It is then moved back to just after the last break character,
	 * if one exists. With a space as break character, "ab c" fitting and "ab cd" not, the line is
	 * "ab " and "cd" goes on.
	 */
	public String[] wrapText(String aStr,Font aFont,int aMaxWidth,String aBreakCharacters)
	{
		Vector resultVec=new Vector();
		String str = aStr;
		int prevTemp = 1;
		int temp = 0;
		try
		{
			while (!str.equals(""))
			{
				temp = str.indexOf("\n");
				if ((temp>0)&&((aFont.stringWidth(str.substring(0, temp))) > aMaxWidth))
					temp = -1;
				
				if (temp==-1)/* Not "\n" */
				{
					if (prevTemp > str.length() && aFont.stringWidth(str) <= aMaxWidth) /* 前面已算到最后,且仍不超过剩余字串长度,代表直接全部取走即可 */
						temp = str.length();
					else
					{
						temp = Math.min(prevTemp, str.length() - 1);
						int d = aFont.stringWidth(str.substring(0, temp)) > aMaxWidth ? -1 : 1;
						if (temp < str.length())
							while (true)
							{
								if (aFont.stringWidth(str.substring(0, temp)) <= aMaxWidth && aFont.stringWidth(str.substring(0, temp + 1)) > aMaxWidth)
									break;
								temp += d;
								if (temp == str.length())
									break;
							}

						if (!aBreakCharacters.equals("")&&temp < str.length()) /* 如果此分段需要"找断点" */
						{
							int temp2 = temp; /* 如果找不到断点,以 temp2 表示原来计算出的取走位置 */
							do/* 从"断点"字符的"下"一个字元开始取走长字符串 */
							{
								if (aBreakCharacters.indexOf(str.substring(temp - 1, temp)) != -1)
									break; /* 当前之前即为断点,找到了...把 temp 拿去使用吧 */
								temp--;
							}
							while (temp != 0); /* 继续找,直到找到断点/或者超出范围到最前面 */
							if (temp == 0) /* 如果是从 0 跳出的,代表一个断点都找不到... */
								temp = temp2; /* ...重新使用没找"断点"前算好的值 */
						}
					}/* 前面未算到最后,正常计算切割长度 */
				}
				prevTemp = temp;
				resultVec.addElement(str.substring(0, temp));
				if (temp == str.length())
					str = "";
				else
				{
					str = str.substring(temp);
					// The newline that ended this line is dropped so the next line does not start
					// with it; a leading newline in the text thus produces an empty line.
					if (str.substring(0, 1).equals("\n"))
						str = str.substring(1);
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("getSubsection:" + e);
		}
		
		String[] tr=new String[resultVec.size()];
		for(int i=0;i<tr.length;i++)
		{
			tr[i]=(String) resultVec.elementAt(i);
		}
		return tr;
	}
	

	
	/*************************************
	 * 
	 *   ###  IO  ###
	 * 
	 *************************************/
	/**
	 * read little-endian bytes as Int
	 * @param is :InputStream
	 * @param len :length in Bytes
	 * @return value of reading result
	 */
	public int readIntBytes(InputStream is,int len)
	{
		// For len 2 and bytes 0x34, 0x12 the result is 0x1234; an exception gives -1.
		byte data[]=new byte[len];
        int tr = 0;
		try {
			is.read(data, 0, len);
			tr = data[0] & 0xFF;
	        for (int i = 1; i < len; i++) 
	        	tr += (data[i] & 0xFF) << i * 8;
		} catch (Exception e) {
			tr=-1;
		}
		data=null;
        return tr;
	}
	
	public static byte readByte(InputStream is)
	{
		byte tr=(byte)0;
		try {
	        byte data[]=new byte[1];
			is.read(data, 0, 1);
			tr = data[0];
		} catch (Exception e) {
			tr=-1;
			e.printStackTrace();
		}
        return tr;
		
	}
	
	public String readUtf(InputStream is)
	{
		String tr="";
        DataInputStream dis = new DataInputStream(is);
        try {
			// readUTF expects a two-byte big-endian length before the text, unlike the
			// little-endian integers read above.
			tr=dis.readUTF();
		} catch (Exception e) {
			tr=null;
		}
        return tr;
	}
	
	public boolean readBoolean(InputStream is)
	{
		boolean tr=false;
		try {
	        byte data[]=new byte[1];
			is.read(data, 0, 1);
			tr = data[0]!=0;
		} catch (Exception e) {
			tr=false;
		}
        return tr;
	}
	
	public InputStream openResource(String path)
	{
		InputStream theStream=null;
		try {
			theStream = getClass().getResourceAsStream(path);
		} catch (Exception e) {
		}
		return theStream;
	}
}

/*
 * Loads a sprite sheet image and a binary description of it: rectangles on the sheet, and
 * animations whose frames each place a list of rectangles at offsets, optionally mirrored.
 * advanceFrame steps the current animation. For a moving sprite it also shifts posX/posY by each
 * frame's offset and returns to the start position when the animation loops. paint draws every
 * piece of the current frame by clipping to it and drawing the sheet shifted so that piece's
 * rectangle shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	private String spriteName="";
	private Image image;
	/**
	 * Four values per rectangle: x, y, width and height on the sheet.
	 */
	private short[] rects;
	/**
	 * Indexed by animation and frame; four bytes per piece: rectangle index, x, y and a mirror
	 * flag.
	 */
	public byte[][][] pieces;
	/**
	 * Four bytes per frame: x and y offset from the previous frame (0 for the first), then the
	 * frame's width and height.
	 */
	private byte[][] frameBounds;
	public int animIndex=-1;
	public int frameIndex=-1;
	public int posX=0;
	public int posY=0;
	public boolean moving=false;
	public boolean resetOnLoop=true;
	public int savedX=0;
	public int savedY=0;

	private DirectGraphics directGraphics = null;
	
	public int slotC=0;
	public int slotG=0;
	
	/**
	 * Reads /name.png and /name.bin; an image error is only printed, while a data error is
	 * rethrown.
	 */
	public Sprite(String name) throws IOException
	{
		if(name!=null)
			spriteName=name;
		Image img=null;
		try {
			img=Image.createImage("/"+name+".png");
		} catch (IOException e) {
			System.out.println("spriet error :"+name);
			e.printStackTrace();
		}
		try {
			InputStream is=null;
			is=getClass().getResourceAsStream("/"+name+".bin");
			loadData(img,is);
			is.close();
			is=null;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	//external sprite
	public Sprite(String imgName,String dataName) throws IOException
	{
		Image img=null;
		try {
			img=Image.createImage("/"+imgName);
		} catch (IOException e) {
			System.out.println("sprite image error:"+imgName);
			e.printStackTrace();
		}
		try {
			InputStream is=null;
			is=getClass().getResourceAsStream("/"+dataName);
			loadData(img,is);
			is.close();
			is=null;
		} catch (IOException e) {
			System.out.println("sprite bin error:"+dataName);
			e.printStackTrace();
			throw e;
		}
	}
	
	//load
	private void loadData(Image img,InputStream is) throws IOException
	{
		image=img;
		try {
			int len=0,i=0,j=0,k=0;
			
			// Counts and values are single unsigned bytes, 0 to 255. Each rectangle record has an
			// id byte that is skipped.
			len=is.read();
			rects=new short[len*4];
			
			//read rectangle data
			for(i=0;i<len;i++)
			{
				is.read();	//id
				rects[i*4]=(short)is.read();	//x
				rects[i*4+1]=(short)is.read();		//y
				rects[i*4+2]=(short)is.read(); //w
				rects[i*4+3]=(short)is.read(); //h
			}
			
			//read pieces data
			len=is.read();
			pieces=new byte[len][][];
			frameBounds=new byte[len][];
			for(i=0,j=0,k=0;i<pieces.length;i++)
			{
				len=is.read();
				pieces[i]=new byte[len][];
				frameBounds[i]=new byte[len*4];
				for(j=0;j<pieces[i].length;j++)
				{
					// k first holds this frame's piece count and is then reused as the piece loop
					// index.
					k=is.read();
					frameBounds[i][j*4]=(byte)is.read();
					frameBounds[i][j*4+1]=(byte)is.read();
					frameBounds[i][j*4+2]=0;
					frameBounds[i][j*4+3]=0;
					pieces[i][j]=new byte[k*4];
					for(k=0;k<pieces[i][j].length/4;k++)
					{
						pieces[i][j][k*4]=(byte)is.read();
						pieces[i][j][k*4+1]=(byte)is.read();
						pieces[i][j][k*4+2]=(byte)is.read();
						pieces[i][j][k*4+3]=(byte)is.read();
						// Flag 4 is stored as 2, so paint mirrors both.
						if(pieces[i][j][k*4+3]==4)
							pieces[i][j][k*4+3]=2;
						
						//caculate max width / height
						if(pieces[i][j][k*4+1]+rects[pieces[i][j][k*4]*4+2]>frameBounds[i][j*4+2])
							frameBounds[i][j*4+2]=(byte)(pieces[i][j][k*4+1]+rects[pieces[i][j][k*4]*4+2]);
						// Width and height are the furthest piece edges: a piece at y 10 on a
						// 20-high rectangle makes the frame at least 30 high.
						if(pieces[i][j][k*4+2]+rects[pieces[i][j][k*4]*4+3]>frameBounds[i][j*4+3])
							frameBounds[i][j*4+3]=(byte)(pieces[i][j][k*4+2]+rects[pieces[i][j][k*4]*4+3]);
					}

				}
				//store frame offsets relative to the previous frame
				for(j=frameBounds[i].length/4-1;j>0;j--)
				{
					// Walking from the last frame down keeps each earlier value absolute when it
					// is subtracted: positions 0, 5, 12 become offsets 0, 5, 7.
					frameBounds[i][j*4]-=frameBounds[i][(j-1)*4];
					frameBounds[i][j*4+1]-=frameBounds[i][(j-1)*4+1];
				}
				frameBounds[i][0]=0;
				frameBounds[i][1]=0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		System.gc();
	}
	
	public void setAnimation(int ai)
	{
		// An out-of-range index keeps the current animation but still advances one frame. A valid
		// one restarts at frame 0 and saves the position the loop returns to.
		if(ai>=0&&ai<pieces.length)
		{
			animIndex=ai;
			frameIndex=-1;
			savedX=posX;
			savedY=posY;
		}
		advanceFrame();
	}
	
	public void advanceFrame()
	{
		frameIndex += 1;
		frameIndex%=pieces[animIndex].length;
		if(moving)
		{
			// Positions wrap into 0..175 and 0..207; adding 176 or 208 first keeps the sum
			// non-negative: posX 170 with offset 10 becomes 4.
			posX=(posX+frameBounds[animIndex][frameIndex*4]+176)%176;
			posY=(posY+frameBounds[animIndex][frameIndex*4+1]+208)%208;
			if(frameIndex==0 && resetOnLoop)
			{
				posX=savedX;
				posY=savedY;
			}
		}
	}
	
	public boolean isLastFrame()
	{
		return frameIndex==pieces[animIndex].length-1;
	}
	
	public void resetFrame()
	{
		frameIndex=0;
	}
	
	public void paint(Graphics g, int x, int y,int aAnchor)
	{
		// A moving sprite draws at its own position and ignores x and y.
		if (moving) {
			x=posX;
			y=posY;
		}
		if((aAnchor&(Graphics.BOTTOM))!=0)
			y-=frameBounds[animIndex][frameIndex*4+3];
		if((aAnchor&(Graphics.RIGHT))!=0)
			x-=frameBounds[animIndex][frameIndex*4+2];
		// Anchors shift by the frame's size: HCENTER with width 30 at x 100 draws from 85.
		if((aAnchor&(Graphics.HCENTER))!=0)
			x-=(frameBounds[animIndex][frameIndex*4+2])/2;
		if((aAnchor&(Graphics.VCENTER))!=0)
			y-=(frameBounds[animIndex][frameIndex*4+3])/2;
		
		directGraphics=DirectUtils.getDirectGraphics(g);
		int preClipX=g.getClipX();
		int preClipY=g.getClipY();
		int preClipW=g.getClipWidth();
		int preClipH=g.getClipHeight();
		for(int i=0;i<pieces[animIndex][frameIndex].length/4;i++)
		{
			
			try {
				// The clip limits drawing to the piece's rectangle size at its place, so the rest
				// of the sheet drawn below stays hidden.
				g.setClip( x+pieces[animIndex][frameIndex][i*4+1],y+pieces[animIndex][frameIndex][i*4+2], rects[pieces[animIndex][frameIndex][i*4]*4+2], rects[pieces[animIndex][frameIndex][i*4]*4+3] );
				//2: horizontally mirrored piece
				if(pieces[animIndex][frameIndex][i*4+3]==2)
				{
						directGraphics.drawImage(image,x+pieces[animIndex][frameIndex][i*4+1]+rects[pieces[animIndex][frameIndex][i*4]*4]+rects[pieces[animIndex][frameIndex][i*4]*4+2], (y+pieces[animIndex][frameIndex][i*4+2])-rects[pieces[animIndex][frameIndex][i*4]*4+1], Graphics.TOP|Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
				}
				else{
					// The whole sheet is shifted back by the rectangle's sheet offset, so that
					// rectangle lands on the piece position.
					g.drawImage(image,x+pieces[animIndex][frameIndex][i*4+1]-rects[pieces[animIndex][frameIndex][i*4]*4], (y+pieces[animIndex][frameIndex][i*4+2])-rects[pieces[animIndex][frameIndex][i*4]*4+1], Graphics.TOP|Graphics.LEFT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		g.setClip(preClipX,preClipY,preClipW,preClipH);
	}
}

/*
 * Tracks a map character's facing and position and draws it. With a Sprite attached, the position
 * lives in the sprite's posX/posY, and direction changes switch its animation. Without one, the
 * actor keeps its own x/y and draws a plain Image. move turns the actor and may shift it by step
 * pixels. phase chooses between restarting the animation in place (1) and walking (2).
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 *     ＜人物＞
 */
public class Actor
{
	/**
	 * Direction codes are also Sprite animation indices: move compares them with animIndex and
	 * passes them to setAnimation.
	 */
	private static final int DIRECTION_NORTH=0;
	private static final int DIRECTION_SOUTH=1;
	private static final int DIRECTION_WEST=2;
	private static final int DIRECTION_EAST=3;
	
	/**
	 *  x position, used when there is no sprite
	 */
	private int x=0;
	/**
	 *  y position, used when there is no sprite
	 */
	private int y=0;
	/**
	 *  phase: 1 restarts the animation without moving, 2 moves normally
	 */
	public byte phase=0;
	/**
	 *  step 指人物行走的移动单位
	 * 
	 */
	public byte step=0;

	public byte emotion=0;

	
	/**
	 *  direction 人物当前朝向
	 */
	public byte direction=0;
	public byte prevDirection=0;

	public byte scriptEntry=0;
	
	public byte coveredTile=0;
	
	public Sprite sprite = null;
	public Image image=null;
	
	public Actor()
	{
		reset();
	}
	public Actor(String aFileName) throws IOException
	{
		sprite =new Sprite(aFileName);
		reset();
	}
	public Actor(Image aImg)
	{
		// reset is not called here, so step, phase and scriptEntry stay 0 and prevDirection stays 0.
		image=aImg;
	}
	
	//---------------FUNCTIONS---------------
	public void reset()
	{
		// Only the actor's own fields are reset; an attached sprite keeps its posX/posY, which
		// getX and getY keep returning.
		x=0;
		y=0;
		step=4;
		phase=1;
		emotion=0;
		direction=0;
		prevDirection=-1;
		scriptEntry=99;
	}
	public void draw(Graphics g,int x,int y,int anchor)
	{
		if(sprite != null)
		{
			sprite.paint(g, x, y, anchor);
		}
		else if(image!=null)
		{
			g.drawImage(image, x, y, anchor);
		}
		else
			return;
	}

	
	/**
	 * Unlike move, this calls setAnimation even when the direction is unchanged, which restarts
	 * that animation from its first frame.
	 */
	public void setDirection(int aDirection)
	{
		if(sprite!=null)
		{
			prevDirection=direction;
			direction=(byte)aDirection;
			sprite.setAnimation(aDirection);
		}
		else
		{
			prevDirection=direction;
			direction=(byte)aDirection;
		}
	}
	
	
	/**
	 * Writing both copies keeps x in line with sprite.posX, which move relies on because it
	 * computes the new position from x and y.
	 */
	public void setX(int aX)
	{
		x=aX;
		if(sprite!=null)
			sprite.posX=aX;
	}
	
	public void setY(int aY)
	{
		y=aY;
		if(sprite!=null)
			sprite.posY=aY;
	}
	
	public int getX()
	{
		return sprite!=null?sprite.posX:x;
	}
	public int getY()
	{	
		return sprite!=null?sprite.posY:y;
	}
	
	public void move(int aDirect,boolean aSyncPos)
	{
		if(sprite!=null)
		{
			//力求不过度更动sprite
			if(phase==1) //加速状态,强制从最起始帧开始动画
			{
				// With step 0, a phase-1 move still turns the actor and sets its animation but
				// leaves the position as it was.
				step=0; 	//暂以0现身
				sprite.resetFrame();
			}
			else if(phase==2)
			{
				step=4;	//正常状态下
				if(GameCanvas.blinkTick%2==0)	//动画在偶帧更换
					sprite.advanceFrame();
			}
			
			switch(aDirect)
			{
				case DIRECTION_NORTH:
					if(sprite.animIndex!=DIRECTION_NORTH)
						sprite.setAnimation(DIRECTION_NORTH);
					direction=DIRECTION_NORTH;
					// For y 40 and step 4 this moves to 36; with aSyncPos false the actor only
					// turns.
					if(aSyncPos)
						setY(y-step);
					break;
				case DIRECTION_SOUTH:
					if(sprite.animIndex!=DIRECTION_SOUTH)
						sprite.setAnimation(DIRECTION_SOUTH);
					direction=DIRECTION_SOUTH;
					if(aSyncPos)
						setY(y+step);
					break;
				case DIRECTION_WEST:
					if(sprite.animIndex!=DIRECTION_WEST)
						sprite.setAnimation(DIRECTION_WEST);
					direction=DIRECTION_WEST;
					if(aSyncPos)
						setX(x-step);
					break;
				case DIRECTION_EAST:
					if(sprite.animIndex!=DIRECTION_EAST)
						sprite.setAnimation(DIRECTION_EAST);
					direction=DIRECTION_EAST;
					if(aSyncPos)
						setX(x+step);
					break;
				default:
					break;
			}
		}
		else
		{
			// Actors built from an Image never call reset, so step stays 0 and only the facing
			// changes unless step is set.
			switch(aDirect)
			{
				case DIRECTION_NORTH:
					direction=DIRECTION_NORTH;
					if(aSyncPos)
						setY(y-step);
					break;
				case DIRECTION_SOUTH:
					direction=DIRECTION_SOUTH;
					if(aSyncPos)
						setY(y+step);
					break;
				case DIRECTION_WEST:
					direction=DIRECTION_WEST;
					if(aSyncPos)
						setX(x-step);
					break;
				case DIRECTION_EAST:
					direction=DIRECTION_EAST;
					if(aSyncPos)
						setX(x+step);
					break;
				default:
					break;
			}
		}
	}
	public void wake()
	{
		phase=1;
		if(sprite!=null)
			sprite.resetFrame();
	}
	
	
}

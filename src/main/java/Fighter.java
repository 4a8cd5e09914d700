/*
 * Models one battle participant, hero or monster. Its numbers sit in the stats array, addressed by
 * the STAT_ indices. It also has a body sprite for action animations, an overlay sprite and a hand
 * of up to seven card ids. The monster constructor copies a table row into stats and loads both
 * sprites from the model number. The hero constructor sets only defaults and an empty hand, so
 * loadHeroSprites must run before any method that touches bodySprite or overlaySprite. The play
 * methods pick a body animation that the caller then steps with advanceBody until isBodyDone.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter
{
	private static final byte TYPE_HERO=0;
	private static final byte TYPE_MONSTER=1;
	
	//indices into stats
	private static final int STAT_MODEL=0;
	/**
	 * The array allocated in initStats must have a slot for every index up to the highest, 18.
	 */
	private static final int STAT_HP=1;
	private static final int STAT_MP=2;
	private static final int STAT_PLAYERID=3;
	private static final int STAT_LEVEL=4;
	private static final int STAT_ATK=5;
	private static final int STAT_DEF=6;
	private static final int STAT_INT=7;
	private static final int STAT_REF=8;
	private static final int STAT_score=9;
	private static final int STAT_gemHP=10;
	private static final int STAT_gemMP=11;
	private static final int STAT_maxHP=12;
	private static final int STAT_maxMP=13;
	private static final int STAT_ATKBonus=14;
	private static final int STAT_DEFBonus=15;
	private static final int STAT_EXP=16;
	private static final int STAT_expRND=17;
	private static final int STAT_ELEMENT=18;
	
	//indices into the monster stats passed to the constructor
	private static final int MONSTER_MODEL=0;
	/**
	 * Layout of the monster row; the constructor maps each entry to its STAT_ slot.
	 */
	private static final int MONSTER_HP=1;
	private static final int MONSTER_LEVEL=2;
	private static final int MONSTER_REF=3;
	private static final int MONSTER_ATK=4;
	private static final int MONSTER_DEF=5;
	private static final int MONSTER_INT=6;
	private static final int MONSTER_ELEMENT=7;
	private static final int MONSTER_EXP=8;
	
	/**
	 * Results of comboType, one for each card-value product 2, 3, 4, 6, 8 and 12.
	 */
	private static final int CARD_TYPE_DC2=8;
	private static final int CARD_TYPE_DC3=9;
	private static final int CARD_TYPE_DC4=10;
	private static final int CARD_TYPE_DC6=11;
	private static final int CARD_TYPE_DC8=12;
	private static final int CARD_TYPE_DC12=13;
	
	private static final int MAX_CARDS=7;
	
	public byte kind;			//TYPE_HERO(0) OR TYPE_MONSTER(1)
	
	public String name="";
	public byte monsterId=-1;
	
	//Statistics
	public int[] stats;
	
	public boolean dead=false;
	public boolean acted=false;
	
	public byte slotIndex=0;
	public int pendingExp=0;
	
	private Sprite bodySprite=null;
	public Sprite overlaySpriteRef=null;
	public int posX=0;
	public int posY=0;
	
	public Image headImage=null;
	
	//cards array
	public byte cardCount=0;
	/**
	 * The first cardCount entries hold card ids in order; every later slot holds -1.
	 */
	public byte[] cards=null;
	private Sprite overlaySprite=null;
	
	//Fighter create monster
	public Fighter(String mname,int mId,int[] monsterRow)
	{
		initStats();
		kind=TYPE_MONSTER;
		monsterId=(byte)mId;
		name=mname;
		stats[STAT_MODEL]=monsterRow[MONSTER_MODEL];
		stats[STAT_LEVEL]=monsterRow[MONSTER_LEVEL];
		stats[STAT_HP]=monsterRow[MONSTER_HP];
		stats[STAT_REF]=monsterRow[MONSTER_REF];
		stats[STAT_ATK]=monsterRow[MONSTER_ATK];
		stats[STAT_DEF]=monsterRow[MONSTER_DEF];
		stats[STAT_INT]=monsterRow[MONSTER_INT];
		// The element and exp go into their own slots, not into STAT_score.
		stats[STAT_ELEMENT]=monsterRow[MONSTER_ELEMENT];
		stats[STAT_expRND]=monsterRow[MONSTER_EXP];
		
		try {
			// For model 3 the body comes from /f_mon3.png and /f_mon3.bin, and the overlay from
			// /f_monB3.png and /f_monB3.bin.
			bodySprite=new Sprite("f_mon"+stats[STAT_MODEL]);
			overlaySprite=new Sprite("f_monB"+stats[STAT_MODEL]+".png","f_monB"+stats[STAT_MODEL]+".bin");
			overlaySprite.setAnimation(0);
			overlaySprite.moving=true;
			if(bodySprite==null)
			{
				System.out.println("sprite "+stats[STAT_MODEL]+" is null");
			}
		} catch (Exception e) {
			System.out.println(">>>>>>>>>>>>>>>>>>construct monster "+stats[STAT_MODEL]+" error!");
		}
		
		// Places the body at posX/posY, still 0,0 here, and sets the idle animation 0.
		refresh();
		init();
	}
	
	//Fighter create hero
	public Fighter(String hname,int animID)
	{
		initStats();
		kind=TYPE_HERO;
		name=hname;
		stats[STAT_PLAYERID]=(byte)animID;
		clearCards();
		
		init();
	}
	
	public void initStats()
	{
		// There are 19 slots, one for each STAT_ index 0..18. STAT_ELEMENT keeps its default of
		// 0.
		stats=new int[19];
		
		stats[STAT_MODEL]=0;
		
		stats[STAT_HP]=10;
		stats[STAT_MP]=10;
		stats[STAT_PLAYERID]=0;
		stats[STAT_LEVEL]=1;

		stats[STAT_ATK]=4;
		
		stats[STAT_DEF]=3;
		
		stats[STAT_INT]=5;
		stats[STAT_REF]=1;
		
		stats[STAT_score]=0;
		stats[STAT_gemHP]=0;
		stats[STAT_gemMP]=0;
		stats[STAT_maxHP]=10;
		stats[STAT_maxMP]=10;
		
		stats[STAT_ATKBonus]=0;
		stats[STAT_DEFBonus]=0;
		
		stats[STAT_EXP]=0;
		stats[STAT_expRND]=0;
	}
	
	public void loadHeroSprites(int animID)
	{
		// Hero files use the model number the same way, so animID 2 loads /f_hero2, /f_heroB2 and
		// /head_2.png. If a sprite throws, the refresh inside the try is skipped.
		stats[STAT_MODEL]=(byte)animID;
		try {
			bodySprite=new Sprite("f_hero"+stats[STAT_MODEL]+".png","f_hero"+stats[STAT_MODEL]+".bin");
			overlaySprite=new Sprite("f_heroB"+stats[STAT_MODEL]+".png","f_heroB"+stats[STAT_MODEL]+".bin");
			headImage=GameUtil.loadImage("/head_"+stats[STAT_MODEL]+".png");
			refresh();
			if(bodySprite==null)
			{
				System.out.println("sprite "+stats[STAT_MODEL]+" is null");
			}
		} catch (Exception e) {
			System.out.println("init fighter animID error: id is "+animID);
			e.printStackTrace();
		}	
	}
	
	/**
	 * Caps max HP and MP first, so the current values are then capped by the lowered maximum:
	 * maxHP 1200 with HP 1100 ends as 999 and 999. Lower bounds are not checked.
	 */
	public void clampStats()
	{
		if(stats[STAT_maxHP]>999)
			stats[STAT_maxHP]=999;
		if(stats[STAT_maxMP]>999)
			stats[STAT_maxMP]=999;
		if(stats[STAT_HP]>stats[STAT_maxHP])
			stats[STAT_HP]=stats[STAT_maxHP];
		if(stats[STAT_MP]>stats[STAT_maxMP])
			stats[STAT_MP]=stats[STAT_maxMP];
		if(stats[STAT_INT]>99)
			stats[STAT_INT]=99;
		if(stats[STAT_ATK]>99)
			stats[STAT_ATK]=99;
		if(stats[STAT_DEF]>99)
			stats[STAT_DEF]=99;
	}
	private void initBehaviour()
	{
	}
	private void initEffects()
	{
	}
	public void init()
	{
		initBehaviour();
		initEffects();
	}
	
	
	/**
	 * Keeps the fighter's position and the body sprite's position equal; the overlay is placed
	 * separately through setOverlayPosition.
	 */
	public void setPosition(int aX,int aY)
	{
		if(bodySprite==null)
			System.out.println("ANimal ID:::::"+stats[STAT_MODEL]);
		posX=aX;
		posY=aY;

		bodySprite.posX=aX;
		bodySprite.posY=aY;
	}
	
	/**
	 * Sprite.paint ignores the given coordinates while the body is moving and uses its own
	 * posX/posY.
	 */
	public void drawBody(Graphics ag)
	{
		if(bodySprite!=null)
		bodySprite.paint(ag, posX, posY,
							Graphics.TOP|
							Graphics.LEFT);
	}
	
	public void drawOverlay(Graphics ag,int aX,int aY,int alignment)
	{
		overlaySprite.paint(ag, aX, aY, alignment);
	}
	
	public void resetOverlay()
	{
		overlaySprite.setAnimation(0);
	}
	
	public void setOverlayPosition(int aX,int aY)
	{
		overlaySprite.posX=aX;
		overlaySprite.posY=aY;
	}
	
	public void advanceOverlay()
	{
		overlaySprite.advanceFrame();
	}
	
	public boolean isOverlayDone()
	{
		return overlaySprite.isLastFrame();
	}
	
	public void refresh()
	{
		setPosition(posX,posY);
		bodySprite.moving=false;
		bodySprite.setAnimation(0);
	}
	
	/**
	 * With moving set, each advanceBody shifts the body by the frame offsets and returns it to its
	 * starting point when the animation loops. playVictory clears moving, so that animation stays
	 * in place.
	 */
	public void playWalk()
	{
		bodySprite.moving=true;
		bodySprite.setAnimation(1);
	}
	
	public void playHit()
	{
		bodySprite.moving=true;
		bodySprite.setAnimation(2);
	}
	
	public void playAttack()
	{
		bodySprite.moving=true;
		bodySprite.setAnimation(3);
	}
	
	public void playDeath()
	{
		bodySprite.moving=true;
		bodySprite.setAnimation(4);
	}
	
	public void advanceBody()
	{
		bodySprite.advanceFrame();
	}
	public boolean isBodyDone()
	{
		return bodySprite.isLastFrame();
	}
	
	public void playVictory()
	{
		bodySprite.moving=false;
		bodySprite.setAnimation(5);
	}
						
	public void clearCards()
	{
		cardCount=0;
		cards=null;
		cards=new byte[MAX_CARDS];
		for(int i=0;i<MAX_CARDS;i++)
			cards[i]=-1;
	}
	
	/**
	 * Duplicates are refused with false. The id is written at index cardCount, so cardCount must
	 * be below MAX_CARDS; isHandFull reports this.
	 */
	public boolean addCard(int cardId)
	{
		for(int i=0;i<cardCount;i++)
		{
			if(cards[i]==cardId)
					return false;
		}
		cards[cardCount]=(byte)cardId;
		cardCount++;
		return true;
	}
	public boolean removeCard(int aIdx)
	{
		if(aIdx<0||aIdx>=cardCount)
			return false;
		if(cards[aIdx]<0)
			return false;
		// Shifting left keeps the hand packed: cards 5,7,9 with index 1 removed become 5,9,-1 with
		// cardCount 2.
		for(int i=aIdx;i<cardCount-1;i++)
		{
				cards[i]=cards[i+1];
		}
		cards[cardCount-1]=-1;
		cardCount--;
		return true;
	}
	
	public byte comboType(int aCardIdx1,int aCardIdx2)
	{
		if(aCardIdx1<0||aCardIdx2<0)
			return -1;
		if(aCardIdx1>=cardCount||aCardIdx2>=cardCount)
			return -1;
		if(cards[aCardIdx1]<0||cards[aCardIdx2]<0)
			return -1;
		
		int comboResult=-1;
		
		// The result depends on the product of the two cards' first skillTable values: values 2
		// and 3 give 6, so CARD_TYPE_DC6 (11). Any other product returns -1. Both indices may name
		// the same card.
		switch(GameCanvas.skillTable[cards[aCardIdx1]][0]*GameCanvas.skillTable[cards[aCardIdx2]][0])
		{
			case 2:
				comboResult=CARD_TYPE_DC2;
				break;
			case 3:
				comboResult=CARD_TYPE_DC3;
				break;
			case 4:
				comboResult=CARD_TYPE_DC4;
				break;
			case 6:
				comboResult=CARD_TYPE_DC6;
				break;
			case 8:
				comboResult=CARD_TYPE_DC8;
				break;
			case 12:
				comboResult=CARD_TYPE_DC12;
				break;
			default:
				break;
		
		}
		
		
		return  (byte) comboResult;
	
	}
	
	public boolean isHandFull()
	{
		return cardCount>=MAX_CARDS;
	}

	
	public void setBonus(int aCardType)
	{
		// Types 1 to 6 set the attack bonus and 7 to 12 the defence bonus, storing the type number
		// itself; other values change nothing.
		if(aCardType>=1&&aCardType<=6)
		{
			stats[STAT_ATKBonus]=aCardType;
		}
		else if(aCardType>=7&&aCardType<=12)
		{
			stats[STAT_DEFBonus]=aCardType;
		}
	}
	
}

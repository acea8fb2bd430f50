/*
 * Draws and advances the world for one level of a StoryCanvas. The constructor takes the canvas's
 * level number as gameType, loads that level's images and fills the layout tables through
 * LayoutLoader (types 1 and 5) or LevelData (type 3). It also sets counts, points and scroll
 * limits. paint draws back to front, with the player painted inside the pass that matches
 * player.pose. Every sprite is offset by scrollX/scrollY and culled against the window kept by
 * scroll. update ticks animation counters. checkStageEnd and spawnNextRow run the rounds by
 * placing the next target and item pattern and restarting the canvas's countdown.
 */
package veldato;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameRenderer {

//--------------- Field Declaration ---------------//
   
private Random random = new Random();   
    
//user objects  
private LevelImages imageBank = null;	//All level images are here only
/**
 * Fetched again from each Graphics passed to paint and used for horizontally flipped drawing.
 */
private DirectGraphics directGraphics = null;
/**
 * Sets the 3 * 16 = 48 px culling margin used wherever the visible bounds are computed.
 */
private int tileSize = 16;
private int tileHalf = tileSize/2;
private int tileSpan = tileSize/2;

private int worldWidth = 0;
private int viewHeight = 0;
private int scrollMin = 0;
private int bounceHeight = 4;
/**
 * Passed to game.startDialogue as the step of each round and raised by one per spawned round.
 */
private int levelStep = 0;
	
/**
 * Culling window in world coordinates, plus level counters: pathIndex is the itemLayout row
 * holding the current target, targetCount the number of rounds.
 */
private int
    leftBound = 0,
    topBound = 0,
    rightBound = 0,
    bottomBound = 0,
    layerCount = 0,
    animFrame = 0,
    introTimer = 0,
    bobOffset = 0,
    gameType = 1,
	stage = 1,
	levelCount = 1,
	targetCount = 0,
	pathIndex = 0;    
/**
 * Scratch values overwritten by each draw loop for the row being drawn.
 */
private int
    spriteId = 0,
	spriteX = 0,
    spriteY = 0,
    spriteCode = 0,
    spriteFlip = 0,
    spriteVisible = 0,
    spriteState = 0;

private Image currentImage, herbIcon, potionIcon, bonusIcon;
private Image fightCloudImage = null;
    
private int
    staticCount,
    movingCount, 
    decorCount, 
    enemyCount,
	bonusCount = 0;
    
private boolean
    introRunning,
	reversing,
	ready = true;
	
/**
 * Marks indexes already used by randomSlot, so the range passed to it can't exceed 8.
 */
private int [] occupied = new int[8];    

SeymenSprite player = null;
StoryCanvas game = null;
boolean scrolling = false;    
boolean flashing = false;

   
/**
 * Rows start with image id, x and y. itemLayout also carries 3 visible, 4 flip and 5 state, and
 * decorLayout carries a flip flag in column 3.
 */
int[][]
    staticLayout,
	movingLayout,
    decorLayout,
    itemLayout,
    enemyLayout,
	bonusLayout,
    stairsLayout;

/**
 * spawnTable[k] is the x,y where pattern k puts the round's target. spawnPatterns[k][n] holds x, y
 * and flip for the other item rows.
 */
int[][] spawnTable = null;
int[][][] spawnPatterns = null;

int 
    scrollX = 0,
    scrollY = 0,
    scrollMode = 2, //1 up, 2 right, 3 down, 4 left
	scrollLimit = 0,
    screenCount = 0,
	screenMode = 0,
	centerX = 0,
	popupY = 0,
	itemTotal = 0,
    stripeX = 0,
	popupFrame = 0,
	tmpX = 0,
    spawnCount = 0,
	pointsPerItem = 0,
	syriansBeaten = 0,
	pointsPerSyrian = 0;

   
/**
 * Adds game.elapsedSeconds each time checkStageEnd runs.
 */
long secondsLeft = 0;
    
/**
 * initLayers fills the layout tables only for levels 1, 3 and 5.
 */
public GameRenderer(StoryCanvas canvas) {      
    //initialization for user objects
    game = canvas;
    gameType = canvas.levelNumber;    
	    
	imageBank = canvas.imageBank;
    imageBank.loadLevelImages(gameType); //load level images for the next level
        
	// With a 128 px wide canvas this is 54: the player walks until this x, then the view scrolls
	// instead.
	centerX = canvas.width/2 - 10; //center-10 px    
	player = new SeymenSprite(this);
    // Starting at the width makes the first flashing update wrap stripeX to 0 and then step it to
    // 4.
    stripeX = canvas.width;
        
    initLayers(); //initialize background and layers
        
	// Level 1 opens with the walk-in intro, level 3 scatters its items at once, and level 5 starts
	// its first round directly.
	if(gameType == 1){
		startIntro();  //just start        
    }
	else if(gameType == 3)
		spawnInitial(); // spawn initial items
	else if(gameType == 5){
		checkStageEnd();	//start the first round
	}
		
}
    
//--------------- Drawings ---------------//
    void paint(Graphics g){
        // DirectGraphics wraps the Graphics of this frame, so it is fetched anew on each paint.
        directGraphics = DirectUtils.getDirectGraphics(g);
        //light blue background
        g.setColor(131,179,228);
        g.fillRect(0, 0, game.width, game.height);
        // Pose picks the layer: 1 under everything, 2 after moving sprites, 3 before decor, 4
        // after items, 5 after enemies, 6 after bonuses.
        if(player.pose == 1){
            player.paint(g,directGraphics);
        }
        
        if(gameType == 1 || gameType == 5){
            drawStaticSprites(g); //paint static
            drawMovingSprites(g); //paint moving
        }
        else drawBackground(g); //paint layers 
        
        drawDecor(g); // paint decoration
        
        drawItems(g); // paint items
        
        drawEnemies(g); // paint enemies
		
		drawBonuses(g); // paint bonuses
    }
        
	/**
	 * Pausing the canvas makes updateIntro walk the player in to x 65 before the first round
	 * starts.
	 */
	private void startIntro(){
        game.paused = true;
        scrolling = true;
    }

	    private void drawStaticSprites(Graphics g){
        for(int i = 0; i < staticCount; i++){
            spriteId = staticLayout[i][0];
            spriteX = staticLayout[i][1];
            spriteY = staticLayout[i][2];
            if(isOnScreen(spriteX, spriteY)){
                currentImage = imageBank.getImage(spriteId);
                g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
	
	
	/**
	 * The striped background is painted after the static sprites and before the moving ones, so it
	 * covers any static sprite it overlaps.
	 */
	private void drawMovingSprites(Graphics g){
        drawBackground(g);
		for(int i = 0; i < movingCount; i++){
            spriteId = movingLayout[i][0];
            spriteX = movingLayout[i][1];
            spriteY = movingLayout[i][2];
            if(isOnScreen(spriteX, spriteY)){
                currentImage = imageBank.getImage(spriteId);
                g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
		if(player.pose == 2){
            player.paint(g,directGraphics);
        }
    }
    /**
     * Each layer is a block of bands 59 px above the previous one. Before scrolling, layer 0 spans
     * y 58 to 118 and layer 1 spans -1 to 59. Bands run the full width and follow only scrollY.
     */
    private void drawBackground(Graphics g){
        for(int i = 0; i < layerCount; i++){

            //dark
            g.setColor(52, 37, 16);
            g.fillRect(0, 117 - i * 59 - scrollY, game.width, 2);
            
            //orange
            g.setColor(189, 162, 75);
            g.fillRect(0, 110 - i * 59 - scrollY, game.width, 7);
            
            //dark
            g.setColor(52, 37, 16);
            g.fillRect(0, 108 - i * 59 - scrollY, game.width, 2);
			
			//brown
			g.setColor(157, 131, 56);
            g.fillRect(0, 83 - i * 59 - scrollY, game.width, 25);
            
            //dark brown
            g.setColor(101, 82, 39);
            g.fillRect(0, 82 - i * 59 - scrollY, game.width, 1);
			
			//light orange
            g.setColor(200, 61, 19);
            g.fillRect(0, 81 - i * 59 - scrollY, game.width, 1);
			
			//dark brown
            g.setColor(101, 82, 39);
            g.fillRect(0, 80 - i * 59 - scrollY, game.width, 1);
                    
            //brown
			g.setColor(157, 131, 56);
            g.fillRect(0, 67 - i * 59 - scrollY, game.width, 13);
			
			//dark
            g.setColor(52, 37, 16);
            g.fillRect(0, 65 - i * 59 - scrollY, game.width, 2);
			
			//beige
			g.setColor(208, 187, 124);
            g.fillRect(0, 60 - i * 59 - scrollY, game.width, 5);
			
			//dark
            g.setColor(52, 37, 16);
            g.fillRect(0, 58 - i * 59 - scrollY, game.width, 2);
			
        }
    }
    private void drawDecor(Graphics g){
		if(player.pose == 3){
            player.paint(g,directGraphics);
        }
        for(int i = 0; i < decorCount; i++){
            spriteId = decorLayout[i][0];
            spriteX = decorLayout[i][1];
            spriteY = decorLayout[i][2];
            spriteFlip = decorLayout[i][3];
            if(isOnScreen(spriteX, spriteY)){
                currentImage = imageBank.getImage(spriteId);
                if(spriteFlip == 0)
					g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
                else
					directGraphics.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            }
        }
    }
    /**
     * Rows with column 3 set to 0 are skipped, which is how spawnNextRow hides a finished target.
     */
    private void drawItems(Graphics g){
        for(int i = 0; i < itemTotal; i++){
            spriteId = itemLayout[i][0];
            spriteX = itemLayout[i][1];
            spriteY = itemLayout[i][2];
            spriteVisible = itemLayout[i][3];
            spriteFlip = itemLayout[i][4];
            spriteState = itemLayout[i][5];
            if(spriteVisible == 1 && isOnScreen(spriteX, spriteY)){
                currentImage = imageBank.getImage(spriteId);

                // These ids bob vertically and id 36 horizontally by bobOffset, which update
                // swings between -1 and 11.
                if(spriteId == 23 || spriteId == 26 || spriteId == 34){
                    spriteY+=bobOffset;
                }
                if(spriteId == 36){
                    spriteX+=bobOffset;
                }
                
                if(spriteFlip == 0)
					g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
                else
					directGraphics.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                
                // Items 28 and 30 in state 1 fire five 3x2 red dashes 5 px apart while flashing,
                // moved away from the item by stripeX: to the left when unflipped, to the right
                // when flipped. tmpX is the dash's world x given to registerHit, so with spriteX
                // 100 and stripeX 8 the first left dash is at 89.
                if(spriteId == 28 || spriteId == 30){
                    if(spriteState == 1 && flashing){
                        g.setColor(255,0,0);//red
                        if(spriteFlip == 0){
                            for(int j = 0; j < 5; j++){
                                tmpX = spriteX - (3+j*5) - stripeX;
                                player.registerHit(tmpX,spriteY+3,spriteX-scrollX);
                                g.fillRect(spriteX - (3+j*5) - scrollX - stripeX,spriteY-scrollY + 3, 3, 2);
                            }
                        }
                        else {
                            for(int j = 0; j < 5; j++){
                                tmpX = spriteX + (15+j*5) + stripeX;
                                player.registerHit(tmpX,spriteY+3,spriteX-scrollX);
                                g.fillRect(spriteX + (15+j*5) - scrollX + stripeX,spriteY-scrollY + 3, 3, 2);
                            }
                        }
                    }
                }
            }
        }
        if(player.pose == 4){
            player.paint(g,directGraphics);
        }
		// While the collect popup runs, the cloud is drawn 5 px above the player and flips on
		// every other popupFrame.
		if(player.collected){
			if(popupFrame % 2 == 0){
				g.drawImage(fightCloudImage, player.screenX, player.screenY - 5, Graphics.TOP | Graphics.LEFT);
			}
			else{
				directGraphics.drawImage(fightCloudImage, player.screenX, player.screenY - 5, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			}
        }
    }
    private void drawEnemies(Graphics g){
        for(int i = 0; i < enemyCount; i++){
            spriteId = enemyLayout[i][0];
            spriteX = enemyLayout[i][1];
            spriteY = enemyLayout[i][2];
            if(isOnScreen(spriteX, spriteY)){
                currentImage = imageBank.getImage(spriteId);
                // Enemy 14 alternates with image 15: animFrame 1 to 3 shows 14, and 4 to 6 shows
                // 15.
                if(spriteId == 14){//atesli kutu
                    if(animFrame<=3)
                        g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
                    else{
                        currentImage = imageBank.getImage(spriteId+1);
                        g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else
                    g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
         if(player.pose == 5){
            player.paint(g,directGraphics);
        }
    }

	private void drawBonuses(Graphics g){
        for(int i = 0; i < bonusCount; i++){
            spriteId = bonusLayout[i][0];
            spriteX = bonusLayout[i][1];
            spriteY = bonusLayout[i][2];
            if(isOnScreen(spriteX, spriteY)){
                currentImage = imageBank.getImage(spriteId);
                g.drawImage(currentImage, spriteX - scrollX, spriteY - scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
         if(player.pose == 6){
            player.paint(g,directGraphics);
        }
		// The circle and point value are drawn at popupY, which update lowers on even popup frames
		// so the label rises.
		if(player.collected){
			g.setColor(0,0,0);
			g.fillArc(player.screenX+5,popupY,25,25,0,360);
			g.setColor(255,255,255);
			g.setFont(GameMidlet.menuFont);
			g.drawString(Integer.toString(pointsPerSyrian), player.screenX+5+4, popupY + 8, Graphics.TOP | Graphics.LEFT);
		}
    }

    /**
     * Bounds are inclusive; a sprite on any edge of the window is still drawn.
     */
    private boolean isOnScreen(int x,int y){
        return !(x<leftBound || x>rightBound || y<topBound ||y>bottomBound);
    }

    /**
     * Drawn at a fixed y of 119, so it stays put while the world scrolls. The bonus icon appears
     * only on level 3 once the player has the scarf.
     */
    void drawHud(Graphics g){
        g.setFont(GameMidlet.menuFont);
        g.drawImage(potionIcon, 3, 119,Graphics.TOP | Graphics.LEFT);
        g.setColor(0,0,0);
        g.drawString("x"+player.potionCount, 12, 119, Graphics.TOP | Graphics.LEFT);
        g.drawImage(herbIcon, 28, 119,Graphics.TOP | Graphics.LEFT);
        g.drawString("x"+player.herbCount, 38, 119, Graphics.TOP | Graphics.LEFT);
		
		if(gameType == 3 && player.hasScarf){
            g.drawImage(bonusIcon, 55, 119,Graphics.TOP | Graphics.LEFT);
        }
		
    }
    
//--------------- Updates ---------------//

    void update(){
        player.advanceFrame();
        
        if(animFrame >= 6) animFrame = 0;
        animFrame++;
        
        // bobOffset falls until it drops below 0, then rises until it passes 10, giving a swing of
        // -1 to 11.
        if(bobOffset>10) reversing = false;
        else if(bobOffset<0) reversing = true;
        if(!reversing) bobOffset--;
        else bobOffset++;
        
        // After the walk-in sets introRunning, the countdown runs until introTimer reaches 10.
        // Then the first round is spawned through checkStageEnd and the canvas is unpaused.
        if(introRunning){
            if(introTimer>=10){
                introRunning = false;
                introTimer = 0;
                checkStageEnd();
                game.paused = false;
            }
            introTimer++;
        }
        
        if(flashing){
            
            // Steps 4 px per update and wraps after reaching the width, so on a 128 px screen it
            // runs 4, 8 … 128, then 4 again.
            if(stripeX>=game.width) stripeX=0;
            stripeX += 4;
        }
		
		// The popup lasts 12 updates, after which collected and the popup state are cleared.
		if(player.collected){
			popupFrame++;
			if(popupFrame % 2 == 0){
				popupY -= popupFrame;
			}
			
			if(popupFrame >= 12){
				player.collected = false;
				popupFrame = 0;
				popupY = 0;
			}
		}
    }   
    
    /**
     * On levels 1 and 5, each call before targetCount rounds opens the dialogue for the current
     * target's image and step, then spawns the next round. Once every round is spawned the level
     * ends, and finishing is set only if potions plus herbs equal targetCount. On level 1 one
     * potion and one herb give 2 and select dialogue 5, while fewer select 6. Level 3 always
     * finishes with dialogue 12.
     */
    void checkStageEnd(){
          
        if(gameType == 1 || gameType == 5){
              
            if(spawnCount < targetCount){
                game.startDialogue(0, 1, itemLayout[pathIndex][0], levelStep);
				secondsLeft += game.elapsedSeconds;
                spawnNextRow();
            }
            else
			{
				secondsLeft += game.elapsedSeconds;
				
				game.levelDone = true;
                                
				if(player.potionCount + player.herbCount == targetCount)
				{	game.finishing = true;
                    game.startDialogue(0, 1, 0, 5);}

				else
				{	game.finishing = false;
				    game.startDialogue(0, 1, 0, 6);}			
				}
        }
        
        else if(gameType == 3){
              
			//Finished , go to nextStage
			spawnCount = player.potionCount + player.herbCount;
            game.levelDone = true;
            game.finishing = true;
            game.startDialogue(0, 3, 0 ,12);
        } 
        
     }
    
    /**
     * Before placing the new target, the previous round's target row is hidden. occupied is
     * cleared only in spawnInitial, which runs only on level 3, so on levels 1 and 5 no pattern
     * among the 6 repeats within a level.
     */
    void spawnNextRow(){
        
        if(spawnCount > 0){
            itemLayout[pathIndex-1][3] = 0;
        }
        int specialType = randomSlot(6);

        //determine first sprite
        itemLayout[pathIndex][1] = spawnTable[specialType][0];
        itemLayout[pathIndex][2] = spawnTable[specialType][1];
        itemLayout[pathIndex][3] = 1; 

        // Rows from 5 up are pattern rows, so targets stay in rows 0 to 4: level 1 uses rows 0 and
        // 1, level 5 rows 2 to 4.
        for(int g = 5; g < itemTotal; g++){
            itemLayout[g][1] = spawnPatterns[specialType][g-5][0];
            itemLayout[g][2] = spawnPatterns[specialType][g-5][1];
            itemLayout[g][3] = 1;  
            itemLayout[g][4] = spawnPatterns[specialType][g-5][2];
        }
        
        // Each round restarts the canvas countdown: 120 s on level 1 and 90 s on level 5, measured
        // from the current time.
        game.timed = true;
        game.timeUp = false;
		if(gameType == 1){
            game.timeLimit = 120*1000;
        }
		else if(gameType == 5){
            game.timeLimit = 90*1000;
        }
        game.pausedTotal = game.now = System.currentTimeMillis();
        
        // Every round starts from the left edge of the world, with the player at x 65, y 89.
        scrollX = 0;
        leftBound = Math.abs(scrollX) - 3 * tileSize;
        rightBound = leftBound + game.width + 3 * tileSize;
        
        player.screenX = 65;
        player.screenY = 120 - 31;
        
        pathIndex++;
        levelStep = levelStep + 1;
        spawnCount = spawnCount + 1;  
        
    }
    
    /**
     * Level 3 fills rows 1 to 5 with 5 of 7 spots from pattern 0, rows 6 to 10 with 5 of 6 flipped
     * spots from pattern 3, rows 11 to 15 with 5 of 7 from pattern 1, and rows 16 to 18 with 3 of
     * 4 from pattern 2. Clearing occupied between groups keeps spots distinct only within a group.
     */
    private void spawnInitial(){
        
        int specialType = 0;
        
        for(int count = 1; count < 6; count++){//select 5 items, 7 locations

            specialType = randomSlot(7);
            
            itemLayout[count][1] = spawnPatterns[0][specialType][0];
            itemLayout[count][2] = spawnPatterns[0][specialType][1];
            itemLayout[count][3] = 1; 
        }
        
        clearSlots();
        
        for(int count = 6; count < 11; count++){//select 5 positions from 6

            specialType = randomSlot(6);
            
            itemLayout[count][1] = spawnPatterns[3][specialType][0];
            itemLayout[count][2] = spawnPatterns[3][specialType][1];
            itemLayout[count][3] = 1;
            itemLayout[count][4] = spawnPatterns[3][specialType][2];
        }
        
        clearSlots();
        
        for(int count = 11; count < 16; count++){//select 5 positions from 7

            specialType = randomSlot(7);
            
            itemLayout[count][1] = spawnPatterns[1][specialType][0];
            itemLayout[count][2] = spawnPatterns[1][specialType][1];
            itemLayout[count][3] = 1; 
        }
        
        clearSlots();
        
        for(int count = 16; count < 19; count++){//select 3 positions from 4

            specialType = randomSlot(4);
            
            itemLayout[count][1] = spawnPatterns[2][specialType][0];
            itemLayout[count][2] = spawnPatterns[2][specialType][1];
            itemLayout[count][3] = 1; 
        }
        
        clearSlots();
        
        game.timed = true;
        game.timeUp = false;
        game.pausedTotal = game.now = System.currentTimeMillis();
        
    }
            
    /**
     * Draws until it hits an index not yet marked, then marks it. At least one free index below
     * range must remain, since the loop ends only on a free one.
     */
    private int randomSlot(int range){
		int specialType = 0;
        specialType = randomIndex(range);
		while(occupied[specialType] == 1){
            specialType = randomIndex(range);
		}
        occupied[specialType] = 1;
		return specialType;
    }
        
    private void clearSlots(){
        for(int count = 0; count < 8; count++){
            occupied[count] = 0;
        }
    }
        
    private int randomIndex(int range){
		// Shifting left then unsigned right clears the sign bit, so the modulo is never negative:
		// nextInt -5 becomes 2147483643, and % 6 gives 3.
		return (random.nextInt() << 1 >>> 1 )%range;
    }
        
    void updateIntro(){
                
        // Intro movement is held while the player is hurt, sinking or showing the collect popup.
        if( !(player.hurt || player.sinking || player.collected) ){
            if(scrolling &!player.jumping){ //intro scrolling, player steps
                // While paused, the player walks 4 px per tick and is clamped at 65, so a step
                // from 63 stops at 65. The intro countdown in update then starts.
                if(game.paused){
                    player.screenX += 4; //go to point
                    if(player.screenX >= 65){//stop
                        player.screenX = 65;
                        scrolling = false;
                        introRunning = true;
                    }    
                }
                else if(scrollMode == 2 || scrollMode == 4){//right or left
                    scroll(4, scrollMode);
                }       
            }
            // In vertical modes a bounce flag turns the jump into airborne movement.
            if(scrollMode == 1){//up
                if(player.bouncingUp){
                    player.airborne = true;
                    player.jumping = false;
                }
            }
            else if(scrollMode == 3){//down
                if(player.bouncingDown){
                    player.airborne = true;
                    player.jumping = false;
                }
            }
        }
    }
    
    /**
     * Moving right, the player walks until centerX and then the view scrolls. At scrollLimit the
     * view is clamped, ready is set and the player may walk on to width - 16. With width 128 and 4
     * screens the limit is 384, so 382 + 4 is clamped to 384. Left is the mirror image, clamped at
     * scrollMin, with the player walking while x is at least 5.
     */
    void scroll(int speed, int direction){

        if(direction == 2){//scroll right
            if(player.screenX < centerX){
                player.screenX += speed; //player move right
            }
            else scrollX += speed;//scroll right
            if(scrollX >= scrollLimit){
                scrollX = scrollLimit;
                ready = true;
                //player can move free
                if(player.screenX <= game.width - 16){//move right limit
                    player.screenX += speed;
                }
                else if(player.screenX <= centerX){//move right limit
                    player.screenX += speed;
                }
            }
        }
        else if(direction == 4){//scroll left
            if(player.screenX > centerX){
                player.screenX -= speed; //player move left
            }
            else scrollX -= speed; //scroll left
            if(scrollX < scrollMin){
                scrollX = scrollMin;
                if(player.screenX >= 5){
                    player.screenX -= speed;//move left load scroll limit
                }
            }
        }
        else if(direction == 3){//fall,scroll down
            scrollY += speed;
        }
        else if(direction == 1){//jump,move&scroll up
            scrollY -= speed;
        }
        //determine new visible boundaries
        leftBound = Math.abs(scrollX) - 3 * tileSize;
        rightBound = leftBound + game.width + 3 * tileSize;
        topBound = scrollY - 3 * tileSize;
        bottomBound = topBound + game.height + 3 * tileSize;
    }
//--------------- Initializations ---------------//
   
    private void initLayers(){

        if(gameType == 1 || gameType == 5){
            layerCount = 1;
            screenCount = 4;
			screenMode = 1;
            viewHeight = game.height;
            new LayoutLoader(this);
            System.gc();
            
            staticCount = staticLayout.length;
            movingCount = movingLayout.length;
            
            if(gameType == 1){
                targetCount = 2;
                pathIndex = 0;
                levelStep = 0;
                pointsPerItem = 200;
                pointsPerSyrian = 50;
            }
            else if(gameType == 5){
                targetCount = 3;
                // Level 5 starts at target row 2 and step 2, so its three rounds use rows and
                // dialogue steps 2 to 4, while level 1 uses 0 and 1.
                pathIndex = 2;
                levelStep = 2;
                pointsPerItem = 400;
                pointsPerSyrian = 150;
            }
        }
        
        else if(gameType == 3){
            layerCount = 4;
            screenCount = 3;
            screenMode = 2;
            pointsPerItem = 300;
			pointsPerSyrian = 100;
            viewHeight = game.height;
            new LevelData(this);
            System.gc();
            
            bonusIcon = imageBank.getImage(18);
        }
        
        
        decorCount = decorLayout.length;
        itemTotal = itemLayout.length;
        enemyCount = enemyLayout.length;
		bonusCount = bonusLayout.length;
        
        worldWidth = game.width * screenCount;
        //compute scroll limit in px
        leftBound = Math.abs(scrollX) - 3 * tileSize;
        rightBound = leftBound + game.width + 3 * tileSize;
        // The farthest scrollX is one screen short of the world width, e.g. (4 - 1) * 128 = 384.
        scrollLimit = (screenCount - 1) * game.width;
        
        topBound = Math.abs(scrollY) - 3 * tileSize;
        bottomBound = topBound + game.height + 3 * tileSize;
        
        // These images are fetched once here and reused by drawHud and by the collect popup on
        // every frame.
        herbIcon = imageBank.getImage(16);
        potionIcon = imageBank.getImage(17);
        fightCloudImage = imageBank.getImage(33);
    }
}

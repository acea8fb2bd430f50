/*
 * Runs a road puzzle in which a car moves one pixel per advance call along twelve numbered road
 * steps and must turn onto the next step near each end. stepTable holds each step's line and end
 * points. moveTable holds the step and direction that follow each end. applyStep places the car at
 * the end of the current step it enters from. A turn or overshoot the tables reject calls
 * penalize, which costs a life and starts a crash animation that tickAnimation resolves. Three
 * special ends start a story dialogue and record a pendingAction for applyPendingAction.
 */
package veldato;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PuzzleBoard  {

  /**
   * Fetched from the Graphics of each paintBoard call, so paintCar and paintRoads work only after
   * paintBoard has set it.
   */
  private DirectGraphics directGraphics = null; 

  private Image  buildingLeft,buildingBottom,buildingTop,
                 treeImage=null,roadImage,
                 verticalCarImage,horizontalCarImage,
                 crashImage,currentImage=null;



  private boolean  isVertical,isHorizontal,animating,pressedDown,
                   pressedUp,canMove,pendingReset=false,
                   finished,hasBonus,exited,reversed,snapReady=false;

  /**
   * Bounds of the current step, set by applyStep. A horizontal step sets only lowX and highX, and
   * a vertical step only lowY and highY, so the other pair keeps its old values.
   */
  private int      lowX,highX,lowY,highY=0,snapIndex=0;

  /**
   * direction is 1 up, 2 right, 3 down, 4 left, matching how advance changes posX and posY.
   */
  int              direction,maxTimeBonus;

  int              pointsPerSecond;

  private int      stepIndex      = 0;
  private int      frameCounter   = 0;
  /**
   * 0 means none. tryMove sets 1, 2 or 3 at its three dialogue ends, and applyPendingAction uses
   * the value to choose where the car restarts.
   */
  private int      pendingAction  = 0;
  private int      level=2;
  int              posX = 85;
  int              posY = 99;

  private LevelImages imageBank = null;
  
  StoryCanvas game=null;

  boolean moving=false;

  /**
   * Indexed by stepIndex-1. Columns 0 and 1 give the next step and direction at the low end
   * (pressedUp), and columns 2 and 3 give them at the high end (pressedDown).
   */
  private int[][] moveTable = {{2,1,8,3}, {3,2,8,3},  {2,3,4,1},  {5,4,3,4},
                               {6,1,4,3}, {7,2,5,2},  {6,3,7,0},  {2,1,9,4},
                               {10,1,8,1},{11,2,9,2}, {10,3,12,1}, {12,0,11,4}};


  /**
   * Indexed by stepIndex-1. A type 2 or 4 row is lowX, y, highX, type, and a type 1 or 3 row is x,
   * lowY, highY, type. type is the direction that counts as not reversed.
   */
  private int[][] stepTable = {{83,99,87,4},    {80,76,98,1},   {84,74,96,2},   {101,65,69,1},
                               {54,63,97,4},   {51,36,58,1},   {54,34,83,4},   {80,100,115,3},
                               {15,120,74,4},  {12,96,115,1},  {15,94,29,2},   {33,65,89,1}};


  /**
   * imageBank must have the level's images before initLevel runs, because loadImages reads them
   * from it.
   */
  public PuzzleBoard(StoryCanvas g,int level){
     
    game  = g;
    this.level = level;
    imageBank = game.imageBank;
    imageBank.loadLevelImages(level);
    initLevel();
    
    game.timed = true;
    game.pausedTotal = System.currentTimeMillis();
  }



  void paintBoard(Graphics g) {
    //stage background
    directGraphics = DirectUtils.getDirectGraphics(g);
    
    g.setColor(240,232,207);
    g.fillRect(0,0,game.width,game.height);
    //add foot drawing
    paintRoads(g);
    paintCar(g);
    // Trees and buildings are painted after the car, so they cover it where they overlap.
    paintTrees(g);
    g.drawImage(buildingTop,84,4,20);
    g.drawImage(buildingLeft,9,42,20);
    g.drawImage(buildingBottom,87,80,20);
  }


  void paintCar(Graphics g){
    if(isVertical){
      //draw mirror image
      directGraphics.drawImage(currentImage,posX,posY,20,DirectGraphics.FLIP_VERTICAL);
    }
    else if(isHorizontal){
      //draw mirror image
      directGraphics.drawImage(currentImage,posX,posY,20,DirectGraphics.FLIP_HORIZONTAL);
    }
    else
      g.drawImage(currentImage,posX,posY,20);
    // With anchor 20 (TOP|LEFT), posX and posY are the car's top-left corner. The crash image sits
    // 10 px up and to the left of it.
    if(animating&&frameCounter<10)
      g.drawImage(crashImage,posX-10,posY-10,20);
  }

  /**
   * If the car is on step 1, it is snapped to that step first. Heading left, for example, this
   * moves posX to highX 87 and posY to 99. tryMove then runs only if checkCollision last set
   * canMove.
   */
  void resetState(){
     //draw first piece
     isHorizontal = false;
     isVertical   = false;
     if(stepIndex==1)
       applyStep();
     //horizontal direction
     if(direction==2||direction==4){
       updateImage();
       if(canMove)
         tryMove();
     }
     //vertical direction
     else if(direction==1||direction==3){
       updateImage();
       if(canMove)
         tryMove();
     }
  }


  /**
   * Right (2) and down (3) set the flip flags, so paintCar draws the same car images mirrored for
   * those directions.
   */
  void updateImage() {
    if(direction==2||direction==4){
      if(direction==2)
        isHorizontal = true;
      else
        isHorizontal = false;
      currentImage = horizontalCarImage;
    }
    else if(direction==1||direction==3){
      if(direction==3)
        isVertical = true;
      else
        isVertical = false;
      currentImage = verticalCarImage;
    }
  }


  /**
   * With neither end flag set, snapVal stays 0 and the low-end columns are used.
   */
  boolean tryMove(){
    // move according to table
    int snapVal    = 0;
    int dirStep    = 0;
    int selectStep = 0;

    if(pressedUp)
      snapVal = 0;
    else if(pressedDown)
      snapVal = 2;

    dirStep    = moveTable[(stepIndex-1)][snapVal+1];
    selectStep = moveTable[(stepIndex-1)][snapVal];

    // While moving, the step changes here only when the table's next direction equals the current
    // one. Otherwise only the special ends below are handled, and false lets checkCollision call
    // penalize. Heading up at the low end of step 2, for example, the table gives direction 2 and
    // no special case matches.
    if(moving){
      if(dirStep==direction){
        stepIndex  = selectStep;
        direction  = dirStep;
        applyStep();
        moving     = true;
        pressedUp  = false;
        pressedDown= false;
        return true;
      }
      else{
        //free up the exit box
        if(direction==2&&stepIndex==7&&pressedDown){
          // hasBonus set here is what lets level 2 finish at the step 12 exit below.
          hasBonus = true;
          pendingAction = 2;
          if(level==2){
            if(game.lives<5)
              game.lives++;
            game.startDialogue(0,3,0,8);
          }
          else if(level==4)
            game.startDialogue(0,3,0,13);
          else if(level==6){
            game.levelDone = true;
            game.finishing = true;
            game.startDialogue(0,2,0,11);
          }
          moving = false;
          return true;
        }
        //exit the box
        else if(direction==1&&stepIndex==12&&pressedUp){
          finished       = true;
          pendingAction  = 3;
          if(level==2){
            if(hasBonus){
              game.levelDone = true;
              game.finishing = true;
              game.startDialogue(0,-1,0,10);
            }
            else
              game.startDialogue(0,-1,0,9);
          }
          else if(level==4)
            game.startDialogue(0,-1,0,12);
          else if(level==6)
            game.startDialogue(0,-1,0,9);
          moving= false;
          return true;
        }
        //start position
        else if(direction==2&&stepIndex==1&&pressedDown){
          pendingAction = 1;
          exited        = true;
          if(level==2){
            game.startDialogue(0,1,0,7);
          }
          else if(level==4)
          {
            if(game.lives<5)
              game.lives++;
            game.levelDone = true;
            game.finishing = true;
            game.startDialogue(0,1,0,14);
          }
          else if(level==6)
            game.startDialogue(0,1,0,7);
          moving = false;
          return true;
        }
        //back to the start step
        else if((stepIndex==2&&pressedDown)||(stepIndex==8&&pressedUp)){
          stepIndex = 1;
          applyStep();
          return true;
        }
        //leave the start step upward
        else if(stepIndex==1&&direction==1){
          stepIndex  = 2;
          applyStep();
          moving= true;
          return true;
        }
        //leave the start step downward
        else if(stepIndex==1&&direction==3){
          stepIndex  = 8;
          applyStep();
          moving= true;
          return true;
        }
        else{
          return false;
        }
      }
    }
    else{
      stepIndex  = selectStep;
      direction  = dirStep;
      applyStep();
      pressedUp  = false;
      pressedDown= false;
      return true;
    }
  }



  /**
   * Places the car by direction, not by the step's type. Heading up starts at highY, down at lowY,
   * right at lowX and left at highX. Step 3 heading right gives posX 84 and posY 74.
   */
  void applyStep(){
    if(direction==1||direction==3){  //vertical
      currentImage = verticalCarImage;
      posX = stepTable[(stepIndex-1)][0];
      lowY  = stepTable[(stepIndex-1)][1];
      highY = stepTable[(stepIndex-1)][2];
      if(direction==1){
        posY=highY;
        isVertical = false;
      }
      else{
        posY=lowY;
        isVertical =true;
      }
    }
    else if(direction==2||direction==4){ //horizontal
      currentImage = horizontalCarImage;
      posY  =stepTable[(stepIndex-1)][1];
      lowX  =stepTable[(stepIndex-1)][0];
      highX =stepTable[(stepIndex-1)][2];
      if(direction==2){
        posX=lowX;
        isHorizontal = true;
      }
      else {
        posX=highX;
        isHorizontal = false;
      }
    }
  }


  /**
   * The animation ends on the tick where frameCounter has reached 10. If pendingReset is set,
   * finishMove puts the car back on its step; otherwise tryMove is retried with the current end
   * flags.
   */
  void tickAnimation() {
    if(animating){
      if(frameCounter>=10){
        frameCounter = 0;
        animating= false;
        if(pendingReset)
          finishMove();
        else
          tryMove();
      }
      frameCounter++;
    }
  }


  /**
   * Realigns the car to the step's line, then sets direction along the step, or opposite to type
   * when reversed is set. Type 2 reversed gives 4, and type 3 reversed gives 1.
   */
  void finishMove(){
    int type=stepTable[(stepIndex-1)][3];
    if(type==4||type==2)
      posY=stepTable[(stepIndex-1)][1];
    else if(type==1||type==3)
      posX=stepTable[(stepIndex-1)][0];
    if(reversed){
      if(type<=2)
        direction= type+2;
      else
        direction= type-2;
     }
    else
      direction= type;
    updateImage();
    pendingReset = false;
  }


  
  /**
   * The checks run before the one-pixel move, so a position reached by this move is only checked
   * on the next call.
   */
  void advance() {
     if(moving&&!animating){
       checkDrag();
       updateDirection();
       checkCollision();
       if(direction==1)//up
         posY--;
       else if(direction==2)//right
         posX++;
       else if(direction==4)//left
         posX--;
       else if(direction==3)//down
         posY++;
     }
  }


  /**
   * A difference of 2 means the car is heading against the step's type. A perpendicular direction
   * leaves reversed as it was.
   */
  void updateDirection(){
    int type=stepTable[(stepIndex-1)][3];
    int val=0;
    val=Math.abs(direction-type);
    if(val==0)
      reversed=false;
    else if(val==2)
      reversed=true;
  }


  /**
   * With pendingAction 0, no case matches and applyStep just places the car again on its current
   * step.
   */
  void applyPendingAction() {
     isVertical   = false;
     isHorizontal = false;
    switch(pendingAction) {
      case 1:stepIndex = 1;direction = 4;break;
      case 2:stepIndex = 7;direction = 4;break;
      case 3:stepIndex = 12;direction = 3;isVertical =true;break;
    }
    applyStep();
    pendingAction = 0;
  }

  
  /**
   * Heading for an end, the car has a window from 4 px before it to 2 px past it, where canMove
   * and the end flag are set. From 3 px past the end, tryMove is forced and a refusal costs a
   * life. On step 2 heading up (lowY 76), posY 80 to 74 is the window and 73 forces tryMove.
   */
  void checkCollision() {
    if(moving){
     if(direction==1){  //up
       if(posY<=lowY+4&&posY>=lowY-2){
         pressedUp   = true;
         pressedDown = false;
         canMove     = true;
       }
       else if(posY<=lowY-3){
         pressedUp   = true;
         pressedDown = false;
         if(!tryMove()){
           penalize();
           canMove = false;
         }
       }
       else
         canMove     = false;
     }

     else if(direction==2){  //right
       if(posX>=highX-4&&posX<=highX+2){
         pressedDown = true;
         pressedUp   = false;
         canMove     = true;
       }
       else if(posX>=highX+3){
         pressedDown = true;
         pressedUp   = false;
         if(!tryMove()){
           penalize();
           canMove = false;
         }
       }
       else
         canMove     = false;
     }

     else if(direction==3){  //down
       if(posY>=highY-4&&posY<=highY+2){
         pressedDown = true;
         pressedUp   = false;
         canMove     = true;
       }
       else if(posY>=highY+3){
         pressedDown = true;
         pressedUp   = false;
         if(!tryMove()){
           penalize();
           canMove = false;
         }
       }
       else
         canMove     = false;
     }

     else if(direction==4){  //left
       if(posX<=lowX+4&&posX>=lowX-2){
         pressedUp   = true;
         pressedDown = false;
         canMove     = true;
       }
       else if(posX<=lowX-3){
         pressedUp   = true;
         pressedDown = false;
         if(!tryMove()){
           penalize();
           canMove = false;
         }
       }
       else
         canMove     = false;
     }
    }   
  }

  
  /**
   * An end flag already set by checkCollision overrides the end chosen by findSnap. Example: near
   * lowY 76 on step 2, turning right gives direction 2, which matches moveTable[1][1], so the car
   * moves to step 3 at posX 84, posY 74.
   */
  void releasePiece() {
    if(pressedUp)//up
      snapIndex = 0;
    else if(pressedDown)//down
      snapIndex = 2;


    int dirStep    = moveTable[(stepIndex-1)][snapIndex+1];
    int selectStep = moveTable[(stepIndex-1)][snapIndex];

    if(direction==dirStep){
      direction = dirStep;
      stepIndex = selectStep;
      applyStep();
    }
    else{
      // A turn the table rejects costs a life. After the animation, finishMove puts the car back
      // on its step.
      penalize();
      pendingReset = true;
    }
    snapReady = false;
  }


  /**
   * A difference of 0 or 2 from type means the car is driving along the step. Any other difference
   * is a sideways turn, which succeeds only within 7 px of an end, as found by findSnap.
   */
  void checkDrag(){
    if(moving){
      int type=stepTable[(stepIndex-1)][3];
      int val=0;
      val=Math.abs(direction-type);
      if(val==0||val==2){}
      else{
        findSnap();
        if(!snapReady){
          penalize();
          pendingReset = true;//reverse move
        }
        else
          releasePiece();
      }
    }
  }


  /**
   * Stops the car and restarts the crash animation from frame 0. At zero or fewer lives, the count
   * is held at 0 and the canvas starts a dialogue.
   */
  void penalize(){
    animating = true;
    moving    = false;
    frameCounter = 0;
    game.lives--;
    if(game.lives<=0){
      game.lives=0;
      game.randomStart = true;
      game.startDialogue(-1,-1,0,0);
    }
  }
  
  
  /**
   * The high end is checked first, so on a step shorter than 14 px it wins when both ends are
   * within 7 px. On step 1, direction overrides the result: up uses the low end and down the high
   * end.
   */
  void findSnap(){
     int x1 = stepTable[(stepIndex-1)][0],
         y1 = stepTable[(stepIndex-1)][1],
         x2 = stepTable[(stepIndex-1)][2],
         type=stepTable[(stepIndex-1)][3];
     
     if(type==4||type==2){
       if(Math.abs(posX-x2)<=7){
         snapIndex = 2;
         snapReady = true;
       }
       else if(Math.abs(posX-x1)<=7){
         snapIndex = 0;
         snapReady = true;
       }
       else
         snapReady = false;
     }
     else if(type==1||type==3){
       // On a vertical step column 2 holds highY, so x2 is compared with posY here.
       if(Math.abs(posY-x2)<=7){
         snapIndex = 2;
         snapReady = true;
       }
       else if(Math.abs(posY-y1)<=7){
         snapIndex = 0;
         snapReady = true;
       }
       else
         snapReady = false;
     }

       if(stepIndex==1){
         if(direction==1){
           snapIndex = 0;
           snapReady = true;
         }
         else if(direction==3){
           snapIndex = 2;
           snapReady = true;
         }
       }
  }

//--------------> Predefined Level layout <----------------//

   // puzzle board foot colored blocks
   void paintRoads(Graphics g) {
    g.drawImage(roadImage,51,34,20);
    g.drawImage(roadImage,12,94,20);
    g.drawImage(roadImage,80,74,20);
    g.drawImage(roadImage,80,99,20);

    // The same road image is drawn flipped or rotated through DirectGraphics to get the other
    // orientations.
    directGraphics.drawImage(roadImage,12,118,20,DirectGraphics.FLIP_VERTICAL);
    directGraphics.drawImage(roadImage,31,63,20,DirectGraphics.FLIP_HORIZONTAL);
    directGraphics.drawImage(roadImage,31,92,20,DirectGraphics.ROTATE_180);
    directGraphics.drawImage(roadImage,51,61,20,DirectGraphics.FLIP_VERTICAL);
    directGraphics.drawImage(roadImage,78,118,20,DirectGraphics.ROTATE_180);
    directGraphics.drawImage(roadImage,80,97,20,DirectGraphics.FLIP_VERTICAL);
    directGraphics.drawImage(roadImage,100,63,20,DirectGraphics.FLIP_HORIZONTAL);
    directGraphics.drawImage(roadImage,100,72,20,DirectGraphics.ROTATE_180);

    //puzzle board frame border color
    g.setColor(88,88,87);
    g.drawLine(60,34,92,34);
    g.drawLine(60,41,92,41);
    g.drawLine(51,43,51,60);
    g.drawLine(58,43,58,60);
    g.drawLine(60,63,100,63);
    g.drawLine(60,70,100,70);
    g.drawLine(90,74,100,74);
    g.drawLine(90,81,100,81);
    g.drawLine(80,82,80,97);
    g.drawLine(87,83,87,97);
    g.drawLine(80,108,80,118);
    g.drawLine(87,108,87,118);
    g.drawLine(90,99,95,99);
    g.drawLine(90,106,95,106);
    g.drawLine(22,120,77,120);
    g.drawLine(22,127,77,127);
    g.drawLine(12,103,12,118);
    g.drawLine(19,103,19,118);
    g.drawLine(21,94,31,94);
    g.drawLine(21,101,31,101);
    g.drawLine(33,70,33,92);
    g.drawLine(40,70,40,92);

    //puzzle board gray color
    g.setColor(0x99,0x99,0x99);
    g.drawLine(86,106,88,106);
    g.fillRect(60,35,33,6);
    g.fillRect(52,43,6,18);
    g.fillRect(60,64,41,6);
    g.fillRect(90,75,14,6);
    g.fillRect(81,82,6,37);
    g.fillRect(21,121,57,6);
    g.fillRect(13,103,6,15);
    g.fillRect(21,95,11,6);
    g.fillRect(34,70,6,23);
    g.fillRect(87,100,9,6);
  }

  //trees along the roads
  void paintTrees(Graphics g) { 
    g.drawImage(treeImage,3,109,20);
    g.drawImage(treeImage,14,79,20);
    g.drawImage(treeImage,22,106,20);
    g.drawImage(treeImage,44,25,20);
    g.drawImage(treeImage,46,85,20);
    g.drawImage(treeImage,48,15,20);
    g.drawImage(treeImage,57,106,20);
    g.drawImage(treeImage,59,50,20);
    g.drawImage(treeImage,63,18,20);
    g.drawImage(treeImage,69,34,20);
    g.drawImage(treeImage,89,108,20);
    g.drawImage(treeImage,112,56,20);
    g.drawImage(treeImage,114,39,20);
  }

  /**
   * Levels 2 and 6 start at step 1 heading left, and resetState then moves posX from 83 to that
   * step's highX of 87. Level 4 starts at step 12 heading down, where applyStep sets posX 33 and
   * posY to lowY 65.
   */
  void initLevel() {
    switch(level) {
      case 2:
      case 6:
        posX          = 83;
        posY          = 99;
        stepIndex     = 1;
        direction     = 4;//left
        maxTimeBonus  = 3000;
        pointsPerSecond = 5;
      break;
      case 4:
        posX          = 33;
        posY          = 65;
        stepIndex     = 12;
        direction     = 3;//down
        isVertical    = true;
        maxTimeBonus  = 5000;
        pointsPerSecond = 10;
        applyStep();
      break;
    }
    loadImages();
    resetState();
  }
  

  void loadImages() {
    buildingTop         = imageBank.getImage(38);
    buildingLeft        = imageBank.getImage(39);
    buildingBottom      = imageBank.getImage(40);
    treeImage       = imageBank.getImage(41);
    roadImage       = imageBank.getImage(42);
    crashImage    = imageBank.getImage(33);
    verticalCarImage    = imageBank.getImage(43);
    horizontalCarImage  = imageBank.getImage(44);
  }

}

/*
 * Draws full-screen menu pages on a black background and maps the two soft keys to actions. The
 * screen field picks the page. Page 1 shows the logo and credits, page 3 shows the scores just
 * earned from game.gameScreen, page 4 shows the saved level's number, title and scores, and page 5
 * is a loading page whose text depends on loading. Every page other than 5 shows an exit label at
 * the bottom right, and the right soft key always calls exitApp.
 */
package veldato;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//canvas image background, text and shortcut keys
public class MenuCanvas extends FullCanvas {
  private GameMidlet game  = null;
  
  private int  screenHeight;
  private int  screenWidth = 0;
  
  private Image logo       = null;
 
  /**
   * Indexed by game.savedLevel on page 4, so only saved levels 0 to 5 have a title. The leading
   * spaces pad each title, which is drawn from x 5.
   */
  private String  titles[] = {"        Dicle'nin Ilaci","       Zorlu Yolculuk",
                              "      Sumbul'un Esarbi","        Yeni Umutlar",
                              "        Dicle'nin Ilaci","Bahar Yeniden Aramizda"};

  int screen = 0,loading=0;
  public MenuCanvas(GameMidlet g,int scr){
    game = g;
    // The size is read once at construction, and paint fills exactly this area.
    screenHeight = getHeight();
    screenWidth  = getWidth();
    screen = scr;
    try{
      logo = Image.createImage("/images/logo.png");
    } catch (IOException e) {
            System.out.println("Logo image loading problem" + e.toString());
        }
  }
  

   //-------------------> Screen paint <---------------------\\
   protected void paint(Graphics g) {
     
     g.setFont(GameMidlet.menuFont);  
     g.setColor(0,0,0);
     g.fillRect(0,0,screenWidth,screenHeight);
     g.setColor(255,255,255);
     if(screen==5){
       drawLoading(g); 
     }    
     else{
       if(screen==1){
         // Anchor 17 is HCENTER|TOP, so the logo's top edge sits at y 30 and it is centered on the
         // screen. Anchor 20 is TOP|LEFT.
         g.drawImage(logo,screenWidth/2,30,17);
         //line1
         g.drawString("Pelican Studio",screenWidth/2,80,17);
         g.drawString("(c) Harbor Games 2003 ",screenWidth/2,96,17);   
         g.drawString("SECENEKLER",5,116,20);
       }
       else if(screen==3){
         g.drawImage(logo,screenWidth/2,30,17);
         //line1
         g.drawString("Bolum Puani : "+game.gameScreen.levelScore,5,80,20);
         //line2
         g.drawString("Toplam Puan  : "+game.gameScreen.totalScore,5,95,20);
         g.drawString("SECENEKLER",5,116,20);   
       }   
       else if(screen==4){
         g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
         g.setColor(255,0,0);
         //line1
         g.drawString("BOLUM "+(game.savedLevel+1),35,25,20);
         g.setFont(GameMidlet.menuFont); 
         g.drawString(titles[game.savedLevel],5,45,20);    
         //line2
         g.setColor(255,255,255);
         // The heading above shows savedLevel+1, while this line starts with savedLevel itself. A
         // saved level of 2 shows 3 in the heading and 2 here.
         g.drawString(game.savedLevel+".Bolum Puani : "+game.savedLevelScore,5,65,20); 
         //line3
         g.drawString("Toplam Puan  : "+game.savedTotalScore,5,77,20);
         g.drawString("DEVAM",5,116,20);
       }
       //ortak
       g.drawString("CIKIS",122,116,24);
     }
   }

  
   //-----------------> Loading Screen <-----------------\\
   void drawLoading(Graphics g) {
     g.drawImage(logo,screenWidth/2,30,17);
     // Only loading equal to 1 shows the first text. Any other value, including 0, shows the
     // second.
     if(loading==1){
       g.drawString("YUKLENIYOR...",30,80,20);
     }
     else
       g.drawString("LUTFEN BEKLEYINIZ...",10,80,20); 
    
   }

   
   //-------------------> Key Pressed <--------------------\\
   public void keyPressed(int keyCode) {

     if (keyCode== -6) { //left soft key
       // What the left soft key does depends on the page. Pages 1 and 3 return to the main menu
       // and pass their page number, page 4 restarts the game, and any other page ignores the key.
       if(screen==1){
         game.showMainMenu(1);
       }
       else if(screen==3){
         game.showMainMenu(3);
       }
       else if(screen==4){
         game.restartGame();
       }
     }
     else if(keyCode== -7){//right soft key
       GameMidlet.exitApp();
     }
   }


   
}

/*
 * Switches the phone display among a reused menu canvas, the game canvas, a register form, a score
 * list and message forms. Progress is kept as four records in a store named after the game, and a
 * player id is read from a separate store. Score requests go to an HttpWorker. The reply arrives
 * through setResponse into serverResponse, which the network methods poll every five seconds until
 * it leaves the "BOS" sentinel, then reset. Screen 5 is a delay screen: showScreen stores the
 * action code and startTimer runs it three seconds later on a timer thread, while lastScreenId
 * decides where Back leads.
 */
package veldato;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class GameMidlet extends MIDlet implements CommandListener{

    /**
     * Set by the constructor and used by the static exitApp to reach the running MIDlet.
     */
    static GameMidlet instance;  
    /**
     * Shared with GameRenderer, which draws the HUD counts and the points popup with it.
     */
    static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
     private Command backCommand = new Command("Geri", Command.BACK, 1);
    
    /**
     * Replaced on every startTimer call, so at most one delayed action is scheduled by this field.
     */
    private Timer timer = null;
    private RegisterForm registerForm = null;
    private HttpWorker httpClient = new HttpWorker("http://wap.example/cep/servlet/ScoreMaster1", this);
    private MenuCanvas titleScreen = null;
    private String gameName = "VELDATO";
    /**
     * Holds records 1 to 4: level, lives, level score and total score, in the order saveProgress
     * writes them.
     */
    private RecordStoreHelper recordStore = new RecordStoreHelper(gameName);
    private MainMenu mainMenu = null;
    private Image logoImage = null;
    
    

    StoryCanvas gameScreen = null;
    Display display = Display.getDisplay(this);
    
    /**
     * Filled by loadProgress and consumed by restartGame to rebuild the game canvas.
     */
    int savedLevel, savedLives,savedLevelScore,savedTotalScore;
    /**
     * Action code run by the timer task: 1 new game, 2 score list, 3 submit score, 4 update score.
     */
    int pendingAction;
    /**
     * Back target: 1 main menu in state 1, 2 the existing mainMenu, 3 the register form, 4 main
     * menu in state 3.
     */
    int lastScreenId = 0;
    
    String playerName = "";
    String playerPhone = "";
    String playerId = "";
    /**
     * "BOS" marks that no reply has arrived yet; each network method waits while it holds this
     * value and restores it afterwards.
     */
    String serverResponse = "BOS";

//--------------- Constructor ---------------//
public GameMidlet() {
    instance = this;
}

//--------------- Navigating ---------------//

public void startApp() {
    ////Display
    showScreen(1,0);
    
    ///Players id
    playerId = String.valueOf(loadPlayerId());
    
}

/**
 * The previous canvas's thread is stopped and the canvas dropped before a new one is built, so two
 * game loops don't run at once.
 */
void showGame(){
    if (gameScreen != null) {
        gameScreen.stopThread();
        gameScreen = null;
        System.gc();
    }
    
    // A new game always starts from level 1; restartGame builds a canvas from saved values
    // instead.
    gameScreen = new StoryCanvas(this,1);
    display.setCurrent(gameScreen);
    gameScreen.startThread();
}

/**
 * Reads record 1 of the "rms_lockCode" store and parses it as a long. Only RecordStoreException is
 * caught, in which case 0 is returned; a non-numeric record lets NumberFormatException reach the
 * caller.
 */
public long loadPlayerId(){
    String out = "";
    long idNumber = 0;
    RecordStoreHelper r = null;
    try {
        r = new RecordStoreHelper("rms_lockCode");
        r.open();
        try {
            out = r.readRecord(1);

            idNumber = Long.parseLong(out);
        } finally {
            // Runs even when parsing throws, so the store is not left open.
            r.close();
        }
    } catch (RecordStoreException e) {
        System.out.println("it can't get id values in db\n" +
         "Error: " + e.toString());
    }
    
    return idNumber;
        
}

/**
 * The menu canvas is created once and then only has its screen and loading values changed. For
 * screen 5 the loading argument doubles as the pending action: showScreen(5,2) shows the delay
 * screen and three seconds later opens the score list.
 */
void showScreen(int screenId,int loading){
    if(titleScreen == null)
        titleScreen = new MenuCanvas(this,screenId);
    else{
        titleScreen.screen = screenId;
    }
    
    titleScreen.loading = loading;
    display.setCurrent(titleScreen);
    if(screenId == 5){
        pendingAction = loading;
        //start timer for delay
        startTimer();
    }
}


void showTitle(){
    showScreen(3,0);
}

void showMainMenu(int menuState){
    mainMenu = new MainMenu(this);
    mainMenu.setMenuState(menuState);
    display.setCurrent(mainMenu);
}

    /**
     * A non-empty store is deleted and reopened so the four adds below are the only records, in
     * the order loadProgress reads back as 1 to 4. It needs gameScreen to be non-null.
     */
    void saveProgress(){ //Save Game Result 

        try {
            recordStore.open();
            try {
                if(! recordStore.isEmpty())
                {
                        // The store is closed before it is deleted and reopened for the new
                        // records.
                        recordStore.close();
                        recordStore.delete();
                        recordStore.open();
                }

                recordStore.addRecord(Integer.toString(gameScreen.levelNumber));
                recordStore.addRecord(Integer.toString(gameScreen.lives));
                recordStore.addRecord(Integer.toString(gameScreen.levelScore));
                recordStore.addRecord(Integer.toString(gameScreen.totalScore));
            } finally {
                recordStore.close();
            }

        } catch (RecordStoreException e) {
        System.out.println("it can't write values in db\n" +
         "Error: " + e.toString());
        }
    }

    /**
     * With no saved records a fresh game starts at once. Otherwise the four values are parsed into
     * the saved fields and screen 4 is shown, leaving restartGame ready to use them.
     */
    void loadProgress(){ 
        try {
            recordStore.open();
            if(recordStore.isEmpty())
            {
                showGame();
            }
            else{
                //load
                String out = "";

                out = recordStore.readRecord(1);
                savedLevel = Integer.parseInt(out);

                out = recordStore.readRecord(2);
                savedLives = Integer.parseInt(out);

                out = recordStore.readRecord(3);
                savedLevelScore = Integer.parseInt(out);
                
                out = recordStore.readRecord(4);
                savedTotalScore = Integer.parseInt(out);

                showScreen(4,0);

            }
            recordStore.close();
            
        } catch (RecordStoreException e) {
            System.out.println("Record can't get" +
         "\nError: " + e.toString());
        }
    }
    

    /**
     * A registered user is loaded directly; otherwise the form is shown with awaitingSubmit set so
     * it collects the details for submitScore.
     */
    void showRegisterForm(){
        registerForm = new RegisterForm(this);
        if(registerForm.isRegistered())
            registerForm.loadUser();
        else{
            registerForm.awaitingSubmit = true;//show submit form
            display.setCurrent(registerForm);
        }
    }
    
    /**
     * Reached from the timer task with action 3, so the polling loop blocks that thread, not the
     * UI. "false", "ERROR" and unknown replies show a message whose Back returns to the register
     * form (id 3). For an "OK" reply the first three characters are dropped and the rest is taken
     * as the phone value, so "OK:42" gives "42", which is then saved with the score and id.
     */
    void submitScore(){
        String s = "command=login" +
            "&game=VELDATO1" +
            "&nickname="+playerName +
            "&gsm="+playerPhone +
            "&score="+gameScreen.totalScore +
            "&id="+playerId+
            "&model=n";
        // An IOException from enqueue is ignored, and the loop below still waits for a reply.
        try {
            httpClient.enqueue(s);
        } catch (IOException ex) {
        }
        // Exits only once setResponse stores something other than "BOS".
        while(serverResponse.equals("BOS")){//wait server response
            try {
              Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
        if(serverResponse.equals("false")){
            showMessage(3,"Network Hatasi.Daha sonra tekrar deneyiniz.");
        }
        else if(serverResponse.equals("ERROR")){
        //the name is registered priviously
            showMessage(3,"Bu kullanici adi onceden kullanilmaktadir.");
        }
        else if(serverResponse.startsWith("OK")){
            playerPhone = serverResponse.substring(3);
            registerForm.saveUser(gameScreen.totalScore, playerId, playerPhone);	
            showMessage(4,"Skorunuz kaydedildi.");
        }
        else{
            showMessage(3,"Network Hatasi.Daha sonra tekrar deneyiniz.");	
        }	        
        // Reset so the next request waits for its own reply.
        serverResponse = "BOS";
    }
        
    /**
     * Works like submitScore with command=update, but every outcome shows a message whose Back
     * leads to main menu state 3. Only an "OK" reply stores the score locally.
     */
    void updateScore(){
        String s = "command=update" +
            "&game=VELDATO1" +
            "&nickname="+playerName +
            "&gsm="+playerPhone +
            "&score="+gameScreen.totalScore +
            "&id="+playerId+
            "&model=n";
        try {
            httpClient.enqueue(s);
        } catch (IOException ex) {} 
        while(serverResponse.equals("BOS"))	{//wait server response
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
            }
        }
        if(serverResponse.equals("false")){
            showMessage(4,"Network Hatasi.Daha sonra tekrar deneyiniz.");
        }
        else if(serverResponse.startsWith("OK")){ //Entered correctly
            registerForm.saveScore(gameScreen.totalScore);
            showMessage(4,"Skorunuz gonderildi.");
        }
        else{ //prevent other responses for this score
            showMessage(4,"Network Hatasi.Daha sonra tekrar deneyiniz.");	    
        }
        serverResponse = "BOS";	    
    }        

    /**
     * Dropping titleScreen makes the next showScreen build a fresh menu canvas. The new game
     * starts one level past the saved one, so savedLevel 2 resumes at level 3 with the saved lives
     * and scores.
     */
    void restartGame(){
		titleScreen = null; //restart, clear screen
        System.gc();
         if (gameScreen != null) {
                gameScreen.stopThread();
                gameScreen = null;  
                System.gc();
            }
            gameScreen = new StoryCanvas(this,savedLevel+1); 
            gameScreen.lives = savedLives;
            gameScreen.levelScore = savedLevelScore;
            gameScreen.totalScore = savedTotalScore;
            display.setCurrent(gameScreen);
            gameScreen.startThread();	
    }
        
    /**
     * Each entry is split at its first ':' into name and score, so "abc:500" at position 0 shows
     * as "1.abc : 500". A null list means the request failed and an empty one means no scores;
     * both show a message that returns to the current lastScreenId.
     */
    void showScoreList(){
        Vector scoreList = fetchTopScores();
        if(scoreList == null){//the server could not be reached
            showMessage(lastScreenId,"Network Hatasi.Daha sonra tekrar deneyiniz.");
            return;
        }
        int scoreCount = scoreList.size();
        if(scoreCount == 0){
            showMessage(lastScreenId,"Oyunda kayitli skor bulunmamaktadir.");
        }
        else{
            List scoreForm = new List("SKORLAR", List.IMPLICIT);

            String currentScore;
            for (int counting = 0; counting < scoreCount; counting++){
                currentScore = (String) scoreList.elementAt(counting);
                scoreForm.append((counting + 1) + "." +
                    currentScore.substring(0, currentScore.indexOf(":" ))+
                    " : " + currentScore.substring(currentScore.indexOf(":" )+1),null );
            }			
            scoreForm.addCommand(backCommand);
            // Back from this list returns to the existing mainMenu.
            lastScreenId = 2;
            scoreForm.setCommandListener(this);
            display.setCurrent(scoreForm);
        }

    }
    
    /**
     * The reply is cut at each ';', and only pieces that contain ':' are kept, including the piece
     * after the last ';'. "a:10;b:7;" yields "a:10" and "b:7", and its empty tail is dropped. The
     * reply "false" returns null, and an empty reply returns an empty vector.
     */
    private Vector fetchTopScores(){
        Vector tempTop10 = new Vector();
        String highscores = null;
        try {
            httpClient.enqueue("command=top10&game=VELDATO1");
        } catch (IOException ex) {}        
        while(serverResponse.equals("BOS")){//wait the server
            try {
              Thread.sleep(5000);
            } catch (InterruptedException e) {}
        }
        highscores = serverResponse;
        if(highscores.equals("false")){//network error
            tempTop10 = null;
        }
        else if(!highscores.equals("")){
            //split the ';'-separated server data into the vector
            while(highscores.indexOf(";")!= -1){
                String tempScore = highscores.substring(0,highscores.indexOf(";"));
                highscores = highscores.substring(highscores.indexOf(";")+1);
                if(tempScore.indexOf(":")!= -1)//a "name:score" entry
                    tempTop10.addElement(tempScore);
            }
            if(highscores.indexOf(":")!= -1)
                tempTop10.addElement(highscores);
        }
        serverResponse = "BOS";
        return tempTop10;
    }
        
    /**
     * Any earlier timer is cancelled so only the latest pendingAction fires. The task cancels its
     * own timer and runs once after 3000 ms on the timer thread, which is also where the blocking
     * network methods run.
     */
    void startTimer(){
        if(timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask t = new TimerTask(){
            public void run(){//called after the screen design
                timer.cancel();	
                if (pendingAction == 1)
                    showGame();
                else if (pendingAction == 2)
                    showScoreList();
                else if (pendingAction == 3)//submit form
                    submitScore();
                else if (pendingAction == 4)//submit form
                    updateScore();
            }
        };
        timer.schedule(t, 3000);
    }
    
    /**
     * Setting lastScreenId here decides where the Back command on this form leads.
     */
    void showMessage(int returnTo, String helpString){
        lastScreenId = returnTo;
        StringItem messageText = new StringItem("",helpString);
        Form helpForm = new Form("Yardim");
        helpForm.append(messageText);
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }
        
    /**
     * Expects gameScreen to exist, as it does after a game has been shown.
     */
    void resumeGame(){
        gameScreen.stopped = false;
        gameScreen.resumeTimer();
        display.setCurrent(gameScreen);
    }

  /**
   * Only this method, apart from the resets, changes serverResponse, so the polling loops depend
   * on it being called.
   */
  public void setResponse(String result){
        serverResponse = result;
    }

  /**
   * Back is the only command handled; with lastScreenId 0 nothing happens.
   */
  public void commandAction(Command c, Displayable d){
    if (c == backCommand){
        if (lastScreenId == 1){
            showMainMenu(1);
        }
        else if (lastScreenId == 2){
            display.setCurrent(mainMenu);
        }
        else if (lastScreenId == 3){//go back submit form
            display.setCurrent(registerForm);
        }
        else if (lastScreenId == 4){
            showMainMenu(3);
        }
    }
  }

    
//--------------- To close and pause the MIDlet ---------------//
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}
    /**
     * Clears instance after notifyDestroyed, so exitApp can't run twice on the same MIDlet.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}

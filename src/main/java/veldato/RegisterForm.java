/*
 * Collects a user name on a form and keeps the player's data in a record store. KAYIT accepts the
 * trimmed name once, hands it to the midlet with spaces turned into %20 and moves on, while GERI
 * returns to the main menu. isRegistered opens the store and reports whether it holds records;
 * saveUser appends name, phone, id and score, and loadUser and saveScore address them as records 1
 * to 4, so they rely on that order.
 */
package veldato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public class RegisterForm extends Form implements CommandListener {
  private Command registerCommand;
  private Command backCommand;
  private TextField nameField;
  private GameMidlet game;
  private String storeName = "VELDATO2"; //store name
  /**
   * Opened only in isRegistered; saveUser, loadUser and saveScore use it without opening it
   * themselves.
   */
  private RecordStoreHelper store = new RecordStoreHelper(storeName); //record store
  private String cachedName = null;
  private String enteredName = null; // input name for confirmation
  /**
   * Cleared once a non-empty name is accepted, after which further KAYIT presses are ignored while
   * GERI still works.
   */
  boolean awaitingSubmit = true; // true until the name has been submitted

  public RegisterForm(GameMidlet game) {
    super("Kayit Ekrani");
    this.game = game;
    nameField = new TextField("Kullanici Adi:", null, 15, TextField.ANY);

    // prepare commands
    registerCommand = new Command("KAYIT", Command.SCREEN, 1);
    backCommand = new Command("GERI", Command.BACK, 2);

    // append items
    this.append(nameField);

    // set commands
    this.addCommand(registerCommand);
    this.addCommand(backCommand);

    // set listener
    this.setCommandListener(this);
  }
  
  /**
   * True only when the store opened and already holds records; a RecordStoreException is printed
   * and gives false, the same as an empty store.
   */
  boolean isRegistered() {
    try {
      // open database
      store.open();
      
      //check database informations      
      if(store.isEmpty()){
    	  return false;
      }else{
    	  return true;
      }
      
    } catch (RecordStoreException e) {
  	  System.out.println("it can't open db\n" + "Error: " + e.toString());
  } 
    return false;
  }

  // Command listener
  public void commandAction(Command com, Displayable disp) {
    if(com == registerCommand && awaitingSubmit) {
      // get user name from textField
      enteredName = nameField.getString().trim();
      if(!enteredName.equals("") && enteredName != null) { // prevent empty/whitespace text
        awaitingSubmit = false;
        // The midlet gets the encoded form, while enteredName keeps the raw text that saveUser
        // later writes.
        game.playerName = encodeSpaces(enteredName);
        game.showScreen(5, 3);
      } else {
        game.showMessage(3, "Lutfen kullanici adinizi ve telefon numaranizi giriniz.");
      }
    } else if(com == backCommand) {
      game.showMainMenu(3);
    }
  }
 
  /**
   * The append order matters: loadUser reads these back as records 1, 2 and 3, and saveScore
   * overwrites the score as record 4. An exception part-way leaves the records already added in
   * place.
   */
  void saveUser(int score, String id, String phone){
	  try {           
		  //add user
		store.addRecord(enteredName);	
		store.addRecord(phone);	
		store.addRecord(id);	
		store.addRecord(Integer.toString(score));
		
	  } catch (RecordStoreException e) {
		  System.out.println("it can't register user\n" + "Error: " + e.toString());
	  }	
  }

  void loadUser() {
		  try {
		    // read user info
		    String name = store.readRecord(1);
		    String pnumber = store.readRecord(2);
		    String id = store.readRecord(3);
		    
		    // store into related fields
		    game.playerName = encodeSpaces(name); // sent in the URL, as on registering
		    game.playerPhone = pnumber;
		    game.playerId = id;
		
		    game.showScreen(5, 4);
		
		  } catch (RecordStoreException e) {
			  System.out.println("it can't get user info\n" + "Error: " + e.toString());
		  }
  }

 
  void saveScore(int score){
	  try {           	 
		store.writeRecord(Integer.toString(score), 4);
		
	  } catch (RecordStoreException e) {
		  System.out.println("it can't set user info\n" + "Error: " + e.toString());
	  }	
  }
  
  // replaces each space with %20
  private String encodeSpaces(String str) {
    // Builds the result one character at a time, e.g. "Ali Veli" becomes "Ali%20Veli"; a null
    // input gives the empty string, and no character other than a space changes.
    String output = "";  
    if(null != str) {
      int strLen = str.length();
      for(int i=0; i<strLen; i++) {
        if(str.charAt(i) == ' ') {
          output += "%20";
        } else {
          output += str.charAt(i);
        }
      }
    }
    return output;
  }
}

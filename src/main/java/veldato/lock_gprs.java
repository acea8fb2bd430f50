/*
 * Gates the game behind an unlock code before handing control to GameMidlet. startApp reads the
 * saved unlock state. If it is "true", the game starts. Otherwise the state is either "Connect"
 * with a saved lock code, which shows a code prompt, or a new lock code is generated and saved.
 * The prompt, the server result in onServerResponse and the command handler each write the state
 * back to storage. The form shared by these screens is cleared and rebuilt each time.
 */
package veldato;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class lock_gprs
    extends GameMidlet implements CommandListener {
  static public Display display2;
  private Form form;

  private Command exitCommand;
  private Command submitCommand;
  private Command newCodeCommand;

  private TextField codeField;

  /**
   * Static, so the lock code and the last entered code are shared by every instance.
   */
  private static String lockCode;
  private static String enteredCode;
  private static String unlockStoreName = "rms_isUnlock";
  private static String lockCodeStoreName = "rms_lockCode";

  private RecordStore store;

  /**
   * Once true, commandAction forwards every command to GameMidlet.
   */
  private boolean unlocked = false;

  private void showForm() {
    display2 = Display.getDisplay(this);
    form = new Form(" ORNEK MAGAZA ");

    exitCommand = new Command("CIKIS", Command.EXIT, 0);
    form.addCommand(exitCommand);
    form.setCommandListener(this);

    display2.setCurrent(form);
  }

  /**
   * Builds a check-digit code from a digit string. For example, "198123" splits into front "198"
   * and last "123" (d1=1, d2=2, d3=3). The front digits become (1+1)%10=2, (9+2)%10=1 and
   * (8+3)%10=1, giving "3211123". The last digit is dropped to leave "321112", whose digits sum to
   * 10, so "0" is appended to give "3211120".
   */
  private String generateCode(String seedString) {
    String code = "";
    try {
      // split seedString into front (non 3 last digits) and last 3 digits

      int len = seedString.length();
      String front = seedString.substring(0, len - 3);
      String last = seedString.substring(len - 3);

      // get the three digits of last

      int d3 = Integer.parseInt(last.substring(last.length() - 1));
      int d2 = Integer.parseInt(last.substring(last.length() - 2, last.length() - 1));
      int d1 = Integer.parseInt(last.substring(last.length() - 3, last.length() - 2));

      int d;

      // add same digits to the front part

      if (front.length() == 1) {

        d = Integer.parseInt(front);
        d = (d + d3) % 10;
        // Only front lengths 1 to 3 add digits. Any exception is swallowed, and the code built so
        // far is returned.
        code += d3 + String.valueOf(d) + last;
      }
      else if (front.length() == 2) {

        d = Integer.parseInt(front.substring(0, 1));
        d = (d + d2) % 10;
        code += d3 + String.valueOf(d);
        d = Integer.parseInt(front.substring(1));
        d = (d + d3) % 10;
        code += String.valueOf(d) + last;
      }
      else if (front.length() == 3) {
        d = Integer.parseInt(front.substring(0, 1));
        d = (d + d1) % 10;
        code += d3 + String.valueOf(d);
        d = Integer.parseInt(front.substring(1, 2));
        d = (d + d2) % 10;
        code += String.valueOf(d);
        d = Integer.parseInt(front.substring(2));
        d = (d + d3) % 10;
        code += String.valueOf(d) + last;
      }

      // take the last digit out of the code

      code = code.substring(0, code.length() - 1);

      // sum the remaining digits

      int sum = 0;
      // Sums the digits that remain after the last one has been removed. The sum's last digit
      // becomes the new final digit.
      for (int i = 0; i < code.length(); i++) {
        sum += Integer.parseInt(code.charAt(i) + "");
      }

      // add last digit as sum%10 to code

      code += (sum % 10);
    } // try
    catch (Exception e) {} // catch

    return code;

  } // code generator

  /**
   * Accepts sCode only when it equals (lockCode * 10421 + 1) mod 10^digits. For example, lockCode
   * "12" expects 125053 % 100 = 53.
   */
  private boolean checkCode(String sCode) {
    long lCode = -1L;
    try {
      lCode = Long.parseLong(sCode);
      long lseed = Long.parseLong(lockCode);

      // get length ( number of digits ) of lseed

      String d = "" + lseed;
      d = d.trim();
      // The digit count comes from the parsed value, so leading zeros in lockCode are dropped
      // before the modulus is chosen.
      int digits = (d.length());
      int len = 1;
      for (int i = 0; i < digits; i++) {
        len *= 10;
      }

      // expected code is (seed * 10421 + 1) modulo 10^digits

      long lseedNew = Long.parseLong(d);
      lseedNew = lseedNew * 10421 + 1;

      lseedNew = lseedNew % len;

      // compare

      if (lseedNew == lCode) {
        return true;
      }
      else {
        return false;
      }
    }
    catch (Exception e) {
      // Non-numeric or empty input, in either code, is rejected rather than thrown.
      return false;
    }
  }

  /**
   * The unlock store holds "true", "Connect" or "NotConnect". An empty store falls through to the
   * branch that generates a new code.
   */
  private void checkUnlockState() {
    try {
      openStore(unlockStoreName);
      String check = readStore();
      if (check.equals("true")) { // check true in store

        unlocked = true;
        super.startApp();
      }
      else {

        showForm();

        openStore(lockCodeStoreName);
        lockCode = readStore();

        // check if connection previously done before

        if (check.equals("Connect") && lockCode.length() > 0) {
          // A code was saved earlier and the server already answered "false", so the user is asked
          // for the code instead of getting a new one.
          showPasswordPrompt(false);
        }
        else { // no code or no connection done before
          try {
            openStore(unlockStoreName);
            writeStore("NotConnect");
          }
          catch (Exception e) {
          }

          // The seed is "198" followed by the last three digits of the current time in
          // milliseconds. The result is saved so that it survives a restart.
          lockCode = generateCode("198" + randomDigits(3));
          try {
            openStore(lockCodeStoreName);
            writeStore(lockCode);
          }
          catch (Exception e) {
          }

          // Clears every item, because the form may still hold items from an earlier screen.
          while (form.size() > 0) {
            form.delete(0);
          }

          form.append("Veldato Konak");
          newCodeCommand = new Command("DEVAM", Command.SCREEN, 1);

          form.append("Hosgeldiniz.");
          form.append(
              "\nOyununuz, Ornek Magaza Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");
          form.append("\nDetayli bilgi: www.ornekmagaza.example");

          form.addCommand(exitCommand);
          form.addCommand(newCodeCommand);

        }
      }
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }

  }

  /**
   * Takes the last n characters of the current time in milliseconds.
   */
  private String randomDigits(int n) {
    String strResult = "";
    String strLong = "" + new Date().getTime();
    strResult = strLong.substring(strLong.length() - n);
    return strResult;
  }

  private void showInstallScreen() {
    while (form.size() > 0) {
      form.delete(0);
    }

    form.append("Veldato Konak");
    form.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");

    form.append("\nLutfen bekleyin...");

  }

  /**
   * New Command objects are created on each call. commandAction compares commands by identity, so
   * the removed objects would no longer match.
   */
  private void showPasswordPrompt(boolean isWrong) {

    while (form.size() > 0) {
      form.delete(0);
    }

    try {
      form.removeCommand(submitCommand);
    }
    catch (Exception e) {}
    try {
      form.removeCommand(newCodeCommand);

    }
    catch (Exception e) {}
    try {
      form.removeCommand(exitCommand);

    }
    catch (Exception e) {}

    if (isWrong) {
      form.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
      submitCommand = new Command("Tekrar dene", Command.SCREEN, 0);
    }
    else {
      form.append(
          "Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
      submitCommand = new Command("Devam", Command.SCREEN, 0);
    }
    // Accepts at most 10 digits.
    codeField = new TextField("Sifre : ", "", 10, TextField.NUMERIC);
    form.append(codeField);

    newCodeCommand = new Command("Yeni sifre al", Command.SCREEN, 1);
    exitCommand = new Command("CIKIS", Command.SCREEN, 2);

    form.addCommand(submitCommand);
    form.addCommand(newCodeCommand);
    form.addCommand(exitCommand);
  }

  /**
   * "true" unlocks and starts the game, "false" records "Connect" and asks for the code, and any
   * other result records "NotConnect" and shows the connection error.
   */
  public void onServerResponse(String result) {
    if (result.equals("true")) { // server returns true

      try {
        openStore(unlockStoreName);
        writeStore("true");
      }
      catch (Exception e) {
      }

      unlocked = true;
      super.startApp();
    }
    else if (result.equals("false")) { // server returns false

      try {
        openStore(unlockStoreName);
        writeStore("Connect");
      }
      catch (Exception e) {
      }

      showPasswordPrompt(false);

    }
    else { // some other response

      try {
        openStore(unlockStoreName);
        writeStore("NotConnect");
      }
      catch (Exception e) {
      }

      showConnectionError();
    }
  }

  public lock_gprs() {}

  public void startApp() {
    checkUnlockState();
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  public void exitApp2() {
    destroyApp(true);
    notifyDestroyed();
  }

  /**
   * Until unlocked is set, only the three lock commands are handled here. After that, everything
   * goes to GameMidlet.
   */
  public void commandAction(Command c, Displayable d) {
    if (unlocked) {
      super.commandAction(c, d);
      return;
    }

    if (c == exitCommand) {
      exitApp2();
    }
    else if (c == submitCommand) {
      enteredCode = codeField.getString();
      if (checkCode(enteredCode) == true) {

        try {
          openStore(unlockStoreName);
          writeStore("true");
        }
        catch (Exception e) {
        }

        unlocked = true;

        super.startApp();

      }
      else {
        showPasswordPrompt(true);
      }
    }
    else if (c == newCodeCommand) {
      showInstallScreen();
      // Shows the wait screen first, then passes this instance and the current lock code to
      // UrlPoller.
      new UrlPoller(this, lockCode);
    }

  }

  public void showConnectionError() {

    while (form.size() > 0) {
      form.delete(0);
    }

    form.append("Veldato Konak");
    form.append("\nBaglanti Hatasi!\n");

    form.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");

    try {
      form.removeCommand(newCodeCommand);
    }
    catch (Exception e) {}
    newCodeCommand = new Command("Tekrar dene", Command.SCREEN, 1);
    form.addCommand(newCodeCommand);
  }

  private void openStore(String _storeName) {
    try {
      store = RecordStore.openRecordStore(_storeName, true);
    }
    catch (Exception e) {
    }
  }

  /**
   * Record 1 is overwritten when the store has records, and a new record is added when it is
   * empty. The store is closed afterwards, so each write needs an openStore call first.
   */
  private boolean writeStore(String data) throws Exception {
    boolean result = true;

    byte[] rec = data.getBytes();

    if (store.getNumRecords() > 0) {
      store.setRecord(1, rec, 0, rec.length);
    }
    else {
      store.addRecord(rec, 0, rec.length);
    }
    closeStore();
    return result;

  }

  /**
   * Joins every record into one string, reading each one through a 100-byte buffer. An empty store
   * gives "".
   */
  private String readStore() throws Exception {
    String result = "";

    int len = 0;
    byte[] rec = new byte[100];

    if (store.getNumRecords() > 0) {
      for (int i = 1; i <= store.getNumRecords(); i++) {
        len = store.getRecord(i, rec, 0);
        result += (new String(rec, 0, len));
      }
    }
    else {
      closeStore();
      return result;
    }

    return result;
  }

  private void closeStore() {
    try {
      store.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

}

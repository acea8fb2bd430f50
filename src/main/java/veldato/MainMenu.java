/*
 * Shows the main menu as an implicit List whose entries change with the game state. setMenuState
 * relabels items 2 and 3, and it adds or trims a fifth help entry. commandAction turns the
 * selected index into a GameMidlet call, reading the meaning of indexes 2 to 4 from menuState. The
 * menu opens with four entries, matching state 1.
 */
package veldato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu
    extends List
    implements CommandListener {

  private GameMidlet game = null;

  private Command exitCommand, okCommand;

  /**
   * 1 is the initial menu, 2 is paused and 3 is game over or the end of the levels. commandAction
   * reads this value to decide what indexes 2 to 4 do.
   */
  private int menuState = 1;

  private String helpText = new String("Copyright 2003 ORNEKSOFT. Tum haklari XYZ Yapim'a aittir. ORNEKSOFT tarafindan uretilmistir."
                                       + "\nSeymen'e,Bahar'i kurtaracak olan ilaci yapmasinda yardim etmen gerekiyor. Once,Dicle'nin direktifleri dogrultusunda otlari ve iksirleri zamaninda toplayip ona gotur. Sonra arabayla hastaneye arkasindan otele gitmelisin. Otelde, ayni sekilde, bir esarp bulman gerek. Gerisini oyun icindeki direktiflerde bulabilirsin. Seymen'i ve arabayi bu tuslarla kontrol edebilirsin: 2-Yukari cikma/Ziplama 8-Asagi inme/Egilme 6-Saga 4-Sola. Hareketler icin Navikey'i de kullanabilirsin. Sadece 5 canin var, dikkatli olmalisin. Sadece yerdeki engellere takilip dustugunde degil, dusmanlarin tarafindan vurulunca da canlarindan biri gider. Dusmanlarin yaylim atesinden, egilerek kurtulabilirsin. Testi ve asma yapraklari toplaman gereken nesneler." +
                                       "Sarap siseleri canina can katacaklar. "

                                       );

  public MainMenu(GameMidlet game) {

    super("Veldato Konak", IMPLICIT);
    this.game = game;

    okCommand = new Command("Tamam", Command.SCREEN, 1);
    exitCommand = new Command("Cikis", Command.BACK, 1);

    append("Yeni Oyun", null);
    append("Oyunu Y\u00fckle", null);
    append("En iyiler listesi", null);
    append("Yardim", null);

    addCommand(okCommand);
    addCommand(exitCommand);
    setCommandListener(this);
  }

  /**
   * Keeps the list at 4 entries in state 1 and at 5 entries in states 2 and 3. Items 0 and 1 are
   * never changed.
   */
  void setMenuState(int state) {
    menuState = state;

    int listSize = this.size();
    if (state == 1) { // initial menu
      this.set(2, "En Iyiler Listesi", null);
      this.set(3, "Yardim", null);
      // A list of 5 or 6 entries is cut back to 4 by deleting from the end, so the indexes stay
      // valid while deleting.
      if (listSize == 5) { // currently 5 in list, shouldn't
        delete(4);
      }
      else if (listSize == 6) {
        delete(5);
        delete(4);
      }
    }
    else if (state == 2) { // paused
      set(2, "Oyuna Devam", null);
      set(3, "En Iyiler Listesi", null);
      // A fifth help entry is added only when the list has exactly 4 entries. Any other size is
      // left as it is.
      if (listSize == 4) {
        append("Yardim", null);
      }
    }
    else if (state == 3) { // game over , or end of level(s)
      set(2, "Skor Gonder", null);
      set(3, "En Iyiler Listesi", null);
      // A 6-entry list is relabelled at index 4, and index 5 is removed, so the list ends with 5
      // entries.
      if (listSize == 4) {
        append("Yardim", null);
      }
      else if (this.size() == 6) {
        set(4, "Yardim", null);
        delete(5);
      }
    }
  }

  /**
   * exitCommand exits straight away. Any other command, including okCommand, acts on the item that
   * is currently selected.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == exitCommand) {
      GameMidlet.exitApp();
      return;
    }

    int itemIndex = getSelectedIndex();

    if (itemIndex == 0) {
      game.showScreen(5, 1);
    }
    else if (itemIndex == 1) {
      game.loadProgress();
    }
    else if (itemIndex == 2) {
      // In state 1, item 2 opens screen 5 with argument 2 and sets lastScreenId to 1. In states 2
      // and 3 the same screen is opened from item 3, with lastScreenId set to 2.
      if (menuState == 1) { // fresh
        game.lastScreenId = 1;
        game.showScreen(5, 2);

      }
      else if (menuState == 2) { // resumed
        game.resumeGame();
      }
      else if (menuState == 3) { // game over, end of level(s)
        game.showRegisterForm();
      }
    }
    else if (itemIndex == 3) {
      if (menuState == 1) {
        game.showMessage(1, helpText);
      }
      else if (menuState == 2 || menuState == 3) {
        game.lastScreenId = 2;
        game.showScreen(5, 2);
      }
    }
    else if (itemIndex == 4) {
      // Index 4 exists only in states 2 and 3. There, help is shown with argument 2 instead of the
      // 1 used in state 1.
      if ( (menuState == 2 || menuState == 3)) {
        game.showMessage(2, helpText);
      }
    }

  }
}

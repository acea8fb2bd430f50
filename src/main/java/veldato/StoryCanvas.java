/*
 * Runs the story and level screens of the game on a full-screen canvas. A thread started by
 * startThread loops updateGame, repaint and serviceRepaints at roughly 30 ms a frame while stopped
 * is false. updateGame advances either the scrolling level (GameRenderer, levels 1, 3 and 5) or
 * the puzzle (PuzzleBoard, levels 2, 4 and 6) and stamps the clock. The key handlers only set
 * flags and direction codes, which the next update consumes. Dialogue scripts overlay play until
 * the left softkey closes them, which may score the level, show the level-end screen and, on the
 * next press, switch levels through setLevel.
 */
package veldato;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryCanvas extends FullCanvas implements Runnable {
  /**
   * The run loop continues only while this field still refers to its own thread, so replacing or
   * clearing it ends that loop.
   */
  private volatile Thread thread = null;
  private Random random = new Random();
  private SoundPlayer soundPlayer = null;
  private DirectGraphics directGraphics = null;
  /**
   * Four 20x30 character frames cut from one sheet by loadImages; rightSprite and leftSprite index
   * into this array.
   */
  private Image[] sprites = new Image[4];
  private Image portrait;
  private Image lifeIcon;
  private Image bonusIcon;
  private Image syrianIcon = null;
  /**
   * Vertical cursor for dialogue text; drawDialogue and drawDialogueLine advance it while drawing,
   * and drawDialogue resets it to 5 afterwards.
   */
  private int textY = 5;
  /**
   * Pixels the dialogue text is shifted upward; updateGame changes it in steps of 4, and it resets
   * to 0 when a dialogue closes.
   */
  private int scrollOffset = 0;
  private int textHeight = 0;
  /**
   * Target frame length in milliseconds for the run loop.
   */
  private int frameDelay = 30;
  /**
   * Dialogue scroll direction, using the same codes as the arrow keys: 1 up, 3 down.
   */
  private int scrollDir = 0;
  /**
   * Sprite indexes for the dialogue's right and left figures; -1 draws none.
   */
  private int rightSprite;
  private int leftSprite;
  /**
   * Image bank id of the dialogue portrait; 0 means no portrait.
   */
  private int portraitId = 0;
  private boolean scrolling = false;
  /**
   * Tone bytes given to a new SoundPlayer each time a dialogue starts; stays null if the hex
   * conversion throws.
   */
  private byte[] toneData = null;
  private String minuteText = null;
  private String secondText = null;
  /**
   * Score parts filled by computeLevelScore and shown by drawLevelEnd.
   */
  private int itemPoints;
  private int timeBonus;
  private int livesBonus;
  private int syrianBonus = 0;
  LevelImages imageBank = null;
  /**
   * setLevel keeps only one of level and board set: odd levels use the renderer and even levels
   * the board, and every caller chooses between them by levelNumber.
   */
  GameRenderer level = null;
  PuzzleBoard board = null;
  static final int MODE_INTRO = 1;
  static final int MODE_SCENE = 2;
  static final int MODE_STORY = 3;
  static final int MODE_ENDING = 4;
  boolean inDialogue;
  boolean paused;
  boolean levelDone;
  boolean timeUp;
  boolean finishing = false;
  boolean showingEnd = false;
  boolean stopped;
  /**
   * When set, startDialogue picks a random script from entries 15 to 22, and closing that dialogue
   * returns to the title.
   */
  boolean randomStart;
  boolean timed = false;
  GameMidlet manager = null;
  long timeLimit = 0L;
  /**
   * Seconds remaining in levels 1 and 5, where the timer counts down, and seconds played in the
   * other levels.
   */
  long elapsedSeconds = 0L;
  /**
   * Set to the current time when a dialogue closes in levels 1 and 5 and increased by each pause,
   * so now minus this value is the active play time.
   */
  long pausedTotal = 0L;
  long now = 0L;
  /**
   * Time at which the Info softkey paused play; resumeTimer turns the gap into pausedTotal.
   */
  long pauseStart = 0L;
  int levelNumber = 1;
  int lives = 5;
  int dialogueIndex = 0;
  int width = 0;
  int height = 0;
  int totalScore = 0;
  int levelScore = 0;
  /**
   * Indexed by levelNumber on the level-end screen, which announces the following chapter: after
   * level 2 it shows BOLUM 3 with entry 2.
   */
  private String[] chapterTitles = {"        Dicle'nin Ilaci",
                                    "       Zorlu Yolculuk",
                                    "      Sumbul'un Esarbi",
                                    "        Yeni Umutlar",
                                    "        Dicle'nin Ilaci",
                                    "Bahar Yeniden Aramizda"};
  /**
   * Each script has four entries; an entry is "Speaker:text", with ';' starting a new line, and an
   * empty entry draws nothing. Entries 15 to 22 form the random pool used by startDialogue.
   */
  private String[][] dialogues =
      {
      {"Seymen:    Dicle, Bahar;cok hasta!!",
      "Dicle:Sakin ol Agam.;Ben sana hemen bir ilac;yapiverem. Ama bana;1 otu ve 1 iksiri konaktan;bulup getiriver.",
      "Seymen:    Ne istersen;getiririm. Yeterki Bahar;iyi olsun.",
      "Dicle:Once otu bulman;lazim."},
      {"Dicle:Agam simdi de;iksiri bulmalisin.Ama;acele et.Yoksa iksir;etkisini kaybeder.",
      "Seymen:    Hemen;getiriyorum.",
      "",
      ""},
      {"Seymen:    Dicle ilac cok;iyi geldi. Ama biraz daha;gerekiyor.",
      "Dicle:Agam hemen;yapiverem. Bana 2 ot ve;1 iksiri bulman gerekiyor.;Simdi bana otu buluver.",
      "",
      ""},
      {"Dicle:Agam simdi de;diger otu getiriver.Ama;acele et.Yoksa otlar;curur ve ilaca katamam.",
      "Seymen:    Hemen;getiriyorum.",
      "",
      ""},
      {"Dicle:Agam simdi de;iksiri bulmalisin.Ama;acele et.Yoksa iksir;etkisini kaybeder.",
      "Seymen:    Hemen;getiriyorum.",
      "",
      ""},
      {"Dicle:Agam ilac hazir.;Bunu hemen hastaneye;goturuver. Sumbul Anne;seni orada bekliyor.",
      "Seymen:    Sagol Dicle.;Hemen gidiyorum.",
      "Dicle: Yolda giderken;dikkatli ol. Ne kadar;kisa surede goturursen;ilac o kadar etkili olur.;             ",
      ""},
      {"Dicle:Agam bu otlar;curudu, iksirler etkisini;kaybetti. Bunlarla ben;ilac yapamam.",
      "Seymen:    Dicle ben simdi;ne yapacagim.Yardim et.",
      "Dicle:Agam bir daha;deneyiversen.;       ",
      ""},
      {"Dicle:Agam ne isin var;burada!!!Senin hastaneye;gitmen gerekiyor.",
      "Seymen:    Haklisin Dicle.;Sasirdim galiba.",
      "Dicle:Agam acele et.;Ilac etkisini yitirmeden;Gelin Agama ulastir.;    ",
      ""},
      {"Seymen:    Dicle, Bahar icin;ilac yapti. Anne hemen;bunu Bahar'a yetistir. ",
      "Sumbul:   Oglum tamam;ama bu halde insan icine;cikamam. Esarbimi otelde;unutmusum. Esarbimi;getirmen lazim ",
      "Seymen:    Tamam Sumbul;Sultan. Hemen otele;gidiyorum.;      ",
      ""},
      {"Seymen:    Yaa ben;hastaneye gidecektim.;Ne isim var otelde!!!",
      "",
      "",
      ""},
      {"Seymen:    Nihayet sag;salim otele gelebildim.;Simdi acele etmeliyim.;Bir an once esarbi;bulup hastaneye;yetistirmeliyim.",
      "",
      "",
      ""},
      {"Seymen:    Bahar askim.;Nasilsin?",
      "Bahar:Daha iyiyim;Seymen.",
      "",
      ""},
      {"Seymen:    Telefonum;caliyor!!! Alo anne.;Esarbi aldim. Hastaneye;geliyorum hemen.",
      "Sumbul:   Seymen,oglum.;Hastaneye gelmeden;once konaga ugra.;Dicle'nin ilaci Bahara'a;iyi geldi. Ama biraz;daha lazim.",
      "Seymen:    Tamam Sumbul;Sultan.;     ",
      ""},
      {"Sumbul:  Oglum hani ilac?;Yoksa konaga ugramadan;mi hastaneye geldin.",
      "Seymen:   Haklisin anne;Hemen konaga gidiyorum.",
      "",
      ""},
      {"Seymen:    Hemen Dicle'nin;yanina gidip ilac;istemeliyim.",
      "",
      "",
      ""},
      {"Yonetmen:        Olmadi.;Yeniden cekiyoruz.",
      "Yapimci:    Batirdiniz bizi.;Bu kacinci cekim.",
      "",
      ""},
      {"Yonetmen:        Stop. Stop...;Yaa kardesim cekin;su cocugu surdan.",
      "",
      "",
      ""},
      {"Seyirci: Seymen askimmmm.;Bir imzali resim verir;misin?",
      "Yonetmen:       Stop. Stop....",
      "",
      ""},
      {"Yonetmen:       Arkadaslar bu;sahneyi bir daha alacagiz.;Biraz daha;konsantrasyon lutfen.",
      "",
      "",
      ""},
      {"Yonetmen:        Hava;karariyor. Cabuk olalim;biraz. Bu bolum bugun;bitecek.",
      "",
      "",
      ""},
      {"Seymen:     Burasi icime;sinmedi. Bir daha;alabilirmiyiz lutfen.",
      "",
      "",
      ""},
      {"Sumbul:  Ayy simdi;kopuklu bir kahve;olsada icsek.",
      "Yonetmen:        Hadi o zaman;kahve molasi.",
      "",
      ""},
      {"Yonetmen:        Burada;kesiyoruz. Bahar'in;makyajini tazeleyebilir;miyiz lutfen",
      "",
      "",
      ""},
      };
  /**
   * Tone conversion errors are swallowed so the canvas still builds; images load before the first
   * level object is created.
   */
  public StoryCanvas(GameMidlet manager, int level) {
    this.manager = manager;
    this.width = getWidth();
    this.levelNumber = level;
    this.height = this.getHeight();
    imageBank = new LevelImages();
    try {
      this.toneData =
          StoryCanvas.
          hexToBytes(
              "024A3A5985CDB585B1A40400AD1CA20824C26C24C49B61B61A61A22883126986D8618690A2AC2CC2AC26C2AC24C26420C2AC24C49B61A4289309B093126D86D8698688A20C49A61B61861A428AB0B30AB09B0AB09309908309B0AB0BB0C20C30D30B30AB09A4B20C30AB09B093126D2A24C26C24C49B628931261868AA208000");
    } catch (Exception e) {
    }
    loadImages();
    setLevel(levelNumber);
  }

  /**
   * Starting again replaces thread, so any loop already running sees a different thread and exits.
   */
  void startThread() {
    thread = new Thread(this);
    thread.start();
  }

  /**
   * The loop notices on its next check, after any wait of up to one frame.
   */
  void stopThread() {
    thread = null;
  }

  public void keyPressed(int keyCode) {
    if (keyCode == -6) { // left softkey (Continue, then resume)
      // Closing a dialogue: a finished level is scored, then from level 6 on control passes to the
      // midlet through showScreen, otherwise the level-end screen shows and progress is saved.
      // levelDone without finishing, or a random-start dialogue, returns to the title.
      if (inDialogue) {
        inDialogue = false;
        scrollOffset = 0;
        if (levelDone) {
          if (finishing) {
            computeLevelScore();
            if (levelNumber >= 6) {
              stopped = true;
              manager.showScreen(3, 0);
            } else {
              showingEnd = true;
              manager.saveProgress();
            }
            levelDone = false;
            finishing = false;
          } else {
            stopThread();
            manager.showTitle();
          }
        } else if (randomStart) {
          stopThread();
          manager.showTitle();
        }

        if (levelNumber == 1 || levelNumber == 5) {
          // Setting both to the same moment makes drawTimer show the full timeLimit again, since
          // now minus pausedTotal is zero.
          pausedTotal = now = System.currentTimeMillis();
        } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
          board.applyPendingAction();
        }
        soundPlayer.stop();
      } else if (showingEnd) {
        showingEnd = false;
        setLevel(levelNumber + 1);
      }
    } else if (keyCode == -7) { // right softkey (Info)
      if (!inDialogue) {
        // Marks the start of the pause with the last frame's clock; resumeTimer later adds the gap
        // to pausedTotal.
        pauseStart = now;
        stopped = true;
        manager.showMainMenu(2);
      }
    }

    // Arrow keys map to codes 1 up, 2 right, 3 down and 4 left, stored as scrollMode on the
    // renderer or direction on the board; during a dialogue, up and down scroll the text instead.
    if (!paused && !stopped) {
      int gameAction = this.getGameAction(keyCode);
      if (gameAction == Canvas.RIGHT) {
        if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
          level.scrolling = true;
          level.scrollMode = 2;
        } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
          board.moving = true;
          board.direction = 2;
          board.resetState();
        }
      } else if (gameAction == Canvas.LEFT) {
        if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
          level.scrolling = true;
          level.scrollMode = 4;
        } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
          board.moving = true;
          board.direction = 4;
          board.resetState();
        }
      } else if (gameAction == Canvas.DOWN) {
        if (inDialogue) {
          scrolling = true;
          scrollDir = 3;
        } else if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
          level.scrolling = true;
          level.scrollMode = 3;
        } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
          board.moving = true;
          board.direction = 3;
          board.resetState();
        }
      } else if (gameAction == Canvas.UP) {
        if (inDialogue) {
          scrolling = true;
          scrollDir = 1;

        } else if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
          level.scrolling = true;
          level.scrollMode = 1;
        } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
          board.moving = true;
          board.direction = 1;
          board.resetState();
        }
      }
    }
  }

  /**
   * Releasing a key stops dialogue scrolling or the renderer's scroll; board moves are left as
   * they are.
   */
  public void keyReleased(int keyCode) {
    if (inDialogue) {
      scrolling = false;
    } else if ( (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) &&
               !paused) {
      level.scrolling = false;
      level.scrollMode = 0;
    }
  }

  /**
   * Builds the object for the new level and drops the other kind, calling System.gc so the old
   * one's memory can be reclaimed; clearing stopped lets the run loop update again. A number
   * outside 1 to 6 changes only levelNumber.
   */
  void setLevel(int level) {
    this.levelNumber = level;
    if (this.levelNumber == 1 || this.levelNumber == 3 || this.levelNumber == 5) {
      this.level = new GameRenderer(this);
      this.stopped = false;
      if (board != null) {
        board = null;
        System.gc();
      }
    } else if (this.levelNumber == 2 || this.levelNumber == 4 || this.levelNumber == 6) {
      this.board = new PuzzleBoard(this, this.levelNumber);
      this.stopped = false;
      if (this.level != null) {
        this.level = null;
        System.gc();
      }
    }
  }

  protected void paint(Graphics g) {
    // Fetched on every paint so drawLevelEnd and drawDialogue draw through the current Graphics.
    directGraphics = DirectUtils.getDirectGraphics(g);
    if (!inDialogue) {
      if (!showingEnd) {
        if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
          level.paint(g);
          // Once drawTimer has set timeUp, each paint asks the renderer to check for the stage
          // end.
          if (timeUp) {
            level.checkStageEnd();
          }
        } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
          board.paintBoard(g);
        }
        drawHud(g);
        drawTimer(g);
      } else {
        drawLevelEnd(g);
      }
    } else {
      drawDialogue(g);
    }
  }

  /**
   * Needs bonusIcon and syrianIcon, which computeLevelScore loads before keyPressed sets
   * showingEnd. Setting stopped at the end freezes the run loop, so this screen stays until the
   * next left-softkey press.
   */
  void drawLevelEnd(Graphics g) {

     g.setColor(0, 0, 0);
     g.fillRect(0, 0, width, height);
     g.setColor(255, 255, 255);
     g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
     g.setColor(255, 0, 0);
     g.drawString("BOLUM " + (levelNumber + 1), 35, 5, Graphics.TOP | Graphics.LEFT);
     g.setFont(GameMidlet.menuFont);
     g.drawString(chapterTitles[levelNumber], 5, 24, Graphics.TOP | Graphics.LEFT);
     g.setColor(255, 255, 255);
     // write stage info
     if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
       g.drawString(levelNumber + ".Bolum Puani : " + levelScore, 5, 40,
                    Graphics.TOP | Graphics.LEFT);

       g.drawImage(lifeIcon, 30, 50,
                   Graphics.TOP | Graphics.LEFT);
       g.drawString(" x " + lives + " = " +
                    livesBonus, 40, 50, Graphics.TOP | Graphics.LEFT);

       // draw bonuses
       g.drawImage(bonusIcon, 30, 60,
                   Graphics.TOP | Graphics.LEFT);
       g.drawString(" x " + level.spawnCount + " = " +
                    itemPoints, 40, 60, Graphics.TOP | Graphics.LEFT);

       directGraphics.drawImage(syrianIcon, 30, 70,
                                Graphics.TOP | Graphics.LEFT,
                                DirectGraphics.FLIP_HORIZONTAL);
       g.drawString(" x " + level.syriansBeaten + " = " +
                                   syrianBonus, 40, 75,
                                   Graphics.TOP | Graphics.LEFT);

       g.drawString("Sure Bonusu = " + timeBonus, 20, 95,
                    Graphics.TOP | Graphics.LEFT);
     } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
       g.drawString(levelNumber + ".Bolum Puani : " + levelScore, 5, 55,
                    Graphics.TOP | Graphics.LEFT);
       g.drawImage(lifeIcon, 30, 70,
                   Graphics.TOP | Graphics.LEFT);
       g.drawString(" x " + lives + " = " +
                    livesBonus, 40, 70, Graphics.TOP | Graphics.LEFT);
       g.drawString("Sure Bonusu = " + timeBonus, 20, 80,
                      Graphics.TOP | Graphics.LEFT);
     }
     // draw continue text
     g.drawString(levelNumber + ".Bolum kaydedildi.", 14,
                  105, Graphics.TOP | Graphics.LEFT);
     g.drawString("DEVAM", 5, 118, Graphics.TOP | Graphics.LEFT);
     stopped = true;

  }

  // computes the current level's score
  void computeLevelScore() {
    // Levels 1 and 5 give 5 per remaining second (40 left gives 200) and 100 per life. Level 3
    // takes 5 per elapsed second from 4000, clamping to 0 beyond 800 seconds. On board levels,
    // with pointsPerSecond 10, maxTimeBonus 1000 and 60 seconds, the time bonus is 1000 - 600 =
    // 400, plus 200 per life; itemPoints and syrianBonus keep their old values but are not added.
    levelScore = 0;
    if (levelNumber == 1 || levelNumber == 5) {
      itemPoints = level.spawnCount * level.pointsPerItem;
      timeBonus = (int) level.secondsLeft * 5;
      livesBonus = lives * 100;
      syrianBonus = level.syriansBeaten * level.pointsPerSyrian;

      levelScore = itemPoints + timeBonus + livesBonus +
                     syrianBonus;
    } else if (levelNumber == 3) {
      itemPoints = level.spawnCount * level.pointsPerItem;
      timeBonus = 4000 - (int) elapsedSeconds * 5;
      livesBonus = lives * 300;
      syrianBonus = level.syriansBeaten * level.pointsPerSyrian;

      if (timeBonus < 0) {
        timeBonus = 0;
      }

      levelScore = itemPoints + timeBonus + livesBonus +
                   syrianBonus;
    } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
      int timeValue = (int) elapsedSeconds * board.pointsPerSecond;
      livesBonus = lives * 200;
      if (timeValue < board.maxTimeBonus) {
        timeBonus = board.maxTimeBonus - timeValue;
      } else {
        timeBonus = 0;
      }
      levelScore = timeBonus + livesBonus;
    }
    // Accumulates across levels, so each level must be scored only once; keyPressed clears
    // levelDone and finishing right after calling this.
    totalScore += levelScore;
    bonusIcon = imageBank.getImage(16);
    syrianIcon = imageBank.getImage(28);
  }

  /**
   * Each of the four entries advances textY by 14, plus 12 per extra line, so textHeight ends as
   * the unscrolled bottom of the text. The band from y 78 down is then repainted black, hiding
   * text scrolled behind the figures.
   */
  void drawDialogue(Graphics g) {
    g.setFont(GameMidlet.menuFont);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, width, height);
    for (int i = 0; i < 4; i++) {
      drawDialogueLine(g, dialogues[dialogueIndex][i]);
      textY += 14;
    }
    textHeight = textY;
    g.setColor(0, 0, 0);
    g.fillRect(0, 78, width, 50);
    if (portraitId != 0) {
      portrait = imageBank.getImage(portraitId);
      g.drawImage(portrait, width / 2 -10, 80,
                  Graphics.TOP | Graphics.LEFT);
    }
    if (rightSprite != -1) {
      g.drawImage(sprites[rightSprite], width, 82,
                  Graphics.TOP | Graphics.RIGHT);
    }
    if (leftSprite != -1) {
      g.drawImage(sprites[leftSprite], 0, 82,
                  Graphics.TOP | Graphics.LEFT);
    }
    // paint scroll hints
    if (textHeight > 78) {
      // Arrows appear only when the text passes y 78: down while scrollOffset has not passed
      // textHeight - 108, the limit updateGame scrolls to, and up while any offset remains.
      if (scrollOffset <= textHeight - 108) {
        directGraphics.fillTriangle(55, 120, 60, 125, 66, 120,
                                    0xFFFF0000);
      }
      if (scrollOffset > 0) {
        directGraphics.fillTriangle(54, 118, 60, 113, 66, 118,
                                    0xFFFF0000);
      }
    }
    g.setColor(255, 255, 255);
    g.drawString("DEVAM", 2, 118, Graphics.TOP | Graphics.LEFT);
    // reset text position
    textY = 5;
  }

  /**
   * Everything up to the first ':' is the speaker, drawn red at x 2; with no ':', the speaker is
   * empty. For "Seymen:    Hemen;getiriyorum." the first piece goes at x 37 and textY moves down
   * 12. The last piece is drawn at x 2 without moving textY, which the caller then advances.
   */
  void drawDialogueLine(Graphics g, String text) {
    int start = 0, end = 0, newLines = 0;
    String speaker = "";
    if (!text.equals("")) {
      end = text.indexOf(":", start);
      speaker = text.substring(start, end + 1);
      text = text.substring(end + 1);
      end = text.indexOf(";", start);
      if (end == -1) { // single line
        g.setColor(255, 0, 0);
        g.drawString(speaker, 2, textY - scrollOffset,
                     Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawString(text, 37, textY - scrollOffset,
                     Graphics.TOP | Graphics.LEFT);
      } else { // indented multi-line
        g.setColor(255, 0, 0);
        g.drawString(speaker, 2, textY - scrollOffset,
                     Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        int border = 0;
        while (end != -1) { // first line is indented after the speaker
          if (newLines == 0) {
            border = 37;
          } else {
            border = 2;
          }
          g.drawString(text.substring(start, end), border,
                       textY - scrollOffset,
                       Graphics.TOP | Graphics.LEFT);
          textY += 12;
          start = end + 1;
          end = text.indexOf(";", start);
          newLines++;
        }
        g.drawString(text.substring(start), 2, textY - scrollOffset,
                     Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Scrolling levels get a coloured strip at y 119 with the lives count and the renderer's own
   * HUD; board levels show lives at the top left.
   */
  void drawHud(Graphics g) {
    g.setFont(GameMidlet.menuFont);
    if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
      g.setColor(255, 204, 51);
      g.fillRect(0, 119, width, 9);
      g.drawImage(lifeIcon, 100, 121, Graphics.TOP | Graphics.LEFT);
      g.setColor(0, 0, 0);
      g.drawString(" x" + lives,
                   108, 120, Graphics.TOP | Graphics.LEFT);
      level.drawHud(g);
    } else {
      g.drawImage(lifeIcon, 5, 5, Graphics.TOP | Graphics.LEFT);
      g.setColor(0, 0, 0);
      g.drawString(" x" + lives,
                   13, 4, Graphics.TOP | Graphics.LEFT);
    }
  }

  // adds the time spent paused to the pause total
  void resumeTimer() {
    // E.g. paused at 10000 ms and resumed at 13000 ms adds 3000, so the timer leaves out those 3
    // seconds; clearing pauseStart marks that no pause is open.
    now = System.currentTimeMillis();
    pausedTotal += now - pauseStart;
    pauseStart = 0;
  }

  void drawTimer(Graphics g) {
    // Uses now from the last updateGame. For a countdown with timeLimit 90000 and 30500 ms played,
    // (90000 - 30500) / 1000 gives 59. Division truncates toward zero, so the value turns
    // negative, setting timeUp, only once the limit is exceeded by a full second. When timed is
    // false, the last value is shown unchanged.
    if (timed) {
      if (levelNumber == 1 || levelNumber == 5) { // calculate remaining time
        elapsedSeconds = (timeLimit - (now - pausedTotal)) / 1000;
        if (elapsedSeconds < 0) {
          elapsedSeconds = 0;
          timeUp = true;
        }
      } else if (levelNumber == 2 || levelNumber == 3 || levelNumber == 4 ||
                 levelNumber == 6) {
        elapsedSeconds = (now - pausedTotal) / 1000;
      }
    }
    // split into minutes and seconds
    minuteText = elapsedSeconds / 60 + "";
    secondText = elapsedSeconds % 60 + "";
    // add 0s if necessary for MM:SS display
    if (minuteText.length() < 2) {
      minuteText = "0" + minuteText;
    }
    if (secondText.length() < 2) {
      secondText = "0" + secondText;
    }
    // paint time
    g.setFont(GameMidlet.menuFont);
    g.setColor(0, 0, 0);
    g.drawString(minuteText + ":" + secondText,
                 width / 2 - 15, 2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Enters dialogue mode and creates a fresh SoundPlayer from toneData; with randomStart the given
   * script is replaced by one of 15 to 22.
   */
  void startDialogue(int sprR, int sprL, int port, int script) {
    inDialogue = true;
    rightSprite = sprR;
    leftSprite = sprL;
    portraitId = port;
    if (randomStart) {
      script = 15 + randomInt(8);
    }
    dialogueIndex = script;
    soundPlayer = new SoundPlayer(toneData);
  }

  // non-negative random integer below ceil
  private int randomInt(int ceil) {
    // The shift pair clears the sign bit: nextInt -5 becomes 2147483643, and % 8 gives 3.
    return ( (random.nextInt() << 1) >>> 1) % ceil;
  }

  /**
   * Advances the current level model first, then stamps now for drawTimer. Dialogue scrolling
   * moves 4 pixels a frame: with textHeight 130 the down limit is 22, so the offset stops at 24;
   * scrolling up clamps at 0.
   */
  void updateGame() {
    if (levelNumber == 1 || levelNumber == 3 || levelNumber == 5) {
      level.updateIntro();
      level.update();
    } else if (levelNumber == 2 || levelNumber == 4 || levelNumber == 6) {
      board.advance();
      board.tickAnimation();
    }

    now = System.currentTimeMillis();

    if (scrolling) {
      if (scrollDir == 3) {
        if (scrollOffset <= textHeight - 108) {
          scrollOffset += 4;
        }
      } else if (scrollDir == 1) {
        if (scrollOffset <= 0) {
          scrollOffset = 0;
        } else {
          scrollOffset -= 4;
        }
      }
    }
  }

  private static byte[] hexToBytes(String s) throws Exception {
    // Two hex digits make one byte, e.g. "FF" parses to 255 and is cast to -1. The '-' check is
    // needed because parseInt accepts a sign, so "-1" would otherwise pass.
    if (s.length() % 2 != 0) {
      throw new Exception("Must be an even number of hex digits");
    }

    byte[] bytes = new byte[s.length() / 2];
    String str;
    int newInt;

    for (int i = 0; i < bytes.length; i++) {
      str = s.substring(i * 2, i * 2 + 2);
      if (str.charAt(0) == '-') {
        throw new Exception("Invalid hex digit: -");
      } else {
        try {
          newInt = Integer.parseInt(str, 16);
        } catch (NumberFormatException nfe) {
          throw new Exception("Invalid hex digits: " + str);
        }
      }
      bytes[i] = (byte) newInt;
    }
    return bytes;
  }

  /**
   * Each frame is a transparent 20x30 image onto which the sheet is drawn shifted left by 20 per
   * index, leaving the slice at x 0, 20, 40 or 60. The sheet is dropped afterwards; an IOException
   * leaves the remaining images null.
   */
  void loadImages() {
    Image allChars = null;
    try {
      allChars = Image.createImage("/images/chars.png");
      for (int i = 0; i < 4; i++) {
        sprites[i] = DirectUtils.createImage(20, 30, 0x00000000);
        sprites[i].getGraphics().drawImage(allChars, -20 * i, 0,
                                           Graphics.TOP | Graphics.LEFT);
      }
      allChars = null;
      System.gc();
      lifeIcon = Image.createImage("/images/life.png");
    } catch (IOException e) {
      System.out.println("Dialogue Images Loading Problem" + e.toString());
    }
  }

  // Runnable.run()
  public void run() {
    // Each frame paints through serviceRepaints before delta is measured, so delta covers both
    // update and paint; the loop then waits out the rest of frameDelay on this object's monitor.
    // While stopped is set, the loop keeps checking without updating; an InterruptedException ends
    // it.
    long delta;
    Thread currentThread = Thread.currentThread();
    try {
      while (currentThread == thread) {
        if (!stopped) {
          delta = System.currentTimeMillis();
          updateGame();
          this.repaint(0, 0, width, height);
          this.serviceRepaints();
          delta = System.currentTimeMillis() - delta;
          if (delta < frameDelay) { // sleep until next frame
              synchronized (this) {
              this.wait(frameDelay - delta);
            }
          }
        }
      }
    } catch (InterruptedException e) {
    }
  }

}

/*
 * Loads and slices the game's PNG artwork and hands each picture out by a numeric id. The
 * constructor loads the images shared by every level. loadLevelImages then adds the set for one
 * level, and getImage returns whichever field matches an id. Multi-frame sheets are cut into
 * separate mutable images by drawing the sheet at a negative x offset, so that only the wanted
 * frame lands inside the smaller canvas. Fields are only ever assigned, never cleared, so images
 * from an earlier level stay reachable after another level loads.
 */
package veldato;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelImages {
  /**
   * Each image field stays null until the loader for its level or group runs. getImage passes that
   * null through to callers.
   */
  private Image backgroundImage;
  private Image roofRoom1Left, roofRoom1Right;
  private Image windowImage, doorSmallImage, lampImage, railingImage;
  private Image archImage = null;
  private Image vine2Image, vine3Image;
  private Image dicleLeft, dicleRight;
  private Image microMiddle, microLeft, microRight, stairsImage;

  private Image roofRoom2Left = null, roofRoom2Right, stairsUpImage;
  private Image potLeft, potRight, syrianLeft, syrianRight = null;

  private Image blockRight, blockMiddle, blockLeft, fightCloudImage, wineImage;
  private Image scarfImage = null;

  private Image carLeft, carRight, buildingLeft, buildingMiddle, buildingRight, treeImage, roadImage;

  ///Others
  private Image spareImage = null;

  /**
   * Only the shared images are loaded here, so level-specific ids return null until
   * loadLevelImages is called.
   */
  public LevelImages() {
    loadCoreImages();
  }

  /**
   * Level ids map to three image sets: 1 and 5, then 2, 4 and 6, then 3. Any other id loads
   * nothing and leaves every field as it was.
   */
  void loadLevelImages(int levelId) {
    try {
      if (levelId == 1 || levelId == 5) {
        // levels 1 and 5 have the same graphics

        backgroundImage = Image.createImage("/images/bg_urgup.png");

        // The sheet holds two 16x27 frames side by side. Each frame is copied into its own 16x27
        // image below.
        Image sourceImage = Image.createImage("/images/dicle_multi.png");
        // DirectUtils.createImage gives a mutable image of this size filled with ARGB 0, which is
        // fully transparent, so the frame keeps its transparent pixels.
        dicleLeft  = DirectUtils.createImage(16, 27, 0);
        dicleLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        dicleRight  = DirectUtils.createImage(16, 27, 0);
        // Drawing at x = -16 shifts the sheet left, so its columns 16..31 fall on the canvas
        // columns 0..15 and the first frame is clipped away.
        dicleRight.getGraphics().drawImage(sourceImage, -16, 0, Graphics.LEFT | Graphics.TOP);

        // roofRoom1
        sourceImage = Image.createImage("/images/roofroom1_multi.png");
        roofRoom1Left = DirectUtils.createImage(37, 44, 0);
        roofRoom1Left.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        roofRoom1Right = DirectUtils.createImage(37, 44, 0);
        roofRoom1Right.getGraphics().drawImage(sourceImage, -37, 0, Graphics.LEFT | Graphics.TOP);
        // roofRoom1

        // roofRoom2
        sourceImage = Image.createImage("/images/roofroom2_multi.png");
        roofRoom2Left = DirectUtils.createImage(37, 36, 0);
        roofRoom2Left.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        roofRoom2Right = DirectUtils.createImage(37, 36, 0);
        roofRoom2Right.getGraphics().drawImage(sourceImage, -37, 0, Graphics.LEFT | Graphics.TOP);
        // roofRoom2

        // block, syrian and pot images
        loadBlockImages();

        // Clearing the local reference to the sheet lets the following System.gc() request reclaim
        // it, because only the sliced copies are kept.
        sourceImage = null;

        System.gc();

      }
      else if (levelId == 2 || levelId == 4 || levelId == 6) {
        // This branch has no background image, so id 2 keeps whatever an earlier level 1 or 5 load
        // stored, or null.
        treeImage = Image.createImage("/images/cg_tree.png");
        roadImage = Image.createImage("/images/cg_road.png");

        Image sourceImage = Image.createImage("/images/cg_car_multi.png");

        carLeft  = DirectUtils.createImage(9, 9, 0);
        carLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        carRight  = DirectUtils.createImage(9, 9, 0);
        carRight.getGraphics().drawImage(sourceImage, -9, 0, Graphics.LEFT | Graphics.TOP);

        sourceImage = Image.createImage("/images/cg_building.png");

        // cg_building.png holds three 30x40 frames. The offsets 0, -30 and -60 pick the left,
        // middle and right frames.
        buildingLeft  = DirectUtils.createImage(30, 40, 0);
        buildingLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        buildingMiddle  = DirectUtils.createImage(30, 40, 0);
        buildingMiddle.getGraphics().drawImage(sourceImage, -30, 0, Graphics.LEFT | Graphics.TOP);

        buildingRight  = DirectUtils.createImage(30, 40, 0);
        buildingRight.getGraphics().drawImage(sourceImage, -60, 0, Graphics.LEFT | Graphics.TOP);

        sourceImage = null;
        System.gc();
      }
      else if (levelId == 3) {
        scarfImage  = Image.createImage("/images/scarf1.png");

        loadBlockImages();
      }
    }
    catch (IOException e) {
      System.out.println("Level ImageLoading problem" + e.toString());
    }
  }

  // Loads the images shared by all levels
  private void loadCoreImages() {
    try {
      windowImage  = Image.createImage("/images/window.png");
      doorSmallImage  = Image.createImage("/images/door_sml.png");
      lampImage  = Image.createImage("/images/lamp.png");
      railingImage  = Image.createImage("/images/railing.png");
      archImage  = Image.createImage("/images/arch.png");

      vine2Image  = Image.createImage("/images/vine2.png");
      vine3Image  = Image.createImage("/images/vine3.png");
      stairsImage  = Image.createImage("/images/stairs.png");
      stairsUpImage  = Image.createImage("/images/stairs_up.png");
      fightCloudImage  = Image.createImage("/images/fight_cloud.png");

      wineImage  = Image.createImage("/images/wine.png");

      // micro_multi.png holds three 9x9 frames, taken at offsets 0, -9 and -18. The middle frame
      // is sliced before the right one.
      Image sourceImage = Image.createImage("/images/micro_multi.png");
      microLeft  = DirectUtils.createImage(9, 9, 0);
      microLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      microMiddle  = DirectUtils.createImage(9, 9, 0);
      microMiddle.getGraphics().drawImage(sourceImage, -9, 0, Graphics.LEFT | Graphics.TOP);

      microRight  = DirectUtils.createImage(9, 9, 0);
      microRight.getGraphics().drawImage(sourceImage, -18, 0, Graphics.LEFT | Graphics.TOP);


      sourceImage = null;
      System.gc();
    }
    catch (Exception e) {
      System.out.println("ImageLoading problem" + e.toString());
    }
  }

  /**
   * Called from loadLevelImages for levels 1, 5 and 3. Each call creates fresh copies and replaces
   * the earlier ones.
   */
  void loadBlockImages() {
    try {
      Image sourceImage = Image.createImage("/images/block_multi.png");
      blockLeft  = DirectUtils.createImage(16, 10, 0);
      blockLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      blockMiddle  = DirectUtils.createImage(16, 10, 0);
      blockMiddle.getGraphics().drawImage(sourceImage, -16, 0, Graphics.LEFT | Graphics.TOP);

      blockRight  = DirectUtils.createImage(16, 10, 0);
      blockRight.getGraphics().drawImage(sourceImage, -32, 0, Graphics.LEFT | Graphics.TOP);

      sourceImage = Image.createImage("/images/syrian_multi.png");
      // syrian_multi.png is sliced into two 17x23 frames, at offsets 0 and -17.
      syrianLeft  = DirectUtils.createImage(17, 23, 0);
      syrianLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      syrianRight  = DirectUtils.createImage(17, 23, 0);
      syrianRight.getGraphics().drawImage(sourceImage, -17, 0, Graphics.LEFT | Graphics.TOP);

      sourceImage = Image.createImage("/images/pot_herb.png");
      // pot_herb.png is sliced into two 20x22 frames, at offsets 0 and -20.
      potLeft  = DirectUtils.createImage(20, 22, 0);
      potLeft.getGraphics().drawImage(sourceImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      potRight  = DirectUtils.createImage(20, 22, 0);
      potRight.getGraphics().drawImage(sourceImage, -20, 0, Graphics.LEFT | Graphics.TOP);

      sourceImage = null;
      System.gc();
    }
    catch (Exception e) {
      System.out.println("ImageLoading2 problem" + e.toString());
    }
  }

  /**
   * Maps an id to a stored image. For example, getImage(26) returns potRight, which is non-null
   * only after loadBlockImages has run.
   */
  Image getImage(int id) {
    Image image = null;

    // The ids are not contiguous. Values with no case, such as 7, 11, 24, 25, 27, 29 and 37, fall
    // through and return null.
    switch (id) {
      case 2:
        image = backgroundImage;
        break;
      case 3:
        image = roofRoom1Left;
        break;
      case 4:
        image = roofRoom1Right;
        break;
      case 5:
        image = windowImage;
        break;
      case 6:
        image = doorSmallImage;
        break;
      case 8:
        image = lampImage;
        break;
      case 9:
        image = railingImage;
        break;
      case 10:
        image = archImage;
        break;
      case 12:
        image = vine2Image;
        break;
      case 13:
        image = vine3Image;
        break;
      case 14:
        image = dicleLeft;
        break;
      case 15:
        image = dicleRight;
        break;
      case 16:
        image = microMiddle;
        break;
      case 17:
        image = microLeft;
        break;
      case 18:
        image = microRight;
        break;
      case 19:
        image = stairsImage;
        break;
      case 20:
        image = roofRoom2Left;
        break;
      case 21:
        image = roofRoom2Right;
        break;
      case 22:
        image = stairsUpImage;
        break;
      case 23:
        image = potLeft;
        break;
      case 26:
        image = potRight;
        break;
      case 28:
        image = syrianLeft;
        break;
      case 30:
        image = syrianRight;
        break;

      case 31:
        image = blockRight;
        break;
      case 32:
        image = blockMiddle;
        break;
      case 33:
        image = fightCloudImage;
        break;
      case 34:
        image = wineImage;
        break;
      case 35:
        image = blockLeft;
        break;
      case 36:
        image = scarfImage;

        break;
      case 38:
        image = buildingMiddle;
        break;

      case 39:
        image = buildingLeft;
        break;

      case 40:
        image = buildingRight;
        break;

      case 41:
        image = treeImage;
        break;

      case 42:
        image = roadImage;
        break;

      case 43:
        image = carLeft;
        break;

      case 44:
        image = carRight;
        break;
    }
    // The result is null for an unknown id or for an image that has not been loaded yet, so
    // callers must be ready to get null.
    return image;
  }
}

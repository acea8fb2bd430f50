/*
 * Drives the player sprite of a scrolling stage: each paint call first runs updateState, which
 * picks a frame from the renderer's scrollMode, then runs scanLinks, checkObjects, animate and
 * handleInteraction in that order before the image is drawn. The sprite keeps its own position in
 * screen coordinates, while GameRenderer's layout tables hold world coordinates, so every
 * comparison subtracts scrollX or scrollY. State is shared in both directions: the sprite reads
 * and writes the renderer's scroll offsets, layout rows and flashing flag, and the canvas's lives
 * and level number. Multi-tick motions are counters that advance once per paint and reset at the
 * end of their phase.
 */
package veldato;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SeymenSprite {

    private GameRenderer game = null;
    private StoryCanvas canvas = null;
    private Image currentImage = null;
    /**
     * Indexes 0 to 8 come from the sprite strip and 9 and 10 from separate files; updateState and
     * animate use 0 at rest, 1 to 4 for walking, 5 rising, 6 crouching, 7 jumping, 8 dropping and
     * 9 and 10 for the hurt and sinking sequences.
     */
    private Image frames[] = new Image[11];
    /**
     * pickupPending is set by checkObjects and cleared by handleInteraction, which credits
     * pickupType to a counter; mirrored makes paint draw with a horizontal flip.
     */
    private boolean mirrored, pickupPending;
    /**
     * Set once the sinking sequence ends; from then on any walk, jump or crouch mode turns the
     * renderer's flashing flag back on.
     */
    private boolean finished = false;
    /**
     * Kept in 1..4 by advanceFrame; selects the walk frame and toggles the mirror while airborne.
     */
    private int animTick = 0;
    /**
     * Width, in world pixels, of the area on a link item where the sprite must stand for a bounce
     * to be armed.
     */
    private int range = 30;
    private int kind = 0;
    private int coins = 0;
    private int pickupType = 0;
    private int hitCount = 0;
    /**
     * Scratch copies of the row being examined; scanLinks and checkObjects overwrite them on every
     * loop pass.
     */
    private int itemIndex, linkIndex, objType, objX, objY, itemX, itemY;
    private int objState = 0, objFlag = 0, objPhase = 0;
    private int jumpStep, stepCount, targetIndex, hurtStep;
    private int sinkStep = 0;

    boolean inRange, airborne, bouncingUp, bouncingDown;
    boolean jumping, hurt, crouching, collected;
    boolean sinking = false, hasScarf = false;
    /**
     * drawX is already in screen space, but drawY stays in world space, so paint subtracts scrollY
     * from it.
     */
    int drawX = 0, drawY = 0, lane = 0, herbCount = 0;
    /**
     * Starts at 1, rises after each upward bounce and falls after each downward one; above 1 (up)
     * or 2 (down) the view scrolls instead of the sprite moving.
     */
    int potionCount = 0, bounceLevel = 1;
    int screenX = 2, screenY = 89, pose = 4;

    public SeymenSprite(GameRenderer game) {
        this.game = game;
        // The canvas is taken from the renderer so lives and level flags are shared with it.
        this.canvas = game.game;
        // Loading here means currentImage holds frame 0 before the first paint, unless loading
        // failed.
        this.loadImages();
    }

    void paint(Graphics g, DirectGraphics directGraphics) {
        // Game logic advances exactly once per paint, before drawing, so the image drawn is the
        // one chosen this tick.
        this.updateState();
        if (this.inRange) {
            // Kind 1 draws an arrow pointing up (triangle apex above the square); kind 3 draws one
            // pointing down (square above, apex below).
            if (kind == 1) {
                g.setColor(255, 255, 0);
                directGraphics.fillTriangle(drawX + 10, (this.drawY + 19) - this.game.scrollY, drawX + 21, (this.drawY + 5) - this.game.scrollY, drawX + 31, (this.drawY + 19) - this.game.scrollY, 0xFFFFFF00);
                g.fillRect(this.drawX + 15, (this.drawY + 19) - this.game.scrollY, 11, 9);
            } else if (kind == 3) {
                g.setColor(255, 255, 0);
                g.fillRect(this.drawX + 8, (this.drawY - 11) - this.game.scrollY, 11, 9);
                directGraphics.fillTriangle(this.drawX + 5, (this.drawY - 2) - this.game.scrollY, this.drawX + 13, (this.drawY + 10) - this.game.scrollY, this.drawX + 21, (this.drawY - 2) - this.game.scrollY, 0xFFFFFF00);
            }
        }
        if (!mirrored) {
            // Anchor 20 is Graphics.TOP | LEFT, so screenX and screenY are the sprite's top-left
            // corner.
            g.drawImage(this.currentImage, this.screenX, this.screenY, 20);
        } else {
            directGraphics.drawImage(this.currentImage, this.screenX, this.screenY, 20, DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    void advanceFrame() {
        // Resetting before the increment keeps the values cycling 1, 2, 3, 4, 1; only the initial
        // value is 0.
        if (animTick >= 4) {
            this.animTick = 0;
        }
        this.animTick++;
    }

    // Checks whether the given world position lies within w/h of the sprite's screen position.
    private boolean overlaps(int x, int y, int w, int h) {
        // Both bounds are inclusive. Example: screenX 2, x 78, scrollX 0 gives a distance of 76,
        // outside a width of 10.
        if (Math.abs(this.screenX - (x - this.game.scrollX)) <= w && Math.abs(this.screenY - (y - this.game.scrollY)) <= h) {
            return true;
        }
        return false;
    }

    private void scanLinks() {
        // Skipped mid-bounce so the chosen target and bounce flags stay fixed until the motion
        // lands.
        if (airborne) return;
        int length = this.game.stairsLayout.length;
        // Each stairsLayout row holds a decorLayout index, the index of a linked stairsLayout row,
        // and a kind. Rows that miss clear inRange and the loop stops at the first row within 35
        // by 20, so after the loop inRange tells whether any row matched (with zero rows it keeps
        // its old value).
        for (int i = 0; i < length; i++) {
            this.itemIndex = this.game.stairsLayout[i][0];
            this.linkIndex = this.game.stairsLayout[i][1];
            this.kind = this.game.stairsLayout[i][2];
            this.itemX = this.game.decorLayout[this.itemIndex][1];
            this.itemY = this.game.decorLayout[this.itemIndex][2];
            if (this.overlaps(this.itemX, this.itemY, 35, 20)) {
                this.inRange = true;
                this.drawY = this.itemY;
                this.drawX = this.itemX - this.game.scrollX;
                // Requires the sprite's left edge and left edge plus 10 to lie on the item.
                // Example: item at screen x 50, range 30: screenX from 50 to 70 arms the bounce.
                if (this.screenX >= Math.abs(this.itemX - this.game.scrollX)
                        && this.screenX + 10 <= Math.abs(this.itemX + this.range - this.game.scrollX)) {
                    if (this.kind == 1) {
                        this.bouncingUp = true;
                        // The target is the decor item of the linked row, where the sprite lands.
                        this.targetIndex = this.game.stairsLayout[this.linkIndex][0];
                        // Points the linked row back at this row, so a downward link from there
                        // leads back here.
                        this.game.stairsLayout[this.linkIndex][1] = i;
                        break;
                    } else if (this.kind == 3) {
                        this.bouncingDown = true;
                        this.targetIndex = this.game.stairsLayout[this.linkIndex][0];
                        break;
                    } else {
                        break;
                    }
                } else if (this.kind == 1) {
                    this.bouncingUp = false;
                    break;
                } else if (this.kind == 3) {
                    this.bouncingDown = false;
                    break;
                } else {
                    break;
                }
            } else {
                this.inRange = false;
            }
        }
    }

    void handleInteraction() {
        // Levels 1 and 5 credit a pending pickup only when the sprite reaches world point (78, 90)
        // while the view is still; level 3 credits it at once and ends the stage at (8, 82) once
        // the scarf is held. Other levels do nothing here.
        if (this.canvas.levelNumber == 1 || this.canvas.levelNumber == 5) {
            if (this.pickupPending && this.overlaps(78, 90, 10, 15) && !this.game.scrolling) {
                this.pickupPending = false;
                if (this.pickupType == 23) {
                    this.herbCount++;
                } else if (this.pickupType == 26) {
                    this.potionCount++;
                }
                if (!this.canvas.timeUp) {
                    // Runs after the counters are updated, and not at all once the canvas reports
                    // time up.
                    this.game.checkStageEnd();
                }
            }
        } else if (this.canvas.levelNumber == 3) {
            if (this.hasScarf && this.overlaps(8, 82, 10, 15) && !this.game.scrolling) {
                if (!this.canvas.timeUp) {
                    this.game.checkStageEnd();
                }
            } else if (this.pickupPending) {
                this.pickupPending = false;
                if (this.pickupType == 23) {
                    this.herbCount++;
                } else if (this.pickupType == 26) {
                    this.potionCount++;
                }
            }
        }
    }

    void updateState() {
        // Modes 2 and 4 walk and modes 1 and 3 jump or crouch; any other mode only drops the
        // crouch.
        if (this.game.scrollMode == 2 || this.game.scrollMode == 4) {
            if (!this.jumping && !this.hurt) {
                if (this.game.scrollMode == 4) {
                    this.mirrored = true;
                    this.lane = 4;
                } else {
                    this.mirrored = false;
                    this.lane = 2;
                }
                // animTick 0 or 1 gives frame 1, 2 gives frame 2, 3 gives frame 3 and 4 gives
                // frame 4.
                if (this.animTick <= 1) {
                    this.currentImage = this.frames[1];
                } else if (this.animTick > 1 && this.animTick <= 2) {
                    this.currentImage = this.frames[2];
                } else if (this.animTick > 2 && this.animTick <= 3) {
                    this.currentImage = this.frames[3];
                } else if (this.animTick > 3) {
                    this.currentImage = this.frames[4];
                }
            }
            if (this.finished) {
                this.game.flashing = true;
            }
        } else if (this.game.scrollMode == 1 || this.game.scrollMode == 3) {
            if (!this.hurt) {
                if (this.airborne) {
                    this.currentImage = this.frames[5];
                } else if (this.game.scrollMode == 1) {
                    this.jumping = true;
                    this.currentImage = this.frames[7];
                } else if (this.game.scrollMode == 3) {
                    this.crouching = true;
                    this.currentImage = this.frames[6];
                }
            }
            if (this.finished) {
                this.game.flashing = true;
            }
        } else if (this.crouching) {
            this.crouching = false;
        }
        // Frame 0 only when no motion or scroll is active, which overrides anything chosen above.
        if (!this.game.scrolling && !this.airborne && !this.jumping && !this.hurt && !this.crouching) {
            this.currentImage = this.frames[0];
        }
        // This order matters: hits found by checkObjects start their animation in the same tick,
        // and a pickup found there is credited by handleInteraction before the next paint.
        this.scanLinks();
        this.checkObjects();
        this.animate();
        this.handleInteraction();
    }

    void checkObjects() {
        // itemLayout rows are type, x, y, state (1 means active), flag and phase. Most contacts
        // break out of the loop, so at most one of those is handled per tick; an extra life does
        // not break.
        for (int i = 0; i < this.game.itemTotal; i++) {
            this.objType = this.game.itemLayout[i][0];
            this.objX = this.game.itemLayout[i][1];
            this.objY = this.game.itemLayout[i][2];
            this.objState = this.game.itemLayout[i][3];
            this.objFlag = this.game.itemLayout[i][4];
            this.objPhase = this.game.itemLayout[i][5];
            if (this.objState == 1) {
                // Types 31, 32 and 35 hurt on contact unless the sprite is jumping or already
                // hurt; the return stops the scan for this tick.
                if (this.objType != 31 && this.objType != 32 && this.objType != 35) {
                    // Types 28 and 30 run in two phases: close range arms them, then touching
                    // within 10 by 20 defeats them, while leaving the 40 by 10 range disarms them.
                    if (this.objType != 28 && this.objType != 30) {
                        if (this.objType != 23 && this.objType != 26) {
                            if (this.objType == 36) {
                                if (this.overlaps(this.objX, this.objY, 5, 15)) {
                                    this.game.itemLayout[i][3] = 0;
                                    this.hasScarf = true;
                                    break;
                                }
                            } else if (this.objType == 34 && this.overlaps(this.objX, this.objY, 5, 15) && this.canvas.lives < 5) {
                                this.game.itemLayout[i][3] = 0;
                                this.canvas.lives++;
                            }
                        } else if (this.overlaps(this.objX, this.objY, 5, 15)) {
                            this.game.itemLayout[i][3] = 0;
                            this.pickupType = this.objType;
                            this.pickupPending = true;
                            break;
                        }
                    } else if (this.objPhase == 0 && this.overlaps(this.objX, this.objY, 40, 10)) {
                        // Flag becomes 0 when the object is to the right of the sprite on screen,
                        // otherwise 1.
                        if (this.objX - this.game.scrollX > this.screenX) {
                            this.game.itemLayout[i][4] = 0;
                        } else {
                            this.game.itemLayout[i][4] = 1;
                        }
                        this.game.itemLayout[i][5] = 1;
                        this.game.flashing = true;
                        this.game.stripeX = 0;
                        break;
                    } else if (this.objPhase == 1) {
                        if (this.overlaps(this.objX, this.objY, 10, 20)) {
                            this.collected = true;
                            this.game.syriansBeaten++;
                            this.game.popupY = this.screenY - 10;
                            this.game.itemLayout[i][3] = 0;
                            this.game.itemLayout[i][5] = 0;
                            break;
                        } else if (!this.overlaps(this.objX, this.objY, 40, 10)) {
                            this.game.itemLayout[i][5] = 0;
                            this.game.flashing = false;
                        }
                    }
                } else if (!this.hurt && this.overlaps(this.objX, this.objY, 4, 20) && !this.jumping) {
                    this.hurt = true;
                    // At zero lives the canvas is flagged for a random start and a dialogue is
                    // started with the arguments -1, -1, 0, 0.
                    this.canvas.lives--;
                    if (this.canvas.lives <= 0) {
                        this.canvas.randomStart = true;
                        this.canvas.startDialogue(-1, -1, 0, 0);
                    }
                    return;
                }
            }
        }
    }

    void registerHit(int hitX, int hitY, int otherX) {
        // Only hits while not crouching that land within 2 by 10 and whose otherX is not within 5
        // by 10 count. Every second counted hit starts sinking and costs a life: count 1, then 2,
        // which triggers and resets to 0.
        if (!this.crouching && this.overlaps(hitX, hitY, 2, 10) && !this.overlaps(otherX, hitY, 5, 10)) {
            this.hitCount++;
            if (this.hitCount == 2) {
                this.sinking = true;
                this.game.flashing = false;
                this.canvas.lives--;
                if (this.canvas.lives <= 0) {
                    this.canvas.randomStart = true;
                    this.canvas.startDialogue(-1, -1, 0, 0);
                }
                this.hitCount = 0;
            }
        }
    }

    void animate() {
        // Exactly one motion runs per tick, in priority order: bounce, jump, hurt, sink.
        if (this.airborne) {
            // While airborne the mirror flips with animTick: ticks 1 and 2 mirrored, 3 and 4 not.
            if (this.animTick <= 2) {
                this.mirrored = true;
            } else {
                this.mirrored = false;
            }
            if (this.bouncingUp) {
                this.currentImage = this.frames[5];
                // Rise: jumpStep goes 0 to 20 in steps of 2, ten ticks. Then jumpStep 20, 24 and
                // 28 give three ticks of sideways scroll in the walking lane, and at 32 the sprite
                // lands.
                if (this.jumpStep <= 18) {
                    this.jumpStep += 2;
                    if (this.jumpStep >= 8) {
                        this.pose = 1;
                    }
                    if (this.bounceLevel > 1) {
                        this.game.scroll(5, 1);
                    } else {
                        this.screenY -= 2;
                    }
                } else if (this.jumpStep > 18 && this.jumpStep <= 30) {
                    if (this.bounceLevel > 1) {
                        this.game.scroll(3, 1);
                    }
                    this.game.scroll(4, this.lane);
                    this.jumpStep += 4;
                } else {
                    // Landing snaps onto the target decor item, offset by 5 in x and -6 in y and
                    // converted to screen space.
                    this.screenX = (this.game.decorLayout[this.targetIndex][1] + 5) - this.game.scrollX;
                    this.screenY = (this.game.decorLayout[this.targetIndex][2] - 6) - this.game.scrollY;
                    this.pose = 4;
                    this.bouncingUp = false;
                    this.airborne = false;
                    this.bounceLevel++;
                    this.jumpStep = 0;
                }
            } else if (this.bouncingDown) {
                this.currentImage = this.frames[8];
                // Only the first tick places the sprite over the target; at levels above 2 it
                // keeps its y and the view scrolls instead.
                if (this.jumpStep == 0) {
                    this.screenX = (this.game.decorLayout[this.targetIndex][1] + 10) - this.game.scrollX;
                    if (this.bounceLevel <= 2) {
                        this.screenY = this.game.decorLayout[this.targetIndex][2] - 12;
                    } else {
                        this.pose = 1;
                    }
                }
                // Descent lasts eleven ticks (jumpStep 0 to 20 in steps of 2), switching to pose 4
                // from jumpStep 14.
                if (this.jumpStep <= 20) {
                    this.jumpStep += 2;
                    if (this.jumpStep >= 14) {
                        this.pose = 4;
                    }
                    if (this.bounceLevel > 2) {
                        this.game.scroll(5, 3);
                    } else {
                        this.screenY += 2;
                    }
                } else {
                    // Snap the vertical scroll back onto the 59-pixel grid.
                    int remainder = Math.abs(this.game.scrollY) % 59;
                    if (remainder != 0) {
                        this.game.scroll(remainder, 3);
                    }
                    this.airborne = false;
                    this.bouncingDown = false;
                    this.jumpStep = 0;
                    this.bounceLevel--;
                }
            }
        } else if (this.jumping) {
            // Ticks at stepCount 0 to 3 scroll by 5 in the walking lane, and the tick at 4 ends
            // the jump. stepCount returns to 0 only in the last branch, once it exceeds 6.
            if (this.stepCount <= 3) {
                this.stepCount++;
                if (this.lane == 2 || this.lane == 4) {
                    this.game.scroll(5, this.lane);
                }
            } else if (this.stepCount <= 6) {
                this.stepCount++;
                this.jumping = false;
                this.currentImage = this.frames[0];
            } else {
                this.jumping = false;
                this.stepCount = 0;
            }
        } else if (this.hurt) {
            // Sixteen ticks: down 8 at step 0, down 12 at step 5, then up 20 at step 12, so the
            // sprite ends where it started; only the first five ticks scroll.
            if (this.hurtStep < 5) {
                if (this.hurtStep == 0) {
                    this.screenY += 8;
                }
                this.currentImage = this.frames[9];
                this.game.scroll(3, this.lane);
                this.hurtStep++;
            } else if (this.hurtStep >= 5 && this.hurtStep < 12) {
                if (this.hurtStep == 5) {
                    this.screenY += 12;
                }
                this.currentImage = this.frames[10];
                this.hurtStep++;
            } else if (this.hurtStep >= 12 && this.hurtStep <= 15) {
                if (this.hurtStep == 12) {
                    this.screenY -= 20;
                }
                this.currentImage = this.frames[6];
                this.hurtStep++;
            } else {
                this.hurt = false;
                this.hurtStep = 0;
            }
        } else if (this.sinking) {
            // Sixteen ticks as well, down 10 at steps 0 and 5 and back up 20 at the end, which
            // then sets finished.
            if (this.sinkStep < 5) {
                if (this.sinkStep == 0) {
                    this.screenY += 10;
                }
                this.currentImage = this.frames[9];
                this.sinkStep++;
            } else if (this.sinkStep >= 5 && this.sinkStep < 15) {
                if (this.sinkStep == 5) {
                    this.screenY += 10;
                }
                this.currentImage = this.frames[10];
                this.sinkStep++;
            } else {
                this.screenY -= 20;
                this.sinking = false;
                this.finished = true;
                this.sinkStep = 0;
            }
        }
    }

    void loadImages() {
        try {
            Image img = Image.createImage("/images/seymen_multi.png");
            // Cut the 20x26 frames out of the sprite strip.
            for (int i = 0; i < 9; i++) {
                // Each frame is a new 20 by 26 image filled with colour 0, that is fully
                // transparent ARGB; drawing the strip at x = -20 * i puts frame i at the origin.
                this.frames[i] = DirectUtils.createImage(20, 26, 0);
                this.frames[i].getGraphics().drawImage(img, -20 * i, 0, 20);
            }
            this.currentImage = this.frames[0];
            // Releasing the strip and calling gc before loading frames 9 and 10 keeps both from
            // being held at once.
            img = null;
            System.gc();
            this.frames[9] = Image.createImage("/images/seymen9.png");
            this.frames[10] = Image.createImage("/images/seymen10.png");
            this.currentImage = this.frames[0];
        } catch (IOException e) {
            // On failure only a message is printed and frames that were not loaded stay null.
            System.out.println("Seymen images loding problem" + e.toString());
        }
    }
}

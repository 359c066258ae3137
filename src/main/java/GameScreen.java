/*
 * Controls one player hero: update passes GameCanvas.keyState to handleKeys, then calls the draw
 * routine chosen by phase. That routine draws the hero's sprite parts and steps the animation.
 * Most of the hero's state is static and shared with GameCanvas, including position, health, phase
 * and frame. New actions start only from phase 0. The attack and special routines return to 0 when
 * their sequence ends, and the fall routine returns to 0 or goes to death. updateLayout derives a
 * horizontal offset from posX and switches the game to later states at the right boundary. While
 * pauseFlag is set, handleKeys drives two pause menus instead of the hero.
 */
import com.nokia.mid.ui.DirectGraphics;

public class GameScreen {
    /**
     * Set to 70 by reset and capped at 70 by addHealth. The special move needs more than 6 and
     * costs 6.
     */
    static int health = 0;
    /**
     * Selects the routine in update: 0 idle, 1 walk, 2 attack, 3 fall, 4 death, 7 special move.
     */
    static byte phase = 0;
    /**
     * Current animation step within the phase. Most phase changes in this class also set it back
     * to 0, so the new sequence starts from its first pose.
     */
    static int frame;
    /**
     * Horizontal amount subtracted from drawing positions. updateLayout keeps it at posX - 68
     * below a threshold and never lets it go above 1580 or below 0.
     */
    static int progress;
    /**
     * Recomputed together with endIndex by updateLayout, in 32-pixel steps taken with >> 5.
     */
    static int startIndex;
    static int endIndex;
    /**
     * updateLayout holds posX between 4 and 1715. A walk step moves posX by 6 and posY by 4.
     */
    static int posX;
    static int posY;
    /**
     * Either 1 or -1. handleKeys sets -1 for left and 1 for right. It is passed to drawAnimFrame
     * as the facing, and some parts are drawn with -direction to face the other way.
     */
    static int direction = 1;
    /**
     * Written only by setDirection. drawWalk moves the hero by moveDirection and does not read
     * this.
     */
    byte xVelocity;
    /**
     * Call counter shared by every tickCounter caller. handleKeys zeroes it whenever it handles a
     * key press from idle.
     */
    int tickCount;
    /**
     * reset sets its state back to 0.
     */
    MenuState subState = new MenuState();
    /**
     * Highlighted pause-menu entry: 0 to 1 in menuState 0 and 0 to 3 in menuState 1. Resuming sets
     * it back to 0.
     */
    static int menuIndex = 0;
    static boolean paused = false;
    /**
     * Set once progress reaches 1580 after posX has passed 1576 in stages 1, 3 and 6. From then
     * on, posX cannot drop below 1576. reset clears it.
     */
    static boolean scrollDone = false;
    /**
     * Set by handleKeys: 1 up, 2 down, 3 left, 4 right. drawWalk applies one step of it on every
     * call.
     */
    byte moveDirection = 0;
    /**
     * handleKeys starts actions only when this is 0 or 1. updateLayout sets it to 2 while progress
     * climbs at the right edge, then back to 1.
     */
    static int stage = 0;
    /**
     * A walk step in a direction needs that direction's flag. Each successful step sets the other
     * three flags back to true, but not its own.
     */
    static boolean canMoveUp = true;
    static boolean canMoveDown = true;
    static boolean canMoveLeft = true;
    static boolean canMoveRight = true;
    /**
     * An upward step is taken only while posY is greater than this.
     */
    static int minY = 0;
    /**
     * Makes drawDeath set gameOver only once. reset clears it so the next life can end again.
     */
    boolean finished = false;
    /**
     * Times in milliseconds of the two most recent attack presses. Both start at 0.
     */
    long previousKeyTime, lastKeyTime = 0;
    /**
     * Chooses the longer attack sequence in drawAttack.
     */
    boolean doubleTapped = false;

    /**
     * Construction runs the full setup through initialize. The fields it resets are mostly static,
     * so a new instance also resets state that other code reads.
     */
    public GameScreen() {
        initialize();
    }

    /**
     * Restores a fresh-life state but leaves posX and posY where they are. progress is therefore
     * derived from the current position: posX 200 gives progress 132.
     */
    public void reset() {
        health = 70;
        frame = 0;
        direction = 1;
        phase = 0;
        canMoveDown = true;
        canMoveLeft = true;
        canMoveUp = true;
        canMoveRight = true;
        finished = false;
        subState.state = 0;
        scrollDone = false;
        stage = 0;
        // advanceFrame and tickCounter stop while hidden is nonzero, so clearing it lets animation
        // run again.
        GameCanvas.hidden = 0;
        progress = posX - 68;
        // Clearing the key bits stops a press made before the reset from starting an action on the
        // next update.
        GameCanvas.keyState = 0;
    }

    /**
     * reset runs first so that progress and health are fresh before layout. loadScreen and
     * updateLayout read GameCanvas.stageIndex as it stood on entry. Only after both have run is
     * stageIndex set to 0.
     */
    public void initialize() {
        reset();
        GameCanvas.keyState = 0;
        GameCanvas.gameOver = 0;
        GameCanvas.pauseFlag = 0;
        loadScreen(GameCanvas.stageIndex);
        GameCanvas.dialogDone = false;
        updateLayout();
        GameCanvas.stageIndex = 0;
    }

    /**
     * progress follows posX - 68 while it stays at or below a threshold. The threshold is 1508 in
     * stages 1, 3 and 6 and 1580 in the others. In those three stages, once progress is above 1508
     * it stops following posX and only the right-edge block raises it.
     */
    public static void updateLayout() {
        if (GameCanvas.stageIndex == 1 || GameCanvas.stageIndex == 3 || GameCanvas.stageIndex == 6) {
            if (progress <= 1508) {
                progress = posX - 68;
            }
        } else if (progress <= 1580) {
            progress = posX - 68;
        }
        if (progress >= 1580) {
            progress = 1580;
        }
        // Example: progress 132 gives (132 >> 5) - 2 = 4 - 2 = 2. The result is never allowed
        // below 0.
        startIndex = (progress >> 5) - 2;
        if (startIndex < 0) {
            startIndex = 0;
        }
        // + binds tighter than >>, so this is (posX + 176) >> 5. posX 200 gives 376 >> 5 = 11,
        // plus 1 = 12.
        endIndex = (posX + 176 >> 5) + 1;
        // At the left edge the method returns here, so the right-edge checks below never run while
        // progress is 0.
        if (progress <= 0) {
            progress = 0;
            if (posX <= 4) {
                posX = 4;
            }
            return;
        }
        if (GameCanvas.stageIndex == 1 || GameCanvas.stageIndex == 3 || GameCanvas.stageIndex == 6) {
            // While posX is at least 1576 and scrollDone is false, each call holds the hero idle
            // at frame 0. It also sets hidden, so frames and ticks freeze, and sets stage 2, so
            // handleKeys starts nothing. progress then grows by 4 per call, so a gap of 68 takes
            // 17 calls. Reaching 1580 sets stage 1, scrollDone and hidden 0 in the same call.
            if (posX >= 1576) {
                if (!scrollDone) {
                    frame = 0;
                    phase = 0;
                    GameCanvas.hidden = 1;
                    stage = 2;
                    GameCanvas.keyState = 0;
                }
                if (progress < 1580) {
                    progress = progress + 4;
                } else {
                    progress = 1580;
                    if (stage == 2) {
                        stage = 1;
                        scrollDone = true;
                        GameCanvas.hidden = 0;
                    }
                }
            }
            if (scrollDone && posX <= 1576) {
                posX = 1576;
            }
        }
        // At the right boundary posX is held at 1715. Stages 1 and 3 wait for dialogDone and then
        // set state 23. Other stages below 6 advance stageIndex and set state 4 immediately. Stage
        // 6 and above wait for dialogDone, then set state 11 and stageIndex 0.
        if (posX >= 1715) {
            posX = 1715;
            if (GameCanvas.stageIndex < 6) {
                if (GameCanvas.stageIndex == 1 || GameCanvas.stageIndex == 3) {
                    if (GameCanvas.dialogDone) {
                        GameCanvas.state = 23;
                    }
                } else {
                    GameCanvas.stageIndex++;
                    GameCanvas.state = 4;
                }
            } else {
                posX = 1715;
                if (GameCanvas.dialogDone) {
                    GameCanvas.state = 11;
                    GameCanvas.stageIndex = 0;
                }
            }
        }
    }

    /**
     * Builds the resource path from the index, so index 2 gives "/sc/sc2.scr". An exception from
     * loading is caught here, and the method returns true on both paths.
     */
    public static boolean loadScreen(int index) {
        String path = "/sc/sc" + index + ".scr";
        try {
            GameCanvas.loadUnitData(path);
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Enters the walk phase. xVelocity becomes 6 or -6 only if that side is not blocked, and 0
     * otherwise. moveDirection is left unchanged.
     */
    public void setDirection(int newDir) {
        // direction is stored even when the side is blocked, so the hero still turns to face it.
        direction = newDir;
        if (newDir == 1) {
            if (canMoveRight) {
                xVelocity = 6;
            } else {
                xVelocity = 0;
            }
        } else {
            if (canMoveLeft) {
                xVelocity = -6;
            } else {
                xVelocity = 0;
            }
        }
        phase = 1;
    }

    /**
     * keys is a bit set. update passes it from GameCanvas.keyState. When not paused, it either
     * opens a pause menu or starts an action. When paused, bit 32768 resumes and any other bits
     * drive the menu selected by menuState.
     */
    public void handleKeys(int keys) {
        if (GameCanvas.pauseFlag == 0) {
            if (keys != 0) {
                // Bit 32768 opens menuState 0 and bit 65536 opens menuState 1. Both stop the music
                // first when sound is on. Neither opens after game over, and after game over a
                // 65536 press falls through to the action branch instead.
                if ((keys & 32768) != 0 && GameCanvas.gameOver != 1) {
                    if (GameCanvas.soundOn == 1) {
                        GameCanvas.controlMusic(0);
                    }
                    GameCanvas.pauseFlag = 1;
                    GameCanvas.menuState = 0;
                    GameCanvas.keyState = 0;
                } else if ((keys & 65536) == 0 || GameCanvas.gameOver == 1) {
                    // Actions start only from idle and only in stage 0 or 1. Walks, attacks, falls
                    // and the stage-2 climb therefore ignore new presses. frame and tickCount are
                    // zeroed even when none of the masks below matches.
                    if (phase == 0) {
                        if (stage == 0 || stage == 1) {
                            frame = 0;
                            tickCount = 0;
                            // Each direction mask is two key bits (1028 = 1024 + 4, 2304 = 2048 +
                            // 256, 4112 = 4096 + 16, 8256 = 8192 + 64), so either key of a pair
                            // works. The else-if order gives up priority over down, then left,
                            // right, attack and the special move.
                            if ((keys & 1028) != 0) {
                                // Up and down leave direction alone, so the hero keeps its facing.
                                // The walk branches, unlike attack and special, leave keyState
                                // set.
                                phase = 1;
                                moveDirection = 1;
                            } else if ((keys & 2304) != 0) {
                                phase = 1;
                                moveDirection = 2;
                            } else if ((keys & 4112) != 0) {
                                direction = -1;
                                phase = 1;
                                moveDirection = 3;
                            } else if ((keys & 8256) != 0) {
                                direction = 1;
                                phase = 1;
                                moveDirection = 4;
                            } else if ((keys & 32) != 0 || (keys & 16384) != 0) {
                                // checkDoubleTap runs before phase 2 is set, so drawAttack sees
                                // this press's doubleTapped value.
                                checkDoubleTap();
                                phase = 2;
                                GameCanvas.keyState = 0;
                            } else if ((keys & 524288) != 0) {
                                // Example: health 7 starts the move and leaves 1. Health 6 is
                                // refused. keyState is cleared either way.
                                if (health > 6) {
                                    phase = 7;
                                    health -= 6;
                                }
                                GameCanvas.keyState = 0;
                            }
                        }
                    }
                } else {
                    if (GameCanvas.soundOn == 1) {
                        GameCanvas.controlMusic(0);
                    }
                    GameCanvas.pauseFlag = 1;
                    GameCanvas.menuState = 1;
                    GameCanvas.keyState = 0;
                }
            }
        } else if ((keys & 32768) != 0) {
            menuIndex = 0;
            if (GameCanvas.soundOn == 1) {
                cMIDlet.canvas.playMusic("/music.MID");
                GameCanvas.controlMusic(1);
            }
            GameCanvas.pauseFlag = 0;
            GameCanvas.hidden = 0;
            GameCanvas.keyState = 0;
        } else {
            switch (GameCanvas.menuState) {
                // Two entries: 0 resumes play and 1 sets state 13.
                case 0:
                    // 16416 is 16384 + 32, the same two bits as the attack keys, so either of them
                    // also confirms a menu entry.
                    if ((keys & 65536) != 0 || (keys & 16416) != 0) {
                        switch (menuIndex) {
                            case 0:
                                if (GameCanvas.soundOn == 1) {
                                    cMIDlet.canvas.playMusic("/music.MID");
                                    GameCanvas.controlMusic(1);
                                }
                                GameCanvas.pauseFlag = 0;
                                GameCanvas.hidden = 0;
                                menuIndex = 0;
                                break;
                            case 1:
                                GameCanvas.state = 13;
                                menuIndex = 0;
                                break;
                        }
                        GameCanvas.keyState = 0;
                    } else {
                        // Java's % keeps the sign of the left operand. From entry 0, 0 - 1 gives
                        // -1 % 2 = -1, which the check turns into 1. Moving forward from 1 gives 2
                        // % 2 = 0.
                        if ((keys & 4112) != 0) {
                            menuIndex--;
                            menuIndex %= 2;
                            if (menuIndex < 0) {
                                menuIndex = 1;
                            }
                            GameCanvas.keyState = 0;
                        }
                        if ((keys & 8256) != 0) {
                            menuIndex++;
                            menuIndex %= 2;
                            if (menuIndex > 2) {
                                menuIndex = 0;
                            }
                            GameCanvas.keyState = 0;
                        }
                        break;
                    }
                    break;
                // Four entries: 0 resumes, 1 sets state 22, 2 toggles sound and 3 sets
                // showingHelp. Only entry 0 also resets menuIndex.
                case 1:
                    if ((keys & 65536) != 0 || (keys & 16416) != 0) {
                        switch (menuIndex) {
                            case 0:
                                if (GameCanvas.soundOn == 1) {
                                    cMIDlet.canvas.playMusic("/music.MID");
                                    GameCanvas.controlMusic(1);
                                }
                                GameCanvas.pauseFlag = 0;
                                GameCanvas.hidden = 0;
                                menuIndex = 0;
                                break;
                            case 1:
                                GameCanvas.state = 22;
                                break;
                            case 2:
                                // Turning sound on calls controlMusic(1) and turning it off calls
                                // controlMusic(0). Each break leaves the menu switch, so keyState
                                // is still cleared afterwards.
                                if (GameCanvas.soundOn == 0) {
                                    GameCanvas.soundOn = 1;
                                    GameCanvas.controlMusic(1);
                                    break;
                                } else {
                                    GameCanvas.soundOn = 0;
                                    GameCanvas.controlMusic(0);
                                    break;
                                }
                            case 3:
                                GameCanvas.showingHelp = true;
                                break;
                        }
                        GameCanvas.keyState = 0;
                    } else {
                        // This menu moves only on bit 1024 or bit 2048, one bit from each of the
                        // up and down walking masks. From 3, 4 % 4 = 0. From 0, -1 % 4 = -1, which
                        // becomes 3.
                        if ((keys & 1024) != 0) {
                            menuIndex--;
                            menuIndex %= 4;
                            if (menuIndex < 0) {
                                menuIndex = 3;
                            }
                            GameCanvas.keyState = 0;
                        }
                        if ((keys & 2048) != 0) {
                            menuIndex++;
                            menuIndex %= 4;
                            if (menuIndex > 4) {
                                menuIndex = 0;
                            }
                            GameCanvas.keyState = 0;
                        }
                        break;
                    }
                    break;
            }
        }
    }

    public void update() {
        // handleKeys runs before the switch, so an action started by this call's keys is drawn in
        // the same call. Phases 5 and 6 reach the default and draw nothing.
        handleKeys(GameCanvas.keyState);
        switch (phase) {
            case 0:
                drawIdle();
                return;
            case 1:
                drawWalk();
                return;
            case 2:
                drawAttack();
                return;
            case 3:
                drawFall();
                return;
            case 4:
                drawDeath();
                return;
            case 7:
                drawSpecialMove();
                return;
            default:
                return;
        }
    }

    /**
     * Each call draws the current frame's parts and then advances frame. Hero 0 shows frames 0 to
     * 5, and hero 1 shows frames 0 to 4, before returning to idle.
     */
    public void drawSpecialMove() {
        switch (GameCanvas.heroIndex) {
            case 0: {
                int xOffset;
                // xOffset moves the parts of frames 2 to 5 right by 28 when facing left. Those
                // frames draw one part with facing fixed at 1 regardless of direction.
                if (direction == 1) {
                    xOffset = 0;
                } else {
                    xOffset = 28;
                }
                switch (frame) {
                    case 0: {
                        // armOffset is subtracted from posX in frame 0 but added in frame 1, and
                        // its sign differs by facing in both frames.
                        int armOffset;
                        if (direction == 1) {
                            armOffset = 10;
                        } else {
                            armOffset = -6;
                        }
                        GameCanvas.drawAnimFrame(posX, posY + 2 - 9, direction, 9, 0);
                        GameCanvas.drawAnimFrame(posX - armOffset, posY + 25 - 9, direction, 37, 0);
                        GameCanvas.drawAnimFrame(posX - armOffset, posY + 11 - 9, direction, 38, 0);
                        break;
                    }
                    case 1: {
                        int armOffset;
                        if (direction == 1) {
                            armOffset = -15;
                        } else {
                            armOffset = 11;
                        }
                        GameCanvas.drawAnimFrame(posX, posY - 11 - 9, direction, 10, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 27 - 9, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX + armOffset, posY - 10 - 9, direction, 37, 0);
                        GameCanvas.drawAnimFrame(posX + armOffset, posY - 24 - 9, direction, 38, 0);
                        GameCanvas.drawAnimFrame(posX + armOffset, posY - 13 - 9, direction, 23, 0);
                        GameCanvas.drawAnimFrame(posX + armOffset, posY - 6 - 9, direction, 24, 0);
                        break;
                    }
                    case 2: {
                        GameCanvas.drawAnimFrame(posX, posY - 11 - 9, direction, 10, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 27 - 9, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 16 - 9, direction, 60, 0);
                        // The sheet images[1] is drawn through a clip so that only one window of
                        // it shows. Clip and image positions subtract progress themselves. With
                        // posX 200, progress 132, posY 100 and facing right, the clip starts at
                        // (-3, 64) and the image at (-39, -57). The image therefore sits 36 and
                        // 121 pixels up-left of the clip. 20 is TOP | LEFT.
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 27 - 9, 1, 48, 0);
                        GameCanvas.screenGraphics.setClip(posX - 71 - progress + xOffset, posY - 27 - 9, 64, 35);
                        int x = posX + xOffset - 71 - 36 - progress;
                        int y = posY - 27 - 121 - 9;
                        GameCanvas.directGraphics.drawImage(GameCanvas.images[1], x, y, 20, DirectGraphics.ROTATE_180);
                        break;
                    }
                    case 3: {
                        GameCanvas.drawAnimFrame(posX, posY - 9 - 11, direction, 10, 0);
                        GameCanvas.drawAnimFrame(posX, posY - 9 + 27, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 9 - 16, -direction, 60, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 9 - 24, 1, 49, 0);
                        // Same method as the clip above. With posX 200, progress 132, posY 100 and
                        // facing right, the clip starts at (-7, 67) with size 81 by 33, and the
                        // image at (-25, -21). The image sits 18 left of and 88 above the clip.
                        GameCanvas.screenGraphics.setClip(posX + xOffset - 67 - 8 - progress, posY - 9 - 24, 81, 33);
                        int x = posX + xOffset - 67 - 8 - 18 - progress;
                        int y = posY - 9 - 24 - 88;
                        GameCanvas.directGraphics.drawImage(GameCanvas.images[1], x, y, 20, DirectGraphics.ROTATE_180);
                        break;
                    }
                    case 4: {
                        GameCanvas.drawAnimFrame(posX, posY - 9 - 11, direction, 10, 0);
                        GameCanvas.drawAnimFrame(posX, posY - 9 + 27, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 9 - 16, direction, 60, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 9 - 24, 1, 50, 0);
                        // With the same numbers, the clip starts at (-7, 67) with size 88 by 33,
                        // and the image at (-18, 12). The image sits 11 left of and 55 above the
                        // clip.
                        GameCanvas.screenGraphics.setClip(posX - 67 - 8 - progress + xOffset, posY - 9 - 24, 88, 33);
                        int x = posX - 67 - 8 - 11 - progress + xOffset;
                        int y = posY - 9 - 24 - 55;
                        GameCanvas.directGraphics.drawImage(GameCanvas.images[1], x, y, 20, DirectGraphics.ROTATE_180);
                        break;
                    }
                    case 5: {
                        GameCanvas.drawAnimFrame(posX, posY - 11 - 9, direction, 10, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 27 - 9, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 16 - 9, -direction, 60, 0);
                        GameCanvas.drawAnimFrame(posX + xOffset, posY - 17 - 9, 1, 51, 0);
                        // With the same numbers, the clip starts at (6, 70) with size 66 by 24,
                        // and the image at (-29, 52). The image sits 35 left of and 18 above the
                        // clip.
                        GameCanvas.screenGraphics.setClip(posX - 58 - 4 - progress + xOffset, posY - 17 - 4 - 9, 66, 24);
                        int x = posX + xOffset - 58 - 8 - 31 - progress;
                        int y = posY - 17 - 9 - 4 - 18;
                        GameCanvas.directGraphics.drawImage(GameCanvas.images[1], x, y, 20, DirectGraphics.ROTATE_180);
                        break;
                    }
                    default:
                        break;
                }
                // The end test catches 6 before advanceFrame would wrap at 7. Frames 0 to 5 each
                // show for one call, unless paused or hidden, which holds frame where it is.
                advanceFrame(7);
                if (frame == 6) {
                    frame = 0;
                    phase = 0;
                    GameCanvas.keyState = 0;
                }
                break;
            }
            case 1:
                switch (frame) {
                    case 0:
                        GameCanvas.drawAnimFrame(posX, posY + 4 - 9, direction, 27, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 45 - 9, direction, 28, 0);
                        break;
                    case 1:
                        GameCanvas.drawAnimFrame(posX, (posY - 2) + 4 - 9, direction, 29, 0);
                        GameCanvas.drawAnimFrame(posX, posY - 5 - 9, direction, 30, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 44 - 9, direction, 31, 0);
                        break;
                    case 2:
                        GameCanvas.drawAnimFrame(posX, posY + 21 - 9, direction, 20, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 36 - 9, direction, 32, 0);
                        break;
                    case 3:
                        GameCanvas.drawAnimFrame(posX, posY + 11 - 9, direction, 25, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 40 - 9, direction, 33, 0);
                        break;
                    case 4:
                        GameCanvas.drawAnimFrame(posX, posY + 7 - 9, direction, 26, 0);
                        break;
                }
                // Frames 0 to 4 each show for one call. The sequence ends when the advance reaches
                // 5.
                advanceFrame(6);
                if (frame == 5) {
                    frame = 0;
                    phase = 0;
                    GameCanvas.keyState = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws a fixed pose. frame is neither read nor advanced while idle.
     */
    public void drawIdle() {
        switch (GameCanvas.heroIndex) {
            case 0:
                // Every vertical position in these routines subtracts the same 9 from posY, so
                // changing it shifts all hero parts together.
                GameCanvas.drawAnimFrame(posX, posY - 9, direction, 14, 0);
                GameCanvas.drawAnimFrame(posX, posY + 27 - 9, direction, 12, 0);
                GameCanvas.drawAnimFrame(posX, posY - 6 - 9, direction, 11, 0);
                GameCanvas.drawAnimFrame(posX, posY + 17 - 9, direction, 16, 0);
                GameCanvas.drawAnimFrame(posX, posY + 32 - 9, direction, 17, 0);
                return;
            case 1:
                GameCanvas.drawAnimFrame(posX, posY - 9, direction, 3, 0);
                GameCanvas.drawAnimFrame(posX, posY + 43 - 9, direction, 6, 0);
                GameCanvas.drawAnimFrame(posX, posY + 15 - 9, direction, 21, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the pose first and then takes the movement step. tickCounter(1) is true on every
     * second call, so each of the four frames shows for two calls and the cycle repeats every
     * eight calls. advanceFrame(4) wraps 3 back to 0.
     */
    public void drawWalk() {
        switch (GameCanvas.heroIndex) {
            case 0:
                switch (frame) {
                    case 0:
                        // Hero 0 alternates vertical offsets 7 and 8, a one-pixel bob. Frames 1
                        // and 3 are the same pose, and frames 0 and 2 differ only in their last
                        // part.
                        GameCanvas.drawAnimFrame(posX, posY - 7 - 9, direction, 14, 0);
                        GameCanvas.drawAnimFrame(posX, (posY - 6) - 7 - 9, direction, 11, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 17 - 7 - 9, direction, 16, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 7 - 9, direction, 17, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 28 - 7 - 9, direction, 57, 0);
                        break;
                    case 1:
                        GameCanvas.drawAnimFrame(posX, posY - 8 - 9, direction, 14, 0);
                        GameCanvas.drawAnimFrame(posX, posY + -6 + -8 - 9, direction, 11, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 17 - 8 - 9, direction, 16, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 8 - 9, direction, 17, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 28 - 8 - 9, direction, 58, 0);
                        break;
                    case 2:
                        GameCanvas.drawAnimFrame(posX, posY - 7 - 9, direction, 14, 0);
                        GameCanvas.drawAnimFrame(posX, (posY - 6) - 7 - 9, direction, 11, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 17 - 7 - 9, direction, 16, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 7 - 9, direction, 17, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 28 - 7 - 9, direction, 59, 0);
                        break;
                    case 3:
                        GameCanvas.drawAnimFrame(posX, posY - 8 - 9, direction, 14, 0);
                        GameCanvas.drawAnimFrame(posX, posY + -6 + -8 - 9, direction, 11, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 17 - 8 - 9, direction, 16, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 8 - 9, direction, 17, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 28 - 8 - 9, direction, 58, 0);
                        break;
                }
                if (tickCounter(1)) {
                    advanceFrame(4);
                    break;
                }
                break;
            case 1:
                switch (frame) {
                    case 0:
                        GameCanvas.drawAnimFrame(posX, posY + 33 - 9 - 1, direction, 2, 0);
                        GameCanvas.drawAnimFrame(posX, posY - 9, direction, 4, 0);
                        break;
                    case 1:
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 9, direction, 1, 0);
                        GameCanvas.drawAnimFrame(posX, posY + -1 + -9, direction, 4, 0);
                        break;
                    case 2:
                        GameCanvas.drawAnimFrame(posX, posY + 33 - 9 - 1, direction, 0, 0);
                        GameCanvas.drawAnimFrame(posX, posY - 9, direction, 4, 0);
                        break;
                    case 3:
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 9, direction, 1, 0);
                        GameCanvas.drawAnimFrame(posX, posY + -1 + -9, direction, 4, 0);
                        break;
                }
                if (tickCounter(1)) {
                    advanceFrame(4);
                    break;
                }
                break;
        }
        // The step runs even for a hero index that no case above draws. The bound checks come
        // before the step: with posY 136 a down step gives 140, and at 140 it stops. With minY 0,
        // an up step from 4 gives 0 and then stops.
        if (moveDirection == 3) {
            if (canMoveLeft) {
                posX -= 6;
                canMoveDown = true;
                canMoveUp = true;
                canMoveRight = true;
            }
        } else if (moveDirection == 4) {
            if (canMoveRight) {
                posX += 6;
                canMoveDown = true;
                canMoveLeft = true;
                canMoveUp = true;
            }
        } else if (moveDirection == 1) {
            if (posY > minY && canMoveUp) {
                posY -= 4;
                canMoveDown = true;
                canMoveLeft = true;
                canMoveRight = true;
            }
        } else if (moveDirection == 2 && posY <= 136 && canMoveDown) {
            posY += 4;
            canMoveUp = true;
            canMoveLeft = true;
            canMoveRight = true;
        }
    }

    /**
     * doubleTapped, set by the press that started the attack, chooses the sequence. A single tap
     * shows frames 0 and 1, because advanceFrame(3) ends the attack when frame reaches 2. A hero 0
     * double tap shows frames 0 to 4 and ends at 5.
     */
    public void drawAttack() {
        switch (GameCanvas.heroIndex) {
            case 0:
                switch (frame) {
                    case 0:
                        GameCanvas.drawAnimFrame(posX, posY - 9, direction, 14, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 27 - 9, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX, (posY - 6) - 9, direction, 11, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 17 - 9, direction, 16, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 9, direction, 17, 0);
                        break;
                    case 1:
                        GameCanvas.drawAnimFrame(posX, posY - 9, direction, 147, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 10, -direction, 145, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 5, direction, 146, 0);
                        break;
                    case 2:
                        GameCanvas.drawAnimFrame(posX, posY - 9, direction, 14, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 27 - 9, direction, 12, 0);
                        GameCanvas.drawAnimFrame(posX, (posY - 6) - 9, direction, 11, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 17 - 9, direction, 16, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 32 - 9, direction, 17, 0);
                        break;
                    case 3:
                        // The three parts shift 18 ahead when facing right, or 16 behind when
                        // facing left. They are drawn with the opposite facing.
                        if (direction == 1) {
                            GameCanvas.drawAnimFrame(posX + 18, (posY - 1) - 9, -1, 11, 0);
                            GameCanvas.drawAnimFrame(posX + 18, posY + 22 - 9, -1, 16, 0);
                            GameCanvas.drawAnimFrame(posX + 18, posY + 37 - 9, -1, 17, 0);
                        } else {
                            GameCanvas.drawAnimFrame(posX + -16, (posY - 1) - 9, 1, 11, 0);
                            GameCanvas.drawAnimFrame(posX + -16, posY + 22 - 9, 1, 16, 0);
                            GameCanvas.drawAnimFrame(posX + -16, posY + 37 - 9, 1, 17, 0);
                        }
                        GameCanvas.drawAnimFrame(posX, (posY - 22) - 9, direction, 39, 0);
                        GameCanvas.drawAnimFrame(posX, (posY - 1) - 9, direction, 46, 0);
                        break;
                    case 4:
                        GameCanvas.drawAnimFrame(posX, posY + 28 - 9, direction, 40, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 8 - 9, direction, 41, 0);
                        GameCanvas.drawAnimFrame(posX, (posY - 1) - 9, direction, 47, 0);
                        break;
                }
                if (!doubleTapped) {
                    advanceFrame(3);
                    if (frame == 2) {
                        frame = 0;
                        phase = 0;
                        GameCanvas.keyState = 0;
                        return;
                    }
                    return;
                }
                advanceFrame(6);
                if (frame == 5) {
                    frame = 0;
                    phase = 0;
                    GameCanvas.keyState = 0;
                    return;
                }
                return;
            case 1:
                switch (frame) {
                    case 0:
                        GameCanvas.drawAnimFrame(posX, (posY - 1) - 9, direction, 7, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 42 - 9, direction, 8, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 14 - 9, direction, 19, 0);
                        break;
                    case 1:
                        GameCanvas.drawAnimFrame(posX, (posY - 1) - 9, direction, 7, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 42 - 9, direction, 8, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 14 - 9, direction, 18, 0);
                        break;
                    case 2:
                        GameCanvas.drawAnimFrame(posX, posY - 9, direction, 3, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 43 - 9, direction, 6, 0);
                        GameCanvas.drawAnimFrame(posX, posY + 15 - 9, direction, 21, 0);
                        break;
                    case 3:
                        GameCanvas.drawAnimFrame(posX, posY + 21 - 9, direction, 20, 0);
                        break;
                    case 4:
                        GameCanvas.drawAnimFrame(posX, posY + 11 - 9, direction, 25, 0);
                        break;
                    case 5:
                        GameCanvas.drawAnimFrame(posX, posY + 7 - 9, direction, 26, 0);
                        break;
                }
                // The single-tap path matches hero 0: two frames, then idle with keyState cleared.
                if (!doubleTapped) {
                    advanceFrame(3);
                    if (frame == 2) {
                        frame = 0;
                        phase = 0;
                        GameCanvas.keyState = 0;
                        return;
                    }
                    return;
                }
                // For this hero a double-tap attack advances only every second call and ends at 6,
                // so frames 0 to 5 are each held for two calls.
                if (tickCounter(1)) {
                    advanceFrame(7);
                }
                if (frame == 6) {
                    frame = 0;
                    phase = 0;
                    GameCanvas.keyState = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The pose ignores frame. tickCounter(2) is true on every third counted call, so with
     * tickCount at 0 on entry the pose shows for three calls. The routine then enters death if
     * health is 0 or less, and idle otherwise.
     */
    public void drawFall() {
        switch (GameCanvas.heroIndex) {
            case 0:
                GameCanvas.drawAnimFrame(posX, posY - 9, direction, 13, 0);
                // Hero 0 draws these parts 4 pixels back against the facing.
                GameCanvas.drawAnimFrame(posX - (4 * direction), posY - 6 - 9, direction, 11, 0);
                GameCanvas.drawAnimFrame(posX - (4 * direction), posY + 17 - 9, direction, 16, 0);
                GameCanvas.drawAnimFrame(posX - (4 * direction), posY + 32 - 9, direction, 17, 0);
                break;
            case 1:
                GameCanvas.drawAnimFrame(posX, posY + 1 - 9, direction, 5, 0);
                break;
        }
        if (tickCounter(2)) {
            if (health <= 0) {
                phase = 4;
                frame = 0;
            } else {
                phase = 0;
                frame = 0;
            }
            GameCanvas.keyState = 0;
        }
    }

    /**
     * The pose ignores frame, and frame only counts ticks. Starting from frame 0, the first tick
     * makes 1, the second makes 2 and the third sets gameOver. With tickCounter(1) and tickCount
     * at 0, that happens on the sixth call. phase stays 4 afterwards.
     */
    public void drawDeath() {
        switch (GameCanvas.heroIndex) {
            case 0:
                GameCanvas.drawAnimFrame(posX, posY + 39 - 9, direction, 15, 0);
                break;
            case 1:
                GameCanvas.drawAnimFrame(posX, posY + 36 - 9, direction, 22, 0);
                GameCanvas.drawAnimFrame(posX, posY + 60 - 9, direction, 34, 0);
                break;
        }
        if (tickCounter(1)) {
            if (frame == 2 && !finished) {
                GameCanvas.gameOver = 1;
                GameCanvas.keyState = 0;
                finished = true;
            }
            if (frame < 2) {
                frame++;
            }
        }
    }

    /**
     * Sets phase 5, which update has no routine for, so update draws nothing for the hero until
     * phase changes again.
     */
    public void startExit(int newDirection) {
        direction = newDirection;
        phase = 5;
    }

    /**
     * Example: health 65 plus 10 is 75, which is capped to 70. Health 5 plus -8 is -3, which
     * enters death at once with frame 0, without the fall phase. Values below 0 are kept as they
     * are.
     */
    public static void addHealth(int newHealth) {
        health += newHealth;
        if (health > 70) {
            health = 70;
        } else if (health <= 0) {
            phase = 4;
            frame = 0;
        }
    }

    /**
     * Holds frame still while paused or hidden. The attack and special routines test for limit - 1
     * right after calling this, while drawWalk relies on the wrap to loop.
     */
    public void advanceFrame(int limit) {
        if (GameCanvas.pauseFlag == 0 && GameCanvas.hidden == 0) {
            frame++;
            if (frame == limit) {
                frame = 0;
            }
        }
    }

    /**
     * Returns true on every (limit + 1)-th counted call and then restarts the count: limit 1 gives
     * the 2nd and 4th calls, and limit 2 gives the 3rd. Calls while paused or hidden are not
     * counted. Every caller shares tickCount.
     */
    public boolean tickCounter(int limit) {
        if (GameCanvas.pauseFlag != 0 || GameCanvas.hidden != 0) {
            return false;
        }
        tickCount++;
        if (tickCount <= limit) {
            return false;
        }
        tickCount = 0;
        return true;
    }

    // Two presses within 300 ms count as a double tap
    public void checkDoubleTap() {
        // The first press compares against 0, so it counts as a single tap. Only attack presses
        // call this, so the gap is between attack presses. A gap of exactly 300 ms still counts as a
        // double tap.
        previousKeyTime = lastKeyTime;
        lastKeyTime = System.currentTimeMillis();
        // Example: presses at 1000 and 1250 ms are 250 apart, so the attack is a double tap.
        // Presses at 1000 and 1400 ms are 400 apart, so it is not.
        if (lastKeyTime - previousKeyTime > 300) {
            doubleTapped = false;
        } else {
            doubleTapped = true;
        }
    }
}

/**
 * Runs one on-screen actor. Each act() call draws its sprites through GameCanvas.drawAnimFrame,
 * advances a state machine chosen by kind, and ends with checkHit(), which applies the hero's
 * attacks and pickup contact. setPosition() must run first, because it is the only code here that
 * sets active, and act() does nothing after stopAct() until setPosition() runs again. Kinds 0, 1,
 * 2, 4, 10 and 11 watch GameScreen.posX and posY in state 0, walk or patrol in state 1, strike
 * through negative GameScreen.addHealth amounts in state 2, recoil in state 3 and slide away or
 * die in state 4. Kinds 3 and 5 pass 70 or 40 to addHealth on contact, blink and disappear. Timing
 * rests on waitFrames(), advanceFrame(), tickAction() and countdown(), and the static GameScreen
 * phase, frame, direction and stage fields are read and written as shared hero state.
 */
public class MenuState
{
    /**
     * active keeps its default false here, so a new instance does nothing in act() until
     * setPosition() runs. cooldown starts at 18 and is later refilled to 24. Both are multiples of
     * 1, 2 and 3, the step sizes in tickAction(), so the exact cooldown == 0 test there is
     * reached.
     */
    public MenuState()
    {
        facing = 1;
        canMoveUp = true;
        canMoveDown = true;
        canMoveLeft = true;
        canMoveRight = true;
        moveCount = 0;
        state = 0;
        subFrame = 0;
        barTimer = 0;
        // countdown() needs 7 calls before the first patrol leg ends. Later legs get 14 or 28 from
        // randomizeTimer().
        timer = 7;
        cooldown = 18;
        wasHit = false;
    }

    /**
     * Places the actor and arms it. Only this method sets active, so it must come before any act()
     * call that is meant to draw. It does not reset state, frame, subFrame or the timers, so an
     * actor placed again keeps whatever values those had.
     */
    public void setPosition(short x, short y, short kind, short health, short group)
    {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.health = health;
        this.group = group;
        active = true;
    }

    /**
     * Reverses the direction used for steps and for mirroring sprites. Clearing moveCount restarts
     * the approach steps that kinds 4, 10 and 11 take in state 1 before they fall back to
     * patrolling.
     */
    public void flip()
    {
        facing = -facing;
        moveCount = 0;
    }

    /**
     * Patrol clock for kinds 4, 10 and 11 in state 1, lowered once per call. When timer drops to 0
     * or below, randomizeTimer() returns the actor to state 0 with a fresh 14 or 28. nextMode is
     * raised so that the next time tickAction() empties cooldown, the actor also turns around.
     * Example: starting from 7, the seventh call ends the leg.
     */
    public void countdown()
    {
        timer--;
        if(timer <= 0)
        {
            nextMode = 1;
            randomizeTimer();
        }
    }

    /**
     * Drives the switch from state 0 to a walk. cooldown drops by one step per call. On reaching
     * exactly 0 it refills to 24 and starts state 1 at frame 0. Example: on stageIndex 2 the step
     * is 2, so a full 24 lasts 12 calls. Kinds 4, 10 and 11 always use 3, so theirs lasts 8. With
     * mode 1 the actor also turns and the pending mode is consumed.
     */
    public void tickAction(byte mode)
    {
        // The kind test comes first, so kinds 4, 10 and 11 ignore stageIndex.
        if(kind == 4 || kind == 10 || kind == 11)
        {
            cooldown -= 3;
        } 
        else
        if(GameCanvas.stageIndex == 0 || GameCanvas.stageIndex == 1)
        {
            cooldown--;
        } 
        else
        if(GameCanvas.stageIndex == 2 || GameCanvas.stageIndex == 3)
        {
            cooldown -= 2;
        } 
        else
        if(GameCanvas.stageIndex == 4 || GameCanvas.stageIndex == 5 || GameCanvas.stageIndex == 6)
        {
            cooldown -= 3;
        }
        // The equality test relies on each step dividing 18 and 24. For a stageIndex outside 0 to
        // 6, kinds other than 4, 10 and 11 leave cooldown unchanged, so this branch is never
        // reached through them.
        if(cooldown == 0)
        {
            cooldown = 24;
            if(mode == 0)
            {
                frame = 0;
            } 
            else
            {
                // nextMode is cleared as the turn happens, so a pending turn from countdown() is
                // used once.
                nextMode = 0;
                frame = 0;
                flip();
            }
            state = 1;
        }
    }

    /**
     * Moves one step toward the hero: 3 pixels vertically while more than 6 away, then 4
     * horizontally while more than 8 away. Each step needs the matching canMove flag, and each
     * step sets the other three flags true while leaving its own flag as it was. Example: y 100
     * against posY 90 moves to 97, then 94, where the gap of 4 stops it.
     */
    public void approachHero()
    {
        int dy = y - GameScreen.posY;
        int dx = x - GameScreen.posX;
        if(dy < 0)
        {
            if(Math.abs(y - GameScreen.posY) > 6 && canMoveDown)
            {
                y += 3;
                canMoveUp = true;
                canMoveLeft = true;
                canMoveRight = true;
            }
        } 
        else
        if(Math.abs(y - GameScreen.posY) > 6 && canMoveUp)
        {
            y -= 3;
            canMoveDown = true;
            canMoveLeft = true;
            canMoveRight = true;
        }
        // Horizontal moves happen only when dy > -8, which means the actor is less than 8 pixels
        // above the hero. dy is taken before this call's vertical step. With dx from -8 to 8,
        // neither facing nor x changes.
        if(dy > -8)
        {
            if(dx > 8)
            {
                // dx above 8 means the hero is at lower x, so facing 1 goes with steps that lower
                // x.
                facing = 1;
                if(Math.abs(x - GameScreen.posX) > 8 && canMoveLeft)
                {
                    x -= 4;
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveRight = true;
                }
            } 
            else
            if(dx < -8)
            {
                facing = -1;
                // Approaching from lower x, the actor aims about 38 pixels short of the hero.
                // Example: dx -50 gives |-12| > 8, a step to -46, and then |-8| is not above 8, so
                // it halts. From dx -20 it closes to -8 instead, where the dx < -8 test fails.
                if(Math.abs((x + 38) - GameScreen.posX) > 8 && canMoveRight)
                {
                    x += 4;
                    canMoveUp = true;
                    canMoveLeft = true;
                    canMoveDown = true;
                }
            }
        }
    }

    /**
     * Inside the band -40 < dx < 56, this only aligns vertically. Outside it, it faces the hero and
     * steps 4 pixels horizontally, with no vertical move that call.
     */
    public void approachHeroClose()
    {
        int dy = y - GameScreen.posY;
        int dx = x - GameScreen.posX;
        // Example: dx 60 lies outside the band, so the actor faces 1 and steps to 56, and the next
        // call only adjusts y. From the other side, dx -42 steps to -38, which is inside the band.
        if(dx < 56 && dx > -40)
        {
            if(dy < 0)
            {
                if(Math.abs(y - GameScreen.posY) > 6 && canMoveDown)
                {
                    y += 3;
                    canMoveUp = true;
                    canMoveLeft = true;
                    canMoveRight = true;
                }
            } 
            else
            if(Math.abs(y - GameScreen.posY) > 6 && canMoveUp)
            {
                y -= 3;
                canMoveDown = true;
                canMoveLeft = true;
                canMoveRight = true;
            }
        } 
        else
        if(dx >= 16)
        {
            // Only dx of 56 or more reaches this branch, because smaller positive values fall
            // inside the band above.
            facing = 1;
            if(Math.abs(x - GameScreen.posX) > 2 && canMoveLeft)
            {
                x -= 4;
                canMoveUp = true;
                canMoveDown = true;
                canMoveRight = true;
            }
        } 
        else
        if(dx <= -16)
        {
            // Only dx of -40 or less reaches this branch.
            facing = -1;
            if(Math.abs((x + 30) - GameScreen.posX) > 2 && canMoveRight)
            {
                x += 4;
                canMoveUp = true;
                canMoveLeft = true;
                canMoveDown = true;
            }
        }
    }

    /**
     * Picks the next patrol length, 14 or 28 countdown() calls, from the lowest bit of a random
     * int. It also drops the actor to state 0 at frame 0, which ends a walk.
     */
    public void randomizeTimer()
    {
        if(Math.abs(GameCanvas.random.nextInt() & 1) == 0)
        {
            timer = 14;
        } 
        else
        {
            timer = 28;
        }
        frame = 0;
        state = 0;
    }

    /**
     * Reverses direction and starts a fresh leg. Because randomizeTimer() also sets state 0, a
     * turn always ends the current walk.
     */
    public void turn()
    {
        flip();
        randomizeTimer();
    }

    /**
     * Keeps x within [min, max]. Touching either bound turns around, which also resets moveCount
     * and the timer and returns to state 0.
     */
    public void clampX(int min, int max)
    {
        // Example with 1500 and 1760: x 1496 becomes 1500 and the actor turns. The caller keeps
        // running after this returns, so any step it takes next uses the new facing.
        if(x < min)
        {
            x = min;
            turn();
        } 
        else
        if(x > max)
        {
            x = max;
            turn();
        }
    }

    /**
     * Per-frame update. kind selects a branch, and state selects the behaviour within it.
     * checkHit() runs at the end only when no branch returned early. The paused, hidden, stage and
     * phase 4 returns in states 0 and 1 therefore also skip hit and pickup tests for that call.
     * Kinds without a branch draw nothing but still reach checkHit().
     */
    public void act()
    {
        if(!active)
        {
            return;
        }
        // barVisible lapses after being set on 20 consecutive calls. The 21st call clears it and
        // the counter, and a stun or slide state may set it again later in the same call.
        if(barTimer < 20 && barVisible)
        {
            barTimer++;
        } else
        {
            barVisible = false;
            barTimer = 0;
        }
        // Kinds 0, 1 and 2 act in any stage. Kinds 4, 10 and 11 start only while GameScreen.stage
        // is 1 and patrol between x 1500 and 1760. Kinds 3 and 5 only show, blink and stop.
        switch(kind)
        {
        // Kind 0 states: 0 watches, 1 walks with approachHeroClose(), 2 strikes for 2, 3 recoils
        // and 4 slides through dash().
        case 0:
            switch(state)
            {
            case 0:
                // State 0 is drawn before the pause checks, so a paused or hidden actor still
                // appears.
                GameCanvas.drawAnimFrame(x, y + 25, facing, 80, 0);
                GameCanvas.drawAnimFrame(x, y, facing, 83, 0);
                GameCanvas.drawAnimFrame(x, y - 12, facing, 84, 0);
                GameCanvas.drawAnimFrame(x, y + 29, facing, 87, 0);
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                // During hero phase 4 no strike starts and only the cooldown runs. That can still
                // start a walk, which stands in place because state 1 skips approaching in phase
                // 4. The return also skips checkHit().
                if(GameScreen.phase == 4)
                {
                    tickAction(nextMode);
                    return;
                }
                // Strike window: the hero within 8 pixels vertically and dist from -56 to 64.
                // Outside it, tickAction() counts toward a walk instead.
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    // Facing is refreshed on every aligned call, even when the hero is out of
                    // range.
                    if(dist >= 0)
                    {
                        facing = 1;
                    } else
                    {
                        facing = -1;
                    }
                    if(dist <= 64 && dist >= -56)
                    {
                        // Seven unpaused calls in the window start the strike. The count is the
                        // shared tick, so it may start part-filled, and leaving the window does
                        // not reset it.
                        if(waitFrames(6))
                        {
                            state = 2;
                        }
                        // Written on every call inside the window, whether or not the strike
                        // starts: x + 2 when facing 1 and x - 2 otherwise.
                        lastX = x - (facing != 1 ? 2 : -2);
                    } else
                    {
                        tickAction(nextMode);
                    }
                } else
                {
                    tickAction(nextMode);
                }
                break;

            case 1:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y, facing, 83, 0);
                    GameCanvas.drawAnimFrame(x, y - 12, facing, 84, 0);
                    GameCanvas.drawAnimFrame(x, y + 29, facing, 87, 0);
                    GameCanvas.drawAnimFrame(x, y + 25, facing, 81, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, y - 2, facing, 83, 0);
                    GameCanvas.drawAnimFrame(x, (y - 12) - 2, facing, 84, 0);
                    GameCanvas.drawAnimFrame(x, (y + 29) - 2, facing, 87, 0);
                    GameCanvas.drawAnimFrame(x, (y + 25) - 2, facing, 79, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, y, facing, 83, 0);
                    GameCanvas.drawAnimFrame(x, y - 12, facing, 84, 0);
                    GameCanvas.drawAnimFrame(x, y + 29, facing, 87, 0);
                    GameCanvas.drawAnimFrame(x, y + 25, facing, 80, 0);
                    break;

                case 3:
                    GameCanvas.drawAnimFrame(x, y - 2, facing, 83, 0);
                    GameCanvas.drawAnimFrame(x, (y - 12) - 2, facing, 84, 0);
                    GameCanvas.drawAnimFrame(x, (y + 29) - 2, facing, 87, 0);
                    GameCanvas.drawAnimFrame(x, (y + 25) - 2, facing, 82, 0);
                    break;
                }
                // These checks come after drawing, so while paused the walk is shown but frame
                // stepping and movement stop.
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                // The walk frame moves on every second unpaused call.
                if(waitFrames(1))
                {
                    advanceFrame(4);
                }
                // The walk ends only here, when the hero re-enters the strike window outside phase
                // 4, or when checkHit() switches the actor to state 3 or 4.
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist <= 64 && dist >= -56 && GameScreen.phase != 4)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                // In phase 4 the walk animation plays without moving.
                if(GameScreen.phase != 4)
                {
                    approachHeroClose();
                }
                // If canMoveLeft is set, up, down and right are reopened. If the actor faces -1
                // with canMoveRight set, up, down and left are reopened. A false flag stays false
                // only when neither test reopens it.
                if(canMoveLeft)
                {
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveRight = true;
                }
                if(facing == -1 && canMoveRight)
                {
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveLeft = true;
                }
                break;

            // waitFrames(2) fires every third unpaused call. Frame 0 becomes 1 at the first firing
            // and 2 at the second, where the hit test runs and the strike ends, so frame 2 is
            // never drawn. dist is not recomputed here; the range test uses the value from the
            // last aligned call in state 0 or 1.
            case 2:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y + 4, facing, 90, 0);
                    GameCanvas.drawAnimFrame(x, y + 27, facing, 91, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, y - 3, facing, 92, 0);
                    GameCanvas.drawAnimFrame(x, y - 8, facing, 93, 0);
                    break;
                }
                if(waitFrames(2))
                {
                    advanceFrame(3);
                    // The hero is struck only in phases 0, 1, 2 and 9, and in phase 9 only when
                    // GameScreen.direction differs from facing. A hit sets phase 3, takes 2
                    // through addHealth(-2) and restarts GameScreen.frame at 0.
                    if(Math.abs(y - GameScreen.posY) <= 8 && dist <= 64 && dist >= -56 && (frame == 2 || frame == 4) && (GameScreen.phase == 0 || GameScreen.phase == 1 || GameScreen.phase == 2 || GameScreen.phase == 9) && (GameScreen.phase != 9 || GameScreen.direction != facing))
                    {
                        GameScreen.phase = 3;
                        GameScreen.addHealth(-2);
                        GameScreen.frame = 0;
                    }
                    if(frame == 2)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                break;

            // Recoil entered from takeDamage(). It lasts until waitFrames(2) fires, at most three
            // unpaused calls, and then returns to state 0. Setting barVisible every call keeps the
            // lapse rule in act() running.
            case 3:
                GameCanvas.drawAnimFrame(x, y + 7, facing, 88, 0);
                GameCanvas.drawAnimFrame(x, y - 6, facing, 89, 0);
                barVisible = true;
                if(waitFrames(2))
                {
                    frame = 0;
                    state = 0;
                }
                break;

            case 4:
                // Slide entered from takeDamage() or a phase 7 hit. dash() ends it in state 0 or
                // deactivates the actor.
                dash();
                break;
            }
            break;

        // Kind 1 works like kind 0, with a wider window of -82 to 80, a six-call wait before
        // striking, approachHero() for walking and a strike worth 3.
        case 1:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, y + 24, facing, 68, 0);
                GameCanvas.drawAnimFrame(x, y, facing, 72, 0);
                GameCanvas.drawAnimFrame(x, y + 27, facing, 73, 0);
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(GameScreen.phase == 4)
                {
                    tickAction(nextMode);
                    return;
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist >= 0)
                    {
                        facing = 1;
                    } else
                    {
                        facing = -1;
                    }
                    if(dist <= 80 && dist >= -82)
                    {
                        if(waitFrames(5))
                        {
                            // barVisible is cleared as the strike begins, so the next act() call
                            // also resets barTimer.
                            barVisible = false;
                            state = 2;
                        }
                        lastX = x - (facing != 1 ? 2 : -2);
                    } else
                    {
                        tickAction(nextMode);
                    }
                } else
                {
                    tickAction(nextMode);
                }
                break;

            case 1:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y + 24, facing, 68, 0);
                    GameCanvas.drawAnimFrame(x, y, facing, 72, 0);
                    GameCanvas.drawAnimFrame(x, y + 27, facing, 73, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, y + 24, facing, 69, 0);
                    GameCanvas.drawAnimFrame(x, y - 1, facing, 72, 0);
                    GameCanvas.drawAnimFrame(x, y + 26, facing, 73, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, y + 25, facing, 70, 0);
                    GameCanvas.drawAnimFrame(x, y, facing, 72, 0);
                    GameCanvas.drawAnimFrame(x, y + 27, facing, 73, 0);
                    break;

                case 3:
                    GameCanvas.drawAnimFrame(x, y + 25, facing, 71, 0);
                    GameCanvas.drawAnimFrame(x, y - 1, facing, 72, 0);
                    GameCanvas.drawAnimFrame(x, y + 26, facing, 73, 0);
                    break;
                }
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist <= 80 && dist >= -82 && GameScreen.phase != 4)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                if(GameScreen.phase != 4)
                {
                    // approachHero() can move vertically and horizontally in the same call, while
                    // approachHeroClose() does one or the other.
                    approachHero();
                }
                if(canMoveLeft)
                {
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveRight = true;
                }
                if(facing == -1 && canMoveRight)
                {
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveLeft = true;
                }
                break;

            case 2:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y, facing, 75, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, y + 5, facing, 76, 0);
                    GameCanvas.drawAnimFrame(x, y + 23, facing, 77, 0);
                    break;
                }
                // Every fourth unpaused call advances the strike. Unlike kind 0, dist is
                // recomputed here. The hit lands when frame reaches 1, at the first firing, and
                // the second firing reaches 2 and ends the strike.
                if(waitFrames(3))
                {
                    advanceFrame(3);
                    int dy = Math.abs(y - GameScreen.posY);
                    dist = x - GameScreen.posX;
                    // The phase rules are the same as for kind 0, but the hero loses 3.
                    if(dy <= 8 && dist <= 80 && dist >= -82 && frame == 1 && (GameScreen.phase == 0 || GameScreen.phase == 1 || GameScreen.phase == 2 || GameScreen.phase == 9) && (GameScreen.phase != 9 || GameScreen.direction != facing))
                    {
                        GameScreen.phase = 3;
                        GameScreen.addHealth(-3);
                        GameScreen.frame = 0;
                    }
                    if(frame == 2)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                break;

            case 3:
                // The recoil sprites are mirrored with -facing, unlike the other kind 1 sprites.
                GameCanvas.drawAnimFrame(x, y + 6, -facing, 78, 0);
                GameCanvas.drawAnimFrame(x, y - 11, -facing, 108, 0);
                barVisible = true;
                if(waitFrames(2))
                {
                    frame = 0;
                    state = 0;
                }
                break;

            // Knockback. With health above 0, frame 2 sends the loop back to frame 1 twice
            // (subFrame 0 to 2, then 2 to 4). Then x moves 40 in the facing direction, the offset
            // of the last sprite, so state 0 draws where the slide ended. With health at or below
            // 0, subFrame rises by 1 per pass, so the frame 1 sprite shows only on even values,
            // and at 6 the actor is stopped.
            case 4:
                if(frame == 0)
                {
                    GameCanvas.drawAnimFrame(x + 10 * facing, y + 10, facing, 74, 0);
                } else
                if(subFrame % 2 == 0)
                {
                    GameCanvas.drawAnimFrame(x + 40 * facing, y + 35, facing, 74, 0);
                }
                barVisible = true;
                if(waitFrames(1))
                {
                    advanceFrame(3);
                }
                // This test runs on every call, not only when waitFrames() fires. frame is moved
                // off 2 at once, so each pass through 2 is handled once.
                if(frame == 2)
                {
                    if(health > 0)
                    {
                        if(subFrame >= 4)
                        {
                            x += 40 * facing;
                            frame = 0;
                            state = 0;
                            subFrame = 0;
                        } else
                        {
                            frame = 1;
                            subFrame += 2;
                        }
                    } else
                    {
                        subFrame++;
                        if(subFrame >= 6)
                        {
                            barVisible = false;
                            stopAct();
                            subFrame = 0;
                            frame = 0;
                            state = 0;
                        } else
                        {
                            frame = 1;
                        }
                    }
                }
                break;
            }
            break;

        // Kind 2 draws every sprite with -facing. It uses a window of -56 to 52 with a five-call
        // wait, walks with approachHeroClose() on a six-frame cycle and strikes for 3.
        case 2:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, y + 26, -facing, 94, 0);
                GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(GameScreen.phase == 4)
                {
                    tickAction(nextMode);
                    return;
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist >= 0)
                    {
                        facing = 1;
                    } else
                    {
                        facing = -1;
                    }
                    if(dist <= 52 && dist >= -56)
                    {
                        if(waitFrames(4))
                        {
                            barVisible = false;
                            state = 2;
                        }
                        lastX = x - (facing != 1 ? 2 : -2);
                    } else
                    {
                        tickAction(nextMode);
                    }
                } else
                {
                    tickAction(nextMode);
                }
                break;

            case 1:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y + 26, -facing, 94, 0);
                    GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, y + 26, -facing, 95, 0);
                    GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, y + 25, -facing, 96, 0);
                    GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                    break;

                case 3:
                    GameCanvas.drawAnimFrame(x, y + 25, -facing, 97, 0);
                    GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                    break;

                case 4:
                    GameCanvas.drawAnimFrame(x, y + 25, -facing, 98, 0);
                    GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                    break;

                case 5:
                    GameCanvas.drawAnimFrame(x, y + 25, -facing, 99, 0);
                    GameCanvas.drawAnimFrame(x, y, -facing, 100, 0);
                    break;
                }
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                // One walk frame per two unpaused calls, cycling 0 to 5.
                if(waitFrames(1))
                {
                    advanceFrame(6);
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist <= 52 && dist >= -56 && GameScreen.phase != 4)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                if(GameScreen.phase != 4)
                {
                    approachHeroClose();
                }
                if(canMoveLeft)
                {
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveRight = true;
                }
                if(facing == -1 && canMoveRight)
                {
                    canMoveUp = true;
                    canMoveDown = true;
                    canMoveLeft = true;
                }
                break;

            case 2:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y - 6, -facing, 103, 0);
                    GameCanvas.drawAnimFrame(x, (y + 18) - 6, -facing, 104, 0);
                    GameCanvas.drawAnimFrame(x, (y - 15) - 6, -facing, 105, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, y + 3, -facing, 106, 0);
                    GameCanvas.drawAnimFrame(x, (y + 12) + 3, -facing, 107, 0);
                    break;
                }
                // The timing is the same as kind 1's strike: the hit lands at frame 1 and the
                // strike ends at frame 2.
                if(waitFrames(3))
                {
                    advanceFrame(3);
                    int dy = Math.abs(y - GameScreen.posY);
                    dist = x - GameScreen.posX;
                    if(dy <= 8 && dist <= 52 && dist >= -56 && frame == 1 && (GameScreen.phase == 0 || GameScreen.phase == 1 || GameScreen.phase == 2 || GameScreen.phase == 9) && (GameScreen.phase != 9 || GameScreen.direction != facing))
                    {
                        GameScreen.phase = 3;
                        GameScreen.addHealth(-3);
                        GameScreen.frame = 0;
                    }
                    if(frame == 2)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                break;

            case 3:
                GameCanvas.drawAnimFrame(x, y + 6, -facing, 102, 0);
                barVisible = true;
                if(waitFrames(2))
                {
                    frame = 0;
                    state = 0;
                }
                break;

            // The same loop as kind 1's slide, but the frame 2 handling sits inside the
            // waitFrames() block and the first sprite is offset 20 rather than 10.
            case 4:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x + facing * 20, y, -facing, 101, 0);
                    break;

                case 1:
                    if(subFrame % 2 == 0)
                    {
                        GameCanvas.drawAnimFrame(x + facing * 40, y + 25, -facing, 101, 0);
                    }
                    break;
                }
                barVisible = true;
                if(waitFrames(1))
                {
                    advanceFrame(3);
                    if(frame == 2)
                    {
                        if(health > 0)
                        {
                            if(subFrame >= 4)
                            {
                                x += 40 * facing;
                                frame = 0;
                                state = 0;
                                subFrame = 0;
                            } else
                            {
                                frame = 1;
                                subFrame += 2;
                            }
                        } else
                        {
                            subFrame++;
                            if(subFrame >= 6)
                            {
                                barVisible = false;
                                stopAct();
                                subFrame = 0;
                                frame = 0;
                                state = 0;
                            } else
                            {
                                frame = 1;
                            }
                        }
                    }
                }
                break;
            }
            break;

        // A pickup. State 0 shows sprite 143 until checkHit() reports contact. State 1 then draws
        // it only on odd subFrame values and stops the actor once subFrame passes 6. Trace: calls
        // with subFrame 0 to 6 draw at 1, 3 and 5, and the seventh call stops it. No pause test
        // applies here.
        case 3:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, y + 38, 1, 143, 0);
                break;

            case 1:
                if(subFrame % 2 == 1)
                {
                    GameCanvas.drawAnimFrame(x, y + 38, 1, 143, 0);
                }
                subFrame++;
                if(subFrame > 6)
                {
                    stopAct();
                    subFrame = 0;
                }
                break;
            }
            break;

        // Kind 4 starts only while GameScreen.stage is 1. Its window has two parts, dist 8 to 66
        // or -78 to -17, which leaves a gap around the hero where no strike starts. It waits four
        // calls, follows the hero for 8 walk calls and then patrols, strikes for 5, and on dying
        // sets stage to 0.
        case 4:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, (y + 31) - 10, facing, 112, 0);
                GameCanvas.drawAnimFrame(x, y - 10, facing, 113, 0);
                GameCanvas.drawAnimFrame(x, (y - 13) - 10, facing, 123, 0);
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                // In state 0 this return also skips tickAction() and checkHit(), so outside stage
                // 1 the actor stands still and cannot be hit.
                if(GameScreen.stage != 1)
                {
                    return;
                }
                if(GameScreen.phase == 4)
                {
                    tickAction(nextMode);
                    return;
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist >= 0)
                    {
                        facing = 1;
                    } else
                    {
                        facing = -1;
                    }
                    if((dist <= 66 && dist >= 8) || ((dist < -16 && dist >= -78)))
                    {
                        if(waitFrames(3))
                        {
                            state = 2;
                        }
                        lastX = x - (facing != 1 ? 2 : -2);
                    } else
                    {
                        tickAction(nextMode);
                    }
                } else
                {
                    tickAction(nextMode);
                }
                break;

            case 1:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y - 10, facing, 113, 0);
                    GameCanvas.drawAnimFrame(x, (y - 13) - 10, facing, 123, 0);
                    GameCanvas.drawAnimFrame(x, (y + 31) - 10, facing, 112, 0);
                    break;

                case 1:
                case 3:
                    GameCanvas.drawAnimFrame(x, (y - 1) - 10, facing, 113, 0);
                    GameCanvas.drawAnimFrame(x, (y - 14) - 10, facing, 123, 0);
                    GameCanvas.drawAnimFrame(x, (y + 30) - 10, facing, 111, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, (y - 10), facing, 113, 0);
                    GameCanvas.drawAnimFrame(x, (y - 13) - 10, facing, 123, 0);
                    GameCanvas.drawAnimFrame(x, (y + 30) - 10, facing, 110, 0);
                    break;
                }
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    // dist is not recomputed in this state; the window test uses the value from
                    // the last aligned state 0 call.
                    if(((dist <= 66 && dist >= 8) || (dist < -16 && dist >= -78)) && GameScreen.phase != 4)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                // The first 8 calls after moveCount was cleared follow the hero, and break skips
                // the patrol below. moveCount keeps rising afterwards and is cleared only by
                // flip().
                if(moveCount < 8 && GameScreen.phase != 4)
                {
                    approachHero();
                    moveCount++;
                    break;
                }
                // Patrol: clamp, tick the leg timer, then step 4 in the facing direction, where
                // facing 1 lowers x. Example: facing -1 at x 1762 is clamped to 1760 and turned,
                // and the step then uses the new facing, giving 1756. A turn or an expired timer
                // has already set state 0, so this step is the last move of the walk.
                clampX(1500, 1760);
                countdown();
                int step = -4;
                if(facing == -1)
                {
                    step = 4;
                }
                x += step;
                moveCount++;
                break;

            case 2:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, (y - 20) - 10, facing, 121, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, (y + 7) - 10, facing, 114, 0);
                    GameCanvas.drawAnimFrame(x, (y + 28) - 10, facing, 115, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, (y + 6) - 10, facing, 116, 0);
                    break;

                case 3:
                    GameCanvas.drawAnimFrame(x, (y + 11) - 10, facing, 117, 0);
                    GameCanvas.drawAnimFrame(x, (y + 28) - 10, facing, 118, 0);
                    break;
                }
                // waitFrames(0) fires on every unpaused call, so the strike runs frames 1 to 4 on
                // four consecutive calls. The hit test passes at frame 3, and frame 4 ends the
                // strike.
                if(waitFrames(0))
                {
                    advanceFrame(5);
                    int dx = x - GameScreen.posX;
                    if(Math.abs(y - GameScreen.posY) <= 8)
                    {
                        if(((dx <= 66 && dx >= 8) || (dx < -16 && dx >= -78)) && frame == 3)
                        {
                            // phase becomes 3 only from phases 0, 1 and 2, but GameScreen.frame is
                            // reset and 5 is taken in any phase when the hero is in range.
                            if(GameScreen.phase == 0 || GameScreen.phase == 1 || GameScreen.phase == 2)
                            {
                                GameScreen.phase = 3;
                            }
                            GameScreen.frame = 0;
                            GameScreen.addHealth(-5);
                        }
                    }
                    if(frame == 4)
                    {
                        frame = 0;
                        state = 0;
                    }
                }
                break;

            case 3:
                // Unlike the recoil of kinds 0 to 2, this one leaves barVisible alone.
                GameCanvas.drawAnimFrame(x, (y + 2) - 10, facing, 119, 0);
                GameCanvas.drawAnimFrame(x, (y - 13) - 10, facing, 120, 0);
                if(waitFrames(2))
                {
                    frame = 0;
                    state = 0;
                }
                break;

            // A three-stage slide at offsets 20, 40 and 60. With health above 0, frame 3 returns
            // to frame 2 twice and then x advances 60. On death subFrame climbs by 1 per pass, the
            // frame 2 sprite blinks, and at 6 the actor stops.
            case 4:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x + 20 * facing, (y - 7) - 10, facing, 122, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x + 40 * facing, (y + 10) - 10, facing, 122, 0);
                    break;

                case 2:
                    if(subFrame % 2 == 0)
                    {
                        GameCanvas.drawAnimFrame(x + 60 * facing, (y + 34) - 10, facing, 122, 0);
                    }
                    break;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                    if(frame == 3)
                    {
                        if(health > 0)
                        {
                            if(subFrame >= 4)
                            {
                                x += 60 * facing;
                                frame = 0;
                                state = 0;
                                subFrame = 0;
                            } else
                            {
                                frame = 2;
                                subFrame += 2;
                            }
                        } else
                        {
                            subFrame++;
                            if(subFrame >= 6)
                            {
                                barVisible = false;
                                stopAct();
                                subFrame = 0;
                                frame = 0;
                                state = 0;
                                // Clearing stage makes every kind 4, 10 and 11 actor return early
                                // from state 0 from then on. GameCanvas.dialogDone is raised along
                                // with it.
                                GameScreen.stage = 0;
                                GameCanvas.dialogDone = true;
                            } else
                            {
                                frame = 2;
                            }
                        }
                    }
                }
                break;
            }
            break;

        // Works like kind 3, with sprite 144 drawn one pixel higher. checkHit() passes 40 rather
        // than 70 for it.
        case 5:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, y + 37, 1, 144, 0);
                break;

            case 1:
                if(subFrame % 2 == 1)
                {
                    GameCanvas.drawAnimFrame(x, y + 37, 1, 144, 0);
                }
                subFrame++;
                if(subFrame > 6)
                {
                    stopAct();
                    subFrame = 0;
                }
                break;
            }
            break;

        // Stage-gated like kind 4: window -72 to 60, three-call wait, 12 approach calls, patrol
        // steps of 6 and a strike for 6.
        case 10:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, (y + 25) - 6, facing, 153, 0);
                GameCanvas.drawAnimFrame(x, y - 6, facing, 156, 0);
                GameCanvas.drawAnimFrame(x, (y + 19) - 6, facing, 157, 0);
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(GameScreen.stage != 1)
                {
                    return;
                }
                if(GameScreen.phase == 4)
                {
                    tickAction(nextMode);
                    return;
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist >= 0)
                    {
                        facing = 1;
                    } else
                    {
                        facing = -1;
                    }
                    if(dist <= 60 && dist >= -72)
                    {
                        if(waitFrames(2))
                        {
                            state = 2;
                        }
                        lastX = x - (facing != 1 ? 2 : -2);
                    } else
                    {
                        tickAction(nextMode);
                    }
                } else
                {
                    tickAction(nextMode);
                }
                break;

            case 1:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, (y + 25) - 6, facing, 153, 0);
                    GameCanvas.drawAnimFrame(x, y - 6, facing, 156, 0);
                    GameCanvas.drawAnimFrame(x, (y + 19) - 6, facing, 157, 0);
                    break;

                case 1:
                case 3:
                    GameCanvas.drawAnimFrame(x, (y + 22) - 6, facing, 154, 0);
                    GameCanvas.drawAnimFrame(x, (y - 3) - 6, facing, 156, 0);
                    GameCanvas.drawAnimFrame(x, (y + 16) - 6, facing, 157, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, (y + 25) - 6, facing, 155, 0);
                    GameCanvas.drawAnimFrame(x, y - 6, facing, 156, 0);
                    GameCanvas.drawAnimFrame(x, (y + 19) - 6, facing, 157, 0);
                    break;
                }
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    // As for kind 4, dist here is the value last set in state 0.
                    if(dist <= 60 && dist >= -72 && GameScreen.phase != 4)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                // Kind 10 follows the hero for 12 calls after each flip() before patrolling.
                if(moveCount < 12 && GameScreen.phase != 4)
                {
                    approachHero();
                    moveCount++;
                    break;
                }
                clampX(1500, 1760);
                countdown();
                int step = -6;
                if(facing == -1)
                {
                    step = 6;
                }
                x += step;
                moveCount++;
                break;

            case 2:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, (y - 1) - 6, facing, 158, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, (y - 15) - 6, facing, 159, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, (y + 6) - 6, facing, 160, 0);
                    break;
                }
                // waitFrames(1) fires every second unpaused call: frame 1, then 2 with the hit
                // test, then 3, which ends the strike.
                if(waitFrames(1))
                {
                    advanceFrame(4);
                    int dx = x - GameScreen.posX;
                    if(Math.abs(y - GameScreen.posY) <= 8 && dx <= 60 && dx >= -72 && frame == 2)
                    {
                        // As for kind 4, damage applies in any phase; only the switch to phase 3
                        // is limited to phases 0 to 2.
                        if(GameScreen.phase == 0 || GameScreen.phase == 1 || GameScreen.phase == 2)
                        {
                            GameScreen.phase = 3;
                        }
                        GameScreen.frame = 0;
                        GameScreen.addHealth(-6);
                    }
                    if(frame == 3)
                    {
                        frame = 0;
                        state = 0;
                    }
                }
                break;

            case 3:
                GameCanvas.drawAnimFrame(x, (y + 1) - 6, facing, 161, 0);
                if(waitFrames(2))
                {
                    frame = 0;
                    state = 0;
                }
                break;

            // The same slide as kind 4 with sprite 162. Death also clears GameScreen.stage and
            // raises dialogDone.
            case 4:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x + 20 * facing, (y - 7) - 6, facing, 162, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x + 40 * facing, (y + 10) - 6, facing, 162, 0);
                    break;

                case 2:
                    if(subFrame % 2 == 0)
                    {
                        GameCanvas.drawAnimFrame(x + 60 * facing, (y + 34) - 6, facing, 162, 0);
                    }
                    break;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                    if(frame == 3)
                    {
                        if(health > 0)
                        {
                            if(subFrame >= 4)
                            {
                                x += 60 * facing;
                                frame = 0;
                                state = 0;
                                subFrame = 0;
                            } else
                            {
                                frame = 2;
                                subFrame += 2;
                            }
                        } else
                        {
                            subFrame++;
                            if(subFrame >= 6)
                            {
                                barVisible = false;
                                stopAct();
                                GameScreen.stage = 0;
                                subFrame = 0;
                                frame = 0;
                                state = 0;
                                GameCanvas.dialogDone = true;
                            } else
                            {
                                frame = 2;
                            }
                        }
                    }
                }
                break;
            }
            break;

        // Stage-gated: window 6 to 68 or -84 to -11, two-call wait, 16 approach calls, patrol
        // steps of 6 and a strike for 8. Its recoil chooses between the death slide and recovery
        // itself.
        case 11:
            switch(state)
            {
            case 0:
                GameCanvas.drawAnimFrame(x, (y + 30) - 6, facing, 163, 0);
                GameCanvas.drawAnimFrame(x, (y - 4) - 6, facing, 167, 0);
                GameCanvas.drawAnimFrame(x, y - 6, facing, 168, 0);
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(GameScreen.stage != 1)
                {
                    return;
                }
                if(GameScreen.phase == 4)
                {
                    tickAction(nextMode);
                    return;
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    dist = x - GameScreen.posX;
                    if(dist >= 0)
                    {
                        facing = 1;
                    } else
                    {
                        facing = -1;
                    }
                    if((dist <= 68 && dist >= 6) || ((dist < -10 && dist >= -84)))
                    {
                        if(waitFrames(1))
                        {
                            state = 2;
                        }
                        lastX = x - (facing != 1 ? 2 : -2);
                    } else
                    {
                        tickAction(nextMode);
                    }
                } else
                {
                    tickAction(nextMode);
                }
                break;

            case 1:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, (y + 30) - 6, facing, 163, 0);
                    GameCanvas.drawAnimFrame(x, (y - 4) - 6, facing, 167, 0);
                    GameCanvas.drawAnimFrame(x, y - 6, facing, 168, 0);
                    break;

                case 1:
                case 3:
                    GameCanvas.drawAnimFrame(x, (y + 29) - 6, facing, 164, 0);
                    GameCanvas.drawAnimFrame(x, (y - 5) - 6, facing, 167, 0);
                    GameCanvas.drawAnimFrame(x, (y - 1) - 6, facing, 168, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, (y + 30) - 6, facing, 165, 0);
                    GameCanvas.drawAnimFrame(x, (y - 4) - 6, facing, 167, 0);
                    GameCanvas.drawAnimFrame(x, y - 6, facing, 168, 0);
                    break;
                }
                if(GameCanvas.pauseFlag != 0)
                {
                    return;
                }
                if(GameCanvas.hidden == 1)
                {
                    return;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                }
                if(Math.abs(y - GameScreen.posY) <= 8)
                {
                    if(((dist <= 68 && dist >= 6) || (dist < -10 && dist >= -84)) && GameScreen.phase != 4)
                    {
                        state = 0;
                        frame = 0;
                    }
                }
                if(moveCount < 16 && GameScreen.phase != 4)
                {
                    approachHero();
                    moveCount++;
                    break;
                }
                clampX(1500, 1760);
                countdown();
                int step = -6;
                if(facing == -1)
                {
                    step = 6;
                }
                x += step;
                moveCount++;
                break;

            case 2:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x, y - 6, facing, 169, 0);
                    GameCanvas.drawAnimFrame(x, (y - 18) - 6, facing, 170, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x, (y + 2) - 6, facing, 171, 0);
                    GameCanvas.drawAnimFrame(x, (y - 24) - 6, facing, 172, 0);
                    break;

                case 2:
                    GameCanvas.drawAnimFrame(x, (y + 18) - 6, facing, 173, 0);
                    break;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                    int dx = x - GameScreen.posX;
                    if(Math.abs(y - GameScreen.posY) <= 8)
                    {
                        if(((dx <= 68 && dx >= 6) || (dx < -10 && dx >= -84)) && frame == 2)
                        {
                            // Unlike kinds 4 and 10, phase 9 is also switched to 3.
                            if(GameScreen.phase == 0 || GameScreen.phase == 1 || GameScreen.phase == 2 || GameScreen.phase == 9)
                            {
                                GameScreen.phase = 3;
                            }
                            GameScreen.frame = 0;
                            GameScreen.addHealth(-8);
                        }
                    }
                    if(frame == 3)
                    {
                        frame = 0;
                        state = 0;
                    }
                }
                break;

            case 3:
                // The recoil sprite is shifted 1 pixel toward facing. When waitFrames(2) fires,
                // health at or below 0 starts the death slide at frame 0. Otherwise state 0
                // resumes without resetting frame, which takeDamage() left at 0.
                GameCanvas.drawAnimFrame(x + facing, (y + 30) - 6, facing, 163, 0);
                GameCanvas.drawAnimFrame(x + facing, (y - 5) - 6, facing, 175, 0);
                GameCanvas.drawAnimFrame(x + facing, (y + 8) - 6, facing, 166, 0);
                if(waitFrames(2))
                {
                    if(health <= 0)
                    {
                        frame = 0;
                        state = 4;
                    } else
                    {
                        state = 0;
                    }
                }
                break;

            // The same slide loop as kind 10, with sprite 174, including clearing stage and
            // raising dialogDone on death.
            case 4:
                switch(frame)
                {
                case 0:
                    GameCanvas.drawAnimFrame(x + 20 * facing, (y - 3) - 6, facing, 174, 0);
                    break;

                case 1:
                    GameCanvas.drawAnimFrame(x + 40 * facing, (y + 14) - 6, facing, 174, 0);
                    break;

                case 2:
                    if(subFrame % 2 == 0)
                    {
                        GameCanvas.drawAnimFrame(x + 60 * facing, (y + 38) - 6, facing, 174, 0);
                    }
                    break;
                }
                if(waitFrames(1))
                {
                    advanceFrame(4);
                    if(frame == 3)
                    {
                        if(health > 0)
                        {
                            if(subFrame >= 4)
                            {
                                x += 60 * facing;
                                frame = 0;
                                state = 0;
                                subFrame = 0;
                            } else
                            {
                                frame = 2;
                                subFrame += 2;
                            }
                        } else
                        {
                            subFrame++;
                            if(subFrame >= 6)
                            {
                                barVisible = false;
                                stopAct();
                                GameScreen.stage = 0;
                                subFrame = 0;
                                frame = 0;
                                state = 0;
                                GameCanvas.dialogDone = true;
                            } else
                            {
                                frame = 2;
                            }
                        }
                    }
                }
                break;
            }
            break;
        }
        // Reached only when no branch above returned early.
        checkHit();
    }

    /**
     * Kind 0's state 4. The sprite is offset by 20, 40 and then 62 times facing. facing is 1 when
     * the hero was last found at or left of x, so the slide moves away from the hero. barVisible
     * stays set throughout.
     */
    public void dash()
    {
        switch(frame)
        {
        case 0:
            GameCanvas.drawAnimFrame(x + facing * 20, y, facing, 85, 0);
            GameCanvas.drawAnimFrame(x + facing * 20, y - 14, facing, 86, 0);
            break;

        case 1:
            GameCanvas.drawAnimFrame(x + facing * 40, y - 10, facing, 85, 0);
            GameCanvas.drawAnimFrame(x + facing * 40, y - 24, facing, 86, 0);
            break;

        case 2:
            if(subFrame % 2 == 0)
            {
                GameCanvas.drawAnimFrame(x + facing * 62, y + 25, facing, 85, 0);
                GameCanvas.drawAnimFrame(x + facing * 62, y + 11, facing, 86, 0);
            }
            break;
        }
        barVisible = true;
        // One frame step every second unpaused call.
        if(waitFrames(1))
        {
            advanceFrame(4);
            if(frame == 3)
            {
                if(health > 0)
                {
                    // This needs subFrame 6, so with health above 0 the slide revisits frame 2
                    // three times (subFrame 0, 2 and 4) before x moves 62. That is one more pass
                    // than the slides of the other kinds.
                    if(subFrame >= 6)
                    {
                        x += 62 * facing;
                        frame = 0;
                        state = 0;
                        subFrame = 0;
                    } else
                    {
                        frame = 2;
                        subFrame += 2;
                    }
                } else
                {
                    // On death subFrame climbs by 1 per pass. The frame 2 sprites show only on
                    // even values, so the figure blinks until subFrame reaches 6 and stopAct()
                    // runs.
                    subFrame++;
                    if(subFrame >= 6)
                    {
                        barVisible = false;
                        stopAct();
                        subFrame = 0;
                        frame = 0;
                        state = 0;
                    } else
                    {
                        frame = 2;
                    }
                }
            }
        }
    }

    /**
     * Cycles frame through 0 to limit - 1, so advanceFrame(3) gives 0, 1, 2, 0. Callers test the
     * last value right after calling this to end an animation. While paused or hidden, frame does
     * not change.
     */
    public void advanceFrame(int limit)
    {
        // Guarding here as well means frame never moves while paused or hidden, even if
        // waitFrames() fires.
        if(GameCanvas.pauseFlag != 0 || GameCanvas.hidden != 0)
        {
            return;
        }
        frame++;
        if(frame == limit)
        {
            frame = 0;
        }
    }

    /**
     * Returns true on every (limit + 1)th call made while neither paused nor hidden;
     * waitFrames(0) fires on each such call. tick is one counter shared by all states and is cleared only when
     * it fires. After a state change, the first wait can therefore end early by whatever count is
     * left over.
     */
    public boolean waitFrames(int limit)
    {
        if(GameCanvas.pauseFlag == 0 && GameCanvas.hidden == 0)
        {
            tick++;
        }
        // After any call tick is at most the limit passed, 6 at most here, because exceeding it
        // resets tick to 0.
        if(tick > limit)
        {
            tick = 0;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Deactivates the actor. act() then returns at once, so the actor is neither drawn nor
     * hit-tested until setPosition() runs again.
     */
    public void stopAct()
    {
        active = false;
    }

    /**
     * Tests the actor against the hero's current attack and, for kinds 3 and 5, against contact.
     * dx and dy are the actor's offsets from GameScreen.posX and posY, and the reach bounds set
     * below use the same terms.
     */
    public void checkHit()
    {
        int dy = y - GameScreen.posY;
        int dx = x - GameScreen.posX;
        int front0 = 0;
        int back0 = 0;
        int front1 = 0;
        int back1 = 0;
        int front2 = 0;
        int back2 = 0;
        int front4 = 0;
        int back4 = 0;
        int front10 = 0;
        int back10 = 0;
        int front11 = 0;
        int back11 = 0;
        // Reach bounds depend on the hero and the attack frame. front0/back0 serve kind 0,
        // front1/back1 kind 1, front2/back2 kind 2, front4/back4 kind 4, front10/back10 kind 10 and
        // front11/back11 kind 11. Frame 3 of phase 2 uses the longer set. Phase 7 fills only front0
        // and back0, which are used for every kind. Any other heroIndex leaves all bounds at 0:
        // phase 2 then never hits, and phase 7 hits only at dx == 0.
        if(GameCanvas.heroIndex == 0)
        {
            if(GameScreen.phase == 2)
            {
                if(GameScreen.frame == 3)
                {
                    front0 = 74;
                    back0 = -70;
                    front1 = 74;
                    back1 = -88;
                    front2 = 68;
                    back2 = -70;
                    front4 = 80;
                    back4 = -94;
                    front10 = 77;
                    back10 = -91;
                    front11 = 75;
                    back11 = -99;
                } else
                {
                    front0 = 50;
                    back0 = -42;
                    front1 = 56;
                    back1 = -70;
                    front2 = 56;
                    back2 = -52;
                    front4 = 50;
                    back4 = -64;
                    front10 = 53;
                    back10 = -61;
                    front11 = 57;
                    back11 = -75;
                }
            } else
            if(GameScreen.phase == 7)
            {
                front0 = 74;
                back0 = -82;
            }
        } else
        if(GameCanvas.heroIndex == 1)
        {
            if(GameScreen.phase == 2)
            {
                if(GameScreen.frame == 3)
                {
                    front0 = 74;
                    back0 = -70;
                    front1 = 74;
                    back1 = -88;
                    front2 = 68;
                    back2 = -70;
                    front4 = 74;
                    back4 = -88;
                    front10 = 77;
                    back10 = -91;
                    front11 = 69;
                    back11 = -87;
                } else
                {
                    front0 = 56;
                    back0 = -46;
                    front1 = 56;
                    back1 = -68;
                    front2 = 56;
                    back2 = -52;
                    front4 = 56;
                    back4 = -70;
                    front10 = 59;
                    back10 = -67;
                    front11 = 57;
                    back11 = -75;
                }
            } else
            if(GameScreen.phase == 7)
            {
                front0 = 62;
                back0 = -61;
            }
        }
        switch(GameScreen.phase)
        {
        case 2:
            // Kinds 0, 1 and 2 are hit when dy is between -8 and 10 and dx sits in a window in front
            // of the hero. Direction 1 needs dx above a small gap and at most the reach; direction
            // -1 is the mirror. Hero 0 deals damage on GameScreen.frame 1 and 3, and hero 1 on
            // frames 1 and 4.
            if(dy <= 10 && dy >= -8)
            {
                if(kind == 0)
                {
                    // Example: hero 0 on GameScreen.frame 1 with direction 1 hits when dx is 9 to
                    // 50. The hit draws effect 109 and calls takeDamage(12), which removes 13
                    // health. On frame 3 the reach grows to 74 and the damage to 16.
                    if(((dx <= front0 && dx > 8) && GameScreen.direction == 1) || ((dx >= back0 && dx < -6) && GameScreen.direction == -1))
                    {
                        // Actors already in state 4 or at 0 health are skipped, so a slide is not
                        // interrupted. The hit repeats on every call made while GameScreen.frame
                        // stays on a damaging value.
                        if(state != 4 && health > 0)
                        {
                            if(GameCanvas.heroIndex == 0)
                            {
                                if(GameScreen.frame == 1 || GameScreen.frame == 3)
                                {
                                    drawEffect(facing, 0, 15, 0);
                                    takeDamage(10 + 2 * GameScreen.frame);
                                }
                            } else
                            if(GameScreen.frame == 1 || GameScreen.frame == 4)
                            {
                                drawEffect(facing, 0, 15, 0);
                                takeDamage(10 + 2 * GameScreen.frame);
                            }
                        }
                    }
                } else
                if(kind == 1)
                {
                    // Kind 1's window on the -1 side starts at dx -23, farther out than kind 0's
                    // -7. Its damage is 8 + 2 × frame.
                    if(((dx <= front1 && dx > 8) && GameScreen.direction == 1) || ((dx >= back1 && dx < -22) && GameScreen.direction == -1))
                    {
                        if(state != 4 && health > 0)
                        {
                            if(GameCanvas.heroIndex == 0)
                            {
                                if(GameScreen.frame == 1 || GameScreen.frame == 3)
                                {
                                    drawEffect(facing, 0, 30, 0);
                                    takeDamage(8 + 2 * GameScreen.frame);
                                }
                            } else
                            if(GameScreen.frame == 1 || GameScreen.frame == 4)
                            {
                                drawEffect(facing, 0, 30, 0);
                                takeDamage(8 + 2 * GameScreen.frame);
                            }
                        }
                    }
                } else
                if(kind == 2)
                {
                    // Kind 2 has the narrowest gap, dx above 2 or below -4, with damage 8 + 2 ×
                    // frame.
                    if(((dx <= front2 && dx > 2) && GameScreen.direction == 1) || ((dx >= back2 && dx < -4) && GameScreen.direction == -1))
                    {
                        if(state != 4 && health > 0)
                        {
                            if(GameCanvas.heroIndex == 0)
                            {
                                if(GameScreen.frame == 1 || GameScreen.frame == 3)
                                {
                                    drawEffect(facing, 0, 15, 0);
                                    takeDamage(8 + 2 * GameScreen.frame);
                                }
                            } else
                            if(GameScreen.frame == 1 || GameScreen.frame == 4)
                            {
                                drawEffect(facing, 0, 15, 0);
                                takeDamage(8 + 2 * GameScreen.frame);
                            }
                        }
                    }
                }
            }
            // Kinds 4, 10 and 11 are tested in phase 2 without the dy test above, using their own
            // ±8 band. Their windows on direction 1 reach past the hero, down to dx -3 for kind 4.
            // Leaving the window or the band clears hitStreak, which never happens here for kinds
            // 0 to 2.
            if(kind == 4)
            {
                if(dy >= -8 && dy <= 8)
                {
                    if(((dx <= front4 && dx > -4) && GameScreen.direction == 1) || ((dx >= back4 && dx < -16) && GameScreen.direction == -1))
                    {
                        if(state != 4 && health > 0)
                        {
                            if(GameCanvas.heroIndex == 0)
                            {
                                if(GameScreen.frame == 1 || GameScreen.frame == 3)
                                {
                                    drawEffect(facing, 0, 30, 0);
                                    // Kind 4 takes 4 + 2 × frame: hero 0 deals 6 or 10 and hero 1
                                    // deals 6 or 12, and takeDamage() adds one to each.
                                    takeDamage(4 + 2 * GameScreen.frame);
                                }
                            } else
                            if(GameScreen.frame == 1 || GameScreen.frame == 4)
                            {
                                drawEffect(facing, 0, 30, 0);
                                takeDamage(4 + 2 * GameScreen.frame);
                            }
                        }
                    } else
                    {
                        hitStreak = 0;
                    }
                } else
                {
                    hitStreak = 0;
                }
            } else
            if(kind == 10)
            {
                if(dy >= -8 && dy <= 8)
                {
                    if(((dx <= front10 && dx > -13) && GameScreen.direction == 1) || ((dx >= back10 && dx < -19) && GameScreen.direction == -1))
                    {
                        if(state != 4 && health > 0)
                        {
                            if(GameCanvas.heroIndex == 0)
                            {
                                if(GameScreen.frame == 1 || GameScreen.frame == 3)
                                {
                                    drawEffect(facing, 0, 30, -6);
                                    // Kind 10 takes 2 + 2 × frame: 4 or 8 from hero 0 and 4 or 10
                                    // from hero 1, before takeDamage() adds one.
                                    takeDamage(2 + 2 * GameScreen.frame);
                                }
                            } else
                            if(GameScreen.frame == 1 || GameScreen.frame == 4)
                            {
                                drawEffect(facing, 0, 30, -6);
                                takeDamage(2 + 2 * GameScreen.frame);
                            }
                        }
                    } else
                    {
                        hitStreak = 0;
                    }
                } else
                {
                    hitStreak = 0;
                }
            } else
            if(kind == 11)
            {
                if(dy >= -8 && dy <= 8)
                {
                    if(((dx <= front11 && dx > -15) && GameScreen.direction == 1) || ((dx >= back11 && dx < -21) && GameScreen.direction == -1))
                    {
                        if(state != 4 && health > 0)
                        {
                            if(GameCanvas.heroIndex == 0)
                            {
                                if(GameScreen.frame == 1 || GameScreen.frame == 3)
                                {
                                    drawEffect(facing, 0, 40, -6);
                                    // Kind 11 takes only 2 × frame: 2 or 6 from hero 0 and 2 or 8
                                    // from hero 1, before takeDamage() adds one.
                                    takeDamage(2 * GameScreen.frame);
                                }
                            } else
                            if(GameScreen.frame == 1 || GameScreen.frame == 4)
                            {
                                drawEffect(facing, 0, 40, -6);
                                takeDamage(2 * GameScreen.frame);
                            }
                        }
                    } else
                    {
                        hitStreak = 0;
                    }
                } else
                {
                    hitStreak = 0;
                }
            }
            break;

        case 7:
            // Phase 7 reaches both sides at once. With hero 0, dx from -82 to 74 within ±8
            // vertically is hit. It bypasses takeDamage(): it takes 10 from kinds 4, 10 and 11 and
            // 30 from every other kind, leaves hitStreak untouched and sets state 4 even when
            // health stays above 0. For fighting kinds that slide then ends in state 0.
            if(dy <= 8 && dy >= -8 && dx <= front0 && dx >= back0 && state != 4 && health > 0)
            {
                if(kind == 4 || kind == 10 || kind == 11)
                {
                    health -= 10;
                } else
                {
                    health -= 30;
                }
                frame = 0;
                state = 4;
            }
            break;
        }
        // Kinds 3 and 5 are tested outside the phase switch, so they are collected in any hero
        // phase. The window depends on heroIndex and GameScreen.direction. Touching kind 3 adds 70
        // through GameScreen.addHealth, kind 5 adds 40, and both then start state 1, in which they
        // heal no more.
        if(kind == 3)
        {
            // Example: hero 0 with direction 1 collects it with dx from -27 to 49 and dy from -6
            // to 12. state 0 is required, so contact counts once.
            if(state == 0 && dy > -7 && dy < 13)
            {
                if(GameCanvas.heroIndex == 0)
                {
                    if((dx < 50 && dx > -28 && GameScreen.direction == 1) || (dx > -40 && dx < 38 && GameScreen.direction == -1))
                    {
                        GameScreen.addHealth(70);
                        state = 1;
                    }
                } else
                if((dx < 50 && dx > -28 && GameScreen.direction == 1) || (dx > -34 && dx < 44 && GameScreen.direction == -1))
                {
                    GameScreen.addHealth(70);
                    state = 1;
                }
            }
        } else
        if(kind == 5 && state == 0 && dy > -7 && dy < 13)
        {
            // Example: hero 0 with direction -1 collects kind 5 with dx from -33 to 37.
            if(GameCanvas.heroIndex == 0)
            {
                if((dx < 44 && dx > -22 && GameScreen.direction == 1) || (dx > -34 && dx < 38 && GameScreen.direction == -1))
                {
                    GameScreen.addHealth(40);
                    state = 1;
                }
            } else
            if((dx < 50 && dx > -22 && GameScreen.direction == 1) || (dx > -28 && dx < 44 && GameScreen.direction == -1))
            {
                GameScreen.addHealth(40);
                state = 1;
            }
        }
    }

    /**
     * Removes amount + 1 health; health is a short, and the compound assignment narrows the sum
     * back to it. At or below 0 the actor starts the death slide in state 4. Otherwise it recoils
     * in state 3, but a hit arriving with hitStreak already 6 forces state 4 and restarts the
     * streak. Example: 30 health and amount 16 leaves 13 and a recoil. Counting surviving hits
     * with no reset from checkHit(), hits one to six recoil and the seventh slides, leaving
     * hitStreak at 1, so later forced slides come every sixth hit.
     */
    public void takeDamage(int amount)
    {
        // ~amount is -(amount + 1)
        health += ~amount;
        if(health <= 0)
        {
            frame = 0;
            state = 4;
        } else
        {
            if(hitStreak < 6)
            {
                frame = 0;
                state = 3;
            } else
            {
                hitStreak = 0;
                frame = 0;
                state = 4;
            }
            hitStreak++;
        }
    }

    /**
     * Draws effect 109 at x + offsetX when dir is 1 and at x + mirroredOffsetX otherwise. Callers
     * pass facing and 0, so the effect sits at x when facing 1 and is shifted by mirroredOffsetX
     * when facing -1.
     */
    public void drawEffect(int dir, int offsetX, int mirroredOffsetX, int offsetY)
    {
        if(dir == 1)
        {
            GameCanvas.drawAnimFrame(x + offsetX, y + 6 + offsetY, facing, 109, 0);
        } else
        {
            GameCanvas.drawAnimFrame(x + mirroredOffsetX, y + 6 + offsetY, facing, 109, 0);
        }
    }

    /**
     * Position in the same coordinates as GameScreen.posX and posY. The state 4 slides add their
     * final sprite offset to x.
     */
    int x;
    int y;
    /**
     * Either 1 or -1. It is set to 1 when the hero is at or below x, and with 1 the approach and
     * patrol steps lower x.
     */
    int facing;
    /**
     * These flags gate each step in approachHero() and approachHeroClose(); the code here only
     * ever sets them true.
     */
    boolean canMoveUp;
    boolean canMoveDown;
    boolean canMoveLeft;
    boolean canMoveRight;
    /**
     * Lowered by takeDamage() and phase 7 hits. For fighting kinds, reaching 0 or below leads
     * through state 4 to stopAct().
     */
    short health;
    short group;
    /**
     * Selects the branch in act() and the reach and damage in checkHit(). Kinds 0 to 5, 10 and 11
     * have branches in act().
     */
    short kind;
    /**
     * The animation step within the current state, cycled by advanceFrame(). Strike and slide
     * states test it to decide when a hit lands or the state ends.
     */
    byte frame;
    /**
     * The counter behind waitFrames(), shared by every state.
     */
    byte tick;
    /**
     * Surviving hits counted toward a forced slide; see takeDamage().
     */
    byte hitStreak;
    /**
     * x minus GameScreen.posX, saved when the hero is within 8 pixels vertically. Several states
     * test the saved value rather than a fresh one.
     */
    int dist;
    /**
     * Set by setPosition() and cleared by stopAct(); act() does nothing while it is false.
     */
    boolean active;
    /**
     * Set every call in recoil and slide states. It is cleared by act() after 20 set calls in a
     * row, and when kinds 1 and 2 start a strike.
     */
    boolean barVisible;
    /**
     * Counts state 1 calls for kinds 4, 10 and 11 and is cleared by flip(). Below 8, 12 or 16
     * those kinds follow the hero; at or above it they patrol.
     */
    int moveCount;
    /**
     * Fighting kinds: 0 watches, 1 walks or patrols, 2 strikes, 3 recoils and 4 slides. Kinds 3
     * and 5: 0 is shown and 1 is blinking out.
     */
    byte state;
    /**
     * Counts slide passes and blinks in state 4, and blink calls in kinds 3 and 5. It is cleared
     * when each of these finishes.
     */
    byte subFrame;
    /**
     * The lapse counter for barVisible, advanced at the start of act().
     */
    byte barTimer;
    /**
     * Patrol leg length counted down by countdown(): 7 at first, then 14 or 28.
     */
    byte timer;
    /**
     * Calls left before tickAction() starts a walk: 18 at first, then 24, lowered by 1, 2 or 3 per
     * call.
     */
    byte cooldown;
    /**
     * Set to 1 when a patrol leg ends, so the next tickAction() refill also turns the actor. It is
     * cleared when used.
     */
    byte nextMode;
    boolean wasHit;
    /**
     * Written in state 0 inside the strike window: x + 2 when facing 1, x - 2 otherwise.
     */
    int lastX;
}

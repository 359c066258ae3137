/**
 * Runs one hazard per instance: init places it, and update, called each frame, draws a sprite
 * chosen by kind and tests targets through checkHit. Kinds 3, 5 and 7 test only the player, and a
 * match calls trigger, which sets the shared alerted flag and, when certain Level.stateFlags bits
 * are set, kills the player and deactivates the shooter. Kinds 6, 8 and 9 test the player and
 * every NPC and clear Game or NPC movement flags. Once hits is non-zero, update hands these kinds
 * to advanceStep, which plays a twelve-step animation, restores the player's lanes and then either
 * deactivates the shooter or turns it into kind 7.
 */
public class Shooter
{
    
    Sprite sprite;
    /**
     * Cleared by trigger or at the end of advanceStep; while false, update draws nothing and tests
     * nothing.
     */
    boolean active;
    /**
     * Selects the sprite, the box sizes and the behaviour in update and checkHit; values without a
     * case draw nothing and never call checkHit, and advanceStep can change the value to 7.
     */
    short kind;
    int posX;
    int posY;
    int height;
    int layer;
    /** Hit count; once non-zero the beam is replaced by the step animation */
    byte hits;
    /** Set once any shooter has triggered */
    static boolean alerted = false;
    /**
     * Counts advanceStep calls from 0: values 0 to 11 choose the frame, and reaching 12 ends the
     * sequence.
     */
    int step; // animation step after the beam is disabled

    public void init(short posX, short y, short kind, short height, short layer)
    {
        this.posX = posX;
        // Example: y = 100 stores posY = 107, so the kind 3 sprite is drawn at 107 + 38 = 145.
        this.posY = y + 2 + 5;
        this.kind = kind;
        this.height = height;
        this.layer = layer;
        hits = 0;
        active = true;
    }

    /**
     * Draws the shooter for its kind, runs checkHit on the player (and on NPCs for kinds 6, 8 and
     * 9), then applies the state-7 hit test.
     */
    public void update()
    {
        // dy is an absolute distance, but dx keeps its sign and is positive when the player has a
        // smaller x than the shooter.
        int dy = Math.abs(posY - Game.playerY);
        int dx = posX - Game.playerX;
        
        int rangeFront = 0;
        int rangeBack = 0;
        
        // With displayMode 0, a player at dx = 42 counts and one at dx = -36 does not, because the
        // back bound is exclusive. For any mode other than 0, 1 or 2, both bounds stay 0, so dx <=
        // 0 and dx > 0 cannot both hold.
        if (Level.displayMode == 0) {
            rangeFront = 44 - 2;
            rangeBack = -34 - 2;
        } 
        else if (Level.displayMode == 1) {
            rangeFront = 46 + 2;
            rangeBack = -34 - 2;
        } 
        else if (Level.displayMode == 2) {
            rangeFront = 78 - 2;
            rangeBack = -78 - 2;
        }
        
        if (active) {
            switch (kind) {
                case 3:
                    // Kinds 3, 5 and 7 test only the player, so NPCs pass them untouched.
                    Level.drawSprite(posX, posY + 39 - 1, 1, 143, 0);
                    checkHit(posX, Game.playerX, posY, Game.playerY, 1, 0);
                    break;
                case 5:
                    Level.drawSprite(posX, posY + 39 - 2, 1, 144, 0);
                    checkHit(posX, Game.playerX, posY, Game.playerY, 1, 0);
                    break;
                case 6:
                    // While hits is 0, the beam is drawn and blocks the player and each NPC. After
                    // a hit, every later update advances the animation instead, so this shooter
                    // tests no collisions.
                    if (hits == 0) {
                        Level.drawSprite(posX, posY + 23 - 2, 1, 145, 0);
                        // Same sprite drawn mirrored
                        Level.drawSprite(posX, posY + 23 - 2, -1, 145, 0);
                        checkHit(posX, Game.playerX, posY, Game.playerY, 1, 0);
                        // Side 2 makes checkHit write the flags of NPC k rather than Game's.
                        for (int k = 0; k < Level.npcCount; k++) {
                            checkHit(posX, Level.npcs[k].x, posY, Level.npcs[k].y, 2, k);
                        }
                    } else {
                        advanceStep();
                    }
                    break;
                case 7:
                    Level.drawSprite(posX, posY + 45 - 1, 1, 146, 0);
                    checkHit(posX, Game.playerX, posY, Game.playerY, 1, 0);
                    break;
                case 8:
                    if (hits == 0) {
                        Level.drawSprite(posX, posY + 38 - 2, 1, 147, 0);
                        checkHit(posX, Game.playerX, posY, Game.playerY, 1, 0);
                        for (int k = 0; k < Level.npcCount; k++) {
                            checkHit(posX, Level.npcs[k].x, posY, Level.npcs[k].y, 2, k);
                        }
                    } else {
                        advanceStep();
                    }
                    break;
                case 9:
                    if (hits == 0) {
                        Level.drawSprite(posX, posY + 32 - 2, 1, 148, 0);
                        checkHit(posX, Game.playerX, posY, Game.playerY, 1, 0);
                        for (int k = 0; k < Level.npcCount; k++) {
                            checkHit(posX, Level.npcs[k].x, posY, Level.npcs[k].y, 2, k);
                        }
                    } else {
                        advanceStep();
                    }
                    break;
            }

            // Player in state 7 within range counts as a hit
            if (Game.playerState == 7 && dy < 16) {
                // This runs after the switch, so a hit counted here changes what kinds 6, 8 and 9
                // draw only on the next update; update reads hits only for those kinds.
                if (dx <= rangeFront && dx > rangeBack) {
                    hits++;
                }
            }
        }
    }
    /**
     * Collision check between the shooter and a target.
     *
     * @param px    shooter X
     * @param ox    target X (player or NPC)
     * @param py    shooter Y
     * @param oy    target Y
     * @param side  1 for the player, 2 for an NPC
     * @param npcIndex NPC index, 0 for the player
     */
    public void checkHit(int px, int ox, int py, int oy, int side, int npcIndex)
    {
        // Offsets are shooter minus target, so dx > 0 means the target has a smaller x and dy > 0
        // a smaller y. Within a case, a break ends the tests at the first matching box, so earlier
        // boxes take priority.
        switch(kind)
        {
            case 3: {

                int dy = py - oy;
                int dx = px - ox;
                // Example: a player facing 1 at dy = 0 triggers at dx = 29 but not at dx = 30. The
                // break then stops the wider box below from being tried.
                if ((side == 1) && dy < 9 + 4 && dy > -9 - 2)
                {
                    if (Game.facing == 1)
                    {
                        if (dx < 30 && dx > -30)
                        {
                            trigger(70);
                        }
                        break;
                    }
                    // Any facing other than 1 uses a box shifted toward positive dx: dx = 47
                    // triggers, and dx = -18 does not.
                    if (dx < 44 + 4 && dx > -18)
                    {
                        trigger(70);
                        break;
                    }
                }
                break;
            }

            case 7: {
                int dy = py - oy;
                int dx = px - ox;
                // Kind 7 has the narrowest vertical band, dy -10 to 8, and its second box covers
                // dx 0 through 41.
                if (side == 1 && dy < 9 && dy > -9 - 2)
                {
                    if (Game.facing == 1)
                    {
                        if (dx < 36 && dx > -18)
                        {
                            trigger(15);
                        }
                        break;
                    }
                    if (dx < 42 && dx >= 0)
                    {
                        trigger(15);
                        break;
                    }
                }
                break;
            }

            case 5: {
                int dy = py - oy;
                int dx = px - ox;
                // Kind 5 has the tallest band, dy -10 to 16, and passes 40 to trigger, where kind
                // 3 passes 70 and kind 7 passes 15.
                if (side == 1 && dy < 17 && dy > -9 - 2)
                {
                    if (Game.facing == 1)
                    {
                        if (dx < 34 && dx > -26)
                        {
                            trigger(40);
                        }
                        break;
                    }
                    if (dx < 44 + 2 && dx > -14)
                    {
                        trigger(40);
                        break;
                    }
                }
                break;
            }

            case 6: {

                int dy = py - oy;
                int dx = px - ox;
                // The player's vertical box has no break after it, so the side tests below can
                // also clear a horizontal lane in the same call.
                if (side == 1)
                {
                    if (dx < 32 && dx > -22)
                    {
                        // dy from 2 to 8 fits both bands, and the else-if gives it to canMoveUp
                        // only.
                        if (dy <= 6 + 2 && dy > -16)
                        {
                            // blocked upper lane
                            Game.canMoveUp = false;
                            // Pressing into the blocked side in state 2 with moveFlag 1 counts a
                            // hit, which switches update to advanceStep on the next frame.
                            if (Game.playerState == 2 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                        }
                        else if(dy > 1 && dy < 18 + 2)
                        {
                            // blocked lower lane
                            Game.canMoveDown = false;
                            if(Game.playerState == 2 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                        }
                    }
                    // Example: dx = 10 and dy = 0 clears both canMoveUp and canMoveRight. For dx 3
                    // to 7 the right test matches first, so the left test is not reached.
                    if (dy < 12 + 2 && dy > -10)
                    {
                        if (dx <= 36 + 2 && dx > 2)
                        {
                             // blocked right lane
                            Game.canMoveRight = false;
                            if(Game.playerState == 2 && Game.facing == 1 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        if (dx >= -28 && dx < 8)
                        {
                            // blocked left lane
                            Game.canMoveLeft = false;
                            if(Game.playerState == 2 && Game.facing == -1 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                    }
                    break;
                }
                // NPC up and down use separate ifs, so one NPC can lose both lanes. The break
                // means the side tests below see only dx outside -21 to 31.
                if(dx < 32 && dx > -22)
                {
                    if(dy <= 6 + 2 && dy > -16)
                    {
                        Level.npcs[npcIndex].canMoveUp = false;
                    }
                    if(dy > 1 && dy < 18 + 2)
                    {
                        Level.npcs[npcIndex].canMoveDown = false;
                    }
                    break;
                }
                // Because of that break, only dx = 32 clears canMoveRight and only dx = -22 clears
                // canMoveLeft here.
                if (dy < 12 + 2 && dy > -10)
                {
                    if(dx <= 32 && dx > 2)
                    {
                        Level.npcs[npcIndex].canMoveRight = false;
                    }
                    if(dx >= -22 && dx < 8)
                    {
                        Level.npcs[npcIndex].canMoveLeft = false;
                    }
                    break;
                }
                break;
            }

            case 8: {
                int dy = py - oy;
                int dx = px - ox;
                // Kind 8 splits on the sign of dy: negative clears up, positive clears down, and
                // dy = 0 clears neither. Each path breaks, so a target in this box is never
                // side-tested.
                if(side == 1)
                {
                    if(dx < 34 && dx > -32)
                    {
                        if (dy < 0 && dy > -16)
                        {
                            // blocked upper lane
                            Game.canMoveUp = false;
                            if (Game.playerState == 2 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        else if (dy > 0 && dy < 16)
                        {
                            // blocked lower lane
                            Game.canMoveDown = false;
                            if(Game.playerState == 2 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        break;
                    }
                    // Reached only for dx of 34 or more or -32 or less, so right covers dx 34 to
                    // 38 and left covers -37 to -32.
                    if (dy < 12 && dy > -12)
                    {
                        if (dx <= 38 && dx > -6)
                        {
                            // blocked right lane
                            Game.canMoveRight = false;
                            if (Game.playerState == 2 && Game.facing == 1 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        if(dx > -38 && dx < -0 - 0)
                        {
                            // blocked left lane
                            Game.canMoveLeft = false;
                            if(Game.playerState == 2 && Game.facing == -1 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                    }
                    break;
                }
                // NPC rules follow the player's without counting hits; the side tests below again
                // see only dx outside -31 to 33, so right clears only at dx = 34.
                if (dx < 34 && dx > -32)
                {
                    if(dy < 0 && dy > -16)
                    {
                        Level.npcs[npcIndex].canMoveUp = false;
                    }
                    if(dy > 0 && dy < 16)
                    {
                        Level.npcs[npcIndex].canMoveDown = false;
                    }
                    break;
                }
                if (dy < 12 && dy > -12) {

                    if (dx <= 34 && dx > -6)
                    {
                        Level.npcs[npcIndex].canMoveRight = false;
                    }
                    if (dx > -38 && dx < 0 - 0)
                    {
                        Level.npcs[npcIndex].canMoveLeft = false;
                    }
                    break;
                }
                break;
            }
            case 9: {

                int dy = py - oy;
                int dx = px - ox;
                // dy = 2 fits neither vertical band, so a target at that offset keeps both up and
                // down.
                if (side == 1)
                {
                    if (dx < 32 && dx > -16)
                    {
                        if(dy < 2 && dy > -14)
                        {
                            // upper lane blocked
                            Game.canMoveUp = false;
                            if(Game.playerState == 2 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        else if(dy > 2 && dy < 14)
                        {
                            // lower lane
                            Game.canMoveDown = false;
                            if(Game.playerState == 2 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        break;
                    }
                    // As in kind 8, these tests follow a box that breaks out, so right covers dx
                    // 32 to 38 and left covers -24 to -16.
                    if (dy < 10 && dy > -10)
                    {
                        if(dx <= 38 && dx > 8)
                        {
                            // block right lane
                            Game.canMoveRight = false;
                            if(Game.playerState == 2 && Game.facing == 1 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                        if (dx >= -24 && dx < 8)
                        {
                            // block left lane
                            Game.canMoveLeft = false;
                            if (Game.playerState == 2 && Game.facing == -1 && Game.moveFlag == 1)
                            {
                                hits++;
                            }
                            break;
                        }
                    }
                    break;
                }
                // This NPC box has no break, so an NPC can lose a vertical and a horizontal lane
                // in one call. Its bands are narrower than the player's: dy -11 to 1 for up, -5 to
                // 7 for the sides.
                if(dx < 32 && dx > -16)
                {
                    // NPC upper lane disabled
                    if(dy < 2 && dy > -12)
                    {
                        Level.npcs[npcIndex].canMoveUp = false;
                    }
                    if(dy > 2 && dy < 14)
                    {
                        Level.npcs[npcIndex].canMoveDown = false;
                    }
                }
                if (dy < 8 && dy > -6)
                {
                    if (dx <= 32 && dx > 8)
                    {
                        // NPC right lane disabled
                        Level.npcs[npcIndex].canMoveRight = false;
                    }
                    if (dx >= -16 && dx < 8)
                    {
                        Level.npcs[npcIndex].canMoveLeft = false;
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the alert flag and, if the level flags allow it, hits the player.
     *
     * @param mode value passed on to the player hit
     */
    public void trigger(int mode)
    {
        // alerted is set on every call, even when the flags do not allow the kill. Either bit 32
        // or bit 16384 enables the kill, which sets playerState 8 and deactivates this shooter so
        // it stops drawing and testing.
        alerted = true;
        if ((Level.stateFlags & 32) != 0 || (Level.stateFlags & 16384) != 0)
        {
            Game.playerState = 8;
            active = false;
            Game.killPlayer(mode);
        }
    }

    public void advanceStep()
    {
        // step selects the frame before it is incremented. Steps 0 to 1 draw two sprites and 2 to
        // 3 draw one; 4, 5, 7, 9 and 11 draw another, and 6, 8 and 10 draw nothing, so the last
        // frame blinks.
        switch (step)
        {
            case 0:
            case 1:
                Level.drawSprite(posX, posY + 30, 1, 142, 0);
                Level.drawSprite(posX, posY + 27, 1, 139, 0);
                break;
            case 2:
            case 3:
                Level.drawSprite(posX, posY + 30 + 6, 1, 141, 0);
                break;
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
                Level.drawSprite(posX, posY + 30 + 15, 1, 140, 0);
                break;
        }
        // The four player lanes are set true once, on the first animation call; this instance
        // clears none again because checkHit is skipped while hits is non-zero.
        if (step == 0)
        {
            // restore blocked lanes
            Game.canMoveDown = true;
            Game.canMoveLeft = true;
            Game.canMoveUp = true;
            Game.canMoveRight = true;
        }
        step++;
        // After the step-3 frame, the test passes when nextInt() % 6 is 1 or -1. The shooter then
        // restarts as kind 7 with step 0 and, because update ignores hits for kind 7, tests the
        // player again and can trigger.
        if (step == 4 && Math.abs(Level.random.nextInt() % 6) == 1) {
            step = 0;
            kind = 7;
            return;
        }
        // Otherwise the call that drew step 11 takes step to 12, the shooter goes inactive, and
        // step returns to 0.
        if (step > 11)
        {
            active = false;
            step = 0;
        }
    }
    
    
}

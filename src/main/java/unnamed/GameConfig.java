/*
 * Simulates the player vehicle on a tiled height map using 16.16 fixed-point positions and yaw.
 * Each frame, applyControls turns the key mask into per-slot hold times, and updatePhysics turns
 * those into turn rate, speed, fuel use and heading. updateForecast and steerAround then test the
 * next position against the terrain, either sliding the vehicle along an obstacle or stopping it.
 * Hits from terrain, sprites and pickups add damage per side in static arrays shared by all
 * instances, and level changes raise random faults that weaken steering, thrust, fuel economy and
 * firing. Missiles sit in a ring of ten slots and are advanced after physics.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameConfig {
    // Render/heading
    public int fixedX, fixedY;
    public int cellX, cellY;
    /**
     * Tile indices, cellX >> track.shift, passed to track.loadTile for sprite collisions.
     */
    public int gridX, gridY;
    /**
     * AND-ing a position with its mask keeps it between 0 and (track size << 21) - 1.
     */
    public int maskX, maskY;
    /**
     * yawFixed is the heading in 16.16 degrees and is not normalised; headingDeg is its integer
     * part reduced to 0..359.
     */
    public int altitude, yawFixed, tilt, headingDeg;
    /**
     * Collisions push yawTarget away from yawFixed; the end of updatePhysics pulls the two back
     * together.
     */
    public int yawTarget;
    public int renderYaw, offsetX, offsetY;

    /**
     * turnRate changes yaw by (turnRate * frameDelta) >> 9 per frame.
     */
    public int speed, turnRate;
    // Tuning
    public int forwardThrust, reverseThrust;
    public int maxSpeed, minSpeed;
    public int steerGain, turnDamping;
    public int maxTurnRate, minTurnRate;

    /**
     * Static, so every instance shares it; loadProfile refreshes it from the world.
     */
    public static int baseAltitude;
    // Fuel
    public int fuel = 65536, maxFuel = 65536, fuelRefill = 24576;
    /**
     * Indexed by faultLevels[1], so that fault raises fuel use; setDifficulty rewrites all three
     * entries.
     */
    public int[] burnRates = {1024, 1280, 1536};

    public int sampleCount;
    /**
     * Twelve probe points on a 5-cell circle, 30 degrees apart; rotatedDx/Dy hold them turned to
     * renderYaw, and sampleDepth holds how far ground plus radius reaches above altitude.
     */
    public int[] sampleSin, sampleCos, sampleRadius;
    public int[] rotatedDx, rotatedDy, sampleDepth;
    // Samples
    public long now, lastUpdate;
    public int frameDelta;
    /**
     * Per-slot state: 0 idle, 1 started at sampleStart, 2 held all frame, 3 released at sampleEnd.
     * Slots 2, 4, 6 and 8 are up, left, right and down, and 5 is fire.
     */
    public int[] sampleState = new int[11], sampleTime = new int[11];
    public long[] sampleStart = new long[11], sampleEnd = new long[11];
    /**
     * Signed hold time in ms from the slot layout; positive longitudinal means forward, positive
     * lateral means right.
     */
    public int lateralSlip, longitudinalSlip;
    public boolean wrecked;
    /**
     * Keys 1 and 3 add a sideways component at 60 degrees to the probe movement in updateForecast.
     */
    public boolean leftHeld, rightHeld = false;

    // Scene
    public MainCanvas game;
    public TileSet track;
    public int camHeight;
    public boolean firstFrame = true;
    public boolean fireRequested;

    // Misc
    public int boostTimer = 0;
    /**
     * cachedYawIndex starts at -1000 so the first updateRotation call recomputes. yawKick decays
     * as a sign-flipping wobble. pushBack is speed removed after terrain contact.
     */
    public int cachedYawIndex = -1000, clearance, yawKick = 0, pushBack = 0;
    public int probeX, probeY, maxYawOffset;

    // Missiles
    public Missile[] shots = new Missile[10];
    /**
     * shotIndex is the next ring slot and wraps at 10, replacing the oldest missile; shotCooldown
     * is in the same ms units as MainCanvas.elapsedTime.
     */
    public int shotIndex = 0, shotCooldown = 800, lastShotTime;

    /**
     * Static, shared across instances, and cut by fault 3 in raiseFault.
     */
    public static int ammo;

    // Damage
    public int hitDamage = 65536, blastDamage = 8192, blockDamage = 49152;
    public boolean warning = false;
    /**
     * warnTimer counts ms since a warning started at 64; warnLevel is warnTimer >> 7.
     */
    public int warnTimer = 0, warnLevel = 0;
    /**
     * Fault levels 0..2: 0 jitters steering, 1 selects the burn rate, 2 resets HUD lamps at level
     * 2, 3 limits firing and ammo, 4 scales thrust and steering.
     */
    public byte[] faultLevels = new byte[5];
    public boolean[] faultChanged = new boolean[5];
    /**
     * Maps an octant pair (q >> 1) to the damage side index used by damageAccum.
     */
    public int[] damageSides = {0, 1, 3, 2};
    /**
     * Static, so damage persists across instances until reset clears it.
     */
    public static int[] damageAccum = new int[4];
    public static byte[] damageLevel = new byte[4];
    public boolean[] damageMarked = new boolean[4];
    /**
     * Accumulated damage per level on one side; three levels wreck the vehicle.
     */
    public int damageThreshold = 65536;

    /**
     * Any exception thrown while placing the vehicle is swallowed, which leaves the fields at
     * their defaults.
     */
    public GameConfig(MainCanvas game, int difficulty) {
        this.game = game;
        track = MainCanvas.tileSet;
        maskX = (track.width << 21) - 1;
        maskY = (track.height << 21) - 1;
        try {
            int x = MainCanvas.world.startX, y = MainCanvas.world.startY;
            // Starting yaw points from the start cell toward the world's next point.
            int yaw = MathTable.angleTo(MainCanvas.world.nextX - x, MainCanvas.world.nextY - y);
            // The altitude argument is the static baseAltitude as it stands before loadProfile
            // sets it from the world.
            placeAt(1, x << 16, y << 16, baseAltitude, yaw << 16, 0);
            // reset then overrides what placeAt set for camHeight (to 40), fuel, speed and tilt.
            // setDifficulty comes last, so the burn rates it writes stay in force.
            reset();
            setDifficulty(difficulty);
        } catch (Exception e) {
        }
    }

    /**
     * Sets tuning, sample geometry and position. x, y and yaw are 16.16 values, and the position
     * is masked to the track extent.
     */
    private void placeAt(int profile, int x, int y, int alt, int yaw, int spd) {
        ammo = MainCanvas.world.startAmmo;
        lastUpdate = System.currentTimeMillis();
        wrecked = false;
        camHeight = alt;
        loadProfile(profile);
        initSamples();
        clearSamples();
        fixedX = x & maskX;
        fixedY = y & maskY;
        cellX = fixedX >> 16;
        cellY = fixedY >> 16;
        altitude = alt;
        yawFixed = yaw;
        yawTarget = yaw;
        headingDeg = yawFixed >> 16;
        // Java's % keeps the sign, so a negative yaw such as -30 degrees gives -30, which becomes
        // 330.
        headingDeg %= 360;
        if (headingDeg < 0) headingDeg += 360;
        speed = spd;
        turnRate = 0;
        tilt = 0;
    }

    /**
     * Puts the vehicle at cell (696, 1848) facing 45 degrees with preset faults and damage levels
     * and two thirds of full fuel; speed and the static damage accumulators are left as they are.
     */
    public final void resetToStart() {
        faultLevels[1] = 2;
        faultLevels[3] = 1;
        damageLevel[1] = 1;
        damageLevel[3] = 2;
        fuel = maxFuel * 2 / 3;
        cellX = 696;
        cellY = 1848;
        fixedX = cellX << 16;
        fixedY = cellY << 16;
        headingDeg = 45;
        yawFixed = headingDeg << 16;
    }

    private void clearSamples() {
        for (int i = 0; i < 11; i++) {
            sampleState[i] = 0;
            sampleTime[i] = 0;
        }
    }

    /**
     * Only profile 1 sets values; any other profile leaves every tuning field unchanged.
     */
    private void loadProfile(int profile) {
        switch (profile) {
            case 1:
                forwardThrust = 1536;
                reverseThrust = 2560;
                maxSpeed = 24576;
                minSpeed = -10240;
                baseAltitude = MainCanvas.world.startAltitude;
                steerGain = 3328;
                turnDamping = 1536;
                maxTurnRate = 2621440;
                minTurnRate = -2621440;
                Util.randomSpread(768);
                break;
            default:
                break;
        }
    }

    /**
     * Only keys 1 and 3 matter; keyReleased clears the same flags.
     */
    public final void keyPressed(int k) {
        switch (k) {
            case Canvas.KEY_NUM1:
                leftHeld = true;
                return;
            case Canvas.KEY_NUM3:
                rightHeld = true;
                return;
        }
    }

    public final void keyReleased(int k) {
        switch (k) {
            case Canvas.KEY_NUM1:
                leftHeld = false;
                return;
            case Canvas.KEY_NUM3:
                rightHeld = false;
                return;
        }
    }

    public final void applyControls(int mask) {
        // Slot 10 is not cleared here, so a state set there by other code persists.
        for (int i = 0; i < 10; i++) sampleState[i] = 0;
        // The first call only clears the slots and skips physics, so the first real frame measures
        // time from the placement time set by placeAt.
        if (firstFrame) {
            firstFrame = false;
            return;
        }
        if ((mask & GameCanvas.UP_PRESSED) != 0) sampleState[2] = 2;
        if ((mask & GameCanvas.LEFT_PRESSED) != 0) sampleState[4] = 2;
        if ((mask & GameCanvas.RIGHT_PRESSED) != 0) sampleState[6] = 2;
        if ((mask & GameCanvas.DOWN_PRESSED) != 0) sampleState[8] = 2;
        if ((mask & GameCanvas.FIRE_PRESSED) != 0) {
            sampleState[5] = 2;
            fireRequested = true;
        }
        // Exceptions from physics or shots are logged with a message and the frame continues.
        try {
            updatePhysics();
            updateShots();
        } catch (Exception e) {
            Util.logError(e, "Blad pojazdu");
        }
    }

    /**
     * Used without physics: it snaps altitude to baseAltitude, then lets the camera climb 5 units
     * per call toward it.
     */
    public final void updateCamera() {
        altitude = baseAltitude;
        MainCanvas.world.checkPosition(cellX, cellY);
        if (camHeight < altitude) {
            camHeight += 5;
            altitude = camHeight;
        }
    }

    /**
     * frameDelta is clamped to 1..200 ms so a stall cannot make one huge step and a zero gap still
     * moves.
     */
    private void updateSamples() {
        now = System.currentTimeMillis();
        frameDelta = (int) (now - lastUpdate);
        if (frameDelta > 200) frameDelta = 200;
        if (frameDelta < 1) frameDelta = 1;
        for (int i = 0; i <= 10; i++) {
            switch (sampleState[i]) {
                case 0:
                    sampleTime[i] = 0;
                    break;
                case 1:
                    sampleTime[i] = (int) (now - sampleStart[i]);
                    sampleState[i] = 2;
                    break;
                case 2:
                    sampleTime[i] = frameDelta;
                    break;
                case 3:
                    sampleTime[i] = (int) (sampleEnd[i] - lastUpdate);
                    sampleState[i] = 0;
                    break;
            }
        }
        // With only up held for a 50 ms frame, slot 2 reads 50, so longitudinalSlip is 50. Left
        // and right held together give a lateralSlip of 0.
        longitudinalSlip = sampleTime[10] + sampleTime[1] + sampleTime[2] + sampleTime[3]
                - (sampleTime[0] + sampleTime[7] + sampleTime[8] + sampleTime[9]);
        lateralSlip = sampleTime[3] + sampleTime[6] + sampleTime[9]
                - (sampleTime[1] + sampleTime[4] + sampleTime[7]);
        // Only lateral input is clamped to one frame's worth; longitudinal can sum several slots.
        if (lateralSlip > frameDelta) lateralSlip = frameDelta;
        if (lateralSlip < -frameDelta) lateralSlip = -frameDelta;
        lastUpdate = now;
    }

    private void updatePhysics() {
        updateSamples();
        // With no steering input, turnRate returns toward zero by frameDelta * turnDamping without
        // crossing it.
        if (lateralSlip == 0) {
            if (turnRate > 0) {
                turnRate -= frameDelta * turnDamping;
                if (turnRate < 0) turnRate = 0;
            } else if (turnRate < 0) {
                turnRate += frameDelta * turnDamping;
                if (turnRate > 0) turnRate = 0;
            }
        }
        // Fault 4 weakens steering and thrust together: levels 0, 1, 2 give 8, 6, 4 eighths.
        int g = 8 - faultLevels[4] * 2;
        // Left held for 50 ms with no fault 4: -50 * 3328 * 8 >> 3 = -166400. The limit is 2621440
        // (40 << 16).
        turnRate += (lateralSlip * steerGain * g) >> 3;
        if (faultLevels[0] == 1) turnRate += Util.randomSpread(5) << 16;
        if (faultLevels[0] == 2) turnRate += Util.randomSpread(7) << 16;
        if (turnRate > maxTurnRate) turnRate = maxTurnRate;
        if (turnRate < minTurnRate) turnRate = minTurnRate;
        // Forward thrust applies only outside the post-collision boostTimer window or at no more
        // than quarter speed; otherwise, and for braking or reverse, the reverseThrust coefficient
        // applies. Example: 50 ms forward gives (50*1536*8) >> 10 = 600.
        if (longitudinalSlip > 0 && (boostTimer <= 0 || speed <= maxSpeed >> 2))
            speed += (longitudinalSlip * forwardThrust * g) >> 10;
        else
            speed += (longitudinalSlip * reverseThrust * g) >> 10;
        if (boostTimer > 0) boostTimer -= frameDelta;
        if (speed > maxSpeed) speed = maxSpeed;
        if (speed < minSpeed) speed = minSpeed;
        // Burn scales from 8 at rest to 16 at maxSpeed. Rate 1024 over 50 ms burns 25 at rest and
        // 50 at full speed, so 65536 fuel lasts about 65 s flat out.
        fuel -= (burnRates[faultLevels[1]] * (8 + (8 * speed) / maxSpeed) * frameDelta) >> 14;
        // At the limit of 2621440 and 50 ms this is 256000, just under 4 degrees per frame.
        yawFixed -= (turnRate * frameDelta) >> 9;
        headingDeg = yawFixed >> 16;
        headingDeg %= 360;
        if (headingDeg < 0) headingDeg += 360;
        yawTarget -= (turnRate * frameDelta) >> 9;
        renderYaw = yawTarget;
        // The wobble flips sign and shrinks by 2 each frame: 10, -8, 6, -4, 2, 0.
        yawKick = yawKick > 1 ? -yawKick + 2 : (yawKick < -1 ? -yawKick - 2 : 0);
        // updateForecast fills probeX/probeY, pushBack and renderYaw before the position is
        // committed below.
        updateForecast();
        speed -= pushBack;
        // tilt is -(speed << 7) going forward, floored at -1638400 (reached at speed 12800), and
        // -(speed << 6) in reverse.
        if (speed > 0) {
            tilt = -(speed << 7);
            if (tilt < -1638400) tilt = -1638400;
        } else {
            tilt = -(speed << 6);
        }
        altitude = baseAltitude;
        // The probed position becomes the real one, masked back into the track range.
        fixedX = probeX;
        fixedX &= maskX;
        cellX = fixedX >> 16;
        gridX = cellX >> track.shift;
        fixedY = probeY;
        fixedY &= maskY;
        cellY = fixedY >> 16;
        gridY = cellY >> track.shift;
        MainCanvas.world.checkPosition(cellX, cellY);
        // On empty fuel, time out or a wreck, the camera sinks 5 per frame until it is within 5 of
        // the ground and track base height, and only then is onFail called. The messages are
        // reissued every frame.
        if (fuel < 0 || Level.timeLeft < 0 || wrecked) {
            if (camHeight >= track.heightAt(cellX, cellY) + 5 && camHeight >= track.baseHeight + 5) {
                camHeight -= 5;
                altitude = camHeight;
            } else {
                game.timetableScreen.onFail();
            }
            if (fuel < 0) MainCanvas.showMessage(Strings.noFuel, 500, 0, 13434777, true);
            if (Level.timeLeft < 0) MainCanvas.showMessage(Strings.noTime, 500, 0, 13434777, true);
        } else if (camHeight < altitude) {
            camHeight += 5;
            altitude = camHeight;
        }
        // renderYaw includes any deflection from steerAround; tile sprites may push yawTarget
        // further.
        yawTarget = renderYaw;
        Tile t;
        if ((t = track.loadTile(gridX, gridY)) != null) collideWith(t);
        int diff;
        // Within 5 degrees both meet at the midpoint, e.g. a 4-degree gap leaves both 2 degrees
        // from yawTarget's old value. Under 48 degrees each closes a quarter; beyond that each
        // moves 16 degrees.
        if ((diff = yawTarget - yawFixed) != 0)
            if (diff > -327680 && diff < 327680) {
                yawTarget -= diff >> 1;
                yawFixed = yawTarget;
            } else if (diff > -3145728 && diff < 3145728) {
                yawTarget -= diff >> 2;
                yawFixed += diff >> 2;
            } else if (diff < 0) {
                yawTarget += 1048576;
                yawFixed -= 1048576;
            } else {
                yawTarget -= 1048576;
                yawFixed += 1048576;
            }
        headingDeg = yawFixed >> 16;
        headingDeg %= 360;
        if (headingDeg < 0) headingDeg += 360;
        // The fire flag set by applyControls is spent once per physics step, whether or not a shot
        // was allowed.
        if (fireRequested) fireShot();
        fireRequested = false;
    }

    /**
     * Tests the vehicle's position inside the current tile against each sprite's offsets.
     */
    private void collideWith(Tile tile) {
        int px = cellX & track.mask;
        int py = cellY & track.mask;
        SpriteList sl = tile.sprites;
        byte count = sl.count;
        for (int i = 0; i < count; i++) {
            int dx = sl.offsetX[i] - px;
            int dy = sl.offsetY[i] - py;
            int d = dx * dx + dy * dy;
            // A hit is within 8 cells (squared distance under 64) with altitude above the sprite's
            // height. Above one eighth of maxSpeed it halves speed and starts a 1000 ms
            // boostTimer.
            if (d < 64 && altitude > sl.heights[i]) {
                if (speed > maxSpeed >> 3) {
                    speed >>= 1;
                    boostTimer = 1000;
                }
                yawKick = yawKick <= 0 ? 10 : -10;
                // Bearing to the sprite relative to heading, wrapped to -180..180. Sprites within
                // 15 degrees of dead ahead, or behind, do not deflect yaw.
                int angle = MathTable.angleTo(dx, dy) - headingDeg;
                if (angle < -180) angle += 360;
                if (angle > 180) angle -= 360;
                if (angle > -90 && angle < -15)
                    yawTarget += (int) (((long) (4 * (64 - d)) << 16) * speed / maxSpeed);
                if (angle > 15 && angle < 90)
                    yawTarget -= (int) (((long) (4 * (64 - d)) << 16) * speed / maxSpeed);
            }
        }
    }

    /**
     * Rotation is redone only when renderYaw's whole-degree value changes; the >> 10 rescales
     * products of table values.
     */
    private void updateRotation() {
        if (cachedYawIndex == renderYaw >> 16) return;
        cachedYawIndex = renderYaw >> 16;
        int c = MathTable.cos(cachedYawIndex);
        int s = MathTable.sin(cachedYawIndex);
        for (int i = 0; i < sampleCount; i++) {
            rotatedDx[i] = (sampleCos[i] * c + sampleSin[i] * s) >> 10;
            rotatedDy[i] = (sampleSin[i] * c - sampleCos[i] * s) >> 10;
        }
    }

    /**
     * The vehicle is stopped only when no adjustment will do: a stationary vehicle keeps its
     * position, a blocked probe may trigger steerAround, or the probe is reverted with speed
     * zeroed through pushBack.
     */
    private void updateForecast() {
        clearance = track.heightAt(fixedX >> 16, fixedY >> 16) + 5 - altitude;
        renderYaw = yawTarget;
        pushBack = 0;
        if (speed == 0) {
            probeX = fixedX;
            probeY = fixedY;
            return;
        }
        // Holding left or right adds half of maxSpeed at 60 degrees off the heading, mirrored when
        // reversing. Right wins if both are held.
        int a = 0, j = 0;
        updateRotation();
        if (speed > 0) {
            if (leftHeld) {
                a = maxSpeed / 2;
                j = 60;
            }
            if (rightHeld) {
                a = maxSpeed / 2;
                j = -60;
            }
        } else {
            if (leftHeld) {
                a = -maxSpeed / 2;
                j = -60;
            }
            if (rightHeld) {
                a = -maxSpeed / 2;
                j = 60;
            }
        }
        // At heading 0 and full speed with cos 1024, offsetX is 24576, and over 50 ms probeX moves
        // 307200, about 4.7 cells. Y is subtracted because map rows grow the other way.
        offsetX = ((speed - pushBack + a) * MathTable.cos((renderYaw >> 16) + j)) >> 10;
        offsetY = ((speed - pushBack + a) * MathTable.sin((renderYaw >> 16) + j)) >> 10;
        probeX = fixedX + ((offsetX * frameDelta) >> 2);
        probeY = fixedY - ((offsetY * frameDelta) >> 2);
        // The allowed deflection is 90 degrees at half speed or more; below that it is
        // 90*speed/(2*maxSpeed) degrees, e.g. 11 at quarter speed.
        maxYawOffset = speed >= maxSpeed >> 1 ? 5898240 : (90 * speed / (maxSpeed << 1) << 16);
        int firstL = -1, lastL = -1, mid = sampleCount >> 1;
        boolean hasEdge = false;
        int td;
        for (int i = 0; i <= mid; i++) {
            // + binds before >>, so the offset is added in fixed point before conversion to cells.
            int sx = probeX + rotatedDx[i] >> 16;
            int sy = probeY + rotatedDy[i] >> 16;
            int h = track.heightAt(sx, sy);
            sampleDepth[i] = h + sampleRadius[i] - altitude;
            if (h == 128) MainCanvas.showMessage(Strings.outOfBounds, 500, 0, 13434777, true);
            if (sampleDepth[i] > 0) {
                hasEdge = true;
                if (firstL == -1) firstL = i * 30;
                else lastL = i * 30;
            }
        }
        // Only samples 0..mid, the 0..180-degree half of the circle, are tested; firstL and lastL
        // record the first and last blocked bearings in degrees.
        td = track.heightAt(probeX >> 16, probeY >> 16) + 5 - altitude;
        if (hasEdge || td > 0) {
            // A slow vehicle may still creep if the ground at the probe is no higher relative to
            // it than where it stands.
            if (speed < maxSpeed >> 3 && td <= clearance) return;
            int angle = lastL == -1 ? firstL : (firstL + lastL) >> 1;
            // A blocked span from under 60 to over 120 degrees, or a mean near 90, counts as
            // head-on: the vehicle stays put and loses all speed.
            if (firstL < 60 && lastL > 120 || angle > 75 && angle < 105) {
                probeX = fixedX;
                probeY = fixedY;
                pushBack = speed;
                renderYaw = yawTarget;
                MainCanvas.shakeTimer = 200L;
                // Scrape damage is (334 * 65536) >> 13 = 2672, doubled by addDamage to 5344, so
                // with threshold 65536 about 13 scrapes raise side 0 one level.
                addDamage((334 * hitDamage) >> 13, 0);
                return;
            }
            // A glancing contact slides round the obstacle; if only the centre was blocked, angle
            // is -1 here.
            steerAround(1, angle);
            addDamage((334 * hitDamage) >> 13, 0);
            MainCanvas.shakeTimer = 200L;
        }
    }

    /**
     * Each recursion deflects further and sheds more speed; past depth 9 it gives up and stops the
     * vehicle as a head-on hit does.
     */
    private void steerAround(int depth, int angle) {
        if (depth > 9) {
            probeX = fixedX;
            probeY = fixedY;
            pushBack = speed;
            renderYaw = yawTarget;
            return;
        }
        int dev = 90 - angle;
        if (dev < 0) dev = -dev;
        // The speed loss grows as angle nears 90 and with depth. Depth 1, angle 60, speed 24576:
        // (230 * 24576) >> 11 = 2760.
        pushBack = depth * ((50 + (90 - dev) * 3) * speed) >> 11;
        // The deflection is 10 degrees per depth level, capped by maxYawOffset; bearings up to 90
        // turn yaw up, others turn it down.
        int off = depth * 10 << 16;
        if (off > maxYawOffset) off = maxYawOffset;
        if (angle <= 90) {
            renderYaw = yawTarget + off;
            yawKick = 3 + (depth >> 1);
        }
        if (angle > 90) {
            renderYaw = yawTarget - off;
            yawKick = -3 - (depth >> 1);
        }
        int a = 0, j = 0;
        updateRotation();
        if (speed > 0) {
            if (leftHeld) {
                a = maxSpeed / 2;
                j = 60;
            }
            if (rightHeld) {
                a = maxSpeed / 2;
                j = -60;
            }
        } else {
            if (leftHeld) {
                a = -maxSpeed / 2;
                j = -60;
            }
            if (rightHeld) {
                a = -maxSpeed / 2;
                j = 60;
            }
        }
        offsetX = ((speed - pushBack + a) * MathTable.cos((renderYaw >> 16) + j)) >> 10;
        offsetY = ((speed - pushBack + a) * MathTable.sin((renderYaw >> 16) + j)) >> 10;
        probeX = fixedX + ((offsetX * frameDelta) >> 2);
        probeY = fixedY - ((offsetY * frameDelta) >> 2);
        int mid = sampleCount >> 1;
        boolean hasEdge = false;
        int td;
        for (int i = 0; i <= mid; i++) {
            int sx = probeX + rotatedDx[i] >> 16;
            int sy = probeY + rotatedDy[i] >> 16;
            sampleDepth[i] = track.heightAt(sx, sy) + sampleRadius[i] - altitude;
            if (sampleDepth[i] > 0) hasEdge = true;
        }
        td = track.heightAt(probeX >> 16, probeY >> 16) + 5 - altitude;
        // Stops once every sample and the centre are clear, or when slow and the ground at the
        // probe is no higher than the current clearance.
        if (!hasEdge && td <= 0 || speed < maxSpeed >> 3 && td <= clearance) return;
        steerAround(++depth, angle);
    }

    /**
     * The circle starts at -90 degrees and steps 30, with radius 5 << 16, so sample 6 is opposite
     * sample 0.
     */
    private void initSamples() {
        sampleCount = 12;
        sampleCos = new int[sampleCount];
        sampleSin = new int[sampleCount];
        rotatedDx = new int[sampleCount];
        rotatedDy = new int[sampleCount];
        sampleDepth = new int[sampleCount];
        sampleRadius = new int[sampleCount];
        int r = 5 << 16;
        int angle = 0, j = 0;
        while (j < 12) {
            sampleCos[j] = (r * MathTable.cos(angle - 90)) >> 10;
            sampleSin[j] = (-r * MathTable.sin(angle - 90)) >> 10;
            sampleRadius[j] = 40;
            j++;
            angle += 30;
        }
    }

    private void fireShot() {
        // No firing at fault 3 level 2; at level 1 the 800 ms cooldown doubles.
        if (ammo > 0 && faultLevels[3] <= 1
                && MainCanvas.elapsedTime >= lastShotTime + (shotCooldown << faultLevels[3])) {
            ammo--;
            lastShotTime = MainCanvas.elapsedTime;
            // Missiles start 10 below the vehicle's altitude, at its cell and heading.
            shots[shotIndex++] = new Missile(cellX, cellY, headingDeg, altitude - 10, (byte) 3);
            if (shotIndex >= 10) shotIndex = 0;
        }
    }

    /**
     * A missile in state -2 is freed. Any other state except -1 ignites once the ground under it
     * rises above range - 3.
     */
    private void updateShots() {
        for (int i = 0; i < 10; i++)
            if (shots[i] != null) {
                shots[i].advance(frameDelta);
                if (shots[i].state == -2) shots[i] = null;
                else if (shots[i].state != -1
                        && track.heightAt(shots[i].cellX, shots[i].cellY) > shots[i].range - 3)
                    shots[i].ignite();
            }
    }

    private void clearShots() {
        for (int i = 0; i < 10; i++) shots[i] = null;
    }

    /**
     * Returns a packed copy of live missiles, or null when there are none, so callers must check
     * for null.
     */
    public final Missile[] getShots() {
        Missile[] t = new Missile[10];
        int c = 0;
        for (int i = 0; i < 10; i++)
            if (shots[i] != null && shots[i].state != -2) t[c++] = shots[i];
        if (c == 0) return null;
        Missile[] r = new Missile[c];
        System.arraycopy(t, 0, r, 0, c);
        return r;
    }

    /**
     * Starting at 64, the level steps every 128 ms and the warning ends at level 5, around 576 ms
     * later, returning -1.
     */
    public final int updateWarning() {
        if (warning) {
            warnTimer += frameDelta;
            warnLevel = (byte) (warnTimer >> 7);
            if (warnLevel >= 5) {
                warning = false;
                return -1;
            }
            return warnLevel;
        }
        return -1;
    }

    /**
     * a is a bearing in degrees; shifting by 22 and dividing by 45 gives octant q 0..7. Even
     * octants hit one side in full, odd ones give three quarters to each neighbouring side, e.g. a
     * = 80 gives q = 1 and sides damageSides[0] and damageSides[1].
     */
    public final void applyPickup(int t, GameObject h, int d, int a) {
        // The octant is computed before the state checks but used only for damage.
        a -= 22;
        if (a < 0) a += 360;
        int q = a / 45;
        // Objects already consumed (-2) or collected (-3) are ignored; state -1 counts as a blast.
        if (h.state == -2 || h.state == -3) return;
        if (h.state == -1) t = 5;
        int dmg = 0;
        switch (t) {
            case 1:
                // Type 1 scales hitDamage by (384 - d)/1024: 24576 at d 0 and 8192 at d 256. At d
                // 384 or beyond the damage is not positive and nothing is applied.
                dmg += (hitDamage * (128 + (256 - d))) >> 10;
                MainCanvas.shakeTimer = 300L;
                break;
            case 4:
                MainCanvas.shakeTimer = 300L;
                // Types 4, 5 and 7 deal full damage within 128, then (384 - d)/256 of it, e.g.
                // half at d 256.
                dmg += d <= 128 ? hitDamage : (hitDamage * (128 + (256 - d))) >> 8;
                h.state = -2;
                // A running warning restarts only after more than 500 ms.
                if (!warning || warnTimer > 500) {
                    warning = true;
                    warnTimer = 64;
                }
                break;
            case 5:
                MainCanvas.shakeTimer = 300L;
                dmg += d <= 128 ? blastDamage : (blastDamage * (128 + (256 - d))) >> 8;
                break;
            case 6:
                fuel += fuelRefill;
                if (fuel > maxFuel) fuel = maxFuel;
                h.state = -3;
                break;
            case 7:
                MainCanvas.shakeTimer = 300L;
                if (h.state != 1) {
                    return;
                }
                dmg += d <= 128 ? blockDamage : (blockDamage * (128 + (256 - d))) >> 8;
                h.state = -2;
                if (!warning || warnTimer > 500) {
                    warning = true;
                    warnTimer = 64;
                }
                break;
        }
        if (dmg > 0) {
            if ((q & 1) == 0) addDamage(dmg, damageSides[q >> 1]);
            else {
                addDamage(dmg * 3 >> 2, damageSides[q >> 1]);
                // + binds before &, so the neighbour index wraps: q = 7 damages damageSides[3] and
                // damageSides[0].
                addDamage(dmg * 3 >> 2, damageSides[(q >> 1) + 1 & 3]);
            }
        }
    }

    /**
     * The stored amount is doubled, and the level is the integer quotient by damageThreshold. A
     * level of 3 or more sets wrecked and keeps the side at level 2.
     */
    private void addDamage(int a, int s) {
        damageAccum[s] += a * 2;
        byte y = damageLevel[s];
        damageLevel[s] = (byte) (damageAccum[s] / damageThreshold);
        if (damageLevel[s] >= 3) {
            damageMarked[s] = true;
            wrecked = true;
            damageLevel[s] = 2;
        } else if (damageLevel[s] != y) {
            damageMarked[s] = true;
            // Each level change raises a random fault by 0..new level.
            int o = Util.randomBelow(damageLevel[s] + 1);
            raiseFault(Util.randomBelow(5), o);
        }
    }

    /**
     * Levels cap at 2. Fault 3 halves ammo at 1 and empties it at 2.
     */
    private void raiseFault(int h, int amt) {
        faultLevels[h] += amt;
        if (faultLevels[h] > 2) faultLevels[h] = 2;
        // HUD lamp reset happens only when fault 2 reaches level 2.
        if (h == 2 && faultLevels[h] == 2) MainCanvas.hud.resetLamps();
        if (h == 3) {
            if (faultLevels[h] == 1) ammo >>= 1;
            if (faultLevels[h] == 2) ammo = 0;
        }
        faultChanged[h] = true;
    }

    /**
     * Difficulties 0..3 lower the damage threshold and raise burn rates; other values keep the
     * defaults, which match level 2.
     */
    private void setDifficulty(int d) {
        switch (d) {
            case 0:
                damageThreshold = 114688;
                burnRates[0] = 512;
                burnRates[1] = 768;
                burnRates[2] = 1024;
                break;
            case 1:
                damageThreshold = 90112;
                burnRates[0] = 768;
                burnRates[1] = 1024;
                burnRates[2] = 1280;
                break;
            case 2:
                damageThreshold = 65536;
                burnRates[0] = 1024;
                burnRates[1] = 1280;
                burnRates[2] = 1536;
                break;
            case 3:
                damageThreshold = 49152;
                burnRates[0] = 1152;
                burnRates[1] = 1408;
                burnRates[2] = 1664;
                break;
        }
    }

    /**
     * Clears faults, the shared static damage, warnings and missiles. camHeight 40 makes the
     * camera climb 5 per frame toward altitude.
     */
    public final void reset() {
        fuel = 65536;
        for (int i = 0; i < 5; i++) faultLevels[i] = 0;
        for (int i = 0; i < 4; i++) {
            damageAccum[i] = 0;
            damageLevel[i] = 0;
        }
        warning = false;
        clearShots();
        camHeight = 40;
        speed = 0;
        tilt = 0;
        MainCanvas.hud.setLampsOn();
        // The extra 500 plus the 800 ms cooldown blocks firing for 1300 ms after a reset.
        lastShotTime = MainCanvas.elapsedTime + 500;
        wrecked = false;
        ammo = MainCanvas.world.startAmmo;
    }
}

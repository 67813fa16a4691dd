/*
 * Moves an object around a closed loop of waypoints in 8.8 fixed point, pausing at each point to
 * turn toward the next one. Each advance call does one of two things: it steps the position while
 * watching one axis of the remaining offset for the sign change that marks arrival, or it turns
 * angle toward heading by a bounded amount until the two match.
 */
package unnamed;

public final class PathMover extends Block
{
    public byte waypointCount;
    public short[] xPoints;
    public short[] yPoints;
    public int waypointIndex;
    public int posX;
    public int posY;
    public int deltaX;
    public int deltaY;
    public int heading;
    public int direction;
    public int turnRate;
    public int stepSize;
    public int stepX;
    public int stepY;
    public boolean moving;
    public boolean horizontal;

    public PathMover(byte waypointCount, short[] xPoints, short[] yPoints,
                     int turnRate, int startIndex, byte speedBits)
    {
        super(waypointCount, xPoints, yPoints, startIndex);
        // Only the low three bits count. For example, speed bits 3 give 3 * 8192 >> 3 = 3072.
        this.stepSize = (speedBits & 7) * 8192 >> 3;
        this.turnRate = turnRate;
        this.waypointCount = waypointCount;
        this.xPoints = xPoints;
        this.yPoints = yPoints;
        this.posX = this.tileX << 8;
        this.posY = this.tileY << 8;
        // The first target is point 1, the one after the start; deltaX/deltaY are in 8.8 fixed
        // point, tile coordinates shifted left by 8.
        this.waypointIndex = 1;
        this.deltaX = (this.xPoints[this.waypointIndex] << 8) - this.posX;
        this.deltaY = (this.yPoints[this.waypointIndex] << 8) - this.posY;
        this.heading = MathTable.angleTo(this.deltaX, this.deltaY);
        this.angle = this.heading;
        this.moving = true;
        this.stepX = MathTable.cos(this.angle) * this.stepSize;
        this.stepY = MathTable.sin(this.angle) * this.stepSize;
        // Picks the axis that decides arrival. A heading strictly between 45 and 135, or strictly
        // between 225 and 315, watches deltaY; any other heading watches deltaX. direction is the
        // sign the watched offset takes once the target has been passed.
        if ((this.heading > 45) && (this.heading < 135))
        {
            this.horizontal = false;
            this.direction = 1;
        } else if ((this.heading > 225) && (this.heading < 315))
        {
            this.horizontal = false;
            this.direction = -1;
        } else if ((this.heading >= 135) && (this.heading <= 225))
        {
            this.horizontal = true;
            this.direction = 1;
        } else
        {
            this.horizontal = true;
            this.direction = -1;
        }
    }

    public final void advance(int frames, int delta)
    {
        updateBase(frames, delta, true);
        if (this.moving)
        {
            int moveX = this.stepX * delta >> 20;
            int moveY = this.stepY * delta >> 20;
            this.posX += moveX;
            // Y is subtracted, so a positive sine moves toward smaller y, and deltaY is therefore
            // increased below.
            this.posY -= moveY;
            if (this.horizontal)
            {
                this.deltaX -= moveX;
                // The product must be strictly positive, so arrival means passing the point, not
                // merely reaching it.
                if (this.deltaX * this.direction > 0)
                {
                    this.moving = false;
                }
            } else
            {
                this.deltaY += moveY;
                if (this.deltaY * this.direction > 0)
                {
                    this.moving = false;
                }
            }
            if (!this.moving)
            {
                // Wraps to point 0 after the last point. The new offsets are measured from the
                // overshot position, so overshoot does not build up. angle is left unchanged, so
                // the following calls turn before moving.
                this.waypointIndex = ((this.waypointIndex + 1) % this.waypointCount);
                this.deltaX = ((this.xPoints[this.waypointIndex] << 8) - this.posX);
                this.deltaY = ((this.yPoints[this.waypointIndex] << 8) - this.posY);
                this.heading = MathTable.angleTo(this.deltaX, this.deltaY);
                this.stepX = (MathTable.cos(this.heading) * this.stepSize);
                this.stepY = (MathTable.sin(this.heading) * this.stepSize);
                if ((this.heading > 45) && (this.heading < 135))
                {
                    this.horizontal = false;
                    this.direction = 1;
                } else if ((this.heading > 225) && (this.heading < 315))
                {
                    this.horizontal = false;
                    this.direction = -1;
                } else if ((this.heading >= 135) && (this.heading <= 225))
                {
                    this.horizontal = true;
                    this.direction = 1;
                } else
                {
                    this.horizontal = true;
                    this.direction = -1;
                }
            }
        } else
        {
            // Brought into -180..180 by a single correction. For example, heading 10 and angle 350
            // give -340, then 20, which is a positive turn.
            int diff = this.heading - this.angle;
            if (diff > 180)
            {
                diff -= 360;
            }
            if (diff < -180)
            {
                diff += 360;
            }
            if (diff >= 0)
            {
                // Turns at most turnRate * delta >> 4 degrees per call. Once the remaining
                // difference fits within that, angle snaps to heading and moving resumes on the
                // next call.
                int maxTurn = this.turnRate * delta >> 4;
                if (diff <= maxTurn)
                {
                    this.angle = this.heading;
                    this.moving = true;
                } else
                {
                    this.angle += maxTurn;
                }
            } else if (diff < 0)
            {
                int maxTurn = this.turnRate * delta >> 4;
                if (diff >= -maxTurn)
                {
                    this.angle = this.heading;
                    this.moving = true;
                } else
                {
                    this.angle -= maxTurn;
                }
            }
        }
        this.tileX = (this.posX >> 8);
        this.tileY = (this.posY >> 8);
    }
}

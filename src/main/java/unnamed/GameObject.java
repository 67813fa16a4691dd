package unnamed;

/**
 * An object of a mission. state: 1 active, -1 exploding, -2 gone, -3 picked up. posX/posY are its
 * cell, posZ the ground height there; timer counts down the explosion, or an enemy's next shot.
 */
public class GameObject {

    public int state = 1;
    public int posX;
    public int posY;
    public int posZ;
    public int kind;
    public int timer;

    /** Starts the explosion, unless the object is already exploding or gone. */
    public void ignite() {
        if (state == 1) {
            state = -1;
            // 400 ms of explosion; Level alternates the two explosion frames every 100 ms and
            // applies the blast while timer is still 400.
            timer = 400;
        }
    }
}

/*
 * A single-holder lock that lets either the rating flow or the new-chat flow own the interaction
 * at a time. Acquiring fails while any owner holds it, even the same one, and OWNER_NONE can never
 * be acquired. Release clears it only for the matching owner, while reset clears it
 * unconditionally.
 */
package net.garrimex.data.logic.cs;

public final class RatingInteractionLock {

    public static final int OWNER_NONE = 0;
    public static final int OWNER_RATING = 1;
    public static final int OWNER_NEW_CHAT = 2;

    private int owner = OWNER_NONE;

    public boolean tryAcquire(int nextOwner) {
        if (nextOwner == OWNER_NONE) {
            return false;
        }
        if (owner == OWNER_NONE) {
            owner = nextOwner;
            return true;
        }
        return false;
    }

    public boolean isBusy() {
        return owner != OWNER_NONE;
    }

    public boolean isHeldBy(int expectedOwner) {
        return owner == expectedOwner;
    }

    public void release(int expectedOwner) {
        if (owner == expectedOwner) {
            owner = OWNER_NONE;
        }
    }

    public void reset() {
        owner = OWNER_NONE;
    }
}

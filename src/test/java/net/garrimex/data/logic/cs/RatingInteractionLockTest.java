/*
 * Checks that the lock has one owner at a time. OWNER_NONE can't acquire it, a held lock refuses
 * every new acquire even from its holder, and only the holder can release it; reset returns it to
 * OWNER_NONE.
 */
package net.garrimex.data.logic.cs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RatingInteractionLockTest {

    @Test
    public void singleHolderRules() {
        RatingInteractionLock lock = new RatingInteractionLock();
        assertFalse(lock.tryAcquire(RatingInteractionLock.OWNER_NONE));
        assertFalse(lock.isBusy());
        assertTrue(lock.tryAcquire(RatingInteractionLock.OWNER_RATING));
        assertFalse(lock.tryAcquire(RatingInteractionLock.OWNER_RATING));
        assertFalse(lock.tryAcquire(RatingInteractionLock.OWNER_NEW_CHAT));
        // A release by anyone but the holder is ignored.
        lock.release(RatingInteractionLock.OWNER_NEW_CHAT);
        assertTrue(lock.isHeldBy(RatingInteractionLock.OWNER_RATING));
        lock.release(RatingInteractionLock.OWNER_RATING);
        assertFalse(lock.isBusy());
        assertTrue(lock.tryAcquire(RatingInteractionLock.OWNER_NEW_CHAT));
        lock.reset();
        assertTrue(lock.isHeldBy(RatingInteractionLock.OWNER_NONE));
    }
}

/*
 * Tests how ClickAttribution links a container screen to the block that was clicked. Clicks, lid
 * openings, server confirmations and screen openings are fed in with explicit times. takeDecision
 * then reads the result, or null while the screen is still waiting. A decision names a block only
 * when one player click stands alone or one block is proven by its lid or open state. Otherwise it
 * names none. Decisions expire after the 10-second wait, and at most sixteen are kept.
 */
package com.elmezo.client;

import static com.elmezo.client.ClickAttribution.Proof.LID;
import static com.elmezo.client.ClickAttribution.Proof.NONE;
import static com.elmezo.client.ClickAttribution.Proof.OPEN_STATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.client.ClickAttribution.Decision;

import org.junit.jupiter.api.Test;

class ClickAttributionTest {
    private static final String OW = "minecraft:overworld";
    /**
     * Block positions are passed as long values.
     */
    private static final long A = 11, B = 22, C = 33;

    /**
     * 10 000 ms is the wait used by the expiry cases below: a click at 0 is gone at 10 001, and a
     * screen opened at 20 000 expires after 30 000.
     */
    private final ClickAttribution ca = new ClickAttribution(10_000);

    /**
     * The decision for a screen that could be tied to no block: no position and unproven.
     */
    private Decision unknown(int id) { return new Decision(id, OW, null, false); }

    @Test
    void provenByLidOrOpenStateOnceEveryClickIsConfirmed() {
        // The screen waits for its click's confirmation; a lid seen meanwhile proves the block.
        ca.clicked(true, A, OW, 1, LID, 0);
        ca.screenOpened(5, OW, 0);
        assertNull(ca.takeDecision(5, OW, 0));
        assertTrue(ca.undecided(5));
        assertTrue(ca.settling(A));
        // B's lid is ignored because B was never clicked.
        ca.lidOpened(B, 1);
        ca.lidOpened(A, 1);
        ca.confirmed(1, p -> false, 2);
        assertFalse(ca.undecided(5));
        assertEquals(new Decision(5, OW, A, true), ca.takeDecision(5, OW, 2));
        // Taking a decision removes it.
        assertNull(ca.takeDecision(5, OW, 2));

        // Two clicks in flight: decided once the later one is confirmed, by the open state read then.
        ca.clicked(true, B, OW, 2, OPEN_STATE, 10);
        ca.clicked(true, C, OW, 3, OPEN_STATE, 10);
        // No position is agreed while two clicks are pending.
        assertNull(ca.agreedPos(OW, 10));
        ca.screenOpened(6, OW, 10);
        // Confirming click 2 alone leaves the screen undecided, because click 3 is still in
        // flight.
        ca.confirmed(2, p -> p == C, 11);
        assertTrue(ca.undecided(6));
        ca.confirmed(3, p -> p == C, 12);
        assertEquals(new Decision(6, OW, C, true), ca.takeDecision(6, OW, 12));

        // A block that cannot prove itself, clicked alone: taken, unproven.
        ca.clicked(true, A, OW, 4, NONE, 20);
        assertEquals(A, ca.agreedPos(OW, 20));
        ca.screenOpened(7, OW, 20);
        ca.confirmed(4, p -> false, 21);
        assertEquals(new Decision(7, OW, A, false), ca.takeDecision(7, OW, 21));
        // Taken in another dimension, a decision names no block.
        ca.clicked(true, A, OW, 5, NONE, 30);
        ca.screenOpened(8, OW, 30);
        ca.confirmed(5, p -> false, 31);
        // The click came from the overworld, so a decision taken in the nether names no block.
        assertEquals(new Decision(8, "minecraft:the_nether", null, false), ca.takeDecision(8, "minecraft:the_nether", 31));
    }

    @Test
    void unprovenScreensNameNoBlock() {
        ca.screenOpened(1, OW, 0);
        assertEquals(unknown(1), ca.takeDecision(1, OW, 0));

        // Two blocks clicked, none proven.
        ca.clicked(true, A, OW, 1, NONE, 0);
        ca.clicked(true, B, OW, 2, NONE, 0);
        ca.screenOpened(2, OW, 0);
        // Confirming the later click settles both. With two unproven blocks, no single block can
        // be named.
        ca.confirmed(2, p -> false, 0);
        assertEquals(unknown(2), ca.takeDecision(2, OW, 0));

        // A click the player did not make himself (an auto-open, a sneak-use).
        ca.clicked(false, A, OW, 3, OPEN_STATE, 0);
        assertNull(ca.agreedPos(OW, 0));
        ca.screenOpened(3, OW, 0);
        ca.confirmed(3, p -> true, 0);
        assertEquals(unknown(3), ca.takeDecision(3, OW, 0));

        // Both lids opened: proof names two blocks.
        ca.clicked(true, A, OW, 4, LID, 0);
        ca.clicked(true, B, OW, 5, LID, 0);
        ca.screenOpened(4, OW, 0);
        ca.lidOpened(A, 0);
        ca.lidOpened(B, 0);
        ca.confirmed(5, p -> false, 0);
        assertEquals(unknown(4), ca.takeDecision(4, OW, 0));

        // A click older than the wait is gone by the time its screen opens; a screen never confirmed expires.
        ca.clicked(true, A, OW, 6, NONE, 0);
        // The click at 0 is 10 001 ms old when the screen opens, one past the wait.
        ca.screenOpened(5, OW, 10_001);
        assertEquals(unknown(5), ca.takeDecision(5, OW, 10_001));
        ca.clicked(true, A, OW, 7, NONE, 20_000);
        ca.screenOpened(6, OW, 20_000);
        // At 30 000, exactly the wait after the open, the screen is still pending; one millisecond
        // later it expires as unknown.
        assertNull(ca.takeDecision(6, OW, 30_000));
        assertEquals(unknown(6), ca.takeDecision(6, OW, 30_001));
    }

    @Test
    void prooflessLidScreensWaitForALateLidUntilSilent() {
        // Until any proof is seen, the first three lid screens without a lid wait (blockless), the fourth is guessed.
        for (int id = 1; id <= 4; id++) {
            // The screens open 100 ms apart, from 100 to 400.
            ca.clicked(true, A, OW, id, LID, id * 100);
            ca.screenOpened(id, OW, id * 100);
            ca.confirmed(id, p -> false, id * 100);
            assertEquals(id < 4 ? unknown(id) : new Decision(4, OW, A, false), ca.takeDecision(id, OW, id * 100), "screen " + id);
        }
        // A lid at 5.3 s proves screen 3's waiting guess (made 5 s before), not screen 1's; once proof is seen, screens wait again.
        ca.lidOpened(A, 5_300);
        assertEquals(new Decision(3, OW, A, true), ca.takeDecision(3, OW, 5_300));
        // Screen 1's decision was already taken as unknown, so there is nothing left to take.
        assertNull(ca.takeDecision(1, OW, 5_300));
        assertTrue(ca.settling(A));
        ca.clicked(true, B, OW, 9, LID, 6_000);
        ca.screenOpened(9, OW, 6_000);
        ca.confirmed(9, p -> false, 6_000);
        assertEquals(unknown(9), ca.takeDecision(9, OW, 6_000));
        // Too late: no proof for screen 9.
        ca.lidOpened(B, 11_001);
        // The lid comes 5 001 ms after screen 9 opened. That is one past the 5 000 that still
        // proved screen 3.
        assertNull(ca.takeDecision(9, OW, 11_001));
        assertFalse(ca.settling(A));
    }

    @Test
    void decisionsAreBoundedToSixteenAndReplacedBySameId() {
        // Seventeen screens with room for sixteen: the oldest, screen 1, is dropped.
        for (int id = 1; id <= 17; id++) ca.screenOpened(id, OW, 0);
        assertNull(ca.takeDecision(1, OW, 0));
        assertEquals(unknown(2), ca.takeDecision(2, OW, 0));
        assertEquals(unknown(17), ca.takeDecision(17, OW, 0));

        ca.clicked(true, A, OW, 1, NONE, 0);
        ca.screenOpened(20, OW, 0);
        ca.confirmed(1, p -> false, 0);
        // Opening the same id again replaces its decision, so only one take returns it.
        ca.screenOpened(20, OW, 0);
        assertEquals(unknown(20), ca.takeDecision(20, OW, 0));
        assertNull(ca.takeDecision(20, OW, 0));
    }
}

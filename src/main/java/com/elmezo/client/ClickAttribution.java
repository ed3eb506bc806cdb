package com.elmezo.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.LongPredicate;

/**
 * Decides which clicked block a newly opened container screen belongs to.
 *
 * A screen is only resolved after every click that was pending when it opened
 * has been confirmed. Proof comes from a block's own lid opening or from its
 * readable open state; without proof, a single clicked block is taken as an
 * unproven guess.
 */
final class ClickAttribution {

    /** How long an unproven guess can still be proven by its lid opening. */
    static final long LATE_LID_MS = 5_000L;

    /** After this many proofless resolves, stop waiting for proof at all. */
    private static final int SILENT_AFTER = 3;

    /** How a click's block can prove that it was the one opened. */
    enum Proof {
        /** Proven by the block's lid opening. */
        LID,
        /** Proven by the block's open state, read when the screen is decided. */
        OPEN_STATE,
        /** No proof available; only the click is known. */
        NONE
    }

    /**
     * One click as sent. expiresAtMs is the click time plus waitMs; after that, dropStale discards
     * the click.
     */
    private record Click(boolean plain, long pos, String dim, int sequence,
                         Proof proof, long expiresAtMs) {}

    /**
     * A screen waiting for its clicks to be confirmed. candidates is a copy of the clicks pending
     * when it opened, so later clicks never join it.
     */
    private static final class Screen {
        final int containerId;
        final String dim;
        final List<Click> candidates;
        final int lastSequence;
        final long expiresAtMs;
        /** Candidates whose lid opened while this screen was pending. */
        final Set<Long> opened = new HashSet<>();

        Screen(int containerId, String dim, List<Click> candidates, long expiresAtMs) {
            this.containerId = containerId;
            this.dim = dim;
            this.candidates = candidates;
            // This is the highest candidate sequence. With no candidates it is Integer.MIN_VALUE,
            // so the first confirmation decides the screen.
            this.lastSequence = candidates.stream().mapToInt(Click::sequence).max().orElse(Integer.MIN_VALUE);
            this.expiresAtMs = expiresAtMs;
        }
    }

    /**
     * pos is null when no block is named. proven is true only when a lid or an open state pointed
     * at exactly that block.
     */
    record Decision(int containerId, String dim, Long pos, boolean proven) {}

    /** An unproven guess that a later lid opening can still prove. */
    private record LateLid(int containerId, String dim, long pos, long untilMs) {}

    private final List<Click> clicks = new ArrayList<>();
    private final List<Screen> screens = new ArrayList<>();
    private final List<Decision> decided = new ArrayList<>();
    /** Unproven guesses still waiting for their lid to open. */
    private final List<LateLid> lateLids = new ArrayList<>();
    /** Recently proven blocks, each with the time its claim lasts until. */
    private final List<long[]> recentlyOwn = new ArrayList<>();
    private final long waitMs;
    /** The latest time passed in by any caller. */
    private long now = 0L;

    /** Set once any proof has been seen. Until then, only the first
     *  {@link #SILENT_AFTER} proofless screens are left waiting for proof. */
    private boolean proofSeen = false;
    private int prooflessOpens = 0;

    ClickAttribution(long waitMs) {
        this.waitMs = waitMs;
    }

    /**
     * The click expires waitMs after this time. This does not update the stored time used for
     * late-lid deadlines.
     */
    void clicked(boolean plain, long pos, String dim, int sequence, Proof proof, long now) {
        clicks.add(new Click(plain, pos, dim, sequence, proof, now + waitMs));
    }

    void screenOpened(int containerId, String dim, long now) {
        // Expired clicks and clicks from another dimension are dropped before the copy below, so
        // they never become candidates.
        dropStale(dim, now);

        // A new screen replaces any earlier decision for the same id.
        decided.removeIf(d -> d.containerId() == containerId);

        if (clicks.isEmpty()) {
            // No click in flight: nothing to attribute the screen to.
            addDecision(new Decision(containerId, dim, null, false));
            return;
        }
        // The screen has its own deadline. If it passes before confirmation, dropStale records a
        // blockless decision for it.
        screens.add(new Screen(containerId, dim, new ArrayList<>(clicks), now + waitMs));
    }

    /** A block reporting itself open. It proves a waiting guess for that block,
     *  and marks the block as opened for every pending screen that clicked it. */
    void lidOpened(long pos, long now) {
        this.now = now;

        Iterator<LateLid> it = lateLids.iterator();
        while (it.hasNext()) {
            LateLid l = it.next();
            // The deadline is inclusive: a lid opening at exactly untilMs still proves the guess.
            if (l.pos() == pos && now <= l.untilMs()) {
                // The lid proves the earlier guess; the block is briefly
                // remembered as our own.
                it.remove();
                addDecision(new Decision(l.containerId(), l.dim(), pos, true));
                // The claim lasts 2,000 ms. For example, a lid at 10,000 keeps settling(pos) true
                // through 12,000.
                recentlyOwn.add(new long[]{pos, now + 2_000L});
                proofSeen = true;
                prooflessOpens = 0;
            }
        }

        // The opening is recorded on every pending screen that has this block as a candidate.
        for (Screen s : screens) {
            for (Click c : s.candidates) {
                if (c.pos() == pos) s.opened.add(pos);
            }
        }
    }

    void confirmed(int sequence, LongPredicate openNow, long now) {
        this.now = now;
        // Sequences are taken as increasing. Confirming 7 also removes pending clicks 5 and 6.
        clicks.removeIf(c -> c.sequence() <= sequence);
        Iterator<Screen> it = screens.iterator();
        while (it.hasNext()) {
            Screen s = it.next();
            // A screen is only decided once every click it was opened with
            // has been confirmed.
            if (s.lastSequence > sequence) continue;
            it.remove();

            addDecision(decide(s, openNow));
        }
    }

    /** Whether a screen with this id is still waiting to be decided. */
    boolean undecided(int containerId) {
        for (Screen s : screens) if (s.containerId == containerId) return true;
        return false;
    }

    /** Whether this block is still part of a pending, unresolved or recently
     *  proven attribution. */
    boolean settling(long pos) {
        for (Click c : clicks) if (c.pos() == pos) return true;
        for (Screen s : screens) for (Click c : s.candidates) if (c.pos() == pos) return true;
        for (LateLid l : lateLids) if (l.pos() == pos) return true;
        for (long[] r : recentlyOwn) if (r[0] == pos && now <= r[1]) return true;
        return false;
    }

    /**
     * Removes and returns the ready decision for this id. Returns null while none exists, for
     * example while the screen is still pending.
     */
    Decision takeDecision(int containerId, String dim, long now) {
        dropStale(dim, now);
        Iterator<Decision> it = decided.iterator();
        while (it.hasNext()) {
            Decision d = it.next();
            if (d.containerId() == containerId) {
                it.remove();
                // A decision made in another dimension names no block here.
                return d.dim().equals(dim) ? d : new Decision(containerId, dim, null, false);
            }
        }
        return null;
    }

    /** The block every pending click points at, or null if they disagree or
     *  any of them is not a plain click. */
    Long agreedPos(String dim, long now) {
        dropStale(dim, now);
        Long pos = null;
        for (Click c : clicks) {
            // With no pending clicks the loop never runs and the result is null.
            if (!c.plain() || (pos != null && pos != c.pos())) return null;
            pos = c.pos();
        }
        return pos;
    }

    void clear() {
        clicks.clear();
        screens.clear();
        decided.clear();
        lateLids.clear();
        recentlyOwn.clear();
        proofSeen = false;
        prooflessOpens = 0;
    }

    /**
     * Turns a confirmed screen into a decision. It waits, guesses or gives up as set out below.
     */
    private Decision decide(Screen s, LongPredicate openNow) {
        Decision none = new Decision(s.containerId, s.dim, null, false);
        // Any non-plain click leaves the screen undecided.
        for (Click c : s.candidates) if (!c.plain()) return none;

        Set<Long> shown = new HashSet<>();
        Set<Long> blocks = new HashSet<>();
        boolean couldShow = false;
        for (Click c : s.candidates) {
            blocks.add(c.pos());
            if (c.proof() == Proof.LID) {
                couldShow = true;
                // Only lid openings seen while this screen was pending count.
                if (s.opened.contains(c.pos())) shown.add(c.pos());
            } else if (c.proof() == Proof.OPEN_STATE) {
                couldShow = true;
                // Open state is read at decision time.
                if (openNow.test(c.pos())) shown.add(c.pos());
            }
        }
        // Any proof ends the silent mode for good, even proof that names several blocks.
        if (!shown.isEmpty()) proofSeen = true;

        if (shown.size() == 1) {
            // Proof names exactly one block.
            return new Decision(s.containerId, s.dim, shown.iterator().next(), true);
        }
        if (shown.isEmpty() && blocks.size() == 1) {
            // No proof, but only one block was clicked.
            if (couldShow && proofCounts()) {
                // This counts only while no proof has ever been seen.
                if (!proofSeen) prooflessOpens++;
                // Wait for proof instead of guessing; a lid candidate can
                // still prove the block later.
                if (s.candidates.stream().anyMatch(c -> c.proof() == Proof.LID)) {
                    // The deadline uses the latest caller time. A guess made at 20,000 can still
                    // be proven until 25,000.
                    lateLids.add(new LateLid(s.containerId, s.dim, blocks.iterator().next(), now + LATE_LID_MS));
                }
                // A blockless decision is added now. A later lid proof adds a separate, proven
                // decision for the same id.
                return none;
            }
            return new Decision(s.containerId, s.dim, blocks.iterator().next(), false);
        }
        // Several blocks shown or clicked: nothing to go on.
        return none;
    }

    /** Whether proofless screens should still wait for proof. */
    private boolean proofCounts() {
        // For example, with no proof ever seen, the first 3 proofless screens wait and the fourth
        // is guessed unproven.
        return proofSeen || prooflessOpens < SILENT_AFTER;
    }

    private void addDecision(Decision d) {
        decided.add(d);
        // Bounded: the oldest decisions are dropped first.
        while (decided.size() > 16) decided.remove(0);
    }

    private void dropStale(String dim, long now) {
        // Late guesses from another dimension are dropped along with expired ones.
        lateLids.removeIf(l -> now > l.untilMs() || !l.dim().equals(dim));
        recentlyOwn.removeIf(r -> now > r[1]);
        this.now = now;
        clicks.removeIf(c -> now > c.expiresAtMs() || !c.dim().equals(dim));
        Iterator<Screen> it = screens.iterator();
        while (it.hasNext()) {
            Screen s = it.next();
            // An expired or other-dimension screen still gets a blockless decision, so
            // takeDecision finds an answer for it.
            if (now > s.expiresAtMs || !s.dim.equals(dim)) {
                it.remove();
                addDecision(new Decision(s.containerId, s.dim, null, false));
            }
        }
    }
}

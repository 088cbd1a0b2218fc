/*
 * Keeps the client-side state for one server connection: queued draw notices with their chosen
 * presentation mode, item stacks keyed by draw id, the history list, the public policy, a pending
 * replay, the last shown presentation and the admin model. A notice enters only when the result
 * store accepts its result, is routed to a mode using the screen flag and the activity window, and
 * is stored together with a stack. Polling or completing a notice removes the queue entry and its
 * stack together. All state-changing methods are synchronized on the instance, and reset returns
 * everything to its starting values.
 */
package org.calnolio.client;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import net.minecraft.world.item.ItemStack;

import org.calnolio.client.admin.AdminScreenModel;
import org.calnolio.common.client.ActivitySignal;
import org.calnolio.common.client.ActivityWindow;
import org.calnolio.common.client.CarouselCandidatePool;
import org.calnolio.common.client.CarouselSequence;
import org.calnolio.common.client.ClientResultStore;
import org.calnolio.common.client.PresentationMode;
import org.calnolio.common.client.PresentationRouter;
import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.DrawNotice;
import org.calnolio.common.protocol.HistorySummary;
import org.calnolio.network.AdminConfigResultPacket;
import org.calnolio.network.AdminConfigSnapshotPacket;
import org.calnolio.network.DrawNoticePacket;
import org.calnolio.network.HistoryListPacket;
import org.calnolio.network.PublicPresentationConfigPacket;
import org.calnolio.network.ReplayResultPacket;

public final class ForgeClientState {
    /**
     * Length of the activity window; signals recorded within it make incoming notices count as
     * arriving while the player is busy.
     */
    public static final long BUSY_WINDOW_MILLIS = 3_000L;

    private final ClientResultStore resultStore;
    private final ActivityWindow activityWindow = new ActivityWindow(BUSY_WINDOW_MILLIS);
    private final Queue<QueuedNotice> pendingNotices = new ArrayDeque<>();
    /**
     * Stacks keyed by draw id; a queued notice can be turned into a Presentation only while its
     * entry exists here.
     */
    private final Map<String, ItemStack> snapshots = new HashMap<>();
    private List<HistorySummary> history = List.of();
    /**
     * Used for replays, which carry no policy of their own; AUTO until the server sends a public
     * config.
     */
    private PresentationPolicy publicPolicy = PresentationPolicy.AUTO;
    private Presentation replayPresentation;
    private Presentation lastPresentation;
    private AdminScreenModel adminModel;

    public ForgeClientState() {
        this(new ClientResultStore());
    }

    public ForgeClientState(ClientResultStore resultStore) {
        this.resultStore = Objects.requireNonNull(resultStore, "resultStore");
    }

    /**
     * Not synchronized itself, but it only delegates to synchronized overloads that use the
     * current time and no occupied screen.
     */
    public boolean accept(DrawNoticePacket packet) {
        return acceptNotice(packet);
    }

    public boolean accept(DrawNotice notice) {
        return acceptNotice(notice);
    }

    public synchronized boolean acceptNotice(DrawNoticePacket packet) {
        return acceptNotice(packet, System.currentTimeMillis());
    }

    public synchronized boolean acceptNotice(
            DrawNoticePacket packet,
            long nowMillis) {
        return acceptNotice(packet, nowMillis, false);
    }

    public synchronized boolean acceptNotice(
            DrawNoticePacket packet,
            long nowMillis,
            boolean screenOccupied) {
        Objects.requireNonNull(packet, "packet");
        // The stack is stored only after queueing succeeds, so rejected or duplicate results leave
        // no orphaned snapshot.
        if (queueNotice(packet.notice(), nowMillis, screenOccupied)) {
            snapshots.put(packet.notice().result().drawId(), packet.stack());
            return true;
        }
        return false;
    }

    public synchronized boolean acceptNotice(DrawNotice notice) {
        return acceptNotice(notice, System.currentTimeMillis());
    }

    public synchronized boolean acceptNotice(DrawNotice notice, long nowMillis) {
        return acceptNotice(notice, nowMillis, false);
    }

    /**
     * Notices queued through this overload come without a stack, so a plain stack of the won item
     * and count is stored for them; otherwise their mode could never be polled again.
     */
    public synchronized boolean acceptNotice(
            DrawNotice notice,
            long nowMillis,
            boolean screenOccupied) {
        // Queueing comes first, so no stack is built for a result the store refuses.
        if (!queueNotice(notice, nowMillis, screenOccupied)) {
            return false;
        }
        snapshots.put(notice.result().drawId(), DrawHistoryScreen.stackFor(notice.result().itemId()).copyWithCount(notice.result().count()));
        return true;
    }

    private boolean queueNotice(
            DrawNotice notice,
            long nowMillis,
            boolean screenOccupied) {
        Objects.requireNonNull(notice, "notice");
        // A result refused by the result store never reaches the queue, and the caller gets false.
        if (!resultStore.accept(notice.result())) {
            return false;
        }
        PresentationMode mode = PresentationRouter.choose(
                notice.policy(),
                screenOccupied || activityWindow.isBusy(nowMillis)
        );
        pendingNotices.add(new QueuedNotice(notice, mode));
        return true;
    }

    public synchronized void recordActivity(ActivitySignal signal, long occurredAtMillis) {
        activityWindow.record(signal, occurredAtMillis);
    }

    public synchronized int pendingCount() {
        return pendingNotices.size();
    }

    public synchronized void reset() {
        resultStore.reset();
        activityWindow.reset();
        pendingNotices.clear();
        snapshots.clear();
        history = List.of();
        publicPolicy = PresentationPolicy.AUTO;
        replayPresentation = null;
        lastPresentation = null;
        adminModel = null;
    }

    public synchronized QueuedNotice pollNotice() {
        return pendingNotices.poll();
    }

    public synchronized Presentation pollPresentation(PresentationMode mode) {
        // Walks the queue in arrival order and stops at the first notice of the requested mode; if
        // that notice has no stack it returns null and leaves it queued, so later notices of the
        // same mode wait behind it.
        Iterator<QueuedNotice> iterator = pendingNotices.iterator();
        while (iterator.hasNext()) {
            QueuedNotice queued = iterator.next();
            if (queued.mode() != mode) {
                continue;
            }
            ItemStack stack = snapshots.get(queued.notice().result().drawId());
            if (stack == null) {
                return null;
            }
            iterator.remove();
            snapshots.remove(queued.notice().result().drawId());
            Presentation presentation = new Presentation(queued.notice(), stack, false);
            // Remembered so reopenLastPresentation can show it again after it leaves the queue.
            lastPresentation = presentation;
            return presentation;
        }
        return null;
    }

    public synchronized Presentation pollManualPresentation() {
        // Manual opening prefers MINI, then PROMPT, then FULL notices.
        Presentation mini = pollPresentation(PresentationMode.MINI);
        if (mini != null) {
            return mini;
        }
        Presentation prompt = pollPresentation(PresentationMode.PROMPT);
        if (prompt != null) {
            return prompt;
        }
        return pollPresentation(PresentationMode.FULL);
    }

    public synchronized Presentation peekMiniPresentation() {
        // Reads without removing, so the overlay can show the same notice repeatedly; each call
        // builds a new Presentation with its own stack copy.
        for (QueuedNotice queued : pendingNotices) {
            if (queued.mode() != PresentationMode.MINI) {
                continue;
            }
            ItemStack stack = snapshots.get(queued.notice().result().drawId());
            return stack == null ? null : new Presentation(queued.notice(), stack, false);
        }
        return null;
    }

    public synchronized boolean completeMiniPresentation(String drawId) {
        Iterator<QueuedNotice> iterator = pendingNotices.iterator();
        while (iterator.hasNext()) {
            QueuedNotice queued = iterator.next();
            // Only a MINI entry with the given draw id is removed; the result is true even when
            // its stack is already gone, though lastPresentation is then left unchanged.
            if (queued.mode() == PresentationMode.MINI
                    && queued.notice().result().drawId().equals(drawId)) {
                ItemStack stack = snapshots.get(drawId);
                if (stack != null) {
                    lastPresentation = new Presentation(queued.notice(), stack, false);
                }
                iterator.remove();
                snapshots.remove(drawId);
                return true;
            }
        }
        return false;
    }

    public synchronized void acceptHistory(HistoryListPacket packet) {
        // List.copyOf makes an unmodifiable copy and rejects null entries, so history() can hand
        // out the list directly.
        history = List.copyOf(packet.entries());
    }

    public synchronized List<HistorySummary> history() {
        return history;
    }

    public synchronized void acceptReplay(ReplayResultPacket packet) {
        HistorySummary summary = packet.summary();
        // Rebuilds a notice from the summary with the current public policy and a single-candidate
        // list holding only the won item.
        DrawNotice notice = new DrawNotice(
                new DrawResult(
                        summary.drawId(),
                        summary.itemId(),
                        summary.count(),
                        summary.special(),
                        summary.source(),
                        summary.occurredAtEpochMillis()
                ),
                publicPolicy,
                List.of(summary.itemId())
        );
        // Marked as a replay and replaces any replay not yet taken.
        replayPresentation = new Presentation(notice, packet.stack(), true);
    }

    public synchronized Presentation takeReplayPresentation() {
        // One-shot: the pending replay is cleared as it is returned.
        Presentation replay = replayPresentation;
        replayPresentation = null;
        return replay;
    }

    public synchronized Presentation reopenLastPresentation() {
        return lastPresentation == null
                ? null
                : new Presentation(lastPresentation.notice(), lastPresentation.stack(), false, true);
    }

    public synchronized void acceptPublicConfig(PublicPresentationConfigPacket packet) {
        publicPolicy = packet.config().policy();
    }

    public synchronized PresentationPolicy publicPolicy() {
        return publicPolicy;
    }

    public synchronized void acceptAdminSnapshot(AdminConfigSnapshotPacket packet) {
        // The first snapshot builds the model; later ones rebase the existing model instead of
        // replacing it.
        adminModel = adminModel == null
                ? AdminScreenModel.from(packet.snapshot())
                : adminModel.rebase(packet.snapshot());
    }

    public synchronized AdminScreenModel adminModel() {
        return adminModel;
    }

    public synchronized void acceptAdminResult(AdminConfigResultPacket packet) {
        // Results arriving before any snapshot are dropped.
        if (adminModel != null) {
            adminModel.acceptResult(packet.result());
        }
    }
    public record QueuedNotice(DrawNotice notice, PresentationMode mode) {}

    /**
     * Holds a notice and its stack for one carousel showing; replay marks presentations rebuilt
     * from history, and revealed marks ones reopened after already being shown.
     */
    public record Presentation(
            DrawNotice notice,
            ItemStack stack,
            boolean replay,
            boolean revealed) {
        public Presentation(DrawNotice notice, ItemStack stack, boolean replay) {
            this(notice, stack, replay, false);
        }

        public Presentation {
            Objects.requireNonNull(notice, "notice");
            // The stack is copied on the way in and again by the accessor, so no holder can change
            // the stack a presentation holds.
            stack = Objects.requireNonNull(stack, "stack").copy();
        }

        public ItemStack stack() {
            return stack.copy();
        }

        public CarouselSequence carouselSequence(int minimumSize, int trailingCells) {
            return CarouselSequence.create(
                    notice.candidateItemIds(),
                    notice.result().itemId(),
                    minimumSize,
                    trailingCells
            );
        }

        public CarouselSequence carouselSequence(
                List<String> registryCandidates,
                int minimumSize,
                int trailingCells) {
            // Merges the notice's candidates with registry candidates, also passing the won item,
            // the draw id and the fixed value 24, before building the sequence from the resolved
            // list.
            List<String> candidates = CarouselCandidatePool.resolve(
                    notice.candidateItemIds(),
                    registryCandidates,
                    notice.result().itemId(),
                    notice.result().drawId(),
                    24
            );
            return CarouselSequence.create(
                    candidates,
                    notice.result().itemId(),
                    minimumSize,
                    trailingCells
            );
        }
    }
}

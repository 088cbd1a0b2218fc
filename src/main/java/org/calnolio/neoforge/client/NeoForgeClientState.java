/*
 * Holds the per-connection client state behind the presentation screens: duplicate filtering,
 * recent activity, queued notices with their chosen mode, and item stacks keyed by drawId. It also
 * keeps the history, the public policy, replay and last presentations, and the admin model.
 * Notices enter through accept, which routes each one to a mode and stores a stack. They leave
 * through pollPresentation or completeMiniPresentation, which remove the queue entry and the stack
 * together and remember the result as lastPresentation. Every public method is synchronized on the
 * instance, so the queue and the stack map change together.
 */
package org.calnolio.neoforge.client;

import java.util.ArrayDeque;
import java.util.HashMap;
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
import org.calnolio.neoforge.network.payload.AdminConfigResultPayload;
import org.calnolio.neoforge.network.payload.AdminConfigSnapshotPayload;

public final class NeoForgeClientState {
    /**
     * Length of the window handed to ActivityWindow, which decides from recorded signals whether
     * the player counts as busy.
     */
    public static final long BUSY_WINDOW_MILLIS = 3_000L;

    private final ClientResultStore resultStore;
    private final ActivityWindow activityWindow = new ActivityWindow(BUSY_WINDOW_MILLIS);
    private final Queue<QueuedNotice> pendingNotices = new ArrayDeque<>();
    /**
     * Keyed by drawId. accept adds an entry for each queued notice, and polling or completion
     * removes it along with the queue entry.
     */
    private final Map<String, ItemStack> snapshots = new HashMap<>();
    private List<HistorySummary> history = List.of();
    /**
     * AUTO until the server sends a policy and again after reset. It is also the policy stamped on
     * replays.
     */
    private PresentationPolicy publicPolicy = PresentationPolicy.AUTO;
    private Presentation replayPresentation;
    private Presentation lastPresentation;
    private AdminScreenModel adminModel;

    public NeoForgeClientState() {
        this(new ClientResultStore());
    }

    public NeoForgeClientState(ClientResultStore resultStore) {
        this.resultStore = Objects.requireNonNull(resultStore, "resultStore");
    }

    public synchronized boolean accept(DrawNotice notice) {
        return accept(notice, System.currentTimeMillis());
    }

    public synchronized boolean accept(DrawNotice notice, long nowMillis) {
        return accept(notice, nowMillis, false);
    }

    /**
     * Duplicates are dropped by the result store before anything is queued. Busy input or an open
     * screen is passed to the router, which picks the mode. A plain stack of the won item and count
     * stands until a sent stack replaces it, so a notice without one cannot block its mode.
     */
    public synchronized boolean accept(DrawNotice notice, long nowMillis, boolean screenOccupied) {
        Objects.requireNonNull(notice, "notice");
        if (!resultStore.accept(notice.result())) return false;
        // An open screen alone marks the player as busy, whatever the activity window says.
        PresentationMode mode = PresentationRouter.choose(notice.policy(), screenOccupied || activityWindow.isBusy(nowMillis));
        pendingNotices.add(new QueuedNotice(notice, mode));
        snapshots.put(notice.result().drawId(), DrawHistoryScreen.stackFor(notice.result().itemId()).copyWithCount(notice.result().count()));
        return true;
    }

    public synchronized boolean accept(DrawNotice notice, ItemStack stack, long nowMillis) {
        return accept(notice, stack, nowMillis, false);
    }

    public synchronized boolean accept(DrawNotice notice, ItemStack stack, long nowMillis, boolean screenOccupied) {
        // A duplicate is rejected by the inner accept before the stack is stored, so the stack for
        // the first copy stays.
        if (!accept(notice, nowMillis, screenOccupied)) return false;
        // The stack is copied and keyed by drawId, replacing the plain one.
        snapshots.put(notice.result().drawId(), stack.copy());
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
        // Scans in arrival order for the first notice with the given mode. If that notice has no
        // stack, it returns null and leaves the notice queued, so later notices of the same mode
        // are not reached.
        var iterator = pendingNotices.iterator();
        while (iterator.hasNext()) {
            QueuedNotice queued = iterator.next();
            if (queued.mode() == mode) {
                ItemStack stack = snapshots.get(queued.notice().result().drawId());
                if (stack == null) return null;
                iterator.remove();
                snapshots.remove(queued.notice().result().drawId());
                Presentation presentation = new Presentation(queued.notice(), stack, false);
                lastPresentation = presentation;
                return presentation;
            }
        }
        return null;
    }

    public synchronized Presentation pollManualPresentation() {
        // MINI, then PROMPT, then FULL, so a manual open takes the least intrusive queued draw
        // first.
        Presentation mini = pollPresentation(PresentationMode.MINI);
        if (mini != null) return mini;
        Presentation prompt = pollPresentation(PresentationMode.PROMPT);
        return prompt != null ? prompt : pollPresentation(PresentationMode.FULL);
    }

    public synchronized Presentation peekMiniPresentation() {
        // Returns only the first MINI notice and leaves it queued. Each call builds a new
        // Presentation holding its own copy of the stack.
        for (QueuedNotice queued : pendingNotices) {
            if (queued.mode() != PresentationMode.MINI) continue;
            ItemStack stack = snapshots.get(queued.notice().result().drawId());
            return stack == null ? null : new Presentation(queued.notice(), stack, false);
        }
        return null;
    }

    public synchronized boolean completeMiniPresentation(String drawId) {
        var iterator = pendingNotices.iterator();
        while (iterator.hasNext()) {
            QueuedNotice queued = iterator.next();
            // Removes the matching MINI entry even if its stack is missing. It returns false when
            // the draw is already gone, which is what stops a second completion being sent.
            if (queued.mode() == PresentationMode.MINI && queued.notice().result().drawId().equals(drawId)) {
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

    public synchronized void acceptHistory(List<HistorySummary> entries) {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach history.
        history = List.copyOf(entries);
    }

    public synchronized List<HistorySummary> history() {
        return history;
    }

    public synchronized void acceptReplay(HistorySummary summary, ItemStack stack) {
        // The result is rebuilt from the summary. The candidate list holds only the won item, and
        // the notice carries the current public policy.
        DrawResult result = new DrawResult(summary.drawId(), summary.itemId(), summary.count(),
            summary.special(), summary.source(), summary.occurredAtEpochMillis());
        replayPresentation = new Presentation(
            new DrawNotice(result, publicPolicy, List.of(summary.itemId())), stack, true);
    }

    public synchronized Presentation takeReplayPresentation() {
        // Take-once: a second call returns null until the next acceptReplay.
        Presentation replay = replayPresentation;
        replayPresentation = null;
        return replay;
    }

    public synchronized Presentation reopenLastPresentation() {
        // The reopened copy is marked revealed and not replay, and lastPresentation itself stays
        // unchanged.
        return lastPresentation == null
            ? null
            : new Presentation(lastPresentation.notice(), lastPresentation.stack(), false, true);
    }

    public synchronized void acceptPublicPolicy(PresentationPolicy policy) {
        publicPolicy = Objects.requireNonNull(policy, "policy");
    }

    public synchronized PresentationPolicy publicPolicy() {
        return publicPolicy;
    }

    public synchronized void acceptAdminSnapshot(AdminConfigSnapshotPayload payload) {
        // The first snapshot builds the model. Later ones rebase the existing model instead of
        // replacing it.
        adminModel = adminModel == null
            ? AdminScreenModel.from(payload.snapshot())
            : adminModel.rebase(payload.snapshot());
    }

    public synchronized AdminScreenModel adminModel() {
        return adminModel;
    }

    public synchronized void acceptAdminResult(AdminConfigResultPayload payload) {
        // A result that arrives before any snapshot is dropped.
        if (adminModel != null) {
            adminModel.acceptResult(payload.result());
        }
    }

    public record QueuedNotice(DrawNotice notice, PresentationMode mode) {
    }

    /**
     * The stack is copied on the way in and on every read, so callers cannot change the stack a
     * presentation holds.
     */
    public record Presentation(DrawNotice notice, ItemStack stack, boolean replay, boolean revealed) {
        public Presentation(DrawNotice notice, ItemStack stack, boolean replay) {
            this(notice, stack, replay, false);
        }

        public Presentation {
            Objects.requireNonNull(notice, "notice");
            stack = Objects.requireNonNull(stack, "stack").copy();
        }

        public ItemStack stack() {
            return stack.copy();
        }

        public CarouselSequence carouselSequence(int minimumSize, int trailingCells) {
            return CarouselSequence.create(notice.candidateItemIds(), notice.result().itemId(),
                minimumSize, trailingCells);
        }

        public CarouselSequence carouselSequence(List<String> registryCandidates,
                                                 int minimumSize,
                                                 int trailingCells) {
            // Mixes the notice's candidates with the registry list through CarouselCandidatePool.
            // It passes the won item, the drawId and a limit of 24, then builds the carousel
            // around the won item.
            List<String> candidates = CarouselCandidatePool.resolve(
                notice.candidateItemIds(), registryCandidates,
                notice.result().itemId(), notice.result().drawId(), 24);
            return CarouselSequence.create(candidates, notice.result().itemId(),
                minimumSize, trailingCells);
        }
    }
}

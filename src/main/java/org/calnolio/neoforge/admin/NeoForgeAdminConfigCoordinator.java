package org.calnolio.neoforge.admin;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminSettingsSnapshot;
import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.admin.AdminUpdateStatus;
import org.calnolio.common.config.ConfigError;
import org.calnolio.common.config.ConfigService;
import org.calnolio.common.config.ConfigValidator;
import org.calnolio.common.config.DrawConfig;

/**
 * Coordinates validation, persistence, runtime application, and audit side
 * effects for NeoForge administration updates.
 */
public final class NeoForgeAdminConfigCoordinator {
    private final ConfigService configService;
    private final NeoForgeConfigPersistence persistence;
    private final Consumer<Boolean> mobSpawnSetter;
    private final Runnable cacheInvalidator;
    private final LongConsumer auditLogger;
    private final Consumer<DrawConfig> runtimeUpdater;
    /**
     * Kept outside ConfigService and changed only after a successful update, so snapshot() pairs
     * it with the revision it was applied under.
     */
    private boolean mobSpawnEnabled;

    /**
     * Creates an admin coordinator without audit or runtime-update callbacks.
     *
     * @param initial initialized admin settings
     * @param persistence persistence boundary
     * @param mobSpawnSetter live mob spawn setter
     * @param cacheInvalidator cache invalidation action
     */
    public NeoForgeAdminConfigCoordinator(
        AdminSettings initial,
        NeoForgeConfigPersistence persistence,
        Consumer<Boolean> mobSpawnSetter,
        Runnable cacheInvalidator
    ) {
        // The no-op audit callback ignores the revision, so successful updates still apply but
        // leave no audit trace.
        this(initial, persistence, mobSpawnSetter, cacheInvalidator, revision -> {});
    }

    /**
     * Creates an admin coordinator without a separate runtime-update callback.
     *
     * @param initial initialized admin settings
     * @param persistence persistence boundary
     * @param mobSpawnSetter live mob spawn setter
     * @param cacheInvalidator cache invalidation action
     * @param auditLogger successful update audit callback
     */
    public NeoForgeAdminConfigCoordinator(
        AdminSettings initial,
        NeoForgeConfigPersistence persistence,
        Consumer<Boolean> mobSpawnSetter,
        Runnable cacheInvalidator,
        LongConsumer auditLogger
    ) {
        // The no-op runtime updater means an applied config is stored and persisted but no live
        // draw runtime is told about it.
        this(initial, persistence, mobSpawnSetter, cacheInvalidator, auditLogger, config -> {});
    }

    /**
     * Creates a full admin coordinator.
     *
     * @param initial initialized admin settings
     * @param persistence persistence boundary
     * @param mobSpawnSetter live mob spawn setter
     * @param cacheInvalidator cache invalidation action
     * @param auditLogger successful update audit callback
     * @param runtimeUpdater live draw runtime updater
     */
    public NeoForgeAdminConfigCoordinator(
        AdminSettings initial,
        NeoForgeConfigPersistence persistence,
        Consumer<Boolean> mobSpawnSetter,
        Runnable cacheInvalidator,
        LongConsumer auditLogger,
        Consumer<DrawConfig> runtimeUpdater
    ) {
        Objects.requireNonNull(initial, "initial");
        // The revision counter starts inside this ConfigService; callers must echo the revision
        // from snapshot() to apply().
        this.configService = new ConfigService(initial.config());
        this.mobSpawnEnabled = initial.mobSpawnEnabled();
        this.persistence = Objects.requireNonNull(persistence, "persistence");
        this.mobSpawnSetter = Objects.requireNonNull(mobSpawnSetter, "mobSpawnSetter");
        this.cacheInvalidator = Objects.requireNonNull(cacheInvalidator, "cacheInvalidator");
        this.auditLogger = Objects.requireNonNull(auditLogger, "auditLogger");
        this.runtimeUpdater = Objects.requireNonNull(runtimeUpdater, "runtimeUpdater");
    }

    /** Returns current settings and revision. */
    public synchronized AdminSettingsSnapshot snapshot() {
        // Both reads happen under this object's lock, so the revision and config match unless
        // ConfigService is changed elsewhere.
        return new AdminSettingsSnapshot(
            configService.snapshot().revision(),
            new AdminSettings(configService.snapshot().config(), mobSpawnEnabled)
        );
    }

    /** Applies authorized settings expecting a specific current revision. */
    public synchronized AdminUpdateResult apply(long expectedRevision, AdminSettings settings) {
        // This overload treats every caller as authorized; permission checks must happen before
        // calling it.
        return apply(expectedRevision, settings, true);
    }

    /** Applies settings only after authorization, stale-state, and validation checks pass. */
    public synchronized AdminUpdateResult apply(long expectedRevision, AdminSettings settings, boolean authorized) {
        // Captured first so every rejection, even a denial, reports the revision the caller should
        // retry against.
        AdminSettingsSnapshot current = snapshot();
        if (!authorized) {
            return AdminUpdateResult.denied(current.revision());
        }
        // Checked before validation and persistence, so a stale request never writes to disk.
        if (expectedRevision != current.revision()) {
            return result(AdminUpdateStatus.STALE_REVISION, current.revision(), List.of(), "calnolio.admin.stale");
        }
        List<ConfigError> errors = ConfigValidator.validate(settings.config());
        if (!errors.isEmpty()) {
            return result(AdminUpdateStatus.INVALID, current.revision(), errors, "calnolio.admin.invalid");
        }
        try {
            // Persistence runs before the in-memory update; if the write throws, revision and live
            // state stay unchanged and the caller may retry.
            persistence.commit(settings.config());
        } catch (Exception failure) {
            return result(AdminUpdateStatus.PERSISTENCE_FAILED, current.revision(), List.of(), "calnolio.admin.persistence_failed");
        }
        // The update rechecks expectedRevision; if it fails here, the config has already been
        // written to disk even though memory still holds the old one.
        ConfigService.UpdateResult update = configService.update(expectedRevision, settings.config());
        if (!update.applied()) {
            return result(AdminUpdateStatus.STALE_REVISION, update.snapshot().revision(), update.errors(), "calnolio.admin.stale");
        }
        // Side effects run only after the revision advanced, in this order: draw runtime, mob
        // spawning, cache, then audit with the new revision.
        runtimeUpdater.accept(settings.config());
        mobSpawnEnabled = settings.mobSpawnEnabled();
        mobSpawnSetter.accept(mobSpawnEnabled);
        cacheInvalidator.run();
        // The audit receives the revision produced by this update, not expectedRevision.
        auditLogger.accept(update.snapshot().revision());
        return result(AdminUpdateStatus.APPLIED, update.snapshot().revision(), List.of(), "calnolio.admin.applied");
    }

    private static AdminUpdateResult result(
        AdminUpdateStatus status,
        long revision,
        List<ConfigError> errors,
        String message
    ) {
        return new AdminUpdateResult(status, revision, errors, message);
    }
}

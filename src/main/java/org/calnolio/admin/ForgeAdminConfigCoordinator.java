package org.calnolio.admin;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.calnolio.CalnoLioEvents;
import org.calnolio.CalnoLioSavedData;
import org.calnolio.Config;
import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminSettingsSnapshot;
import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.admin.AdminUpdateStatus;
import org.calnolio.common.admin.ConfigDraft;
import org.calnolio.common.config.ConfigError;
import org.calnolio.common.config.ConfigService;
import org.calnolio.common.config.ConfigValidator;
import org.calnolio.common.config.DrawConfig;
import org.calnolio.network.ForgeNetwork;

/**
 * Coordinates validation, persistence, runtime application, and audit side effects for Forge
 * administration updates; the mob-spawn switch lives in the world's CalnoLioSavedData.
 */
public final class ForgeAdminConfigCoordinator {
    private static final System.Logger LOGGER = System.getLogger("calnolio");
    /**
     * One coordinator per overworld, so the revision handed out by snapshot() is the one apply()
     * checks.
     */
    private static ForgeAdminConfigCoordinator shared;
    /**
     * The level the shared coordinator was built for. It is compared by identity, so a different
     * ServerLevel instance gets a new coordinator.
     */
    private static ServerLevel sharedLevel;

    private final ConfigService configService;
    private final CalnoLioSavedData savedData;
    private final ConfigPersistence persistence;
    private final Function<DrawConfig, List<ConfigError>> extraCheck;
    private final Runnable cacheInvalidator;
    private final Consumer<DrawConfig> runtimeUpdater;
    private final AuditLog auditLog;

    public ForgeAdminConfigCoordinator(
            ConfigService configService,
            CalnoLioSavedData savedData,
            ConfigPersistence persistence,
            Function<DrawConfig, List<ConfigError>> extraCheck,
            Runnable cacheInvalidator,
            Consumer<DrawConfig> runtimeUpdater,
            AuditLog auditLog) {
        this.configService = Objects.requireNonNull(configService, "configService");
        this.savedData = Objects.requireNonNull(savedData, "savedData");
        this.persistence = Objects.requireNonNull(persistence, "persistence");
        this.extraCheck = Objects.requireNonNull(extraCheck, "extraCheck");
        this.cacheInvalidator = Objects.requireNonNull(cacheInvalidator, "cacheInvalidator");
        this.runtimeUpdater = Objects.requireNonNull(runtimeUpdater, "runtimeUpdater");
        this.auditLog = Objects.requireNonNull(auditLog, "auditLog");
    }

    /**
     * Wires the real pieces: the Forge config file, a registry check of the listed item ids, the
     * draw's item cache, the live config plus a broadcast of the presentation policy, and a log
     * line.
     */
    public static synchronized ForgeAdminConfigCoordinator forLevel(ServerLevel level) {
        // A new level rebuilds everything, including a ConfigService seeded from Config.current().
        // Revisions handed out by the old coordinator are then checked against the new service.
        if (shared == null || sharedLevel != level) {
            // The persistence lambda only captures the config. Config.persistAdminConfig runs
            // later, when write() is called inside the try block of applyChecked.
            shared = new ForgeAdminConfigCoordinator(
                    new ConfigService(Config.current()),
                    CalnoLioSavedData.get(level),
                    config -> () -> Config.persistAdminConfig(config),
                    ForgeAdminConfigCoordinator::unknownItems,
                    CalnoLioEvents::invalidateItemCache,
                    config -> {
                        // Runs only after the service accepted the update. The live config is set
                        // first, then the presentation policy is broadcast.
                        Config.applyRuntime(config);
                        ForgeNetwork.broadcastPublicConfig(level.getServer(), config.presentationPolicy());
                    },
                    (operator, revision, keys, result) -> LOGGER.log(System.Logger.Level.INFO,
                            "Admin config update by {0}: {1}, revision {2}, changed {3}",
                            operator.getName(), result.status(), revision, keys));
            sharedLevel = level;
        }
        return shared;
    }

    /** Returns current settings and revision. */
    public synchronized AdminSettingsSnapshot snapshot() {
        return new AdminSettingsSnapshot(
                configService.snapshot().revision(),
                new AdminSettings(configService.snapshot().config(), savedData.isMobSpawnEnabled()));
    }

    /**
     * Applies the settings if expectedRevision is current, they are valid and the write succeeds;
     * otherwise nothing changes. Every outcome is audited with the keys the update would change.
     */
    public synchronized AdminUpdateResult apply(long expectedRevision, AdminSettings settings, GameProfile operator) {
        // Changed keys are computed against the settings before the update, so rejected requests
        // are audited with the keys they asked to change.
        AdminSettingsSnapshot current = snapshot();
        List<String> changedKeys = new ConfigDraft(current.revision(), settings).changedKeys(current.settings());
        AdminUpdateResult result = applyChecked(expectedRevision, settings, current);
        // The revision is the new one when applied and the unchanged one on every rejection.
        auditLog.record(operator, result.currentRevision(), changedKeys, result);
        return result;
    }

    /**
     * Steps run in a fixed order: revision check, validation, file write, in-memory config update,
     * then saved data and side effects. Each step can stop the ones after it.
     */
    private AdminUpdateResult applyChecked(long expectedRevision, AdminSettings settings, AdminSettingsSnapshot current) {
        // Checked before validation and persistence, so a stale request never writes to disk.
        if (expectedRevision != current.revision()) {
            return result(AdminUpdateStatus.STALE_REVISION, current.revision(), List.of(), "calnolio.admin.stale");
        }
        // Copied into a new list so the registry errors can be appended. Both checks always run,
        // so one response lists every error.
        List<ConfigError> errors = new ArrayList<>(ConfigValidator.validate(settings.config()));
        errors.addAll(extraCheck.apply(settings.config()));
        if (!errors.isEmpty()) {
            return result(AdminUpdateStatus.INVALID, current.revision(), errors, "calnolio.admin.invalid");
        }
        // Any exception from prepare or write, checked or not, becomes PERSISTENCE_FAILED with an
        // empty error list.
        try {
            // The write runs before any in-memory change, so a failure leaves everything as it was.
            persistence.prepare(settings.config()).write();
        } catch (Exception failure) {
            return result(AdminUpdateStatus.PERSISTENCE_FAILED, current.revision(), List.of(), "calnolio.admin.persistence_failed");
        }
        // The service checks expectedRevision again. If it refuses, its own revision and errors
        // are returned.
        ConfigService.UpdateResult update = configService.update(expectedRevision, settings.config());
        if (!update.applied()) {
            return result(AdminUpdateStatus.STALE_REVISION, update.snapshot().revision(), update.errors(), "calnolio.admin.stale");
        }
        // The mob-spawn switch changes only after the config update succeeded. setDirty makes the
        // next world save write it.
        savedData.setMobSpawnEnabled(settings.mobSpawnEnabled());
        savedData.setDirty();
        cacheInvalidator.run();
        runtimeUpdater.accept(settings.config());
        return result(AdminUpdateStatus.APPLIED, update.snapshot().revision(), List.of(), "calnolio.admin.applied");
    }

    /**
     * Listed ids that are well formed but not in the item registry.
     */
    private static List<ConfigError> unknownItems(DrawConfig config) {
        // Ids that do not parse are not reported here; only parsable ids missing from the registry
        // are. The check runs in both list modes. Sorting keeps the error order stable.
        return config.drawItemBlacklist().stream()
                .filter(id -> {
                    ResourceLocation location = ResourceLocation.tryParse(id);
                    return location != null && !BuiltInRegistries.ITEM.containsKey(location);
                })
                .sorted()
                .map(id -> new ConfigError("drawItemBlacklist", "unknown item id: " + id))
                .toList();
    }

    private static AdminUpdateResult result(AdminUpdateStatus status, long revision, List<ConfigError> errors, String message) {
        return new AdminUpdateResult(status, revision, errors, message);
    }

    /** Turns a validated config into a write that may fail. */
    @FunctionalInterface
    public interface ConfigPersistence {
        /**
         * Called only after validation passed. The returned write runs once, in applyChecked.
         */
        PendingWrite prepare(DrawConfig config);
    }

    @FunctionalInterface
    public interface PendingWrite {
        void write() throws IOException;
    }

    /** Receives the operator, resulting revision, changed keys and result of every update. */
    @FunctionalInterface
    public interface AuditLog {
        void record(GameProfile operator, long revision, List<String> changedKeys, AdminUpdateResult result);
    }
}

/*
 * Publishes the current DrawConfig as a revisioned snapshot and replaces it with optimistic
 * concurrency. update validates a draft, reports a stale revision if the caller's expected one no
 * longer matches, and otherwise stores a snapshot whose revision is one higher.
 */
package org.calnolio.common.config;

import java.util.List;

public final class ConfigService {
    /**
     * Volatile so snapshot() callers see the latest published snapshot without taking the update
     * lock.
     */
    private volatile ConfigSnapshot snapshot;

    public ConfigService(DrawConfig initialConfig) {
        this.snapshot = new ConfigSnapshot(0, initialConfig);
    }

    public ConfigSnapshot snapshot() {
        return snapshot;
    }

    public synchronized UpdateResult update(long expectedRevision, DrawConfig draft) {
        ConfigSnapshot current = snapshot;
        // Validation runs before the revision check, so an invalid draft sent with a stale
        // revision reports its errors and staleRevision false.
        List<ConfigError> errors = ConfigValidator.validate(draft);
        if (!errors.isEmpty()) {
            return new UpdateResult(current, false, errors);
        }
        if (current.revision() != expectedRevision) {
            return new UpdateResult(current, true, List.of());
        }
        ConfigSnapshot updated = new ConfigSnapshot(current.revision() + 1, draft);
        snapshot = updated;
        return new UpdateResult(updated, false, List.of());
    }

    public record UpdateResult(ConfigSnapshot snapshot, boolean staleRevision, List<ConfigError> errors) {
        public UpdateResult {
            errors = List.copyOf(errors);
        }

        public boolean applied() {
            return !staleRevision && errors.isEmpty();
        }
    }
}

package org.calnolio.neoforge.admin;

import org.calnolio.common.config.DrawConfig;
import org.calnolio.neoforge.NeoForgeConfigStore;

/** Persists administrator-applied configuration through a replaceable committer. */
public final class NeoForgeConfigPersistence {
    private final Committer committer;

    /** Creates persistence backed by the default NeoForge config store. */
    public NeoForgeConfigPersistence() {
        this(NeoForgeConfigStore::persistAdminConfig);
    }

    /** Creates persistence using a custom committer. */
    public NeoForgeConfigPersistence(Committer committer) {
        // No null check here; a null committer fails only on the first commit().
        this.committer = committer;
    }

    /**
     * Persists one validated draw configuration.
     *
     * @param config validated configuration
     * @throws Exception when persistence fails
     */
    public void commit(DrawConfig config) throws Exception {
        // Any exception is passed through unchanged; the coordinator reports it as a persistence
        // failure.
        committer.commit(config);
    }

    /** Backend used to write admin configuration changes. */
    @FunctionalInterface
    public interface Committer {
        void commit(DrawConfig config) throws Exception;
    }
}

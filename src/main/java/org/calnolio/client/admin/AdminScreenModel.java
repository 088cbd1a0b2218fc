/*
 * Gives the admin screens one model object that is built from a settings snapshot. Every member
 * forwards to the single AdminFormModel held in delegate. The screens share one instance, so edits
 * made on one screen show up on the others. rebase returns a new wrapper around whatever the
 * delegate's rebase returns.
 */
package org.calnolio.client.admin;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.calnolio.common.admin.AdminFormModel;
import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminSettingsSnapshot;
import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.admin.AdminUpdateStatus;

/**
 * Client-side wrapper around the shared {@link AdminFormModel}; every call is delegated.
 */
public final class AdminScreenModel {

    /**
     * Set once, at construction; all state reads and writes go through this object.
     */
    private final AdminFormModel delegate;

    /**
     * Private, so instances come only from from or rebase, each wrapping a form model that comes
     * from a snapshot.
     */
    private AdminScreenModel(AdminFormModel delegate) {
        this.delegate = delegate;
    }

    public static AdminScreenModel from(AdminSettingsSnapshot snapshot) {
        return new AdminScreenModel(AdminFormModel.from(snapshot));
    }

    /**
     * This instance keeps its delegate; callers must switch to the returned wrapper to see the
     * rebased form.
     */
    public AdminScreenModel rebase(AdminSettingsSnapshot snapshot) {
        return new AdminScreenModel(delegate.rebase(snapshot));
    }

    public void set(String key, String raw) {
        delegate.set(key, raw);
    }

    public String cycle(String key) {
        return delegate.cycle(key);
    }

    public void reset(String key) {
        delegate.reset(key);
    }

    public void resetAll() {
        delegate.resetAll();
    }

    public String rawValue(String key) {
        return delegate.rawValue(key);
    }

    public String baseValue(String key) {
        return delegate.baseValue(key);
    }

    public boolean isChanged(String key) {
        return delegate.isChanged(key);
    }

    public List<String> changedKeys() {
        return delegate.changedKeys();
    }

    public Optional<AdminFormModel.FieldError> error(String key) {
        return delegate.error(key);
    }

    public Map<String, AdminFormModel.FieldError> validationErrors() {
        return delegate.validationErrors();
    }

    public boolean canApply() {
        return delegate.canApply();
    }

    public boolean awaiting() {
        return delegate.awaiting();
    }

    public boolean rebased() {
        return delegate.rebased();
    }

    public String contextValue(String key) {
        return delegate.contextValue(key);
    }

    /**
     * ChangePreviewScreen calls this right before sending the update, so the parent it returns to
     * sees the awaiting state.
     */
    public void markAwaiting() {
        delegate.markAwaiting();
    }

    public AdminSettings buildSettings() {
        return delegate.buildSettings();
    }

    /**
     * ChangePreviewScreen sends this revision along with buildSettings and also shows it in its
     * header.
     */
    public long baseRevision() {
        return delegate.baseRevision();
    }

    public void acceptResult(AdminUpdateResult result) {
        delegate.acceptResult(result);
    }

    /**
     * Status of the most recently accepted update result.
     */
    public AdminUpdateStatus lastStatus() {
        return delegate.lastStatus();
    }

    public long lastResultRevision() {
        return delegate.lastResultRevision();
    }
}

/*
 * Exercises the admin form model, which keeps raw text per field on top of a revisioned settings
 * snapshot. The tests cover per-type syntax errors and range checks, item-list parsing, cycling of
 * toggle and enum fields, and change tracking. They also cover the awaiting state around a
 * submission, how server results are taken in, rebasing onto a newer snapshot, and the
 * human-readable context shown beside a field.
 */
package org.calnolio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.calnolio.common.admin.*;
import org.calnolio.common.admin.AdminFormModel.FieldError;
import org.calnolio.common.config.*;
import org.junit.jupiter.api.Test;

class AdminFormModelTest {
    /**
     * The prefix shared by every error translation key; the suffix names the kind of error.
     */
    static final String E = "screen.calnolio.admin.error.";

    /**
     * Every form in these tests starts from a snapshot with mob spawning enabled.
     */
    static AdminFormModel model(long revision, DrawConfig config) {
        return AdminFormModel.from(new AdminSettingsSnapshot(revision, new AdminSettings(config, true)));
    }

    /**
     * Returns the error's translation key, or null when the field currently has no error.
     */
    static String key(AdminFormModel form, String field) {
        return form.error(field).map(FieldError::translationKey).orElse(null);
    }

    @Test
    void syntaxErrorsPerFieldTypeAndRangeChecksOnlyOnceEverythingParses() {
        AdminFormModel form = model(0, DrawConfig.defaults());
        // One unparseable value per field type; lowercase "auto" is rejected as a policy.
        Map.of("drawTime", "1.5", "drawMean", "abc", "mobSpawnEnabled", "yes", "presentationPolicy", "auto",
                "itemListMode", "GREYLIST").forEach(form::set);
        form.set("mobSpawnMax", "99"); // parses, but out of range
        Map.of("drawTime", "integer", "drawMean", "decimal", "mobSpawnEnabled", "boolean", "presentationPolicy", "policy",
                "itemListMode", "list_mode").forEach((field, kind) -> assertEquals(E + kind, key(form, field), field));
        // Only the five syntax errors count; the out-of-range 99 is not reported yet, because
        // range checks wait until every field parses.
        assertEquals(5, form.validationErrors().size());
        assertThrows(IllegalStateException.class, form::buildSettings);

        // Surrounding spaces are trimmed, and "TRUE" is accepted as a boolean.
        Map.of("drawTime", " 2000 ", "drawMean", "32", "mobSpawnEnabled", "TRUE", "presentationPolicy", "MINI",
                "itemListMode", "BLACKLIST").forEach(form::set);
        // With everything parsing, the range error appears with the allowed span as its detail.
        assertEquals(Map.of("mobSpawnMax", new FieldError(E + "range", "1 - 20")), form.validationErrors());
        form.set("mobSpawnMax", "20");
        form.set("loreText", "   ");
        // A blank lore text counts as missing.
        assertEquals(Map.of("loreText", new FieldError(E + "required", "must not be blank")), form.validationErrors());
        form.set("loreText", " lore ");
        // Building succeeds once no errors remain, and it stores the trimmed lore text.
        AdminSettings built = form.buildSettings();
        assertEquals(2000, built.config().drawTime());
        assertEquals("lore", built.config().loreText());
        assertTrue(built.mobSpawnEnabled());
        // Setting a field name the model does not know is an argument error, not a field error.
        assertThrows(IllegalArgumentException.class, () -> form.set("noSuchField", "1"));
    }

    @Test
    void itemListTextSplitsTrimsDedupesAndWhitelistNeedsItems() {
        AdminFormModel form = model(0, new DrawConfig(1000, 32, 12, 0.2, 0.01, 8, 5, 128, 1, 255, 255,
                Set.of("minecraft:stone", "minecraft:dirt"), "l", "c", PresentationPolicy.AUTO));
        // The base set is shown sorted and joined with ", ".
        assertEquals("minecraft:dirt, minecraft:stone", form.baseValue("drawItemBlacklist"));
        // Semicolons, line breaks and commas all separate entries; entries are trimmed, empty ones
        // are dropped, and duplicates are merged.
        form.set("drawItemBlacklist", "minecraft:dirt;\r\n minecraft:gold , ,minecraft:dirt");
        assertEquals(Set.of("minecraft:dirt", "minecraft:gold"), form.buildSettings().config().drawItemBlacklist());
        // An id with an uppercase namespace is rejected as invalid.
        form.set("drawItemBlacklist", "Minecraft:Gold");
        assertEquals(new FieldError(E + "required", "contains an invalid item id"), form.error("drawItemBlacklist").orElseThrow());
        form.set("drawItemBlacklist", "");
        // An empty list is accepted as a blacklist, but once the mode is cycled to whitelist the
        // same empty list becomes an error.
        form.cycle("itemListMode");
        assertEquals(new FieldError(E + "required", "whitelist must contain at least one item"),
                form.error("drawItemBlacklist").orElseThrow());
    }

    @Test
    void cycleAdvancesTogglesAndRestartsFromDefaultOnGarbage() {
        AdminFormModel form = model(0, DrawConfig.defaults()); // AUTO, BLACKLIST, mob spawn true
        // Cycling returns the new raw text; for a boolean it simply flips the value.
        assertEquals("false", form.cycle("mobSpawnEnabled"));
        // Policies advance AUTO -> MINI -> PROMPT and then wrap back to AUTO.
        assertEquals(List.of("MINI", "PROMPT", "AUTO"),
                List.of(form.cycle("presentationPolicy"), form.cycle("presentationPolicy"), form.cycle("presentationPolicy")));
        form.set("presentationPolicy", "junk");
        // Unparseable text restarts the cycle from the default AUTO, so the next value is MINI;
        // the list mode likewise restarts from BLACKLIST.
        assertEquals("MINI", form.cycle("presentationPolicy"));
        assertEquals("WHITELIST", form.cycle("itemListMode"));
        assertEquals("BLACKLIST", form.cycle("itemListMode"));
        form.set("itemListMode", "junk");
        assertEquals("WHITELIST", form.cycle("itemListMode"));
        // Numeric fields cannot be cycled.
        assertThrows(IllegalArgumentException.class, () -> form.cycle("drawTime"));
    }

    @Test
    void changesResetSubmissionServerErrorsAndApplied() {
        AdminFormModel form = model(4, DrawConfig.defaults());
        assertThrows(IllegalStateException.class, form::markAwaiting); // nothing changed
        form.set("loreColor", "red");
        form.set("drawTime", "2000");
        form.set("mobSpawnMax", "8"); // equals base text: not a change
        // Keys come out as drawTime then loreColor, although loreColor was edited first, so the
        // order does not follow the order of edits.
        assertEquals(List.of("drawTime", "loreColor"), form.changedKeys());
        // Resetting restores a single field's base text and drops it from the changes.
        form.reset("drawTime");
        assertEquals(List.of("loreColor"), form.changedKeys());
        form.resetAll();
        assertFalse(form.canApply());

        form.set("drawTime", "2000");
        form.set("loreColor", "red");
        form.markAwaiting();
        assertFalse(form.canApply());
        // While awaiting, apply is disabled and a second submission is refused.
        assertThrows(IllegalStateException.class, form::markAwaiting);
        // An INVALID reply ends the wait, keeps its status, and attaches each server error to its
        // field.
        form.acceptResult(new AdminUpdateResult(AdminUpdateStatus.INVALID, 4,
                List.of(new ConfigError("drawTime", "nope"), new ConfigError("loreColor", "bad")), "k"));
        assertFalse(form.awaiting());
        assertEquals(AdminUpdateStatus.INVALID, form.lastStatus());
        assertEquals(new FieldError(E + "server", "nope"), form.error("drawTime").orElseThrow());
        form.set("loreColor", "red"); // an edit drops that field's server error and the status
        assertTrue(form.error("loreColor").isEmpty());
        assertNull(form.lastStatus());
        form.set("drawTime", "x"); // a syntax error replaces the server error
        assertEquals(E + "integer", key(form, "drawTime"));
        form.set("drawTime", "2000");

        form.markAwaiting();
        // An APPLIED reply moves the base to revision 5 and takes the submitted values as the new
        // base text, so no changes are left.
        form.acceptResult(new AdminUpdateResult(AdminUpdateStatus.APPLIED, 5, List.of(), "k"));
        assertEquals(AdminUpdateStatus.APPLIED, form.lastStatus());
        assertEquals(5, form.baseRevision());
        assertEquals("2000", form.baseValue("drawTime"));
        assertEquals(List.of(), form.changedKeys());
    }

    @Test
    void rebaseReplaysOnlyEditedFieldsOntoNewerSnapshot() {
        AdminFormModel form = model(1, DrawConfig.defaults());
        AdminSettingsSnapshot newer = new AdminSettingsSnapshot(2, new AdminSettings(DrawConfig.defaults().withDrawTime(2000), false));
        // Without edits, rebasing reports that nothing was replayed.
        assertFalse(form.rebase(newer).rebased());
        form.set("drawTime", "2000");
        form.set("loreColor", "red");
        // The drawTime edit already matches the newer base, so it drops out, while loreColor is
        // replayed. The unedited mobSpawnEnabled takes the newer value, false.
        AdminFormModel rebased = form.rebase(newer);
        assertTrue(rebased.rebased());
        assertEquals(2, rebased.baseRevision());
        assertEquals(List.of("loreColor"), rebased.changedKeys());
        assertEquals("false", rebased.rawValue("mobSpawnEnabled"));
    }

    @Test
    void contextValueFormatsTimeAndPercentAndFallsBackToHint() {
        AdminFormModel form = model(0, DrawConfig.defaults());
        // Draw time is shown as a clock time: 0 -> 06:00, 18000 -> 00:00, and -1000 wraps to
        // 05:00. Unparseable text falls back to the allowed range.
        Map.of("0", "06:00", "18000", "00:00", "-1000", "05:00", "x", "0 - 23999").forEach((ticks, shown) -> {
            form.set("drawTime", ticks);
            assertEquals(shown, form.contextValue("drawTime"), ticks);
        });
        form.set("potionChance", "0.125");
        // A chance of 0.125 is shown as a percentage, with 12.5 rounded up to 13.
        assertEquals("13%", form.contextValue("potionChance"));
    }
}

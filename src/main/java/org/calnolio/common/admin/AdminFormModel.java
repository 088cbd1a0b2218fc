/*
 * Keeps an editable text draft of every admin setting against a base snapshot, for use by a
 * settings screen. Values are stored as strings keyed by FIELDS. set, cycle and reset edit them,
 * isChanged compares them with the base text, and validationErrors layers server, syntax and
 * config-validator errors over them. markAwaiting requires canApply and blocks further applies
 * until acceptResult records the server reply; an applied reply re-parses the draft into the new
 * base. rebase carries edited fields onto a newer snapshot as a fresh model.
 */
package org.calnolio.common.admin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.calnolio.common.config.ConfigError;
import org.calnolio.common.config.ConfigValidator;
import org.calnolio.common.config.DrawConfig;
import org.calnolio.common.config.ItemListMode;
import org.calnolio.common.config.PresentationPolicy;

public final class AdminFormModel {
  /**
   * The order here sets the order of changedKeys, and toValues fills these same seventeen keys.
   */
  public static final List<String> FIELDS = List.of(
      "drawTime", "drawMean", "drawStdDev", "potionChance", "mobSpawnChance",
      "mobSpawnMax", "mobSizeBonusMax", "creeperRadiusMax", "expLambda",
      "enchantLevelMax", "potionLevelMax", "drawItemBlacklist", "loreText",
      "itemListMode", "loreColor", "presentationPolicy", "mobSpawnEnabled");
  /**
   * These are parsed with Integer.parseInt after trimming, so "100.0" is a syntax error for them.
   */
  private static final Set<String> INTEGER_FIELDS = Set.of(
      "drawTime", "mobSpawnMax", "mobSizeBonusMax", "creeperRadiusMax", "enchantLevelMax",
      "potionLevelMax");
  private static final Set<String> DECIMAL_FIELDS = Set.of(
      "drawMean", "drawStdDev", "potionChance", "mobSpawnChance", "expLambda");
  /**
   * Used as the detail of range errors and as fallback context text; only the eleven numeric
   * fields have one.
   */
  private static final Map<String, String> RANGE_HINTS = Map.ofEntries(
      Map.entry("drawTime", "0 - 23999"), Map.entry("drawMean", "1 - 64"),
      Map.entry("drawStdDev", "0 - 64"), Map.entry("potionChance", "0 - 1"),
      Map.entry("mobSpawnChance", "0 - 1"), Map.entry("mobSpawnMax", "1 - 20"),
      Map.entry("mobSizeBonusMax", "0 - 20"), Map.entry("creeperRadiusMax", "1 - 128"),
      Map.entry("expLambda", "0.1 - 5"), Map.entry("enchantLevelMax", "1 - 255"),
      Map.entry("potionLevelMax", "1 - 255"));

  /**
   * Revision of the snapshot or applied result that baseValues came from.
   */
  private long baseRevision;
  private AdminSettings base;
  private final Map<String, String> baseValues = new LinkedHashMap<>();
  private final Map<String, String> values = new LinkedHashMap<>();
  /**
   * Errors from the last server reply, keyed by field; editing or resetting a field drops its
   * entry.
   */
  private final Map<String, FieldError> serverErrors = new LinkedHashMap<>();
  /**
   * True between markAwaiting and acceptResult; canApply is false meanwhile.
   */
  private boolean awaiting;
  /**
   * Set only by rebase when edits were carried over; any later edit or reset clears it.
   */
  private boolean rebased;
  private AdminUpdateStatus lastStatus;
  private long lastResultRevision;

  private AdminFormModel(AdminSettingsSnapshot snapshot) {
    replaceBase(snapshot.revision(), snapshot.settings());
  }

  public static AdminFormModel from(AdminSettingsSnapshot snapshot) {
    return new AdminFormModel(Objects.requireNonNull(snapshot, "snapshot"));
  }

  /**
   * Replaces a field's draft text. Clearing its server error and the last status stops an old
   * reply from still showing after the edit.
   */
  public void set(String key, String value) {
    requireField(key);
    values.put(key, Objects.requireNonNull(value, "value"));
    serverErrors.remove(key);
    lastStatus = null;
    rebased = false;
  }

  /**
   * Works only for the three choice fields and stores the result through set. An unparsable policy
   * or list mode is treated as AUTO or BLACKLIST before advancing, and any text other than "true"
   * (in any case) toggles to "true".
   */
  public String cycle(String key) {
    requireField(key);
    String next = switch (key) {
      case "mobSpawnEnabled" -> Boolean.toString(!Boolean.parseBoolean(values.get(key)));
      case "presentationPolicy" -> {
        PresentationPolicy current;
        try {
          current = PresentationPolicy.valueOf(values.get(key));
        } catch (RuntimeException ignored) {
          current = PresentationPolicy.AUTO;
        }
        PresentationPolicy[] policies = PresentationPolicy.values();
        // Wraps around, so the last policy is followed by the first.
        yield policies[(current.ordinal() + 1) % policies.length].name();
      }
      case "itemListMode" -> {
        ItemListMode current;
        try {
          current = ItemListMode.valueOf(values.get(key));
        } catch (RuntimeException ignored) {
          current = ItemListMode.BLACKLIST;
        }
        yield current == ItemListMode.BLACKLIST ? ItemListMode.WHITELIST.name()
            : ItemListMode.BLACKLIST.name();
      }
      default -> throw new IllegalArgumentException("field is not cyclic: " + key);
    };
    set(key, next);
    return next;
  }

  /**
   * Restores one field to its base text and clears the same status as set.
   */
  public void reset(String key) {
    requireField(key);
    values.put(key, baseValues.get(key));
    serverErrors.remove(key);
    lastStatus = null;
    rebased = false;
  }

  public void resetAll() {
    values.clear();
    values.putAll(baseValues);
    serverErrors.clear();
    lastStatus = null;
    rebased = false;
  }

  public String rawValue(String key) {
    requireField(key);
    return values.get(key);
  }

  public String baseValue(String key) {
    requireField(key);
    return baseValues.get(key);
  }

  /**
   * Compares raw text, so "1" against a base of "1.0", or "b, a" against "a, b", counts as changed
   * even though both parse to the same value.
   */
  public boolean isChanged(String key) {
    requireField(key);
    return !Objects.equals(baseValues.get(key), values.get(key));
  }

  public List<String> changedKeys() {
    return FIELDS.stream().filter(this::isChanged).toList();
  }

  public Optional<FieldError> error(String key) {
    requireField(key);
    return Optional.ofNullable(validationErrors().get(key));
  }

  /**
   * Syntax errors replace server errors on the same field. Config-validator errors run only when
   * every field parses, and they never override an earlier entry. A validator error on a field
   * with a range hint gets the range key with that hint as detail; other fields get the required
   * key with the validator's message. The returned map is immutable and its iteration order is
   * unspecified.
   */
  public Map<String, FieldError> validationErrors() {
    Map<String, FieldError> errors = new LinkedHashMap<>(serverErrors);
    Map<String, FieldError> syntaxErrors = new LinkedHashMap<>();
    validateSyntax(syntaxErrors);
    errors.putAll(syntaxErrors);
    if (syntaxErrors.isEmpty()) {
      for (ConfigError error : ConfigValidator.validate(parseSettings().config())) {
        String translationKey = RANGE_HINTS.containsKey(error.field())
            ? "screen.calnolio.admin.error.range"
            : "screen.calnolio.admin.error.required";
        String detail = RANGE_HINTS.getOrDefault(error.field(), error.message());
        errors.putIfAbsent(error.field(), new FieldError(translationKey, detail));
      }
    }
    return Map.copyOf(errors);
  }

  /**
   * Recomputes validation on each call; an unchanged draft cannot be applied even when it is
   * valid.
   */
  public boolean canApply() {
    return !awaiting && !changedKeys().isEmpty() && validationErrors().isEmpty();
  }

  public boolean awaiting() {
    return awaiting;
  }

  public boolean rebased() {
    return rebased;
  }

  /**
   * Marks the draft as submitted so that canApply turns false until a reply is accepted.
   */
  public void markAwaiting() {
    if (!canApply()) {
      throw new IllegalStateException("draft cannot be submitted");
    }
    awaiting = true;
    lastStatus = null;
  }

  /**
   * Guards parseSettings, which throws on any unparsable field.
   */
  public AdminSettings buildSettings() {
    if (!validationErrors().isEmpty()) {
      throw new IllegalStateException("invalid local draft");
    }
    return parseSettings();
  }

  public long baseRevision() {
    return baseRevision;
  }

  /**
   * Server errors are keyed by the field each one names and replace any earlier ones. On an
   * applied reply, the current draft is parsed and becomes the new base at the reply's revision,
   * which also clears those server errors and the draft's changed state.
   */
  public void acceptResult(AdminUpdateResult result) {
    Objects.requireNonNull(result, "result");
    awaiting = false;
    lastStatus = result.status();
    lastResultRevision = result.currentRevision();
    serverErrors.clear();
    result.errors().forEach(error -> serverErrors.put(
        error.field(),
        new FieldError("screen.calnolio.admin.error.server", error.message())));
    if (result.applied()) {
      AdminSettings submitted = parseSettings();
      replaceBase(result.currentRevision(), submitted);
      lastStatus = AdminUpdateStatus.APPLIED;
      lastResultRevision = result.currentRevision();
    }
  }

  public AdminUpdateStatus lastStatus() {
    return lastStatus;
  }

  public long lastResultRevision() {
    return lastResultRevision;
  }

  /**
   * Returns a new model on the given snapshot, with this model's changed fields entered again on
   * top; this model is only read. The flag is set after the loop because set clears it, and it
   * stays false when nothing was edited.
   */
  public AdminFormModel rebase(AdminSettingsSnapshot snapshot) {
    Objects.requireNonNull(snapshot, "snapshot");
    List<String> changed = changedKeys();
    Map<String, String> edited = new LinkedHashMap<>();
    changed.forEach(key -> edited.put(key, values.get(key)));
    AdminFormModel rebasedModel = AdminFormModel.from(snapshot);
    edited.forEach(rebasedModel::set);
    rebasedModel.rebased = !edited.isEmpty();
    return rebasedModel;
  }

  /**
   * Gives helper text for a field: the draw time as a clock, the chance fields as percentages, and
   * otherwise the range hint or "". Example: potionChance "0.125" becomes 12.5, which rounds to
   * "13%". Unparsable text falls back to the hint.
   */
  public String contextValue(String key) {
    try {
      return switch (key) {
        case "drawTime" -> formatMinecraftTime(integer(key));
        case "potionChance", "mobSpawnChance" -> Math.round(decimal(key) * 100) + "%";
        default -> RANGE_HINTS.getOrDefault(key, "");
      };
    } catch (RuntimeException ignored) {
      return RANGE_HINTS.getOrDefault(key, "");
    }
  }

  /**
   * putIfAbsent keeps the first error per field. Booleans accept true or false in any case, while
   * enum names must match exactly.
   */
  private void validateSyntax(Map<String, FieldError> errors) {
    for (String key : INTEGER_FIELDS) {
      try {
        integer(key);
      } catch (RuntimeException failure) {
        errors.putIfAbsent(key, new FieldError("screen.calnolio.admin.error.integer", ""));
      }
    }
    for (String key : DECIMAL_FIELDS) {
      try {
        decimal(key);
      } catch (RuntimeException failure) {
        errors.putIfAbsent(key, new FieldError("screen.calnolio.admin.error.decimal", ""));
      }
    }
    String booleanValue = values.get("mobSpawnEnabled");
    if (!"true".equalsIgnoreCase(booleanValue) && !"false".equalsIgnoreCase(booleanValue)) {
      errors.putIfAbsent("mobSpawnEnabled", new FieldError("screen.calnolio.admin.error.boolean", ""));
    }
    try {
      PresentationPolicy.valueOf(values.get("presentationPolicy"));
    } catch (RuntimeException failure) {
      errors.putIfAbsent("presentationPolicy", new FieldError("screen.calnolio.admin.error.policy", ""));
    }
    try {
      ItemListMode.valueOf(values.get("itemListMode"));
    } catch (RuntimeException failure) {
      errors.putIfAbsent("itemListMode", new FieldError("screen.calnolio.admin.error.list_mode", ""));
    }
  }

  private AdminSettings parseSettings() {
    // The item list text is split on runs of line breaks, commas and semicolons, then trimmed with
    // empty entries dropped, so "a, b;;\nc" gives {a, b, c}.
    return new AdminSettings(new DrawConfig(
        integer("drawTime"), decimal("drawMean"), decimal("drawStdDev"),
        decimal("potionChance"), decimal("mobSpawnChance"), integer("mobSpawnMax"),
        integer("mobSizeBonusMax"), integer("creeperRadiusMax"), decimal("expLambda"),
        integer("enchantLevelMax"), integer("potionLevelMax"),
        Arrays.stream(values.get("drawItemBlacklist").split("[\\r\\n,;]+"))
            .map(String::trim)
            .filter(value -> !value.isEmpty())
            .collect(Collectors.toSet()),
        ItemListMode.valueOf(values.get("itemListMode")),
        values.get("loreText").trim(),
        values.get("loreColor").trim(),
        PresentationPolicy.valueOf(values.get("presentationPolicy"))),
        Boolean.parseBoolean(values.get("mobSpawnEnabled")));
  }

  /**
   * Trims first, so " 42 " parses as 42.
   */
  private int integer(String key) {
    return Integer.parseInt(values.get(key).trim());
  }

  private double decimal(String key) {
    return Double.parseDouble(values.get(key).trim());
  }

  /**
   * Makes the settings the new base, sets the draft equal to it, and clears server errors and both
   * flags; lastStatus is left unchanged.
   */
  private void replaceBase(long revision, AdminSettings settings) {
    baseRevision = revision;
    base = Objects.requireNonNull(settings, "settings");
    baseValues.clear();
    baseValues.putAll(toValues(base));
    values.clear();
    values.putAll(baseValues);
    serverErrors.clear();
    awaiting = false;
    rebased = false;
  }

  /**
   * Renders settings in the same text form the parsers accept. The item set is sorted and joined
   * with ", ", so the base text does not depend on set order.
   */
  private static Map<String, String> toValues(AdminSettings settings) {
    DrawConfig config = settings.config();
    Map<String, String> result = new LinkedHashMap<>();
    result.put("drawTime", Integer.toString(config.drawTime()));
    result.put("drawMean", Double.toString(config.drawMean()));
    result.put("drawStdDev", Double.toString(config.drawStdDev()));
    result.put("potionChance", Double.toString(config.potionChance()));
    result.put("mobSpawnChance", Double.toString(config.mobSpawnChance()));
    result.put("mobSpawnMax", Integer.toString(config.mobSpawnMax()));
    result.put("mobSizeBonusMax", Integer.toString(config.mobSizeBonusMax()));
    result.put("creeperRadiusMax", Integer.toString(config.creeperRadiusMax()));
    result.put("expLambda", Double.toString(config.expLambda()));
    result.put("enchantLevelMax", Integer.toString(config.enchantLevelMax()));
    result.put("potionLevelMax", Integer.toString(config.potionLevelMax()));
    result.put("drawItemBlacklist", String.join(", ", config.drawItemBlacklist().stream().sorted().toList()));
    result.put("itemListMode", config.itemListMode().name());
    result.put("loreText", config.loreText());
    result.put("loreColor", config.loreColor());
    result.put("presentationPolicy", config.presentationPolicy().name());
    result.put("mobSpawnEnabled", Boolean.toString(settings.mobSpawnEnabled()));
    return result;
  }

  /**
   * Tick 0 maps to 06:00: 6000 is added before wrapping into one 24000-tick day and scaling to
   * 1440 minutes. So 0 gives 06:00, 18000 gives 00:00 and -1000 gives 05:00.
   */
  private static String formatMinecraftTime(int ticks) {
    int totalMinutes = Math.floorMod(ticks + 6_000, 24_000) * 1_440 / 24_000;
    return "%02d:%02d".formatted(totalMinutes / 60, totalMinutes % 60);
  }

  private static void requireField(String key) {
    if (!FIELDS.contains(key)) {
      throw new IllegalArgumentException("unknown field: " + key);
    }
  }

  /**
   * Error shown for a field: a translation key plus detail text, which is empty for syntax errors;
   * neither may be null.
   */
  public record FieldError(String translationKey, String detail) {
    public FieldError {
      Objects.requireNonNull(translationKey, "translationKey");
      Objects.requireNonNull(detail, "detail");
    }
  }
}

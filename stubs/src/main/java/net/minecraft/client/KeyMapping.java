// Stand-in for Minecraft's KeyMapping: a named binding with a held state and a count of queued clicks.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /**
     * The category is dropped; Minecraft's keeps it for the controls screen.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** One press: queues a click, as the keyboard handler does when the bound key goes down. */
    public void click() {
        clickCount++;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Console lookup: the full name, its last part ("open_draw" for key.calnolio.open_draw), or the bound key. */
    public static KeyMapping find(String text) {
        String wanted = text.toLowerCase(Locale.ROOT);
        KeyMapping exact = ALL.get(text);
        if (exact != null) return exact;
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.name.endsWith("." + wanted)) return mapping;
        }
        int code = InputConstants.keyCode(wanted);
        for (KeyMapping mapping : ALL.values()) {
            if (code != -1 && mapping.key.getValue() == code) return mapping;
        }
        return null;
    }

    @Override
    public String toString() {
        return name + (isDown ? " (held)" : "");
    }
}

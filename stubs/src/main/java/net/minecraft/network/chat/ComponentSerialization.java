// Stand-in for Minecraft's ComponentSerialization: components to and from NBT (text or translate+with, style, extra).
package net.minecraft.network.chat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    public static CompoundTag toTag(Component component) {
        MutableComponent mutable = component instanceof MutableComponent m ? m : Component.literal(component.getString()).setStyle(component.getStyle());
        CompoundTag tag = new CompoundTag();
        if (mutable.key == null) {
            tag.putString("text", mutable.text);
        } else {
            tag.putString("translate", mutable.key);
            if (mutable.fallback != null) {
                tag.putString("fallback", mutable.fallback);
            }
            if (mutable.args.length > 0) {
                ListTag with = new ListTag();
                for (Object arg : mutable.args) {
                    with.add(toTag(arg instanceof Component c ? c : Component.literal(String.valueOf(arg))));
                }
                tag.put("with", with);
            }
        }
        Style style = mutable.getStyle();
        if (style.getColor() != null) {
            // The color goes out as an int here and is read back only as one; Minecraft writes a
            // color as a string, a name or a #RRGGBB value.
            tag.putInt("color", style.getColor().getValue());
        }
        putFlag(tag, "bold", style.isBold());
        putFlag(tag, "italic", style.isItalic());
        putFlag(tag, "underlined", style.isUnderlined());
        if (style.getClickEvent() != null) {
            CompoundTag click = new CompoundTag();
            // The enum constant name, such as OPEN_URL, is written and read back through valueOf;
            // Minecraft uses the lowercase serialized name, such as open_url.
            click.putString("action", style.getClickEvent().getAction().name());
            click.putString("value", style.getClickEvent().getValue());
            tag.put("clickEvent", click);
        }
        if (!mutable.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            mutable.getSiblings().forEach(sibling -> extra.add(toTag(sibling)));
            tag.put("extra", extra);
        }
        return tag;
    }

    private static void putFlag(CompoundTag tag, String name, boolean value) {
        if (value) {
            tag.putBoolean(name, true);
        }
    }

    public static MutableComponent fromTag(Tag input) {
        CompoundTag tag = (CompoundTag) input;
        MutableComponent component;
        if (tag.contains("translate", Tag.TAG_STRING)) {
            ListTag with = tag.getList("with", Tag.TAG_COMPOUND);
            Object[] args = new Object[with.size()];
            for (int index = 0; index < args.length; index++) {
                args[index] = fromTag(with.getCompound(index));
            }
            String fallback = tag.contains("fallback", Tag.TAG_STRING) ? tag.getString("fallback") : null;
            component = new MutableComponent(null, tag.getString("translate"), fallback, args);
        } else {
            component = Component.literal(tag.getString("text"));
        }
        Style style = Style.EMPTY;
        if (tag.contains("color", Tag.TAG_INT)) {
            style = style.withColor(tag.getInt("color"));
        }
        style = tag.contains("bold") ? style.withBold(tag.getBoolean("bold")) : style;
        style = tag.contains("italic") ? style.withItalic(tag.getBoolean("italic")) : style;
        style = tag.contains("underlined") ? style.withUnderlined(tag.getBoolean("underlined")) : style;
        if (tag.contains("clickEvent", Tag.TAG_COMPOUND)) {
            CompoundTag click = tag.getCompound("clickEvent");
            style = style.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(click.getString("action")), click.getString("value")));
        }
        component.setStyle(style);
        ListTag extra = tag.getList("extra", Tag.TAG_COMPOUND);
        for (int index = 0; index < extra.size(); index++) {
            component.append(fromTag(extra.getCompound(index)));
        }
        return component;
    }
}

// Stand-in for Minecraft's MutableComponent: the one Component class here; translatable text resolves through
// Language with %s and %1$s arguments.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    static final Object[] NO_ARGS = new Object[0];
    final String text;
    final String key;
    final String fallback;
    final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args.clone();
    }

    /** This component's own text, without siblings. */
    public String contentString() {
        if (key == null) {
            return text;
        }
        Language language = Language.getInstance();
        String template = language.has(key) || fallback == null ? language.getOrDefault(key) : fallback;
        return format(template);
    }

    /**
     * A format it cannot read, such as %d, keeps its percent sign here, and a missing argument
     * prints as empty; Minecraft instead shows the whole template unformatted in both cases.
     */
    private String format(String template) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int index = 0; index < template.length(); index++) {
            char c = template.charAt(index);
            if (c != '%' || index + 1 >= template.length()) {
                out.append(c);
                continue;
            }
            char following = template.charAt(index + 1);
            if (following == '%') {
                out.append('%');
                index++;
            } else if (following == 's') {
                out.append(argString(next++));
                index++;
            } else {
                int dollar = template.indexOf("$s", index);
                String digits = dollar > index ? template.substring(index + 1, dollar) : "";
                if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
                    out.append(argString(Integer.parseInt(digits) - 1));
                    index = dollar + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String argString(int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contentString());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** A copy of the contents only: no style, no siblings. */
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, fallback, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(component.text, text)
                && Objects.equals(component.key, key) && Objects.equals(component.fallback, fallback)
                && Arrays.equals(component.args, args) && component.style.equals(style) && component.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}

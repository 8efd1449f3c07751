// Stand-in for Minecraft's Style: colour and bold/italic/underline/strikethrough/obfuscated flags of a component; recorded, not drawn.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/**
 * The flags are plain booleans here, so "unset" and "false" are the same state, where Minecraft
 * keeps nullable Booleans so that an unset flag can inherit from the parent. This stub also has no
 * click, hover, insertion or font fields.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;

    private Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    public Style withColor(TextColor newColor) {
        return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(TextColor.fromLegacyFormat(formatting));
    }

    /** A colour replaces the colour, a format sets its flag, RESET clears everything. */
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(color, style.color) && bold == style.bold && italic == style.italic
                && underlined == style.underlined && strikethrough == style.strikethrough && obfuscated == style.obfuscated;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}

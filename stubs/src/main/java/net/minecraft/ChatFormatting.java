// Stand-in for Minecraft's ChatFormatting: the legacy text colours and formats, used to style components.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6', 0xFFAA00),
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** The RGB colour, or null for the formats (bold, italic...) and reset. */
    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

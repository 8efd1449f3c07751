// Stand-in for Minecraft's Component: a piece of chat text (literal or translation key) with a style and appended siblings.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: this component's own text, then each sibling's. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslation(key, new Object[0]);
    }

    /**
     * No language files are loaded here, so a translation shows its key; arguments follow in
     * brackets, e.g. "jei.craftbound.hits[3]".
     */
    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslation(key, args);
    }
}

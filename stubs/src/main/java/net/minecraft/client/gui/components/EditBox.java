// Stand-in for Minecraft's EditBox: a one-line text field that really edits its text (typing, backspace, delete, cursor keys).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, maxLength);
            onValueChange(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Edits whose resulting text fails the filter are refused (setValue included). */
    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused();
    }

    /** Inserts text at the cursor, dropping disallowed characters and what exceeds the max length. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                allowed.append(c);
            }
        }
        int room = maxLength - value.length();
        if (room <= 0 || allowed.length() == 0) {
            return;
        }
        String insert = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursorPos += insert.length();
        onValueChange(value);
    }

    private void deleteChars(int count) {
        int from = Math.min(cursorPos, cursorPos + count);
        int to = Math.max(cursorPos, cursorPos + count);
        from = Math.max(0, from);
        to = Math.min(value.length(), to);
        if (from >= to) {
            return;
        }
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    private static boolean isAllowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChar(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            // Modifiers are ignored: Ctrl-Backspace still deletes one character, Shift does not
            // select and Ctrl+C/V/X/A do nothing, unlike Minecraft's box, which supports word
            // edits, selection and the clipboard.
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> setCursorPosition(0);
            case GLFW.GLFW_KEY_END -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
        // The click is mapped without the scroll offset, whereas Minecraft's box adds it for text
        // scrolled past the left edge.
        int textX = bordered ? getX() + 4 : getX();
        setCursorPosition(font.plainSubstrByWidth(value, (int) mouseX - textX).length());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws neither border, cursor nor selection and always passes the whole value as one
        // string, whereas Minecraft's box draws only the part that fits, split at the cursor.
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0xFF707070, true);
        } else {
            graphics.drawString(font, value, textX, textY, 0xFFE0E0E0, true);
        }
    }
}

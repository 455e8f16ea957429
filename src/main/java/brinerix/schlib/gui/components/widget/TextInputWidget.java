/*
 * Draws a settings row with a right-aligned single-line text field and edits a string that is read
 * through a supplier and written back through a consumer. While unfocused, the field shows the
 * stored value or the placeholder. The first click inside copies the stored value into editText,
 * and all typing, pasting, deleting and cursor moves then work on that copy. The copy reaches the
 * setter only on Enter, on a click outside the field or on unfocus; Escape drops it. render
 * recomputes the field bounds each frame before drawing, and mouseClicked hit-tests against those
 * cached bounds, so a click is judged by the last rendered layout.
 */
package brinerix.schlib.gui.components.widget;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

import brinerix.schlib.annotations.TextInput;
import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

/**
 * Inline editable text field widget
 * Supports text editing, cursor navigation, and optional input type restrictions
 */
@Environment(EnvType.CLIENT)
public class TextInputWidget extends Widget implements Focusable {
    /**
     * Milliseconds between cursor blink toggles; render flips visibility once more than this has
     * passed since lastBlink.
     */
    private static final int CURSOR_BLINK_SPEED = 500;
    /**
     * The field is never narrower than MIN_FIELD_WIDTH and is FIELD_HEIGHT tall; both sizing and
     * hit-testing use these.
     */
    private static final int MIN_FIELD_WIDTH = 80;
    private static final int FIELD_HEIGHT = 16;

    private final Supplier<String> getter;
    private final Consumer<String> setter;
    private final String placeholder;
    /**
     * Zero or below means no limit; charTyped and insertText both apply the cap only when
     * maxLength > 0.
     */
    private final int maxLength;
    private final TextInput.InputType inputType;

    private boolean focused = false;
    /**
     * Working copy while focused; it is reloaded from the getter on the next focusing click, so
     * its value while unfocused is not shown.
     */
    private String editText = "";
    /**
     * Insertion point in editText, kept within 0..editText.length().
     */
    private int cursorPos = 0;

    /**
     * Both ends are -1 when nothing is selected; the two may be in either order, so readers take
     * min and max. Only the select-all key path sets them.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;

    private long lastBlink = 0;
    private boolean cursorVisible = true;

    /**
     * Cached by calculatePositions during render and read by mouseClicked for hit-testing.
     */
    private int fieldX;
    private int fieldY;
    private int fieldWidth;

    protected TextInputWidget(Builder builder) {
        super(builder);
        this.getter = builder.getter;
        this.setter = builder.setter;
        // A null placeholder becomes empty so that rendering never draws null.
        this.placeholder = builder.placeholder != null ? builder.placeholder : "";
        this.maxLength = builder.maxLength;
        this.inputType = builder.inputType;
    }

    @Override
    public void render(class_332 context, double mouseX, double mouseY) {
        super.render(context, mouseX, mouseY);

        calculatePositions();
        renderTextField(context);

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBlink > CURSOR_BLINK_SPEED) {
            cursorVisible = !cursorVisible;
            lastBlink = currentTime;
        }
    }

    /**
     * Sizes the field to the displayed text's width plus 10 px, but at least MIN_FIELD_WIDTH, and
     * right-aligns it to end clickablePadding left of the row's right edge, which keeps it clear
     * of the reset area. A width of 50 gives max(80, 60) = 80, and 100 gives 110. When unfocused,
     * the width follows the stored value rather than the placeholder.
     */
    private void calculatePositions() {
        class_310 client = class_310.method_1551();
        String displayText = focused ? editText : (getter.get() != null ? getter.get() : "");
        int textWidth = client.field_1772.method_1727(displayText);
        fieldWidth = Math.max(MIN_FIELD_WIDTH, textWidth + 10);
        fieldX = x + width - clickablePadding - fieldWidth;
        fieldY = y + 2;
    }

    private void renderTextField(class_332 context) {
        Theme theme = parentScreen.getTheme();
        class_310 client = class_310.method_1551();

        // Focus picks the background, and an invalid value overrides the focus border with the
        // error colour.
        int bgColor = focused ? theme.windowBackgroundColor : theme.controlBackgroundColor;
        context.method_25294(fieldX, fieldY, fieldX + fieldWidth, fieldY + FIELD_HEIGHT, bgColor);

        int borderColor = !isValid() ? theme.error : (focused ? theme.keyboardFocusColor : theme.borderColor);
        RenderUtils2D.drawOutline(context, fieldX, fieldY, fieldX + fieldWidth, fieldY + FIELD_HEIGHT, borderColor);

        // Centres the font height inside FIELD_HEIGHT and then shifts it down 1 px; text starts 4
        // px in from the field edge.
        int textY = fieldY + (FIELD_HEIGHT - client.field_1772.field_2000) / 2 + 1;
        int textX = fieldX + 4;

        // method_44379 is given the field rectangle inset 2 px on each side and is paired with
        // method_44380 at the end, so the text, selection and cursor drawing all happen between
        // the two calls.
        context.method_44379(fieldX + 2, fieldY, fieldX + fieldWidth - 2, fieldY + FIELD_HEIGHT);

        String text = getter.get();
        boolean empty = text == null || text.isEmpty();
        // When focused, editText is shown even if it is empty. When unfocused, the stored value is
        // shown, or the placeholder in systemGray if that value is null or empty.
        String displayText = focused ? editText : (empty ? placeholder : text);
        int textColor = (empty && !focused) ? theme.systemGray : theme.textColor;

        context.method_51433(client.field_1772, displayText, textX, textY, textColor, false);

        // The selection's x is the measured width of the text before its lower end, and its width
        // is that of the selected span.
        if (focused && hasSelection()) {
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            int selX = textX + client.field_1772.method_1727(editText.substring(0, start));
            int selWidth = client.field_1772.method_1727(editText.substring(start, end));
            context.method_25294(selX, textY, selX + selWidth, textY + client.field_1772.field_2000 - 2, 0x801E90FF);
        }

        if (focused && cursorVisible) {
            // cursorPos is clamped to the text length before measuring, so substring stays in
            // range.
            int cursorX = textX + client.field_1772.method_1727(editText.substring(0, Math.min(cursorPos, editText.length())));
            context.method_25294(cursorX, textY, cursorX + 1, textY + client.field_1772.field_2000 - 2, theme.textColor);
        }

        context.method_44380();
    }

    @Override
    public boolean mouseClicked(class_11909 click) {
        if (click.method_74245() != 0) return false;

        if (click.comp_4798() >= fieldX && click.comp_4798() <= fieldX + fieldWidth &&
                click.comp_4799() >= fieldY && click.comp_4799() <= fieldY + FIELD_HEIGHT) {

            if (!focused) {
                focused = true;
                String text = getter.get();
                editText = (text != null) ? text : "";
                cursorPos = editText.length();
                clearSelection();
            } else {
                // Subtracting 4 matches the textX inset, so relativeX counts from where the text
                // begins.
                int relativeX = (int) (click.comp_4798() - fieldX - 4);
                cursorPos = getClickedPosition(relativeX);
                clearSelection();
            }

            resetCursor();
            return true;
        }

        // A click anywhere outside the field while focused commits editText, drops focus and
        // consumes the click.
        if (focused) {
            applyInput();
            focused = false;
            clearSelection();
            return true;
        }

        return false;
    }

    /**
     * Drag and release are left unhandled, so selections come only from the select-all key path.
     */
    @Override
    public boolean mouseDragged(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    @Override
    public boolean mouseReleased(class_11909 click) {
        return false;
    }

    @Override
    public boolean keyPressed(class_11908 input) {
        // Every key is consumed while focused, even one it does nothing with; when unfocused, no
        // key is handled.
        if (!focused) return false;

        // When method_74241 reports true, the whole text is selected and the cursor is parked at
        // its end.
        if (input.method_74241()) {
            selectionStart = 0;
            selectionEnd = editText.length();
            cursorPos = editText.length();
            return true;
        }

        if (input.method_74243()) {
            // A selection is replaced by the inserted text. Each pasted character passes the same
            // inputType check as a typed one; insertText cuts at the room that maxLength leaves.
            if (hasSelection()) deleteSelection();

            String clipboard = class_310.method_1551().field_1774.method_1460();
            if (clipboard != null) {
                for (char c : clipboard.toCharArray()) {
                    if (isValidChar(c)) insertText(String.valueOf(c));
                }
            }
            return true;
        }

        // method_74242 copies the selection, or the whole text when nothing is selected, and
        // leaves editText unchanged.
        if (input.method_74242()) {
            if (hasSelection()) {
                class_310.method_1551().field_1774.method_1455(getSelectedText());
            } else {
                class_310.method_1551().field_1774.method_1455(editText);
            }
            return true;
        }

        // method_74244 copies and then deletes the selection; with no selection, nothing is copied
        // or removed but the key is still consumed.
        if (input.method_74244()) {
            if (hasSelection()) {
                class_310.method_1551().field_1774.method_1455(getSelectedText());
                deleteSelection();
            }
            return true;
        }

        int keyCode = input.method_74228();

        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            applyInput();
            focused = false;
            clearSelection();
            return true;
        }

        // Leaves without calling the setter and reloads editText from the getter, so the edit is
        // discarded.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            focused = false;
            editText = (getter.get() != null) ? getter.get() : "";
            clearSelection();
            return true;
        }

        // With a selection, Backspace removes it; otherwise it removes the character before the
        // cursor, and does nothing at position 0.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (hasSelection()) {
                deleteSelection();
            } else if (cursorPos > 0) {
                editText = editText.substring(0, cursorPos - 1) + editText.substring(cursorPos);
                cursorPos--;
            }
            resetCursor();
            return true;
        }

        // Delete removes the character at the cursor and keeps cursorPos; it does nothing at the
        // end of the text.
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (hasSelection()) {
                deleteSelection();
            } else if (cursorPos < editText.length()) {
                editText = editText.substring(0, cursorPos) + editText.substring(cursorPos + 1);
            }
            resetCursor();
            return true;
        }

        // method_74232 and method_74233 move one step left or right, clamped to 0..length, and
        // drop any selection.
        if (input.method_74232()) {
            clearSelection();
            if (cursorPos > 0) cursorPos--;
            resetCursor();
            return true;
        }

        if (input.method_74233()) {
            clearSelection();
            if (cursorPos < editText.length()) cursorPos++;
            resetCursor();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_HOME) {
            clearSelection();
            cursorPos = 0;
            resetCursor();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_END) {
            clearSelection();
            cursorPos = editText.length();
            resetCursor();
            return true;
        }

        return true;
    }

    /**
     * Characters below 32 are passed on unhandled. A character refused by isValidChar is still
     * reported as handled, so nothing else receives it.
     */
    public boolean charTyped(char chr, int modifiers) {
        if (!focused) return false;

        if (chr < 32) return false;

        if (!isValidChar(chr)) return true;

        // The selection is removed before the length check, so typing over a selection works even
        // when the text is already at maxLength.
        if (hasSelection()) deleteSelection();

        if (maxLength > 0 && editText.length() >= maxLength) return true;

        insertText(String.valueOf(chr));
        return true;
    }

    /**
     * For INTEGER with editText "-5", cursor at 0 and no selection, rest is "-5", so a second '-'
     * is refused; with "-" selected, rest is "5" and '-' is accepted. FLOAT also takes a single
     * '.' at any position.
     */
    private boolean isValidChar(char chr) {
        // Judged on the text that stays once a selection is typed over.
        int pos = hasSelection() ? Math.min(selectionStart, selectionEnd) : cursorPos;
        String rest = editText.substring(0, pos) + editText.substring(pos + getSelectedText().length());
        return switch (inputType) {
            case INTEGER -> Character.isDigit(chr) || (chr == '-' && pos == 0 && !rest.contains("-"));
            case FLOAT -> Character.isDigit(chr) ||
                    (chr == '-' && pos == 0 && !rest.contains("-")) ||
                    (chr == '.' && !rest.contains("."));
            case TEXT -> true;
        };
    }

    /**
     * Inserts at cursorPos and cuts text to the room maxLength leaves: with maxLength 10 and 8
     * characters, "abcd" becomes "ab", and at 10 characters nothing is inserted.
     */
    private void insertText(String text) {
        if (text == null) return;

        int available = maxLength > 0 ? (maxLength - editText.length()) : Integer.MAX_VALUE;
        if (available <= 0) return;

        String toInsert = text.length() > available ? text.substring(0, available) : text;

        editText = editText.substring(0, cursorPos) + toInsert + editText.substring(cursorPos);
        cursorPos += toInsert.length();
        resetCursor();
    }

    /**
     * The setter is called only from here; Enter, a click outside the field and unfocus all commit
     * through this method.
     */
    private void applyInput() {
        setter.accept(editText);
    }

    /**
     * Returns the index before the first prefix wider than clickX. With prefix widths 0, 6, 12, 18
     * and clickX 8, i = 2 is the first wider prefix (12), so the result is 1; a clickX of 18 or
     * more gives the full length.
     */
    private int getClickedPosition(int clickX) {
        if (clickX <= 0) return 0;

        class_310 client = class_310.method_1551();
        for (int i = 0; i <= editText.length(); i++) {
            int w = client.field_1772.method_1727(editText.substring(0, i));
            if (clickX < w) {
                return Math.max(0, i - 1);
            }
        }

        return editText.length();
    }

    /**
     * A zero-length span counts as no selection.
     */
    private boolean hasSelection() {
        return selectionStart != -1 && selectionEnd != -1 && selectionStart != selectionEnd;
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";

        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        return editText.substring(start, end);
    }

    /**
     * Puts the cursor at the lower end of the removed span and clears the selection.
     */
    private void deleteSelection() {
        if (!hasSelection()) return;

        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);

        editText = editText.substring(0, start) + editText.substring(end);
        cursorPos = start;
        clearSelection();
    }

    private void clearSelection() {
        selectionStart = -1;
        selectionEnd = -1;
    }

    /**
     * Each edit or cursor move restarts the blink so the cursor shows immediately.
     */
    private void resetCursor() {
        cursorVisible = true;
        lastBlink = System.currentTimeMillis();
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /**
     * Commits the same way as a click outside the field; does nothing if already unfocused.
     */
    @Override
    public void unfocus() {
        if (focused) {
            applyInput();
            focused = false;
            clearSelection();
        }
    }

    /**
     * maxLength defaults to 0 (no limit) and inputType to TEXT. value supplies both the getter,
     * which the widget reads on render and on focus, and the setter, which it calls on commit.
     */
    @Environment(EnvType.CLIENT)
    public static class Builder extends Widget.Builder<Builder> {
        protected Supplier<String> getter;
        protected Consumer<String> setter;
        protected String placeholder = "";
        protected int maxLength = 0;
        protected TextInput.InputType inputType = TextInput.InputType.TEXT;

        public Builder value(Supplier<String> getter, Consumer<String> setter) {
            this.getter = getter;
            this.setter = setter;
            return self();
        }

        public Builder placeholder(String placeholder) {
            this.placeholder = placeholder;
            return self();
        }

        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return self();
        }

        public Builder inputType(TextInput.InputType inputType) {
            this.inputType = inputType;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public TextInputWidget build() {
            return new TextInputWidget(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}

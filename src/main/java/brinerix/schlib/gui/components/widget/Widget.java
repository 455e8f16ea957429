/*
 * Base for one settings row: it holds position, width and a default height of 21, and draws the
 * shared background, label, reset icon and validity stripe, leaving mouse handling to subclasses.
 * setPosition and setWidth place the row, and parentScreen must be set before render, which reads
 * the theme and font from it. Optional suppliers decide visibility, validity and whether the reset
 * icon shows, and each is queried again on every call. Subclasses use clickablePadding to keep
 * their controls out of the reset area at the right edge.
 */
package brinerix.schlib.gui.components.widget;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import brinerix.schlib.gui.SchlibScreen;
import brinerix.schlib.gui.components.category.Category;
import brinerix.schlib.gui.theme.Theme;

/**
 * Base class for all settings widgets
 * Defines core structure, layout behavior, interaction handling, and rendering
 */
@Environment(EnvType.CLIENT)
public abstract class Widget {
    protected String label;
    protected String description;
    protected int x, y, width;
    protected int height = 21;
    /**
     * Set once in the constructor from the height and the font's field_2000, using integer
     * division; a field_2000 of 9 gives (21 - 9) / 2 = 6.
     */
    protected int PADDING;
    public SchlibScreen parentScreen;
    public Category parentCategory;

    private static final int RESET_ICON_SIZE = 7;
    /**
     * Width of the reset strip at the right edge (padding, icon, padding): 6 + 7 + 6 = 19 when
     * PADDING is 6. TextInputWidget ends its field this far from the right.
     */
    protected int clickablePadding;

    /**
     * The reset icon shows, and is clickable, only when both of these are set and the checker
     * returns true.
     */
    private Runnable resetAction;
    private Supplier<Boolean> modifiedChecker;

    /**
     * Never null, because setSearchTags replaces null with an empty array.
     */
    private String[] searchTags = new String[0];
    /**
     * A null checker means the row is visible; a null validator below likewise means the row is
     * valid.
     */
    private Supplier<Boolean> visibilityChecker;

    private Supplier<Boolean> validator;
    private String validationMessage = "";

    protected Widget(Builder<?> builder) {
        this.label = builder.label;
        this.description = builder.description;
        // height still holds its default of 21 here, because subclass field initializers run only
        // after this constructor.
        this.PADDING = (height - class_310.method_1551().field_1772.field_2000) / 2;
        this.clickablePadding = PADDING + RESET_ICON_SIZE + PADDING;
    }

    /**
     * Renders the base widget background, label, and optional reset indicator.
     */
    public void render(class_332 context, double mouseX, double mouseY) {
        // Drawing order is background, hover stripe, separator, label, reset icon and then the
        // error stripe, so an invalid row's 2 px red stripe covers the left part of the 3 px hover
        // stripe.
        Theme screenTheme = parentScreen.getTheme();
        boolean hovered = isHovered(mouseX, mouseY);

        int mainColor = hovered ? screenTheme.activeColor : screenTheme.gridColor;
        context.method_25294(x, y, x + width, y + height, mainColor);

        if (hovered) {
            context.method_25294(x, y, x + 3, y + height, screenTheme.selectedTextColor);
        }

        context.method_25294(x, y + height - 1, x + width, y + height, screenTheme.separatorColor);

        // The label sits PADDING in from the left and 1 px below the padded top.
        int textX = x + PADDING;
        int textY = y + PADDING + 1;
        context.method_51433(parentScreen.method_64506(), this.label, textX, textY, screenTheme.textColor, false);

        if (hasVisibleReset()) {
            renderResetButton(context, mouseX, mouseY);
        }

        if (!isValid()) {
            context.method_25294(x, y, x + 2, y + height, screenTheme.error);
        }
    }

    /**
     * Renders extra layers above widgets, used for overlays, dropdowns, or tooltips.
     */
    public void renderOverlay(class_332 context, double mouseX, double mouseY) {}

    /**
     * Handles mouse scrolling events for the widget.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollAmount) { return false; }

    /**
     * Handles keyboard key presses while the widget is active.
     * Widgets requiring keyboard input should override this to implement shortcuts or navigation.
     *
     * @param input Key input data including key code, scan code, and modifiers
     * @return True if the widget handled the key input
     */
    public boolean keyPressed(class_11908 input) { return false; }

    /**
     * Handles mouse dragging while a button is held.
     */
    public abstract boolean mouseDragged(class_11909 click, double offsetX, double offsetY);

    /**
     * Handles mouse button release.
     */
    public abstract boolean mouseReleased(class_11909 click);

    /**
     * Handles mouse button click.
     */
    public abstract boolean mouseClicked(class_11909 click);

    /**
     * Checks whether the given coordinates are inside the widget.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        // Bounds are inclusive on all four edges.
        return mouseX >= this.x && mouseX <= this.x + this.width &&
                mouseY >= this.y && mouseY <= this.y + this.height;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String[] getSearchTags() {
        return searchTags;
    }

    public void setSearchTags(String[] tags) {
        this.searchTags = tags != null ? tags : new String[0];
    }

    public void setVisibilityChecker(Supplier<Boolean> checker) {
        this.visibilityChecker = checker;
    }

    public boolean isVisible() {
        return visibilityChecker == null || visibilityChecker.get();
    }

    public void setValidator(Supplier<Boolean> validator, String message) {
        this.validator = validator;
        this.validationMessage = message;
    }

    public boolean isValid() {
        return validator == null || validator.get();
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setParentScreen(SchlibScreen screen) {
        this.parentScreen = screen;
    }

    public void setParentCategory(Category category) {
        this.parentCategory = category;
    }

    public void setResetAction(Runnable resetAction) {
        this.resetAction = resetAction;
    }

    public void setModifiedChecker(Supplier<Boolean> modifiedChecker) {
        this.modifiedChecker = modifiedChecker;
    }

    public boolean hasVisibleReset() {
        return resetAction != null && modifiedChecker != null && modifiedChecker.get();
    }

    /**
     * Builds the icon from five filled rectangles inside a 7 px box placed PADDING from the right
     * edge and centred vertically; with height 21 this gives ry = y + (21 - 7) / 2 = y + 7.
     */
    private void renderResetButton(class_332 context, double mouseX, double mouseY) {
        Theme theme = parentScreen.getTheme();
        int rx = x + width - PADDING - RESET_ICON_SIZE;
        int ry = y + (height - RESET_ICON_SIZE) / 2;

        boolean hovered = isResetHovered(mouseX, mouseY);
        int color = hovered ? theme.accent : theme.muted;

        context.method_25294(rx, ry + 1, rx + 6, ry + 2, color);
        context.method_25294(rx + 6, ry + 2, rx + 7, ry + 5, color);
        context.method_25294(rx + 1, ry + 4, rx + 2, ry + 5, color);
        context.method_25294(rx, ry + 5, rx + 6, ry + 6, color);
        context.method_25294(rx + 1, ry + 6, rx + 2, ry + 7, color);
    }

    /**
     * The hit area is the whole clickablePadding strip across the row's height, which is wider
     * than the 7 px icon.
     */
    private boolean isResetHovered(double mouseX, double mouseY) {
        int hitX = x + width - clickablePadding;
        return mouseX >= hitX && mouseX <= x + width &&
                mouseY >= y && mouseY <= y + height;
    }

    /**
     * Runs resetAction and then onReset only when the icon is visible and the click is inside that
     * strip; otherwise it returns false so the caller can pass the click on.
     */
    public boolean handleResetClick(class_11909 click) {
        if (!hasVisibleReset()) return false;

        if (isResetHovered(click.comp_4798(), click.comp_4799())) {
            resetAction.run();
            onReset();
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses, called after resetAction has run.
     */
    protected void onReset() {}

    /**
     * Base builder class providing shared configuration for all widgets.
     * Widgets extend this to add their specific configuration options.
     */
    @Environment(EnvType.CLIENT)
    public static abstract class Builder<T extends Builder<T>> {
        protected String label;
        protected String description;

        /**
         * Set the widget's label (display name).
         */
        public T label(String label) {
            this.label = label;
            return self();
        }

        /**
         * Set the widget's description.
         */
        public T description(String description) {
            this.description = description;
            return self();
        }

        /**
         * Subclasses return this, which lets the shared setters return T without casting.
         */
        protected abstract T self();

        public abstract Widget build();
    }
}

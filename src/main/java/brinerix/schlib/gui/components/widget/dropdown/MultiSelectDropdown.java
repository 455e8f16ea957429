package brinerix.schlib.gui.components.widget.dropdown;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

import brinerix.schlib.gui.components.widget.Focusable;
import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

/**
 * A multi-select dropdown with optional custom entry support.
 *
 * <p>Features:
 *
 * <ul>
 *   <li>Select multiple options from a fixed list
 *   <li>Optional: Allow custom entries via text field
 *   <li>DeleteButton for custom entries with confirmation
 * </ul>
 *
 * <h3>Basic usage:</h3>
 *
 * <pre>{@code
 * MultiSelectDropdown dropdown = MultiSelectDropdown.builder()
 *     .bounds(0, 0, 150, 20)
 *     .option("math", Text.translatable("math"))
 *     .option("energy", Text.translatable("energy"))
 *     .value(
 *         () -> selectedBuffTypes,
 *         v -> selectedBuffTypes = v
 *     )
 *     .build();
 * }</pre>
 *
 * <h3>With custom entries:</h3>
 *
 * <pre>{@code
 * MultiSelectDropdown dropdown = MultiSelectDropdown.builder()
 *     .bounds(0, 0, 150, 20)
 *     .option("forest", Text.translatable("forest"))
 *     .value(() -> list, list::set)
 *     .allowCustom(true)
 *     .customEntries(
 *         () -> dailyBiomes,
 *         v -> dailyBiomes = v
 *     )
 *     .build();
 * }</pre>
 */
@Environment(EnvType.CLIENT)
public class MultiSelectDropdown extends Dropdown<String> implements Focusable {

  private final Supplier<List<String>> getter;
  private final Consumer<List<String>> setter;
  private final boolean allowCustom;
  private final Set<String> originalOptions;
  private final Supplier<List<String>> customEntriesGetter;
  private final Consumer<List<String>> customEntriesSetter;

  /** Tracks which entry is pending deletion (confirmation state) */
  private int pendingDeleteIndex = -1;

  // Button position cache (calculated during render)
  private int buttonX, buttonY, buttonX2, buttonY2;

  private static final int BUTTON_HEIGHT = 16;
  private static final int ICON_SIZE = 9;
  private static final int INDICATOR_SIZE = 7;
  private static final int DELETE_BUTTON_SPACING = 10;

  // Input field state
  private String inputText = "";
  private boolean inputFocused = false;
  private int cursorPos = 0;
  private long lastBlink = 0;
  private boolean cursorVisible = true;
  private static final int CURSOR_BLINK_SPEED = 500;

  protected MultiSelectDropdown(Builder builder) {
    super(builder);
    this.getter = builder.getter;
    this.setter = builder.setter;
    this.allowCustom = builder.allowCustom;
    // Copied into a set, together with every option() entry. Any entry whose value is missing
    // from it counts as custom and gets a delete button.
    this.originalOptions = new HashSet<>(builder.originalOptions);
    entries.forEach(entry -> originalOptions.add(entry.getValue()));
    this.customEntriesGetter = builder.customEntriesGetter;
    this.customEntriesSetter = builder.customEntriesSetter;
    // Saved custom entries come back as entries, so they show again and can be deleted.
    if (customEntriesGetter != null) {
      for (String custom : customEntriesGetter.get()) {
        if (entries.stream().noneMatch(e -> e.getValue().equals(custom)))
          entries.add(new DropdownEntry.Builder<>(custom, class_2561.method_43470(custom)).build());
      }
    }
  }

  @Override
  public void render(class_332 context, double mouseX, double mouseY) {
    // Fixed before super.render so the base class draws with a 21px height.
    this.height = 21;
    super.render(context, mouseX, mouseY);

    // Calculate button position once
    calculateButtonPosition();

    // Render the button (trigger)
    renderButton(context, mouseX, mouseY);
  }

  @Override
  public void renderOverlay(class_332 context, double mouseX, double mouseY) {
    if (expanded) {
      renderDropdownList(context, mouseX, mouseY);
    }
  }

  /**
   * Width fits the widest entry, clamped to 100..220. Example: 80px of text + 7 indicator + 20
   * padding + 23 delete area (10+9+4) = 130.
   */
  private int calcDropdownWidth() {
    int maxWidth = 100;
    int deleteButtonArea = allowCustom ? DELETE_BUTTON_SPACING + ICON_SIZE + 4 : 0;

    for (DropdownEntry<String> entry : entries) {
      class_2561 displayText = entry.getDisplayText();
      int entryWidth = class_310.method_1551().field_1772.method_1727(displayText.getString());
      int totalWidth = entryWidth + INDICATOR_SIZE + 20 + deleteButtonArea;
      if (totalWidth > maxWidth) {
        maxWidth = totalWidth;
      }
    }
    return Math.min(maxWidth, 220);
  }

  private void calculateButtonPosition() {
    int dropdownWidth = calcDropdownWidth();

    // The button is right-aligned inside the widget. These cached bounds come from the last
    // render, so click and scroll handlers use the previous frame's layout.
    this.buttonX = x + width - dropdownWidth - clickablePadding;
    this.buttonY = y + 2;
    this.buttonX2 = buttonX + dropdownWidth;
    this.buttonY2 = buttonY + BUTTON_HEIGHT;
  }

  private void renderButton(class_332 context, double mouseX, double mouseY) {
    Theme theme = parentScreen.getTheme();
    boolean hovered = mouseX >= buttonX && mouseX < buttonX2 && mouseY >= buttonY && mouseY < buttonY2;

    // 1. Draw background
    int bgColor = hovered ? theme.activeColor : theme.highlightColor;
    context.method_25294(buttonX, buttonY, buttonX2, buttonY2, bgColor);

    // 2. Draw outline
    int borderColor = hovered ? theme.selectedTextColor : theme.separatorColor;
    RenderUtils2D.drawOutline(context, buttonX, buttonY, buttonX2, buttonY2, borderColor);

    // 3. Draw text (summary: selected/total)
    List<String> selected = getter.get();
    String text = selected.size() + "/" + entries.size();

    // Calculate text position (font height is 9)
    int textY = buttonY + (BUTTON_HEIGHT - 9 + 1) / 2;

    context.method_51433(class_310.method_1551().field_1772, text, buttonX + 4, textY, theme.textColor, false);

    // 4. Draw arrow
    renderArrow(context, theme);
  }

  private void renderArrow(class_332 context, Theme theme) {
    int arrowX = buttonX2 - 8 - 3;
    int arrowCenterY = buttonY + BUTTON_HEIGHT / 2;
    int color = theme.systemGray;

    if (expanded) {
      // Triangle pointing down
      context.method_51738(arrowX + 1, arrowX + 5, arrowCenterY - 1, color);
      context.method_51738(arrowX + 2, arrowX + 4, arrowCenterY, color);
      context.method_51738(arrowX + 3, arrowX + 3, arrowCenterY + 1, color);
    } else {
      // Triangle pointing left
      int cx = arrowX + 3;
      context.method_51742(cx, arrowCenterY - 3, arrowCenterY + 3, color);
      context.method_51742(cx - 1, arrowCenterY - 2, arrowCenterY + 2, color);
      context.method_51742(cx - 2, arrowCenterY - 1, arrowCenterY + 1, color);
    }
  }

  private void renderDropdownList(class_332 context, double mouseX, double mouseY) {
    Theme theme = parentScreen.getTheme();
    class_310 mc = class_310.method_1551();

    int dropdownWidth = calcDropdownWidth();
    int listX = buttonX;
    int listX2 = buttonX2;
    int listY = buttonY2;

    // 1. Calculate list height (at most 5 visible entries of 19px each)
    int visibleCount = Math.min(entries.size(), 5);
    int listHeight = visibleCount * 19;

    // Total area: list plus one row for the input field (13px field + padding)
    final int INPUT_HEIGHT = 13;
    final int INPUT_TOTAL_HEIGHT = allowCustom ? 19 : 0;

    int totalHeight = listHeight + INPUT_TOTAL_HEIGHT;

    boolean buttonHovered = mouseX >= buttonX && mouseX < buttonX2 && mouseY >= buttonY && mouseY < buttonY2;
    int outlineColor = buttonHovered ? theme.selectedTextColor : theme.separatorColor;

    // 2. Outer background and border
    context.method_25294(listX, listY, listX2, listY + totalHeight, theme.windowBackgroundColor);
    RenderUtils2D.drawOutline(context, listX, listY - 1, listX2, listY + totalHeight, outlineColor);

    List<String> selected = getter.get();

    // Render entries (visible ones only)
    for (int i = 0; i < visibleCount; i++) {
      int entryIndex = i + scrollOffset;

      if (entryIndex >= entries.size()) {
        break;
      }

      DropdownEntry<String> entry = entries.get(entryIndex);
      int entryY = listY + i * 19;
      int entryY2 = entryY + 19;

      boolean entryHovered = mouseX >= listX && mouseX < listX2 && mouseY >= entryY && mouseY < entryY2;
      boolean isSelected = selected.contains(entry.getValue());

      // 3. Draw item hover background
      if (entryHovered && entry.getEnabled()) {
        context.method_25294(listX + 1, entryY, listX2 - 1, entryY2, theme.highlightColor);
      }

      // Small separator line between items (except last one)
      if (i < visibleCount - 1) {
        context.method_25294(listX + 4, entryY2 - 1, listX2 - 4, entryY2, theme.separatorColor);
      }

      // 4. Render selection indicator (box)
      int indicatorX = listX + 6;
      int indicatorY = entryY + (19 - INDICATOR_SIZE) / 2;
      drawIndicator(context, indicatorX, indicatorY, isSelected, theme);

      // 5. Render entry text
      int textColor = entry.getEnabled() ? theme.textColor : theme.systemGray;
      String entryText = entry.getDisplayText().getString();

      // Position separate from indicator (font height is 9)
      int textY = entryY + (19 - 9) / 2;
      context.method_51433(mc.field_1772, entryText, indicatorX + INDICATOR_SIZE + 6, textY, textColor, false);

      // 6. Render Trash Icon/Checkmark
      if (allowCustom) {
        boolean isCustom = !originalOptions.contains(entry.getValue());
        if (isCustom) {
          // Calculate position for the delete button (right side)
          int deleteX = listX2 - ICON_SIZE - DELETE_BUTTON_SPACING;
          int deleteY = entryY + (19 - ICON_SIZE) / 2;

          boolean isPendingDelete = entryIndex == pendingDeleteIndex;
          int buttonColor = isPendingDelete ? theme.systemRed : theme.systemGray;

          // Draw Icon/Confirmation
          if (isPendingDelete) {
            drawCheckmark(context, deleteX, deleteY, buttonColor);
          } else {
            drawTrashIcon(context, deleteX, deleteY, buttonColor);
          }
        }
      }
    }

    // 7. Render scroll indicator (thin bar on right)
    if (entries.size() > 5) {
      int scrollbarWidth = 3;
      int trackX = listX2 - scrollbarWidth - 1;
      int trackHeight = listHeight;
      int maxScroll = entries.size() - 5;
      // Thumb height is proportional to the visible share, with a minimum of 8. Example: 10
      // entries, 95px track gives 47px. maxScroll is at least 1 here, so the division is defined.
      int thumbHeight = Math.max(8, (trackHeight * 5) / entries.size());
      int thumbY = listY + (int) ((trackHeight - thumbHeight) * ((float) scrollOffset / maxScroll));

      context.method_25294(trackX, listY, trackX + scrollbarWidth, listY + trackHeight, theme.borderColor);
      context.method_25294(trackX, thumbY, trackX + scrollbarWidth, thumbY + thumbHeight, theme.systemGray);
    }

    // 8. Render input field (if allowCustom)
    if (allowCustom) {
      int inputH = INPUT_HEIGHT;
      int inputY = listY + listHeight + (19 - inputH) / 2;
      int inputX = listX + DELETE_BUTTON_SPACING - 6;
      int inputW = dropdownWidth - 8;

      renderInputField(context, mouseX, mouseY, inputX, inputY, inputW, inputH);
    }
  }

  /**
   * Renders the text input field for custom entries.
   */
  private void renderInputField(class_332 context, double mouseX, double mouseY, int ix, int iy, int iw, int ih) {
    Theme theme = parentScreen.getTheme();
    class_310 mc = class_310.method_1551();

    // 1. Hintergrund
    context.method_25294(ix, iy, ix + iw, iy + ih, theme.highlightColor);

    // 2. Rahmen (Fokusfarbe, wenn fokussiert)
    int borderColor = inputFocused ? theme.keyboardFocusColor : theme.borderColor;
    RenderUtils2D.drawOutline(context, ix, iy, ix + iw, iy + ih, borderColor);

    // 3. Text zeichnen oder Placeholder
    int textX = ix + 3; // 3px vom linken Rand
    int textY = iy + (ih - 9) / 2 + 1; // Schrifthöhe 9

    // Clipping: Text wird nur im Inneren des Rahmens gezeichnet.
    // Start X: ix + 2 (1px Rand + 1px Puffer)
    // End X: ix + iw - 2
    context.method_44379(ix + 2, iy + 1, ix + iw - 2, iy + ih - 1);

    // The placeholder shows only while the field is empty and unfocused.
    String display = inputText.isEmpty() && !inputFocused ? "Add custom..." : inputText;
    int textColor = inputText.isEmpty() && !inputFocused ? theme.systemGray : theme.textColor;

    context.method_51433(mc.field_1772, display, textX, textY, textColor, false);

    // 4. Cursor zeichnen (Breite 1px)
    if (inputFocused && cursorVisible) {
      // Cursor-X-Position ist die Breite des getippten Textes + startX
      int cursorX = textX + mc.field_1772.method_1727(inputText.substring(0, Math.min(cursorPos, inputText.length())));
      context.method_25294(cursorX, textY, cursorX + 1, textY + 9 - 2, theme.textColor);
    }

    // Closes the clip opened before the text. Anything drawn after this is no longer clipped to
    // the field.
    context.method_44380();

    // 5. Cursor-Blink-Logik
    long currentTime = System.currentTimeMillis();
    // The blink is advanced during render, so it toggles at most once per frame after 500ms.
    // resetCursor restarts the period with the cursor visible.
    if (currentTime - lastBlink > CURSOR_BLINK_SPEED) {
      cursorVisible = !cursorVisible;
      lastBlink = currentTime;
    }
  }

  @Override
  public boolean mouseClicked(class_11909 click) {
    // 1. Wenn expanded (Liste offen)
    if (expanded) {
      // A non-left click leaves the list open and is not consumed.
      if (click.method_74245() != 0) {
        return false; // Nur Linksklick
      }

      // Prüfung auf Trash-Icon, Eingabefeld oder Entry (in dieser Reihenfolge)
      if (allowCustom && handleTrashClick(click))
        return true;
      if (allowCustom && handleInputClick(click))
        return true;
      if (handleEntryClick(click))
        return true;

      // Klick auf den Trigger-Button schließt die Liste
      if (isButtonHovered(click.comp_4798(), click.comp_4799())) {
        expanded = false;
        scrollOffset = 0;
        inputFocused = false;
        pendingDeleteIndex = -1;
        return true; // Consumed (to close)
      }

      // Klick AUSSERHALB schließt die Liste, konsumiert die Aktion aber NICHT
      expanded = false;
      scrollOffset = 0;
      inputFocused = false;
      pendingDeleteIndex = -1;

      // Klick wird nicht konsumiert (return false), damit darunterliegende Widgets ihn erhalten
      return false;

    } // 2. Wenn geschlossen: Button Klick abfangen
    else {
      if (click.method_74245() != 0) {
        return false;
      }

      if (isButtonHovered(click.comp_4798(), click.comp_4799())) {
        expanded = true;
        scrollOffset = 0;
        pendingDeleteIndex = -1;
        return true; // Konsumiert (öffnet)
      }
    }

    // 3. Klick wurde nicht von diesem Widget konsumiert
    return false;
  }

  /**
   * Handles clicks on the input field.
   */
  private boolean handleInputClick(class_11909 click) {
    int dropdownWidth = calcDropdownWidth();
    int listY = buttonY2;
    int visibleCount = Math.min(entries.size(), 5);
    int listHeight = visibleCount * 19;

    // Same X/Y calculation as in renderDropdownList:
    int inputH = 13;
    int inputY = listY + listHeight + (19 - inputH) / 2;
    int inputX = buttonX + DELETE_BUTTON_SPACING - 6;
    int inputW = dropdownWidth - 8;

    // Check if click is inside input field area
    if (click.comp_4798() >= inputX && click.comp_4798() < inputX + inputW && click.comp_4799() >= inputY && click.comp_4799() < inputY + inputH) {

      inputFocused = true;
      cursorPos = inputText.length();
      resetCursor();
      return true; // Consumed (focuses input)
    }

    // If input field wasn't clicked, unfocus it.
    inputFocused = false;
    return false; // Not consumed by input field
  }

  /**
   * Handles clicks on regular entries.
   */
  private boolean handleEntryClick(class_11909 click) {
    int listX = buttonX;
    int listX2 = buttonX2;
    int listY = buttonY2;
    int visibleCount = Math.min(entries.size(), 5);

    // Rows are hit-tested with the same 19px pitch and scrollOffset as renderDropdownList. Both
    // must change together.
    for (int i = 0; i < visibleCount; i++) {
      int entryIndex = i + scrollOffset;
      if (entryIndex >= entries.size()) {
        break;
      }

      int entryY = listY + i * 19;
      int entryY2 = entryY + 19;

      if (click.comp_4798() >= listX && click.comp_4798() < listX2 && click.comp_4799() >= entryY && click.comp_4799() < entryY2) {
        DropdownEntry<String> entry = entries.get(entryIndex);
        // A click on a disabled entry is still consumed, so it does not fall through to close the
        // list.
        if (entry.getEnabled()) {
          toggleEntry(entry.getValue());
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Handles clicks on the trash/checkmark button.
   */
  private boolean handleTrashClick(class_11909 click) {
    int listX2 = buttonX2;
    int listY = buttonY2;
    int visibleCount = Math.min(entries.size(), 5);

    // Only rows whose value is not in originalOptions have a delete icon, so only those are
    // hit-tested.
    for (int i = 0; i < visibleCount; i++) {
      int entryIndex = i + scrollOffset;
      if (entryIndex >= entries.size()) {
        break;
      }

      DropdownEntry<String> entry = entries.get(entryIndex);
      if (originalOptions.contains(entry.getValue())) {
        continue; // Skip original entries (no trash icon for them)
      }

      int entryY = listY + i * 19;
      int trashX = listX2 - ICON_SIZE - DELETE_BUTTON_SPACING;
      int trashY = entryY + (19 - ICON_SIZE) / 2;

      if (click.comp_4798() >= trashX && click.comp_4798() < trashX + ICON_SIZE && click.comp_4799() >= trashY && click.comp_4799() < trashY + ICON_SIZE) {

        // Two-step deletion: first click = mark, second click = delete
        if (pendingDeleteIndex == entryIndex) {
          // Confirmed - delete entry
          String value = entry.getValue();
          // pendingDeleteIndex and scrollOffset are absolute indices into entries, so removing a
          // row shifts every later entry up by one.
          entries.remove(entryIndex);

          // Remove from selected
          List<String> selected = new ArrayList<>(getter.get());
          if (selected.remove(value)) {
            setter.accept(selected);
          }

          // Remove from custom entries config
          if (customEntriesSetter != null && customEntriesGetter != null) {
            List<String> customEntries = new ArrayList<>(customEntriesGetter.get());
            if (customEntries.remove(value)) {
              customEntriesSetter.accept(customEntries);
            }
          }

          // Adjust scroll if needed
          if (scrollOffset > 0 && scrollOffset >= entries.size() - 5 + 1) {
            scrollOffset = Math.max(0, entries.size() - 5);
          }

          pendingDeleteIndex = -1;
        } else {
          // First click - mark for deletion
          pendingDeleteIndex = entryIndex;
        }
        return true; // Consumed (handles custom entry delete/confirm)
      }
    }
    return false; // Not consumed by trash button
  }

  /**
   * Toggles selection of an entry.
   */
  private void toggleEntry(String value) {
    // Works on a copy and always hands a new list to the setter. remove drops only the first
    // occurrence.
    List<String> selected = new ArrayList<>(getter.get());
    if (selected.contains(value)) {
      selected.remove(value);
    } else {
      selected.add(value);
    }
    setter.accept(selected);
  }

  @Override
  public boolean keyPressed(class_11908 input) {
    // Keys reach the text field only while it has focus. Otherwise they are left for other
    // handlers.
    if (!inputFocused) return false;

    if (input.method_74228() == GLFW.GLFW_KEY_ENTER || input.method_74228() == GLFW.GLFW_KEY_KP_ENTER) {
      addCustomEntry();
      return true;
    }

    // Escape clears and unfocuses the field but leaves the list expanded.
    if (input.method_74228() == GLFW.GLFW_KEY_ESCAPE) {
      inputFocused = false;
      inputText = "";
      cursorPos = 0;
      return true;
    }

    // The clipboard text is inserted at the cursor. These checks come before character input so
    // the key is not also typed as a letter.
    if (input.method_74243()) {
      String clipboard = class_310.method_1551().field_1774.method_1460();
      insertText(clipboard);
      return true;
    }

    if (input.method_74232()) {
      if (cursorPos > 0) {
        cursorPos--;
        resetCursor();
      }
      return true;
    }

    if (input.method_74233()) {
      if (cursorPos < inputText.length()) {
        cursorPos++;
        resetCursor();
      }
      return true;
    }

    switch (input.method_74228()) {
      case GLFW.GLFW_KEY_BACKSPACE:
        // At position 0 Backspace changes nothing but is still consumed.
        if (cursorPos > 0) {
          inputText = inputText.substring(0, cursorPos - 1) + inputText.substring(cursorPos);
          cursorPos--;
        }
        resetCursor();
        return true;

      case GLFW.GLFW_KEY_DELETE:
        if (cursorPos < inputText.length()) {
          inputText = inputText.substring(0, cursorPos) + inputText.substring(cursorPos + 1);
        }
        resetCursor();
        return true;

      case GLFW.GLFW_KEY_HOME:
        cursorPos = 0;
        resetCursor();
        return true;

      case GLFW.GLFW_KEY_END:
        cursorPos = inputText.length();
        resetCursor();
        return true;
    }

    // Handle character input
    String keyName = GLFW.glfwGetKeyName(input.comp_4795(), 0);
    if (keyName != null && keyName.length() == 1) {
      boolean shiftHeld = (input.comp_4797() & 1) != 0;
      if (shiftHeld) {
        keyName = keyName.toUpperCase();
      }
      insertText(keyName);
      return true;
    }

    if (input.method_74229()) {
      insertText(" ");
      return true;
    }

    return false;
  }

  /**
   * Adds the trimmed input text as an entry (if not present yet), selects it and clears the input.
   */
  private void addCustomEntry() {
    // Surrounding whitespace is trimmed, and empty input is ignored.
    String trimmed = inputText.trim();
    if (trimmed.isEmpty()) {
      return;
    }

    // Add to entries if not exists
    boolean exists = entries.stream().anyMatch(e -> e.getValue().equals(trimmed));
    if (!exists) {
      entries.add(new DropdownEntry.Builder<>(trimmed, class_2561.method_43470(trimmed)).build());

      // Save to config
      if (customEntriesSetter != null && customEntriesGetter != null) {
        List<String> customEntries = new ArrayList<>(customEntriesGetter.get());
        if (!customEntries.contains(trimmed)) {
          customEntries.add(trimmed);
          customEntriesSetter.accept(customEntries);
        }
      }
    }

    // Select the entry
    List<String> selected = new ArrayList<>(getter.get());
    if (!selected.contains(trimmed)) {
      selected.add(trimmed);
      setter.accept(selected);
    }

    // Text is cleared but focus stays, so another entry can be typed right away.
    inputText = "";
    cursorPos = 0;
  }

  private void insertText(String text) {
    inputText = inputText.substring(0, cursorPos) + text + inputText.substring(cursorPos);
    // The cursor moves past the inserted text. Example: "ab" with cursor 1, inserting "xy" gives
    // "axyb" with cursor 3.
    cursorPos += text.length();
    resetCursor();
  }

  private void resetCursor() {
    cursorVisible = true;
    lastBlink = System.currentTimeMillis();
  }

  @Override
  public boolean mouseDragged(class_11909 click, double offsetX, double offsetY) {
    return false;
  }

  @Override
  public boolean mouseReleased(class_11909 click) {
    return false;
  }

  private boolean isButtonHovered(double mx, double my) {
    return mx >= buttonX && mx < buttonX2 && my >= buttonY && my < buttonY2;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
    if (!expanded) {
      return false;
    }

    int listY = buttonY2;
    int visibleCount = Math.min(entries.size(), 5);
    int listHeight = visibleCount * 19;

    // Only scroll if mouse is over list
    if (mouseX >= buttonX && mouseX < buttonX2 && mouseY >= listY && mouseY < listY + listHeight) {
      int maxScroll = Math.max(0, entries.size() - 5);
      scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) amount));
      return true;
    }
    return false;
  }

  /** Draws the selection indicator (box). */
  private void drawIndicator(class_332 context, int x, int y, boolean selected, Theme theme) {
    int color = selected ? theme.systemBlue : theme.separatorColor;
    // Draw filled square (7x7)
    context.method_25294(x, y, x + INDICATOR_SIZE, y + INDICATOR_SIZE, color);
  }

  /** Draws a checkmark icon. */
  private void drawCheckmark(class_332 context, int x, int y, int color) {
    // Simpler checkmark shape using fills
    context.method_25294(x + 1, y + 5, x + 2, y + 7, color);
    context.method_25294(x + 2, y + 6, x + 3, y + 8, color);
    context.method_25294(x + 3, y + 7, x + 4, y + 9, color);

    context.method_25294(x + 4, y + 6, x + 5, y + 8, color);
    context.method_25294(x + 5, y + 5, x + 6, y + 7, color);
    context.method_25294(x + 6, y + 4, x + 7, y + 6, color);
    context.method_25294(x + 7, y + 3, x + 8, y + 5, color);
    context.method_25294(x + 8, y + 2, x + 9, y + 4, color);
  }

  /** Draws a trash can icon. */
  private void drawTrashIcon(class_332 context, int x, int y, int color) {
    // Top knob
    context.method_25294(x + 4, y, x + 5, y + 1, color);
    // Lid
    context.method_25294(x, y + 1, x + ICON_SIZE, y + 2, color);
    // Body
    context.method_25294(x + 1, y + 2, x + ICON_SIZE - 1, y + 3, color); // Top of body (narrower)
    context.method_25294(x + 1, y + 2, x + 2, y + ICON_SIZE, color); // Left side
    context.method_25294(x + ICON_SIZE - 2, y + 2, x + ICON_SIZE - 1, y + ICON_SIZE, color); // Right side
    // Bottom
    context.method_25294(x + 1, y + ICON_SIZE - 1, x + ICON_SIZE - 1, y + ICON_SIZE, color); // Bottom
    // Lines inside
    context.method_25294(x + 3, y + 4, x + 4, y + 7, color);
    context.method_25294(x + 5, y + 4, x + 6, y + 7, color);
  }

  @Override
  public boolean isFocused() {
    // Reports only text-field focus, not whether the list is expanded.
    return inputFocused;
  }

  @Override
  public void unfocus() {
    // Also discards the typed text, unlike clicking outside the field.
    inputFocused = false;
    inputText = "";
    cursorPos = 0;
  }

  /** Creates a new builder for MultiSelectDropdown. */
  public static Builder builder() {
    return new Builder();
  }

  @Environment(EnvType.CLIENT)
  public static class Builder extends Dropdown.Builder<Builder, String> {
    private Supplier<List<String>> getter;
    private Consumer<List<String>> setter;
    private boolean allowCustom = false;
    private final List<String> originalOptions = new ArrayList<>();
    private Supplier<List<String>> customEntriesGetter;
    private Consumer<List<String>> customEntriesSetter;

    /**
     * Sets the getter and setter for multi-selected values.
     *
     * @param getter supplier returning the currently selected values
     * @param setter consumer for updating selected values
     * @return this builder
     */
    public Builder value(Supplier<List<String>> getter, Consumer<List<String>> setter) {
      this.getter = getter;
      this.setter = setter;
      return self();
    }

    /**
     * Sets whether custom text entries are allowed.
     *
     * @param allowCustom true to allow custom entries
     * @return this builder
     */
    public Builder allowCustom(boolean allowCustom) {
      this.allowCustom = allowCustom;
      return self();
    }

    /**
     * Sets the getter/setter for custom entries list.
     *
     * @param getter supplier returning custom entry values
     * @param setter consumer for updating custom entries
     * @return this builder
     */
    public Builder customEntries(Supplier<List<String>> getter, Consumer<List<String>> setter) {
      // Both must be set for additions and deletions to be written back; if either is null, custom
      // entries live only in this widget.
      this.customEntriesGetter = getter;
      this.customEntriesSetter = setter;
      return self();
    }

    /**
     * Adds an original (non-custom) option that cannot be deleted.
     *
     * @param option the option value
     * @return this builder
     */
    public Builder addOriginalOption(String option) {
      this.originalOptions.add(option);
      return self();
    }

    @Override
    protected Builder self() {
      return this;
    }

    @Override
    public MultiSelectDropdown build() {
      return new MultiSelectDropdown(this);
    }
  }
}

/*
 * Renders a collapsible color editor bound to an outside color through a getter and setter.
 * Collapsed, it is a 21-pixel row with a preview square and a hex text field; expanded, it adds a
 * saturation/value square, a hue strip, an optional alpha strip and a fixed palette grid. Dragging
 * edits the cached hue, saturation, value and alpha and pushes a rebuilt color through the setter,
 * while palette and hex edits push a color first and then re-read HSV from the getter. Layout is
 * recomputed at the start of each render and reused by the mouse handlers. Hex text is committed
 * on Enter, on clicking elsewhere or on unfocus, and dropped on Escape.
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

import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.ColorUtils;
import brinerix.schlib.utils.RenderUtils2D;

@Environment(EnvType.CLIENT)
public class ColorPicker extends Widget implements Focusable {

  private static final int SLIDER_WIDTH = 14;
  private static final int SLIDER_SPACING = 6;
  /**
   * Bands per axis used to approximate the gradients: the square is drawn as 25 x 25 = 625 filled
   * cells and each strip as 25 bands.
   */
  private static final int GRADIENT_RESOLUTION = 25;
  /**
   * Milliseconds between visibility toggles of the hex cursor; the toggle is only checked when
   * render runs.
   */
  private static final int CURSOR_BLINK_SPEED = 500;

  private static final int PICKER_PADDING = 6;

  /**
   * Height of the square, both strips and the palette grid, which spans this many pixels in both
   * directions.
   */
  private static final int GRADIENT_HEIGHT = 100;

  private static final int CHECKER_CELL = 3;

  /**
   * The grid must hold PALETTE's 25 entries; swatch positions divide by these counts minus one, so
   * a count of 1 would divide by zero.
   */
  private static final int PALETTE_COLS = 5;
  private static final int PALETTE_ROWS = 5;

  /**
   * Listed row by row: entry i sits at column i % 5 and row i / 5.
   */
  private static final int[] PALETTE = {
      0xFFFF4444,
      0xFFFF8800,
      0xFFFFCC00,
      0xFF88DD00,
      0xFF44DD44,
      0xFF00DDAA,
      0xFF00CCFF,
      0xFF4488FF,
      0xFF6644FF,
      0xFFCC44FF,
      0xFFFF44AA,
      0xFFFF6688,
      0xFFFFAA66,
      0xFF88FF88,
      0xFF66FFDD,
      0xFF88DDFF,
      0xFFAAAAFF,
      0xFFFFFFFF,
      0xFFCCCCCC,
      0xFF999999,
      0xFF666666,
      0xFF444444,
      0xFF222222,
      0xFF111111,
      0xFF000000
  };

  private final Supplier<Integer> getter;
  private final Consumer<Integer> setter;
  /**
   * When false, colors pushed through the setter are built with alpha 255, the hex text has 6
   * digits instead of 8, and the alpha strip is neither drawn nor hit-tested.
   */
  private final boolean allowAlpha;

  /**
   * Switches the height set in render between 21 and 133 and enables the expanded hit tests in
   * mouseClicked.
   */
  private boolean expanded = false;

  /**
   * At most one flag is set per press, by mouseClicked on the part hit; mouseDragged reads them
   * and mouseReleased clears all three.
   */
  private boolean draggingGradient = false;
  private boolean draggingHue = false;
  private boolean draggingAlpha = false;

  /**
   * Hue is in degrees 0 to 360, saturation and value in 0 to 1, alpha in 0 to 255. They are
   * refreshed from the getter only by updateHSVFromColor, so the square and strips can lag a color
   * changed from outside until onReset runs.
   */
  private float hue = 0f;
  private float saturation = 1f;
  private float value = 1f;
  private int alpha = 255;

  /**
   * Up to 6 or 8 uppercase hex digits without '#'; hexCursorPos is an index from 0 to its length.
   */
  private boolean hexFocused = false;
  private String hexText = "";
  private int hexCursorPos = 0;

  /**
   * Indices into hexText, -1 when unset; they may be in either order, so readers take min and max.
   */
  private int selectionStart = -1;
  private int selectionEnd = -1;

  private long lastBlink = 0;
  private boolean cursorVisible = true;

  private int previewX, previewY;
  private int gradientX, gradientY, gradientW, gradientH;
  private int hueSliderX, hueSliderY;
  private int alphaSliderX, alphaSliderY;
  private int hexFieldX, hexFieldY, hexFieldWidth, hexFieldHeight;
  private int paletteX, paletteY, swatchSize;

  /**
   * Reads the color once to seed HSV and the hex text, so the builder's getter must be set before
   * build.
   */
  protected ColorPicker(Builder builder) {
    super(builder);
    this.getter = builder.getter;
    this.setter = builder.setter;
    this.allowAlpha = builder.allowAlpha;
    updateHSVFromColor();
    syncHexFromColor();
  }

  @Override
  public void render(class_332 context, double mouseX, double mouseY) {
    // Height is set before super.render so the base class draws with this frame's size: 21 + 6 +
    // 100 + 6 = 133 when expanded.
    calculatePositions();
    if (expanded)
      height = 21 + 6 + GRADIENT_HEIGHT + 6;
    else
      height = 21;

    super.render(context, mouseX, mouseY);

    Theme theme = parentScreen.getTheme();

    renderPreview(context, theme);
    renderHexField(context, theme);

    if (expanded) {
      renderGradientPicker(context, theme);
      renderHueSlider(context, theme);
      if (allowAlpha) {
        renderAlphaSlider(context, theme);
      }
      renderPalette(context, theme, mouseX, mouseY);
    }

    // The blink toggles after drawing, once more than 500 ms have passed since the last toggle or
    // resetCursor.
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastBlink > CURSOR_BLINK_SPEED) {
      cursorVisible = !cursorVisible;
      lastBlink = currentTime;
    }
  }

  private void calculatePositions() {

    // The 62 x 16 field is right-aligned inside clickablePadding, and the 16-pixel preview sits 4
    // pixels to its left, so previewX = hexFieldX - 20.
    hexFieldY = y + 2;
    hexFieldHeight = 16;
    hexFieldWidth = 62;
    hexFieldX = x + width - clickablePadding - hexFieldWidth;

    previewX = hexFieldX - hexFieldHeight - 4;
    previewY = hexFieldY;

    if (expanded) {
      int sliderCount = allowAlpha ? 2 : 1;
      // With alpha: 2 * 14 + 6 = 34 px of sliders. The palette grid takes GRADIENT_HEIGHT after
      // one more spacing, so a width of 200 leaves 200 - 12 - 6 - 34 - 6 - 100 = 42 for the
      // square; the cap is 150.
      int slidersTotal = sliderCount * SLIDER_WIDTH + (sliderCount - 1) * SLIDER_SPACING;
      int maxGradientW = 150;
      int availableW = width - PICKER_PADDING * 2 - SLIDER_SPACING - slidersTotal - SLIDER_SPACING
          - GRADIENT_HEIGHT;
      gradientH = GRADIENT_HEIGHT;
      // The square is capped at 150 pixels however wide the widget is.
      gradientW = Math.min(availableW, maxGradientW);
      gradientX = x + PICKER_PADDING;
      gradientY = y + 21 + PICKER_PADDING;

      hueSliderX = gradientX + gradientW + SLIDER_SPACING;
      hueSliderY = gradientY;

      if (allowAlpha) {
        alphaSliderX = hueSliderX + SLIDER_WIDTH + SLIDER_SPACING;
        alphaSliderY = gradientY;
      }

      // The palette starts one spacing after the last visible strip, and each swatch is as wide as
      // a strip.
      int lastSliderX = allowAlpha ? alphaSliderX + SLIDER_WIDTH : hueSliderX + SLIDER_WIDTH;
      paletteX = lastSliderX + SLIDER_SPACING;
      paletteY = gradientY;
      swatchSize = SLIDER_WIDTH;
    }
  }

  private void renderPreview(class_332 context, Theme theme) {
    // While editing, the preview shows the zero-padded text, so typing "F8" in 6-digit mode
    // previews F80000.
    int color = hexFocused ? getPreviewColorFromHex() : getCurrentColor();
    int s = hexFieldHeight;
    context.method_25294(previewX, previewY, previewX + s, previewY + s, color);
    RenderUtils2D.drawOutline(context, previewX, previewY, previewX + s, previewY + s,
        theme.borderColor);
  }

  private int getPreviewColorFromHex() {
    String padded = getPaddedHexText();
    return ColorUtils.fromHexString(padded, allowAlpha ? alpha : 255);
  }

  private void renderHexField(class_332 context, Theme theme) {
    int bgColor = hexFocused ? theme.windowBackgroundColor : theme.controlBackgroundColor;
    context.method_25294(hexFieldX, hexFieldY, hexFieldX + hexFieldWidth, hexFieldY + hexFieldHeight,
        bgColor);
    int borderColor = hexFocused ? theme.keyboardFocusColor : theme.borderColor;
    RenderUtils2D.drawOutline(context, hexFieldX, hexFieldY, hexFieldX + hexFieldWidth,
        hexFieldY + hexFieldHeight, borderColor);

    // Text is treated as 9 pixels high, so (16 - 9) / 2 + 1 = 4 puts its top 4 pixels below the
    // field's top.
    int textY = hexFieldY + (hexFieldHeight - 9) / 2 + 1;
    int hashX = hexFieldX + 3;
    context.method_51433(class_310.method_1551().field_1772, "#", hashX, textY, theme.systemGray, false);

    // Text starts right after the gray "#"; mouseClicked subtracts the same 3-pixel pad and "#"
    // width when mapping clicks to indices.
    int textStartX = hashX + class_310.method_1551().field_1772.method_1727("#");
    int textEndX = hexFieldX + hexFieldWidth - 2;
    context.method_44379(textStartX, hexFieldY, textEndX, hexFieldY + hexFieldHeight);

    if (hexFocused) {
      context.method_51433(class_310.method_1551().field_1772, hexText, textStartX, textY, theme.textColor,
          false);

      // Gray zeros after the typed digits show what padding will fill in: "F8" in 6-digit mode
      // draws "F8" then a gray "0000".
      int maxLen = allowAlpha ? 8 : 6;
      if (hexText.length() < maxLen) {
        int placeholderX = textStartX + class_310.method_1551().field_1772.method_1727(hexText);
        String placeholder = "0".repeat(maxLen - hexText.length());
        context.method_51433(class_310.method_1551().field_1772, placeholder, placeholderX, textY,
            theme.systemGray, false);
      }
    } else {
      String displayText = ColorUtils.toHexString(getCurrentColor(), allowAlpha);
      context.method_51433(class_310.method_1551().field_1772, displayText, textStartX, textY,
          theme.textColor, false);
    }

    // A translucent overlay spans the selected digits, measured on the padded text so its widths
    // match what is drawn.
    if (hexFocused && hasSelection()) {
      String padded = getPaddedHexText();
      int start = Math.min(selectionStart, selectionEnd);
      int end = Math.max(selectionStart, selectionEnd);
      int selX = textStartX + class_310.method_1551().field_1772.method_1727(padded.substring(0, start));
      int selWidth = class_310.method_1551().field_1772.method_1727(padded.substring(start, end));
      context.method_25294(selX, textY, selX + selWidth, textY + 9 - 2, 0x801E90FF);
    }

    if (hexFocused && cursorVisible) {
      String padded = getPaddedHexText();
      // The cursor index is clamped to the padded length before the prefix is measured.
      int cursorX = textStartX + class_310.method_1551().field_1772
          .method_1727(padded.substring(0, Math.min(hexCursorPos, padded.length())));
      context.method_25294(cursorX, textY, cursorX + 1, textY + 9 - 2, theme.textColor);
    }

    context.method_44380();
  }

  private void renderGradientPicker(class_332 context, Theme theme) {
    // Column sx gives saturation sx / 25 and row sy gives value 1 - sy / 25, so the top-left cell
    // is white and the last column and row reach 0.96 saturation and 0.04 value. Edges come from
    // integer division of running indices, so cells tile without gaps: with gradientW 42, columns
    // start at 0, 1, 3 and so on.
    for (int sx = 0; sx < GRADIENT_RESOLUTION; sx++) {
      for (int sy = 0; sy < GRADIENT_RESOLUTION; sy++) {
        float s = (float) sx / GRADIENT_RESOLUTION;
        float v = 1f - (float) sy / GRADIENT_RESOLUTION;
        int color = ColorUtils.hsvToRgb(hue, s, v, 255);
        int x1 = gradientX + sx * gradientW / GRADIENT_RESOLUTION;
        int y1 = gradientY + sy * gradientH / GRADIENT_RESOLUTION;
        int x2 = gradientX + (sx + 1) * gradientW / GRADIENT_RESOLUTION;
        int y2 = gradientY + (sy + 1) * gradientH / GRADIENT_RESOLUTION;
        context.method_25294(x1, y1, x2, y2, color);
      }
    }

    RenderUtils2D.drawOutline(context, gradientX, gradientY, gradientX + gradientW,
        gradientY + gradientH, theme.border);

    // Scaling by size minus one keeps the marker inside the square at saturation 1 or value 0; the
    // white and black outlines keep it visible on light and dark cells.
    int cursorX = gradientX + (int) (saturation * (gradientW - 1));
    int cursorY = gradientY + (int) ((1f - value) * (gradientH - 1));
    int cs = 8;
    RenderUtils2D.drawOutline(context, cursorX - cs / 2, cursorY - cs / 2, cursorX + cs / 2,
        cursorY + cs / 2, 0xFFFFFFFF);
    RenderUtils2D.drawOutline(context, cursorX - cs / 2 + 1, cursorY - cs / 2 + 1, cursorX + cs / 2 - 1,
        cursorY + cs / 2 - 1, 0xFF000000);
  }

  private void renderHueSlider(class_332 context, Theme theme) {
    for (int i = 0; i < GRADIENT_RESOLUTION; i++) {
      // Bands step 14.4 degrees from red at the top, so the last band starts at 345.6.
      float h = (float) i / GRADIENT_RESOLUTION * 360f;
      int color = ColorUtils.hsvToRgb(h, 1f, 1f, 255);
      int y1 = hueSliderY + i * gradientH / GRADIENT_RESOLUTION;
      int y2 = hueSliderY + (i + 1) * gradientH / GRADIENT_RESOLUTION;
      context.method_25294(hueSliderX, y1, hueSliderX + SLIDER_WIDTH, y2, color);
    }
    RenderUtils2D.drawOutline(context, hueSliderX, hueSliderY, hueSliderX + SLIDER_WIDTH,
        hueSliderY + gradientH, theme.border);
    // Hue maps onto 0 to gradientH - 1: with height 100, hue 180 puts the handle 49 pixels down.
    int indicatorY = hueSliderY + (int) (hue / 360f * (gradientH - 1));
    renderSliderHandle(context, hueSliderX, indicatorY, theme);
  }

  private void renderAlphaSlider(class_332 context, Theme theme) {
    // The checkerboard and bands are inset one pixel so the outline stays visible.
    renderCheckerboard(context, alphaSliderX + 1, alphaSliderY + 1, SLIDER_WIDTH - 2,
        gradientH - 2);

    for (int i = 0; i < GRADIENT_RESOLUTION; i++) {
      // Alpha falls from 255 in the top band to 255 - 244 = 11 in band 24, each band using the
      // current HSV.
      int a = 255 - (int) ((float) i / GRADIENT_RESOLUTION * 255);
      int color = ColorUtils.hsvToRgb(hue, saturation, value, a);
      int y1 = alphaSliderY + i * gradientH / GRADIENT_RESOLUTION;
      int y2 = alphaSliderY + (i + 1) * gradientH / GRADIENT_RESOLUTION;
      context.method_25294(alphaSliderX + 1, y1, alphaSliderX + SLIDER_WIDTH - 1, y2, color);
    }
    RenderUtils2D.drawOutline(context, alphaSliderX, alphaSliderY, alphaSliderX + SLIDER_WIDTH,
        alphaSliderY + gradientH, theme.border);
    // Alpha 255 puts the handle at the top and alpha 0 at gradientH - 1.
    int indicatorY = alphaSliderY + (int) ((255 - alpha) / 255f * (gradientH - 1));
    renderSliderHandle(context, alphaSliderX, indicatorY, theme);
  }

  /**
   * Fills the area dark, then draws light cells where row + col is even. Loops run to rows and
   * cols inclusive so a partial last row or column is drawn, clipped to the area: with height 98,
   * rows = 32 and row 32 covers pixels 96 to 98.
   */
  private void renderCheckerboard(class_332 context, int cx, int cy, int cw, int ch) {
    context.method_25294(cx, cy, cx + cw, cy + ch, 0xFF666666);
    int cols = cw / CHECKER_CELL;
    int rows = ch / CHECKER_CELL;
    for (int row = 0; row <= rows; row++) {
      for (int col = 0; col <= cols; col++) {
        if ((row + col) % 2 == 0) {
          int x1 = cx + col * CHECKER_CELL;
          int y1 = cy + row * CHECKER_CELL;
          int x2 = Math.min(x1 + CHECKER_CELL, cx + cw);
          int y2 = Math.min(y1 + CHECKER_CELL, cy + ch);
          context.method_25294(x1, y1, x2, y2, 0xFFBBBBBB);
        }
      }
    }
  }

  /**
   * Uses the same grid formula as renderPalette, which must stay in step. With gradientH 100 and
   * swatch 14, columns start at col * 86 / 4 = 0, 21, 43, 64, 86, so the last swatch ends at 100.
   * Bounds are inclusive and the first match wins.
   */
  private boolean handlePaletteClick(class_11909 click) {
    for (int i = 0; i < PALETTE.length; i++) {
      int col = i % PALETTE_COLS;
      int row = i / PALETTE_COLS;
      int sx = paletteX + col * (gradientH - swatchSize) / (PALETTE_COLS - 1);
      int sy = paletteY + row * (gradientH - swatchSize) / (PALETTE_ROWS - 1);
      if (click.comp_4798() >= sx && click.comp_4798() <= sx + swatchSize &&
          click.comp_4799() >= sy && click.comp_4799() <= sy + swatchSize) {
        // Pushes the swatch color, then re-reads HSV and hex from the getter so the cached fields
        // match what the setter stored.
        setter.accept(allowAlpha ? PALETTE[i] : (PALETTE[i] | 0xFF000000));
        updateHSVFromColor();
        syncHexFromColor();
        return true;
      }
    }
    return false;
  }

  private void renderSliderHandle(class_332 context, int sliderX, int iy, Theme theme) {
    // The handle sticks out one pixel past the strip on each side and spans iy - 2 to iy + 3.
    int hx1 = sliderX - 1, hx2 = sliderX + SLIDER_WIDTH + 1;
    int hy1 = iy - 2, hy2 = iy + 3;
    context.method_25294(hx1, hy1, hx2, hy2, 0xFFFFFFFF);
    RenderUtils2D.drawOutline(context, hx1, hy1, hx2, hy2, theme.border);
  }

  private void renderPalette(class_332 context, Theme theme, double mouseX, double mouseY) {
    for (int i = 0; i < PALETTE.length; i++) {
      int col = i % PALETTE_COLS;
      int row = i / PALETTE_COLS;
      int sx = paletteX + col * (gradientH - swatchSize) / (PALETTE_COLS - 1);
      int sy = paletteY + row * (gradientH - swatchSize) / (PALETTE_ROWS - 1);
      context.method_25294(sx, sy, sx + swatchSize, sy + swatchSize, PALETTE[i]);
      // Hover uses the same inclusive bounds as handlePaletteClick.
      boolean hovered = mouseX >= sx && mouseX <= sx + swatchSize &&
          mouseY >= sy && mouseY <= sy + swatchSize;
      int border = hovered ? 0xFFFFFFFF : theme.border;
      RenderUtils2D.drawOutline(context, sx, sy, sx + swatchSize, sy + swatchSize, border);
    }
  }

  @Override
  public boolean mouseClicked(class_11909 click) {
    // Clicks where method_74245 is not 0 return false and change nothing.
    if (click.method_74245() != 0)
      return false;

    // The hex field is tested first, so a click inside it never commits or collapses. The first
    // click focuses it with the current color's text and the caret at the end; later clicks move
    // the caret.
    if (click.comp_4798() >= hexFieldX && click.comp_4798() <= hexFieldX + hexFieldWidth &&
        click.comp_4799() >= hexFieldY && click.comp_4799() <= hexFieldY + hexFieldHeight) {
      if (!hexFocused) {
        hexFocused = true;
        hexText = ColorUtils.toHexString(getCurrentColor(), allowAlpha);
        hexCursorPos = hexText.length();
        clearSelection();
      } else {
        int relativeX = (int) (click.comp_4798() - hexFieldX - 3
            - class_310.method_1551().field_1772.method_1727("#"));
        hexCursorPos = getClickedHexPosition(relativeX);
        clearSelection();
      }
      resetCursor();
      return true;
    }

    // Any other click, even outside the widget, commits the pending hex text before the other
    // tests run.
    if (hexFocused) {
      applyHexInput();
      hexFocused = false;
      clearSelection();
    }

    if (expanded) {

      // The header row collapses the picker; the hex field was handled above, so this covers the
      // preview and the rest of the row.
      if (click.comp_4798() >= x && click.comp_4798() <= x + width &&
          click.comp_4799() >= y && click.comp_4799() <= y + 21) {
        expanded = false;
        return true;
      }

      if (handlePaletteClick(click))
        return true;

      // Strips get 3 pixels of horizontal slack each side. With 6-pixel spacing the hue and alpha
      // regions meet in one column, which goes to hue because it is tested first.
      int sliderHitPad = 3;

      if (click.comp_4798() >= hueSliderX - sliderHitPad
          && click.comp_4798() <= hueSliderX + SLIDER_WIDTH + sliderHitPad &&
          click.comp_4799() >= hueSliderY && click.comp_4799() <= hueSliderY + gradientH) {
        draggingHue = true;
        updateHueFromMouse(click.comp_4799());
        return true;
      }

      if (allowAlpha && click.comp_4798() >= alphaSliderX - sliderHitPad
          && click.comp_4798() <= alphaSliderX + SLIDER_WIDTH + sliderHitPad &&
          click.comp_4799() >= alphaSliderY && click.comp_4799() <= alphaSliderY + gradientH) {
        draggingAlpha = true;
        updateAlphaFromMouse(click.comp_4799());
        return true;
      }

      if (click.comp_4798() >= gradientX && click.comp_4798() <= gradientX + gradientW &&
          click.comp_4799() >= gradientY && click.comp_4799() <= gradientY + gradientH) {
        draggingGradient = true;
        updateGradientFromMouse(click.comp_4798(), click.comp_4799());
        return true;
      }

      // Clicks in padding or empty space while expanded are not consumed and do not collapse.
      return false;
    }

    // When collapsed, height is 21, so any click on the row expands it.
    if (click.comp_4798() >= x && click.comp_4798() <= x + width &&
        click.comp_4799() >= y && click.comp_4799() <= y + height) {
      expanded = true;
      return true;
    }

    return false;
  }

  @Override
  public boolean mouseDragged(class_11909 click, double offsetX, double offsetY) {
    // Flags are tested in a fixed order; the update methods clamp, so a drag keeps working after
    // the pointer leaves the part.
    if (draggingGradient) {
      updateGradientFromMouse(click.comp_4798(), click.comp_4799());
      return true;
    }
    if (draggingHue) {
      updateHueFromMouse(click.comp_4799());
      return true;
    }
    if (draggingAlpha) {
      updateAlphaFromMouse(click.comp_4799());
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseReleased(class_11909 click) {
    // Release clears all drag flags and reports true only if a drag was active.
    if (click.method_74245() == 0) {
      boolean wasDragging = draggingGradient || draggingHue || draggingAlpha;
      draggingGradient = false;
      draggingHue = false;
      draggingAlpha = false;
      return wasDragging;
    }
    return false;
  }

  @Override
  public boolean keyPressed(class_11908 input) {
    // While focused, every key is consumed, including unhandled ones, which fall through to the
    // final return true.
    if (!hexFocused)
      return false;

    // The first predicate selects the whole text with the caret at the end; the next three replace
    // the selection with the sanitized clipboard string, copy the selection or the whole text, and
    // cut the selection.
    if (input.method_74241()) {
      selectionStart = 0;
      selectionEnd = hexText.length();
      hexCursorPos = hexText.length();
      return true;
    }

    if (input.method_74243()) {
      if (hasSelection())
        deleteSelection();
      String clipboard = class_310.method_1551().field_1774.method_1460();
      insertHexText(sanitizeHex(clipboard));
      return true;
    }

    if (input.method_74242()) {
      if (hasSelection())
        class_310.method_1551().field_1774.method_1455(getSelectedText());
      else
        class_310.method_1551().field_1774.method_1455(hexText);
      return true;
    }

    if (input.method_74244()) {
      if (hasSelection()) {
        class_310.method_1551().field_1774.method_1455(getSelectedText());
        deleteSelection();
      }
      return true;
    }

    int keyCode = input.method_74228();
    // Enter commits like clicking elsewhere; Escape drops the edit by rebuilding the text from the
    // current color.
    if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
      applyHexInput();
      hexFocused = false;
      clearSelection();
      return true;
    } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
      hexFocused = false;
      syncHexFromColor();
      clearSelection();
      return true;
    } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
      if (hasSelection()) {
        deleteSelection();
      } else if (hexCursorPos > 0) {
        // Removes the digit before the caret: "FF00" with caret 2 becomes "F00" with caret 1.
        hexText = hexText.substring(0, hexCursorPos - 1) + hexText.substring(hexCursorPos);
        hexCursorPos--;
      }
      resetCursor();
      return true;
    } else if (keyCode == GLFW.GLFW_KEY_DELETE) {
      if (hasSelection()) {
        deleteSelection();
      } else if (hexCursorPos < hexText.length()) {
        // Removes the digit after the caret; the caret stays.
        hexText = hexText.substring(0, hexCursorPos) + hexText.substring(hexCursorPos + 1);
      }
      resetCursor();
      return true;
    } else if (input.method_74232()) {
      clearSelection();
      if (hexCursorPos > 0)
        hexCursorPos--;
      resetCursor();
      return true;
    } else if (input.method_74233()) {
      clearSelection();
      if (hexCursorPos < hexText.length())
        hexCursorPos++;
      resetCursor();
      return true;
    } else if (keyCode == GLFW.GLFW_KEY_HOME) {
      clearSelection();
      hexCursorPos = 0;
      resetCursor();
      return true;
    } else if (keyCode == GLFW.GLFW_KEY_END) {
      clearSelection();
      hexCursorPos = hexText.length();
      resetCursor();
      return true;
    } else {
      // Resolve the typed character through the active keyboard layout
      String keyName = GLFW.glfwGetKeyName(input.comp_4795(), 0);
      // Null or multi-character names, such as those of non-printing keys, are ignored;
      // uppercasing maps a to A.
      if (keyName != null && keyName.length() == 1) {
        char c = keyName.toUpperCase().charAt(0);
        if (isHexChar(c)) {
          if (hasSelection())
            deleteSelection();
          // A hex key on a full field is still consumed; a selection is deleted first, so typing
          // over a select-all replaces the text.
          int maxLen = allowAlpha ? 8 : 6;
          if (hexText.length() < maxLen) {
            insertHexText(String.valueOf(c));
          }
          return true;
        }
      }
    }
    return true;
  }

  /**
   * An empty range counts as no selection.
   */
  private boolean hasSelection() {
    return selectionStart != -1 && selectionEnd != -1 && selectionStart != selectionEnd;
  }

  private String getSelectedText() {
    if (!hasSelection())
      return "";
    int start = Math.min(selectionStart, selectionEnd);
    int end = Math.max(selectionStart, selectionEnd);
    return hexText.substring(start, end);
  }

  private void deleteSelection() {
    if (!hasSelection())
      return;
    int start = Math.min(selectionStart, selectionEnd);
    int end = Math.max(selectionStart, selectionEnd);
    hexText = hexText.substring(0, start) + hexText.substring(end);
    hexCursorPos = start;
    clearSelection();
  }

  private void clearSelection() {
    selectionStart = -1;
    selectionEnd = -1;
  }

  private boolean isHexChar(char c) {
    return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
  }

  /**
   * Trims, removes '#', uppercases, keeps only hex digits and truncates: " #ff00zz88 " becomes
   * "FF0088".
   */
  private String sanitizeHex(String input) {
    if (input == null)
      return "";
    input = input.trim().replace("#", "").toUpperCase();
    StringBuilder sb = new StringBuilder();
    for (char c : input.toCharArray()) {
      if (isHexChar(c))
        sb.append(c);
    }
    int maxLen = allowAlpha ? 8 : 6;
    if (sb.length() > maxLen)
      return sb.substring(0, maxLen);
    return sb.toString();
  }

  /**
   * Inserts at the caret only as many characters as still fit: with "FF00" in 6-digit mode,
   * inserting "ABCD" adds "AB".
   */
  private void insertHexText(String text) {
    int maxLen = allowAlpha ? 8 : 6;
    int available = maxLen - hexText.length();
    if (available <= 0)
      return;
    String toInsert = text.length() > available ? text.substring(0, available) : text;
    hexText = hexText.substring(0, hexCursorPos) + toInsert + hexText.substring(hexCursorPos);
    hexCursorPos += toInsert.length();
    resetCursor();
  }

  /**
   * Zero-pads the text, passes the current alpha (or 255 without alpha) to fromHexString, pushes
   * the result, then re-reads HSV and hex from the getter.
   */
  private void applyHexInput() {
    String padded = getPaddedHexText();
    int color = ColorUtils.fromHexString(padded, allowAlpha ? alpha : 255);
    setter.accept(color);
    updateHSVFromColor();
    syncHexFromColor();
  }

  /**
   * Returns the index before the first prefix wider than clickX: with prefix widths 0, 6, 12 a
   * click at 8 gives 1. Only typed text is measured, so clicks over the placeholder put the caret
   * at the end.
   */
  private int getClickedHexPosition(int clickX) {
    if (clickX <= 0)
      return 0;
    for (int i = 0; i <= hexText.length(); i++) {
      int w = class_310.method_1551().field_1772.method_1727(hexText.substring(0, i));
      if (clickX < w)
        return Math.max(0, i - 1);
    }
    return hexText.length();
  }

  private void resetCursor() {
    cursorVisible = true;
    lastBlink = System.currentTimeMillis();
  }

  private void syncHexFromColor() {
    hexText = ColorUtils.toHexString(getCurrentColor(), allowAlpha);
    // Clamps the caret, since the rebuilt text can be shorter than the one edited.
    hexCursorPos = Math.min(hexCursorPos, hexText.length());
  }

  private String getPaddedHexText() {
    int maxLen = allowAlpha ? 8 : 6;
    if (hexText.length() >= maxLen)
      return hexText;
    return hexText + "0".repeat(maxLen - hexText.length());
  }

  /**
   * With gradientW 42, a pointer 21 pixels in gives saturation 0.5; positions past the edges clamp
   * to 0 or 1.
   */
  private void updateGradientFromMouse(double mouseX, double mouseY) {
    saturation = ColorUtils.clamp((float) (mouseX - gradientX) / gradientW, 0f, 1f);
    value = 1f - ColorUtils.clamp((float) (mouseY - gradientY) / gradientH, 0f, 1f);
    updateColorFromHSV();
  }

  private void updateHueFromMouse(double mouseY) {
    // Halfway down a 100-pixel strip gives hue 180.
    hue = ColorUtils.clamp((float) (mouseY - hueSliderY) / gradientH, 0f, 1f) * 360f;
    updateColorFromHSV();
  }

  private void updateAlphaFromMouse(double mouseY) {
    // A quarter of the way down gives 255 - (int) 63.75 = 192.
    alpha = 255
        - (int) (ColorUtils.clamp((float) (mouseY - alphaSliderY) / gradientH, 0f, 1f) * 255);
    updateColorFromHSV();
  }

  /**
   * Expects rgbToHsv to return hue, saturation and value in that order.
   */
  private void updateHSVFromColor() {
    int color = getter.get();
    float[] hsv = ColorUtils.rgbToHsv(color);
    hue = hsv[0];
    saturation = hsv[1];
    value = hsv[2];
    alpha = ColorUtils.getAlpha(color);
  }

  private void updateColorFromHSV() {
    int newColor = ColorUtils.hsvToRgb(hue, saturation, value, allowAlpha ? alpha : 255);
    setter.accept(newColor);
    // While the field is focused, a drag does not overwrite the text being typed.
    if (!hexFocused)
      syncHexFromColor();
  }

  private int getCurrentColor() {
    return getter.get();
  }

  @Override
  protected void onReset() {
    updateHSVFromColor();
    syncHexFromColor();
  }

  @Override
  public boolean isFocused() {
    return hexFocused;
  }

  @Override
  public void unfocus() {
    if (hexFocused) {
      applyHexInput();
      hexFocused = false;
      clearSelection();
    }
  }

  @Environment(EnvType.CLIENT)
  public static class Builder extends Widget.Builder<Builder> {
    private Supplier<Integer> getter;
    private Consumer<Integer> setter;
    /**
     * Alpha editing is on by default; getter and setter have no default and stay null if not set.
     */
    private boolean allowAlpha = true;

    public Builder getter(Supplier<Integer> getter) {
      this.getter = getter;
      return self();
    }

    public Builder setter(Consumer<Integer> setter) {
      this.setter = setter;
      return self();
    }

    public Builder allowAlpha(boolean allowAlpha) {
      this.allowAlpha = allowAlpha;
      return self();
    }

    @Override
    protected Builder self() {
      return this;
    }

    @Override
    public ColorPicker build() {
      return new ColorPicker(this);
    }
  }

  public static Builder builder() {
    return new Builder();
  }
}

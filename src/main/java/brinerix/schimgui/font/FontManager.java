package brinerix.schimgui.font;

import imgui.ImGuiIO;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the fonts to ImGui's atlas and remembers which were loaded.
 */
public final class FontManager {

    private static final float FONT_SIZE = 30.0f;
    private static final List<String> FONT_NAMES = new ArrayList<>();

    private FontManager() {
    }

    /** Adds the bundled font when its path is given; a null path adds nothing. */
    public static void loadAll(ImGuiIO io, String bundledPath) {
        FONT_NAMES.clear();
        if (bundledPath != null) {
            io.getFonts().addFontFromFileTTF(bundledPath, FONT_SIZE);
            FONT_NAMES.add(Path.of(bundledPath).getFileName().toString());
        }
    }

    public static List<String> getFontNames() {
        return FONT_NAMES;
    }
}

package brinerix.schimgui.theme;

import imgui.ImGui;

/**
 * The style ImGui screens are drawn with.
 */
public class ImGuiTheme {

    public void apply() {
        ImGui.styleColorsDark();
    }
}

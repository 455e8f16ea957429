// Stand-in for the ImGui renderer on the game's Vulkan backend, which is not rebuilt here: it takes
// the calls and draws nothing. This machine's game stand-in always reports OpenGL.
package brinerix.schimgui;

import imgui.ImDrawData;
import imgui.ImGui;

public final class ImGuiVulkanRenderer {

    private ImGuiVulkanRenderer() {
    }

    public static void init() {
    }

    /** Builds the font atlas, as a backend does before ImGui's first frame. */
    public static void newFrame() {
        ImGui.getIO().getFonts().build();
    }

    public static void render(ImDrawData drawData) {
    }

    public static void dispose() {
    }
}

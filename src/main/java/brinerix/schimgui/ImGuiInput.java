package brinerix.schimgui;

import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.flag.ImGuiKey;

/**
 * Feeds the game's input events to ImGui's IO.
 */
public final class ImGuiInput {

    private ImGuiInput() {
    }

    public static void onChar(char c) {
        ImGui.getIO().addInputCharacter(c);
    }

    /** Action 1 is a press and 0 a release. Keys missing from the key map are dropped. */
    public static void onKey(int key, int action) {
        int imKey = ImGuiInputHandler.toImGuiKey(key);
        if (imKey == 0) return;
        boolean down = action != 0;
        ImGuiIO io = ImGui.getIO();
        io.addKeyEvent(imKey, down);
        // ImGui reads Ctrl, Shift, Alt and Super from their own modifier keys.
        int modifier = modifierOf(imKey);
        if (modifier != 0) {
            io.addKeyEvent(modifier, down);
        }
    }

    private static int modifierOf(int imKey) {
        return switch (imKey) {
            case ImGuiKey.LeftCtrl, ImGuiKey.RightCtrl -> ImGuiKey.ModCtrl;
            case ImGuiKey.LeftShift, ImGuiKey.RightShift -> ImGuiKey.ModShift;
            case ImGuiKey.LeftAlt, ImGuiKey.RightAlt -> ImGuiKey.ModAlt;
            case ImGuiKey.LeftSuper, ImGuiKey.RightSuper -> ImGuiKey.ModSuper;
            default -> 0;
        };
    }

    public static void onMouseButton(int button, boolean down) {
        ImGui.getIO().addMouseButtonEvent(button, down);
    }

    public static void onScroll(float horizontal, float vertical) {
        ImGui.getIO().addMouseWheelEvent(horizontal, vertical);
    }
}

package brinerix.schimgui;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import imgui.ImGui;

/** Skips a test class where ImGui's native library is not served (it is for x86_64 Linux only). */
public final class ImGuiNatives {

    private ImGuiNatives() {
    }

    public static void assumeAvailable() {
        boolean loaded;
        try {
            ImGui.getVersion();
            loaded = true;
        } catch (LinkageError e) {
            loaded = false;
        }
        assumeTrue(loaded, "ImGui's native library cannot load on this machine");
    }
}

package brinerix.schimgui;

import imgui.ImGui;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Collects the UI work queued during a frame and draws it in one ImGui frame.
 */
public final class ImGuiRenderer {

    private static final Queue<Runnable> QUEUE = new ArrayDeque<>();

    private ImGuiRenderer() {
    }

    public static void defer(Runnable work) {
        QUEUE.add(work);
    }

    /** Runs the queued work inside one ImGui frame and draws it. Drops the queue while ImGui is not running. */
    public static void render() {
        if (!SchImGuiClient.isInitialized()) {
            QUEUE.clear();
            return;
        }
        ImGuiInputHandler.newFrame();
        if (ImGuiLoader.isOpenGL()) {
            ImGuiLoader.getImplGl3().newFrame();
        } else {
            ImGuiVulkanRenderer.newFrame();
        }
        ImGui.newFrame();
        Runnable work;
        while ((work = QUEUE.poll()) != null) {
            work.run();
        }
        ImGui.render();
        if (ImGuiLoader.isOpenGL()) {
            ImGuiLoader.getImplGl3().renderDrawData(ImGui.getDrawData());
        } else {
            ImGuiVulkanRenderer.render(ImGui.getDrawData());
        }
    }
}

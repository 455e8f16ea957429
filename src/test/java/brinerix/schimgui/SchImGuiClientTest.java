package brinerix.schimgui;

import static org.junit.jupiter.api.Assertions.*;

import imgui.ImGui;
import imgui.flag.ImGuiKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import org.junit.jupiter.api.Test;

import brinerix.schimgui.font.FontManager;
import brinerix.schimgui.screen.ImGuiScreen;

/** Runs in a JVM of its own: ImGui is started and stopped once per JVM. */
class SchImGuiClientTest {

    @Test
    void imGuiStartsWithTheClientAndIsDisposedOnceWhenItStops() throws Exception {
        ImGuiNatives.assumeAvailable();
        assertFalse(SchImGuiClient.isInitialized());

        Minecraft client = Main.start();
        assertTrue(SchImGuiClient.isInitialized());
        assertTrue(ImGuiLoader.isOpenGL());
        assertNotNull(ImGuiLoader.getImplGl3());
        assertEquals(ImGuiKey.A, ImGuiInputHandler.toImGuiKey(4));
        assertEquals(0, ImGuiInputHandler.toImGuiKey(1000));
        // No bundled font here: nothing is loaded from a file and ImGui's default font serves.
        assertTrue(FontManager.getFontNames().isEmpty());
        assertEquals(720 / 1080.0f, ImGui.getIO().getFontGlobalScale(), 1e-4);

        // Reopening an ImGui screen on a short window rescales the font, clamped at half size.
        GLFW.glfwSetWindowSize(client.getWindow().handle(), 1280, 400);
        client.getWindow().updateDisplay();
        client.setScreen(new ImGuiScreen(Component.literal("Small")) {
            @Override
            protected void renderImGui() {
            }
        });
        assertEquals(400, client.getWindow().getHeight());
        assertEquals(0.5f, ImGui.getIO().getFontGlobalScale());

        client.keyboardHandler.setClipboard("from the game");
        assertEquals("from the game", ImGui.getClipboardText());
        ImGui.setClipboardText("from ImGui");
        assertEquals("from ImGui", client.keyboardHandler.getClipboard());

        Main.stop(client);
        assertFalse(SchImGuiClient.isInitialized());
        // A second dispose must not destroy the context again.
        ImGuiLoader.dispose();
    }
}

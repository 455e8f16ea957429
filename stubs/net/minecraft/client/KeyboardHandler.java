// Stand-in for the game's KeyboardHandler: only the clipboard, kept by GLFW for the window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {

    private final Window window;

    public KeyboardHandler(Window window) {
        this.window = window;
    }

    public String getClipboard() {
        return GLFW.glfwGetClipboardString(window.handle());
    }

    public void setClipboard(String text) {
        GLFW.glfwSetClipboardString(window.handle(), text);
    }
}

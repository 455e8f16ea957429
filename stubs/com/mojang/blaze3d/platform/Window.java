// Stand-in for the game's Window: a real, visible GLFW window with an OpenGL 3.2 core context.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;

public final class Window {

    private final long handle;

    public Window(int width, int height, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!glfwInit()) {
            throw new IllegalStateException("GLFW could not start; is a display (DISPLAY, Xvfb) there?");
        }
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        handle = glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) {
            throw new IllegalStateException("GLFW could not open an OpenGL 3.2 core window");
        }
        glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    public long handle() {
        return handle;
    }

    /** Framebuffer width in pixels. */
    public int getWidth() {
        return size(true)[0];
    }

    /** Framebuffer height in pixels. */
    public int getHeight() {
        return size(true)[1];
    }

    /** Window width in screen coordinates. */
    public int getScreenWidth() {
        return size(false)[0];
    }

    /** Window height in screen coordinates. */
    public int getScreenHeight() {
        return size(false)[1];
    }

    /**
     * Asks GLFW for the size on every call, unlike the game's Window, which keeps cached sizes
     * that its resize callbacks update.
     */
    private int[] size(boolean framebuffer) {
        int[] w = new int[1];
        int[] h = new int[1];
        if (framebuffer) {
            glfwGetFramebufferSize(handle, w, h);
        } else {
            glfwGetWindowSize(handle, w, h);
        }
        return new int[] { w[0], h[0] };
    }

    public void updateDisplay() {
        glfwSwapBuffers(handle);
        glfwPollEvents();
    }

    public void close() {
        glfwDestroyWindow(handle);
        glfwTerminate();
    }
}

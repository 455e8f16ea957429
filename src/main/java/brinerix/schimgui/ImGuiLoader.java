/*
 * Sets up Dear ImGui on top of the game's render device and tears it down again. initialize runs
 * in a fixed order: it detects whether the backend is OpenGL, creates the context, routes ImGui's
 * clipboard through the game's keyboard handler, and loads fonts. It then builds the key map,
 * creates either the OpenGL 3 backend or the Vulkan renderer, applies the theme and sets the font
 * scale. dispose shuts down whichever renderer was chosen and destroys the context at most once.
 * updateScale may also be called again later to follow window height changes.
 */
package brinerix.schimgui;

import com.mojang.blaze3d.systems.RenderSystem;

import imgui.ImFontConfig;
import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.callback.ImStrConsumer;
import imgui.callback.ImStrSupplier;
import imgui.gl3.ImGuiImplGl3;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

import brinerix.schimgui.font.FontManager;
import brinerix.schimgui.theme.ImGuiTheme;

public class ImGuiLoader {

    /**
     * Created only on the OpenGL path, so it stays null on other backends.
     */
    private static ImGuiImplGl3 IMPL_GL3;
    /**
     * Makes dispose run its shutdown only once.
     */
    private static boolean disposed = false;

    private static boolean isOpenGL = false;

    private static final String BUNDLED_FONT = "/assets/schimgui/fonts/JetBrainsMonoNerdFontPropo-Regular.ttf";
    private static final float FONT_SIZE = 30.0f;

    public static ImGuiImplGl3 getImplGl3() {
        return IMPL_GL3;
    }

    public static boolean isOpenGL() {
        return isOpenGL;
    }

    public static void initialize(ImGuiTheme theme) {
        // Exact string match on the device's backend name; any other name takes the Vulkan path.
        isOpenGL = RenderSystem.getDevice().getDeviceInfo().backendName().equals("OpenGL");

        ImGui.createContext();
        ImGuiIO io = ImGui.getIO();
        io.setIniFilename(null); // disable .ini auto-saving

        // hook imgui to the game's clipboard
        io.setGetClipboardTextFn(new ImStrSupplier() {
            @Override
            public String get() {
                String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                // A null clipboard is turned into an empty string, so ImGui always receives a
                // string.
                return clipboard == null ? "" : clipboard;
            }
        });
        io.setSetClipboardTextFn(new ImStrConsumer() {
            @Override
            public void accept(String text) {
                Minecraft.getInstance().keyboardHandler.setClipboard(text == null ? "" : text);
            }
        });

        loadFont(io);
        ImGuiInputHandler.init();

        if (isOpenGL) {
            // Resets texture, sampler, vertex array, buffer, program and framebuffer bindings, and
            // sets tightly packed pixel unpacking (alignment 1, no row length or skips). The
            // backend's own object creation therefore starts from default state rather than
            // whatever the game left set.
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL33.glBindSampler(0, 0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL30.glBindVertexArray(0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
            GL20.glUseProgram(0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
            IMPL_GL3 = new ImGuiImplGl3();
            // The version string is prepended to the backend's GLSL shaders.
            IMPL_GL3.init("#version 150");
        } else {
            ImGuiVulkanRenderer.init();
        }

        // The theme is applied after the renderer exists, and the scale is set last from the
        // current window height.
        theme.apply();
        updateScale();
    }

    private static void loadFont(ImGuiIO io) {
        // Null when the resource is missing or cannot be copied; FontManager receives it either
        // way.
        String bundledPath = extractBundledFont();

        // hand the extracted font path (may be null) to FontManager
        FontManager.loadAll(io, bundledPath);

        // fall back to ImGui's default font if nothing was loaded
        if (FontManager.getFontNames().isEmpty()) {
            // The fallback uses ImGui's built-in font at 26 px; the config is a native object and
            // is destroyed once the font is added.
            ImFontConfig fontConfig = new ImFontConfig();
            fontConfig.setSizePixels(26.0f);
            io.getFonts().addFontDefault(fontConfig);
            fontConfig.destroy();
        }
    }

    private static String extractBundledFont() {
        try (InputStream is = ImGuiLoader.class.getResourceAsStream(BUNDLED_FONT)) {
            if (is == null) {
                System.err.println("[SchImGui] Bundled font not found in jar: " + BUNDLED_FONT);
                return null;
            }
            // The resource is copied to a temporary file because FontManager is given a filesystem
            // path; the file is marked for deletion when the JVM exits.
            Path tempFile = Files.createTempFile("schimgui-font-", ".ttf");
            tempFile.toFile().deleteOnExit();
            Files.copy(is, tempFile, StandardCopyOption.REPLACE_EXISTING);
            return tempFile.toAbsolutePath().toString();
        } catch (Exception e) {
            System.err.println("[SchImGui] Failed to extract bundled font: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sets the ImGui font's global scale from the current logical window height.
     * The framebuffer/logical resolution delta is handled separately through
     * IO.DisplayFramebufferScale in ImGuiInputHandler.newFrame().
     */
    public static void updateScale() {
        int height = Minecraft.getInstance().getWindow().getScreenHeight();
        float scale = height / 1080.0f;
        // Example: height 1440 gives 1.333; 400 gives 0.37, raised to 0.5; 4320 gives 4.0, lowered
        // to 3.0.
        scale = Math.max(0.5f, Math.min(scale, 3.0f)); // half to 3x tops
        ImGui.getIO().setFontGlobalScale(scale);
    }

    public static void dispose() {
        // Shuts down the renderer chosen in initialize before the context it belongs to is
        // destroyed.
        if (!disposed) {
            if (isOpenGL && IMPL_GL3 != null) {
                IMPL_GL3.shutdown();
            } else {
                ImGuiVulkanRenderer.dispose();
            }
            ImGui.destroyContext();
            disposed = true;
        }
    }
}

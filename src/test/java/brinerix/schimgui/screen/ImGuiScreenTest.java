/*
 * Starts one client for the whole class, opens a new TestScreen before each test and drives it
 * with text lines passed to Main.handle (move, frame, press, release, key, keyup, type), as a
 * player would. On every frame, TestScreen records the centres of its field and button and its
 * scroll position. The helpers clickAt and focusField aim the pointer with those recorded values.
 * The tests check which input ImGui takes and which is passed on to the game: drawing, clicks,
 * typing, clipboard shortcuts, scrolling and Escape.
 */
package brinerix.schimgui.screen;

import static org.junit.jupiter.api.Assertions.*;

import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.flag.ImGuiCond;
import imgui.type.ImString;

import java.nio.ByteBuffer;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import brinerix.schimgui.ImGuiNatives;

/** Drives an ImGuiScreen through the launcher stand-in's input lines, as a player would. */
class ImGuiScreenTest {

    /**
     * Key codes in the numbering the key lines use; SchImGuiClientTest checks that 4 maps to
     * ImGuiKey.A.
     */
    private static final int CTRL = 224, A = 4, C = 6, V = 25, F1 = 58, ESCAPE = 41;

    static class TestScreen extends ImGuiScreen {
        private static int opened;
        final ImString text = new ImString(64);
        int frames, clicks;
        /**
         * Centres and scroll in ImGui coordinates, rewritten on every rendered frame, so they are
         * only valid after at least one frame has run.
         */
        float fieldX, fieldY, buttonX, buttonY, scrollY;

        TestScreen() {
            // A window of its own each time, so no scroll or focus carries over from another test.
            super(Component.literal("Test " + ++opened));
        }

        @Override
        protected void renderImGui() {
            frames++;
            ImGui.setNextWindowPos(0, 0, ImGuiCond.Always);
            ImGui.setNextWindowSize(400, 300, ImGuiCond.Always);
            ImGui.begin(title.getString());
            ImGui.inputText("Text", text);
            // Midpoint of the field's item rectangle, used as a click target; for example, min 8
            // and max 392 give 200.
            fieldX = (ImGui.getItemRectMinX() + ImGui.getItemRectMaxX()) / 2;
            fieldY = (ImGui.getItemRectMinY() + ImGui.getItemRectMaxY()) / 2;
            if (ImGui.button("Click")) clicks++;
            buttonX = (ImGui.getItemRectMinX() + ImGui.getItemRectMaxX()) / 2;
            buttonY = (ImGui.getItemRectMinY() + ImGui.getItemRectMaxY()) / 2;
            // Sixty lines make the content taller than the 300-pixel window, so a wheel event can
            // change scrollY.
            for (int i = 0; i < 60; i++) ImGui.text("Line " + i);
            scrollY = ImGui.getScrollY();
            ImGui.end();
        }
    }

    private static Minecraft client;
    private TestScreen screen;

    /**
     * If assumeAvailable skips the class, client stays null, which is why stopClient checks it.
     */
    @BeforeAll
    static void startClient() throws Exception {
        ImGuiNatives.assumeAvailable();
        client = Main.start();
    }

    @AfterAll
    static void stopClient() {
        if (client != null) Main.stop(client);
    }

    @BeforeEach
    void openScreen() {
        screen = new TestScreen();
        client.setScreen(screen);
        // Parks the pointer outside the 400x300 window and runs two frames, so the widget centres
        // are recorded before any test reads them.
        input("move 600 600", "frame 2");
    }

    private static void input(String... lines) {
        for (String line : lines) Main.handle(client, line);
    }

    private void clickAt(float x, float y) {
        // One frame after the move lets ImGui register the hover before the press. Five more
        // frames let it process the press and the release.
        input("move " + x + " " + y, "frame", "press 0", "release 0", "frame 5");
    }

    private void focusField() {
        clickAt(screen.fieldX, screen.fieldY);
        assertTrue(client.textInputManager().isActive(), "text input starts with the field");
    }

    private void ctrl(int key) {
        // Ctrl goes down first and a frame runs with both keys held, so ImGui sees the chord. The
        // keys are then released in reverse order.
        input("key " + CTRL, "key " + key, "frame", "keyup " + key, "keyup " + CTRL, "frame");
    }

    @Test
    void uiIsDrawnAfterEachFrameWithTheWindowsSizeAndPointer() {
        input("move 50 40", "frame 3");
        // Two frames from openScreen plus the three here make 5.
        assertEquals(5, screen.frames);
        ImGuiIO io = ImGui.getIO();
        assertEquals(1280, io.getDisplaySizeX());
        assertEquals(720, io.getDisplaySizeY());
        assertEquals(1.0f, io.getDisplayFramebufferScaleX());
        assertTrue(io.getDeltaTime() > 0);
        assertEquals(50, io.getMousePosX());
        assertEquals(40, io.getMousePosY());

        // Read after the UI is drawn, before the frame is shown: the ImGui window covers the background.
        int[] pixels = new int[2];
        // Registered after SchImGuiClient's listener for this screen, and listeners run in
        // registration order, so these reads happen after ImGui has drawn.
        ScreenEvents.afterRender(screen).register((s, graphics, x, y, delta) -> {
            pixels[0] = pixel(200, 150);
            pixels[1] = pixel(800, 600);
        });
        input("frame");
        // The point (200,150) is inside the ImGui window and (800,600) is outside it, so the two
        // pixels differ.
        assertNotEquals(pixels[0], pixels[1]);
    }

    private static int pixel(int x, int y) {
        ByteBuffer rgba = BufferUtils.createByteBuffer(4);
        // glReadPixels counts rows from the bottom, so y is flipped against the 720-pixel height;
        // y=150 reads row 569.
        GL11.glReadPixels(x, 720 - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        return rgba.getInt(0);
    }

    @Test
    void clicksReachImGuiAndAreNeverPassedOn() {
        clickAt(screen.buttonX, screen.buttonY);
        assertEquals(1, screen.clicks);
        // The click landed on the button, so text input never started.
        assertFalse(client.textInputManager().isActive());
    }

    @Test
    void typedTextAndCtrlShortcutsWorkInAFieldThroughTheGamesClipboard() {
        focusField();
        input("type hello", "frame");
        assertEquals("hello", screen.text.get());

        // Select all, then copy; the copied text must land in the game's clipboard.
        ctrl(A);
        ctrl(C);
        assertEquals("hello", client.keyboardHandler.getClipboard());

        client.keyboardHandler.setClipboard("pasted");
        // Selecting all first makes the paste replace hello instead of inserting into it.
        ctrl(A);
        ctrl(V);
        assertEquals("pasted", screen.text.get());
        // While the field holds the keyboard, keys are not passed on to the game.
        assertTrue(screen.keyPressed(new KeyEvent(F1)));

        // Position (500,500) is outside the window, so this click takes focus away from the field.
        clickAt(500, 500);
        assertFalse(client.textInputManager().isActive(), "text input stops with the field");
        // Without the field holding the keyboard, the key release goes back to the game.
        assertFalse(screen.keyReleased(new KeyEvent(F1)));
    }

    @Test
    void scrollReachesImGuiAndThenTheGameOnlyOutsideImGui() {
        // One frame with the pointer over the window, so ImGui knows the window is hovered before
        // the wheel event arrives.
        input("move 200 150", "frame");
        // A negative vertical value scrolls down, so scrollY is positive after the next frames.
        assertTrue(screen.mouseScrolled(200, 150, 0, -3));
        input("frame 2");
        assertTrue(screen.scrollY > 0);

        input("move 800 600", "frame");
        // Outside the ImGui window the screen returns false and leaves the scroll to the game.
        assertFalse(screen.mouseScrolled(800, 600, 0, -3));
    }

    @Test
    void escapeClosesTheScreenAndRemovalClearsImGuiState() {
        focusField();
        // The button is pressed but never released, so it is still held when Escape arrives.
        input("move " + screen.buttonX + " " + screen.buttonY, "frame", "press 0", "frame 3");
        assertTrue(ImGui.getIO().getMouseDown(0));

        input("key " + ESCAPE);
        assertNull(client.screen);
        ImGuiIO io = ImGui.getIO();
        assertFalse(io.getMouseDown(0));
        // -1 is the duration ImGui reports for a mouse button that is not held.
        assertEquals(-1.0f, io.getMouseDownDuration(0));
        assertFalse(io.getWantCaptureKeyboard());
        assertFalse(io.getWantCaptureMouse());
        assertFalse(io.getWantTextInput());
        assertFalse(client.textInputManager().isActive());
    }
}

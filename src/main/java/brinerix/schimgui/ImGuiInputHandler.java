/*
 * Keeps Dear ImGui's per-frame display size, framebuffer scale, frame time, mouse position and
 * native text-input state in step with the Minecraft window, and translates Minecraft key codes
 * into ImGui key codes through a lookup table. init must run once before toImGuiKey is used,
 * because the table is empty until buildKeyMap fills it. newFrame is meant to run at the start of
 * every ImGui frame; it reads the window and mouse, then calls updateTextInput. That method and
 * stopTextInput share the textInputActive flag and the TEXT_INPUT_OWNER token, so native text
 * input is started and stopped exactly once per change.
 */
package brinerix.schimgui;

import com.mojang.blaze3d.platform.TextInputManager;
import com.mojang.blaze3d.platform.Window;

import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.flag.ImGuiKey;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

/**
 * Maps Minecraft key codes to ImGui key codes and handles per-frame ImGui input setup.
 */
public final class ImGuiInputHandler {

    /**
     * Filled once by buildKeyMap; keys absent from it translate to 0 in toImGuiKey.
     */
    private static final Map<Integer, Integer> KEY_MAP = new HashMap<>();
    /**
     * Time of the previous newFrame in seconds; -1 means no frame has run yet, which makes the
     * first delta fall back to 1/60 s.
     */
    private static double lastTime = -1;
    /**
     * The same object is passed to both startTextInput and stopTextInput, so every stop names the
     * owner that the matching start used.
     */
    private static final Object TEXT_INPUT_OWNER = new Object();
    /**
     * Mirrors whether this class currently has native text input started; only updateTextInput and
     * stopTextInput change it.
     */
    private static boolean textInputActive = false;

    private ImGuiInputHandler() {
    }

    /**
     * Repeated calls do nothing more, because buildKeyMap returns early once the table is filled.
     */
    public static void init() {
        buildKeyMap();
    }

    /** Called at the start of each frame to update ImGui display/mouse state. */
    public static void newFrame() {
        ImGuiIO io = ImGui.getIO();
        Window window = Minecraft.getInstance().getWindow();

        int fbW = window.getWidth();
        int fbH = window.getHeight();
        int logicalW = window.getScreenWidth();
        int logicalH = window.getScreenHeight();
        // A zero or negative logical size falls back to the framebuffer size, so the divisions
        // below never divide by zero and the scale becomes 1.
        if (logicalW <= 0) logicalW = fbW;
        if (logicalH <= 0) logicalH = fbH;

        io.setDisplaySize(logicalW, logicalH);
        // Ratio of physical pixels to logical units, e.g. a 2560x1440 framebuffer over a 1280x720
        // logical size gives 2.0 on each axis.
        io.setDisplayFramebufferScale((float) fbW / logicalW, (float) fbH / logicalH);

        double now = System.nanoTime() / 1_000_000_000.0;
        // Delta is in seconds and clamped to at least 0.0001, so ImGui never receives a zero or
        // negative step; frames 16.7 ms apart give about 0.0167.
        io.setDeltaTime(lastTime > 0 ? (float) Math.max(0.0001, now - lastTime) : (1.0f / 60f));
        lastTime = now;

        MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        // The mouse position is passed on unscaled, as MouseHandler reports it.
        io.addMousePosEvent((float) mouse.xpos(), (float) mouse.ypos());

        updateTextInput(io);
    }

    /** Toggles native text input when ImGui wants a text field. */
    private static void updateTextInput(ImGuiIO io) {
        boolean want = io.getWantTextInput();
        // Acts only when ImGui's wish changes, so calling this every frame does not restart or
        // re-stop text input.
        if (want == textInputActive) return;

        TextInputManager tim = Minecraft.getInstance().textInputManager();
        if (want) {
            tim.startTextInput(TEXT_INPUT_OWNER);
        } else {
            tim.stopTextInput(TEXT_INPUT_OWNER);
        }
        textInputActive = want;
    }

    /** Stops native text input if it was started for ImGui. */
    public static void stopTextInput() {
        // After the flag is cleared, the next newFrame restarts text input if ImGui still wants
        // it.
        if (!textInputActive) return;
        Minecraft.getInstance().textInputManager().stopTextInput(TEXT_INPUT_OWNER);
        textInputActive = false;
    }

    public static int toImGuiKey(int mcKey) {
        // Unmapped codes return 0, which is ImGui's None key.
        return KEY_MAP.getOrDefault(mcKey, 0);
    }

    private static void buildKeyMap() {
        // Guards against filling the table twice.
        if (!KEY_MAP.isEmpty()) return;

        // Minecraft key codes -> ImGui key codes
        KEY_MAP.put(43, ImGuiKey.Tab);
        KEY_MAP.put(80, ImGuiKey.LeftArrow);
        KEY_MAP.put(79, ImGuiKey.RightArrow);
        KEY_MAP.put(82, ImGuiKey.UpArrow);
        KEY_MAP.put(81, ImGuiKey.DownArrow);
        KEY_MAP.put(75, ImGuiKey.PageUp);
        KEY_MAP.put(78, ImGuiKey.PageDown);
        KEY_MAP.put(74, ImGuiKey.Home);
        KEY_MAP.put(77, ImGuiKey.End);
        KEY_MAP.put(73, ImGuiKey.Insert);
        KEY_MAP.put(76, ImGuiKey.Delete);
        KEY_MAP.put(42, ImGuiKey.Backspace);
        KEY_MAP.put(44, ImGuiKey.Space);
        KEY_MAP.put(40, ImGuiKey.Enter);
        KEY_MAP.put(41, ImGuiKey.Escape);
        KEY_MAP.put(52, ImGuiKey.Apostrophe);
        KEY_MAP.put(54, ImGuiKey.Comma);
        KEY_MAP.put(45, ImGuiKey.Minus);
        KEY_MAP.put(55, ImGuiKey.Period);
        KEY_MAP.put(56, ImGuiKey.Slash);
        KEY_MAP.put(51, ImGuiKey.Semicolon);
        KEY_MAP.put(46, ImGuiKey.Equal);
        KEY_MAP.put(47, ImGuiKey.LeftBracket);
        KEY_MAP.put(49, ImGuiKey.Backslash);
        KEY_MAP.put(48, ImGuiKey.RightBracket);
        KEY_MAP.put(53, ImGuiKey.GraveAccent);
        KEY_MAP.put(57, ImGuiKey.CapsLock);
        KEY_MAP.put(71, ImGuiKey.ScrollLock);
        KEY_MAP.put(83, ImGuiKey.NumLock);
        KEY_MAP.put(70, ImGuiKey.PrintScreen);
        KEY_MAP.put(72, ImGuiKey.Pause);

        // digits 0-9
        KEY_MAP.put(39, ImGuiKey._0);
        KEY_MAP.put(30, ImGuiKey._1);
        KEY_MAP.put(31, ImGuiKey._2);
        KEY_MAP.put(32, ImGuiKey._3);
        KEY_MAP.put(33, ImGuiKey._4);
        KEY_MAP.put(34, ImGuiKey._5);
        KEY_MAP.put(35, ImGuiKey._6);
        KEY_MAP.put(36, ImGuiKey._7);
        KEY_MAP.put(37, ImGuiKey._8);
        KEY_MAP.put(38, ImGuiKey._9);

        // letters A-Z
        KEY_MAP.put(4, ImGuiKey.A);
        KEY_MAP.put(5, ImGuiKey.B);
        KEY_MAP.put(6, ImGuiKey.C);
        KEY_MAP.put(7, ImGuiKey.D);
        KEY_MAP.put(8, ImGuiKey.E);
        KEY_MAP.put(9, ImGuiKey.F);
        KEY_MAP.put(10, ImGuiKey.G);
        KEY_MAP.put(11, ImGuiKey.H);
        KEY_MAP.put(12, ImGuiKey.I);
        KEY_MAP.put(13, ImGuiKey.J);
        KEY_MAP.put(14, ImGuiKey.K);
        KEY_MAP.put(15, ImGuiKey.L);
        KEY_MAP.put(16, ImGuiKey.M);
        KEY_MAP.put(17, ImGuiKey.N);
        KEY_MAP.put(18, ImGuiKey.O);
        KEY_MAP.put(19, ImGuiKey.P);
        KEY_MAP.put(20, ImGuiKey.Q);
        KEY_MAP.put(21, ImGuiKey.R);
        KEY_MAP.put(22, ImGuiKey.S);
        KEY_MAP.put(23, ImGuiKey.T);
        KEY_MAP.put(24, ImGuiKey.U);
        KEY_MAP.put(25, ImGuiKey.V);
        KEY_MAP.put(26, ImGuiKey.W);
        KEY_MAP.put(27, ImGuiKey.X);
        KEY_MAP.put(28, ImGuiKey.Y);
        KEY_MAP.put(29, ImGuiKey.Z);

        // F1-F12
        KEY_MAP.put(58, ImGuiKey.F1);
        KEY_MAP.put(59, ImGuiKey.F2);
        KEY_MAP.put(60, ImGuiKey.F3);
        KEY_MAP.put(61, ImGuiKey.F4);
        KEY_MAP.put(62, ImGuiKey.F5);
        KEY_MAP.put(63, ImGuiKey.F6);
        KEY_MAP.put(64, ImGuiKey.F7);
        KEY_MAP.put(65, ImGuiKey.F8);
        KEY_MAP.put(66, ImGuiKey.F9);
        KEY_MAP.put(67, ImGuiKey.F10);
        KEY_MAP.put(68, ImGuiKey.F11);
        KEY_MAP.put(69, ImGuiKey.F12);

        // keypad 0-9
        KEY_MAP.put(98, ImGuiKey.Keypad0);
        KEY_MAP.put(89, ImGuiKey.Keypad1);
        KEY_MAP.put(90, ImGuiKey.Keypad2);
        KEY_MAP.put(91, ImGuiKey.Keypad3);
        KEY_MAP.put(92, ImGuiKey.Keypad4);
        KEY_MAP.put(93, ImGuiKey.Keypad5);
        KEY_MAP.put(94, ImGuiKey.Keypad6);
        KEY_MAP.put(95, ImGuiKey.Keypad7);
        KEY_MAP.put(96, ImGuiKey.Keypad8);
        KEY_MAP.put(97, ImGuiKey.Keypad9);
        KEY_MAP.put(88, ImGuiKey.KeypadEnter);
        KEY_MAP.put(103, ImGuiKey.KeypadEqual);
        KEY_MAP.put(220, ImGuiKey.KeypadDecimal);
        KEY_MAP.put(87, ImGuiKey.KeypadAdd);
        KEY_MAP.put(85, ImGuiKey.KeypadMultiply);

        // Left and right modifier keys map to separate ImGui keys.
        KEY_MAP.put(225, ImGuiKey.LeftShift);
        KEY_MAP.put(229, ImGuiKey.RightShift);
        KEY_MAP.put(224, ImGuiKey.LeftCtrl);
        KEY_MAP.put(228, ImGuiKey.RightCtrl);
        KEY_MAP.put(226, ImGuiKey.LeftAlt);
        KEY_MAP.put(230, ImGuiKey.RightAlt);
        KEY_MAP.put(227, ImGuiKey.LeftSuper);
        KEY_MAP.put(231, ImGuiKey.RightSuper);
    }
}

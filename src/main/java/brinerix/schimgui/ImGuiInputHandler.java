package brinerix.schimgui;

import com.mojang.blaze3d.platform.TextInputManager;
import com.mojang.blaze3d.platform.Window;

import imgui.ImGui;
import imgui.ImGuiIO;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

/**
 * Maps Minecraft key codes to ImGui key codes and handles per-frame ImGui input setup.
 */
public final class ImGuiInputHandler {

    /**
     * Filled once by buildKeyMap. Keys with no entry come back from toImGuiKey as 0.
     */
    private static final Map<Integer, Integer> KEY_MAP = new HashMap<>();
    /**
     * A value of -1 marks that no frame has run yet, so the first frame falls back to a fixed
     * delta.
     */
    private static double lastTime = -1;
    /**
     * Identity token passed to both startTextInput and stopTextInput so that each stop matches the
     * start made here.
     */
    private static final Object TEXT_INPUT_OWNER = new Object();
    /**
     * True between a startTextInput call made here and its matching stop. It is only changed
     * together with those calls.
     */
    private static boolean textInputActive = false;

    private ImGuiInputHandler() {
    }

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
        // A logical size of zero or below falls back to the framebuffer size. This keeps the scale
        // division below from dividing by zero, and the scale then becomes 1.
        if (logicalW <= 0) logicalW = fbW;
        if (logicalH <= 0) logicalH = fbH;

        io.setDisplaySize(logicalW, logicalH);
        // For example, a 2560x1440 framebuffer with a 1280x720 logical size gives a scale of 2.0
        // on both axes.
        io.setDisplayFramebufferScale((float) fbW / logicalW, (float) fbH / logicalH);

        double now = System.nanoTime() / 1_000_000_000.0;
        // The clamp keeps the delta positive when two frames read the same time. The first frame
        // uses 1/60, about 0.0167 s.
        io.setDeltaTime(lastTime > 0 ? (float) Math.max(0.0001, now - lastTime) : (1.0f / 60f));
        lastTime = now;

        MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        // The position is sent every frame, not only when the mouse moves.
        io.addMousePosEvent((float) mouse.xpos(), (float) mouse.ypos());

        updateTextInput(io);
    }

    /** Toggles native text input when ImGui wants a text field. */
    private static void updateTextInput(ImGuiIO io) {
        boolean want = io.getWantTextInput();
        // The manager is only called when the wanted state changes, so starts and stops stay
        // paired.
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
        // Does nothing unless a start was made here, so a stop is never sent without a start.
        if (!textInputActive) return;
        Minecraft.getInstance().textInputManager().stopTextInput(TEXT_INPUT_OWNER);
        textInputActive = false;
    }

    public static int toImGuiKey(int mcKey) {
        return KEY_MAP.getOrDefault(mcKey, 0);
    }

    private static void buildKeyMap() {
        // Repeated init calls leave the filled map untouched.
        if (!KEY_MAP.isEmpty()) return;

        // Minecraft key codes -> ImGui key codes
        KEY_MAP.put(43, 512); // Tab
        KEY_MAP.put(80, 513); // LeftArrow
        KEY_MAP.put(79, 514); // RightArrow
        KEY_MAP.put(82, 515); // UpArrow
        KEY_MAP.put(81, 516); // DownArrow
        KEY_MAP.put(75, 517); // PageUp
        KEY_MAP.put(78, 518); // PageDown
        KEY_MAP.put(74, 519); // Home
        KEY_MAP.put(77, 520); // End
        KEY_MAP.put(73, 521); // Insert
        KEY_MAP.put(76, 522); // Delete
        KEY_MAP.put(42, 523); // Backspace
        KEY_MAP.put(44, 524); // Space
        KEY_MAP.put(40, 525); // Enter
        KEY_MAP.put(41, 526); // Escape
        KEY_MAP.put(52, 584); // Apostrophe
        KEY_MAP.put(54, 585); // Comma
        KEY_MAP.put(45, 586); // Minus
        KEY_MAP.put(55, 587); // Period
        KEY_MAP.put(56, 588); // Slash
        KEY_MAP.put(51, 589); // Semicolon
        KEY_MAP.put(46, 590); // Equal
        KEY_MAP.put(47, 591); // LeftBracket
        KEY_MAP.put(49, 592); // Backslash
        KEY_MAP.put(48, 593); // RightBracket
        KEY_MAP.put(53, 594); // GraveAccent
        KEY_MAP.put(57, 595); // CapsLock
        KEY_MAP.put(71, 596); // ScrollLock
        KEY_MAP.put(83, 597); // NumLock
        KEY_MAP.put(70, 598); // PrintScreen
        KEY_MAP.put(72, 599); // Pause

        // digits 0-9
        KEY_MAP.put(39, 536);
        KEY_MAP.put(30, 537);
        KEY_MAP.put(31, 538);
        KEY_MAP.put(32, 539);
        KEY_MAP.put(33, 540);
        KEY_MAP.put(34, 541);
        KEY_MAP.put(35, 542);
        KEY_MAP.put(36, 543);
        KEY_MAP.put(37, 544);
        KEY_MAP.put(38, 545);

        // letters A-Z
        KEY_MAP.put(4, 546);
        KEY_MAP.put(5, 547);
        KEY_MAP.put(6, 548);
        KEY_MAP.put(7, 549);
        KEY_MAP.put(8, 550);
        KEY_MAP.put(9, 551);
        KEY_MAP.put(10, 552);
        KEY_MAP.put(11, 553);
        KEY_MAP.put(12, 554);
        KEY_MAP.put(13, 555);
        KEY_MAP.put(14, 556);
        KEY_MAP.put(15, 557);
        KEY_MAP.put(16, 558);
        KEY_MAP.put(17, 559);
        KEY_MAP.put(18, 560);
        KEY_MAP.put(19, 561);
        KEY_MAP.put(20, 562);
        KEY_MAP.put(21, 563);
        KEY_MAP.put(22, 564);
        KEY_MAP.put(23, 565);
        KEY_MAP.put(24, 566);
        KEY_MAP.put(25, 567);
        KEY_MAP.put(26, 568);
        KEY_MAP.put(27, 569);
        KEY_MAP.put(28, 570);
        KEY_MAP.put(29, 571);

        // F1-F12
        KEY_MAP.put(58, 572);
        KEY_MAP.put(59, 573);
        KEY_MAP.put(60, 574);
        KEY_MAP.put(61, 575);
        KEY_MAP.put(62, 576);
        KEY_MAP.put(63, 577);
        KEY_MAP.put(64, 578);
        KEY_MAP.put(65, 579);
        KEY_MAP.put(66, 580);
        KEY_MAP.put(67, 581);
        KEY_MAP.put(68, 582);
        KEY_MAP.put(69, 583);

        // keypad 0-9
        KEY_MAP.put(98, 600);
        KEY_MAP.put(89, 601);
        KEY_MAP.put(90, 602);
        KEY_MAP.put(91, 603);
        KEY_MAP.put(92, 604);
        KEY_MAP.put(93, 605);
        KEY_MAP.put(94, 606);
        KEY_MAP.put(95, 607);
        KEY_MAP.put(96, 608);
        KEY_MAP.put(97, 609);
        KEY_MAP.put(88, 615);  // KeypadEnter
        KEY_MAP.put(103, 616); // KeypadEqual
        KEY_MAP.put(220, 610); // KeypadDecimal
        KEY_MAP.put(87, 614);  // KeypadAdd
        KEY_MAP.put(85, 612);  // KeypadMultiply

        KEY_MAP.put(225, 528); // LeftShift
        KEY_MAP.put(229, 532); // RightShift
        KEY_MAP.put(224, 527); // LeftCtrl
        KEY_MAP.put(228, 531); // RightCtrl
        KEY_MAP.put(226, 529); // LeftAlt
        KEY_MAP.put(230, 533); // RightAlt
        KEY_MAP.put(227, 530); // LeftSuper
        KEY_MAP.put(231, 534); // RightSuper
    }
}

/*
 * Base screen whose whole UI is drawn by Dear ImGui: each render pass hands the subclass's
 * renderImGui to ImGuiRenderer to run later instead of drawing through the game. Keyboard,
 * character, mouse button and scroll events are forwarded to ImGuiInput. Keys, characters and
 * scrolling reach the vanilla handlers only when ImGui does not want to capture them, while mouse
 * clicks are always consumed. On removal the shared ImGui IO state is cleared so nothing carries
 * into the next screen.
 */
package brinerix.schimgui.screen;

import imgui.ImGui;
import imgui.ImGuiIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import brinerix.schimgui.ImGuiInput;
import brinerix.schimgui.ImGuiInputHandler;
import brinerix.schimgui.ImGuiRenderer;
import brinerix.schimgui.SchImGuiClient;

/**
 * Base class for Minecraft screens rendered fully with Dear ImGui.
 */
public abstract class ImGuiScreen extends Screen {

    protected ImGuiScreen(Component title) {
        super(title);
    }

    /**
     * Left empty so the game draws no background behind the ImGui frame.
     */
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // no background; ImGui draws its own
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Queues the UI build before the vanilla render-state pass instead of running it here.
        ImGuiRenderer.defer(this::renderImGui);
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    /**
     * Subclasses override this to build their ImGui UI.
     */
    protected abstract void renderImGui();

    /**
     * Opening any ImGui screen pauses the game.
     */
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void removed() {
        // Skipped when ImGui was never set up, since ImGui.getIO would need a context.
        if (SchImGuiClient.isInitialized()) {
            ImGuiIO io = ImGui.getIO();
            io.setWantCaptureKeyboard(false);
            io.setWantCaptureMouse(false);
            io.setWantTextInput(false);
            // The binding's indexed setters crash, so the arrays are changed and written back whole.
            boolean[] down = io.getMouseDown();
            float[] duration = io.getMouseDownDuration();
            float[] durationPrev = io.getMouseDownDurationPrev();
            // Buttons 0 to 2 are marked released, with -1 durations meaning not held, so a button
            // held when the screen closed does not stay pressed in ImGui.
            for (int b = 0; b < 3; b++) {
                down[b] = false;
                duration[b] = -1.0f;
                durationPrev[b] = -1.0f;
            }
            io.setMouseDown(down);
            io.setMouseDownDuration(duration);
            io.setMouseDownDurationPrev(durationPrev);
            ImGuiInputHandler.stopTextInput();
        }
        super.removed();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        ImGuiInput.onChar((char) event.codepoint());
        ImGuiIO io = ImGui.getIO();
        // The character is consumed only while ImGui wants the keyboard; otherwise vanilla
        // handling also sees it.
        if (io.getWantCaptureKeyboard()) {
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Escape closes the screen before ImGui is told about it, so ImGui never receives an
        // Escape press.
        if (input.key() == 41) { // Escape
            onClose();
            return true;
        }
        // Action 1 reports a press and 0 a release.
        ImGuiInput.onKey(input.key(), 1);
        ImGuiIO io = ImGui.getIO();
        if (io.getWantCaptureKeyboard()) {
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean keyReleased(KeyEvent input) {
        ImGuiInput.onKey(input.key(), 0);
        ImGuiIO io = ImGui.getIO();
        if (io.getWantCaptureKeyboard()) {
            return true;
        }
        return super.keyReleased(input);
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Clicks always return true, so vanilla widgets never receive them even when ImGui is not
        // hovered.
        ImGuiInput.onMouseButton(click.button(), true);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        ImGuiInput.onMouseButton(click.button(), false);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Horizontal then vertical amounts, matching ImGuiInput.onScroll's parameter order.
        ImGuiInput.onScroll((float) horizontalAmount, (float) verticalAmount);
        ImGuiIO io = ImGui.getIO();
        if (io.getWantCaptureMouse()) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

}

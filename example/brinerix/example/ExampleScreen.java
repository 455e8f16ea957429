/*
 * Draws one fixed ImGui window each frame that edits the shared ExampleConfig. The text field
 * writes into config.name, and the button adds one to config.count. Each change is saved and
 * printed on the frame it happens.
 */
package brinerix.example;

import imgui.ImGui;
import imgui.flag.ImGuiCond;
import imgui.type.ImString;

import net.minecraft.network.chat.Component;

import brinerix.schimgui.screen.ImGuiScreen;

/** Shows the example's config in an ImGui window; every change is saved and printed. */
public class ExampleScreen extends ImGuiScreen {

    private final ExampleConfig config;
    private final ImString name;

    public ExampleScreen(ExampleConfig config) {
        super(Component.literal("Example"));
        this.config = config;
        // ImGui edits this 64-character buffer rather than the string itself, so config.name only
        // changes when inputText reports an edit.
        this.name = new ImString(config.name, 64);
    }

    @Override
    protected void renderImGui() {
        // ImGuiCond.Always reapplies position and size on every frame, so the window cannot be
        // moved or resized.
        ImGui.setNextWindowPos(20, 20, ImGuiCond.Always);
        ImGui.setNextWindowSize(400, 160, ImGuiCond.Always);
        ImGui.begin(title.getString());
        // inputText returns true only on frames where the text changed, so the config is saved
        // once per edit, not on every frame.
        if (ImGui.inputText("Name", name)) {
            config.name = name.get();
            config.save();
            System.out.println("name = " + config.name);
        }
        ImGui.text("Count: " + config.count);
        if (ImGui.button("Add one")) {
            config.count++;
            config.save();
            System.out.println("count = " + config.count);
        }
        ImGui.end();
    }
}

// Stand-in for the game's KeyEvent: a key code as in ImGuiInputHandler's table (Escape 41, A 4).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
